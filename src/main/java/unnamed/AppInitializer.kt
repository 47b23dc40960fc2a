package unnamed

import android.content.Context
import fr.dorlaren.carnetvocal.App

/** The screens' view model: App's lazy 3. */
public class AppInitializer(public val app: App) {
    /** The app's one NoteRepository. */
    public val repository: NoteRepository
        get() = app.noteRepository

    /** The remote report service's client: its settings and the key that encrypts the API key. */
    @JvmField
    public val apiClient: Lazy<ApiClient?> = lazy {
        ApiClient(Settings(app.getSharedPreferences("report_service", Context.MODE_PRIVATE)), KeyProvider())
    }
}
