package unnamed

import android.content.Context
import fr.dorlaren.carnetvocal.App

/** Hands out the app's singletons held by [App] to code that only has a Context. */
object ServiceLocator {
    val context: Context
        get() = AppContextHolder.context

    fun init(context: Context) {
        if (AppContextHolder.context == null) {
            AppContextHolder.context = context.applicationContext
        }
    }

    val repository: NoteRepository
        get() = (context as App).noteRepository
}
