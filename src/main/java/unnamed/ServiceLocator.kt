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

    private var engineContext: Context? = null
    private var whisperEngine: WhisperEngine? = null

    /** The one Whisper engine, over the models in `<filesDir>/models` and the tier of the settings row. */
    val engine: WhisperEngine
        @Synchronized get() {
            val ctx = context
            whisperEngine?.let { if (engineContext === ctx) return it }
            val filesDir = ctx.filesDir
            return WhisperEngine(
                ModelFileLookup(filesDir) { ModelFileLookup.whisperFileName(repository.getSettings().whisperTier) },
                ModelFileLookup(filesDir) { VAD_MODEL_FILE },
                false,
            ).also {
                engineContext = ctx
                whisperEngine = it
            }
        }

    const val VAD_MODEL_FILE = "ggml-silero-vad.bin"
}
