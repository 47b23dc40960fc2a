package unnamed

import android.content.Context
import java.io.File

/** Kind 0: an audio path (relative to filesDir) is available as a file or as its ".import" copy. */
class ContextPredicate(private val context: Context, private val kind: Int) : (String) -> Boolean {
    override fun invoke(path: String): Boolean =
        File(context.filesDir, path).exists() || File(context.filesDir, "$path.import").exists()
}
