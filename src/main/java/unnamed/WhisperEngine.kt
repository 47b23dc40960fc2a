/*
 * Transcribes a WAV file locally: it reads samples on the IO dispatcher, stops early on unreadable
 * or short audio, resolves the recognition model and, if possible, the VAD model, then runs native
 * inference on a single-thread dispatcher inside the registry. The native context is shared state
 * that every free path goes through releaseContext under lock. transcribe records the caller's
 * TranscriptionElement, and dispose only frees the engine when its own element matches that record
 * or it has none.
 */
package unnamed

import android.util.Log
import fr.dorlaren.carnetvocal.engine.WhisperNative.INSTANCE as WhisperNative
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** Transcription locale via la bibliothèque native Whisper. */
class WhisperEngine(
    val modelLookup: ModelFileLookup,
    private val vadProcessor: VadProcessor,
    val verbose: Boolean,
) : NativeEngine {

    /** Contexte natif du modèle (0 = libéré). */
    @Volatile
    var nativeContext: Long = 0

    /**
     * Cleared together with nativeContext whenever the context is freed.
     */
    var loadedPath: String? = null

    var nativeConfigured = false

    /**
     * Set by dispose before freeing; volatile so other threads see the change.
     */
    @Volatile
    var cancelled = false

    /**
     * Compared by identity in dispose to decide whether the caller owns the running transcription.
     */
    @Volatile
    private var currentElement: TranscriptionElement? = null

    val threads: () -> Int = ThreadCountProvider::recommended

    val language = "fr"

    private val engineRegistry = EngineRegistry

    val executor: ExecutorService = Executors.newSingleThreadExecutor(EngineThreadFactory(1))

    /** Tous les appels natifs passent par ce thread unique. */
    val engineDispatcher = executor.asCoroutineDispatcher()

    val progress = MutableStateFlow(0)

    /**
     * Makes reading and zeroing nativeContext atomic, so each context is freed at most once.
     */
    val lock = Any()

    /** Libère le contexte natif, même si l'appelant est annulé. */
    override suspend fun release() {
        // Running on engineDispatcher keeps the free from overlapping native calls queued on that
        // thread.
        withContext(NonCancellable + engineDispatcher) {
            releaseContext()
        }
    }

    /** Libère le moteur et le retire du registre s'il y était actif. */
    suspend fun dispose() {
        // Null when dispose is called outside any transcription.
        val element = coroutineContext[TranscriptionElement]
        val released = withContext(NonCancellable + engineDispatcher) {
            // A caller carrying a different element gets false back, and the engine and registry
            // stay as they are.
            if (element != null && element !== currentElement) {
                false
            } else {
                cancelled = true
                releaseContext()
                true
            }
        }
        if (released) {
            // The registry is cleared only if this engine is still the active one, so a newer
            // engine is not unregistered.
            if (engineRegistry.activeEngine === this) {
                engineRegistry.activeEngine = null
            }
        }
    }

    suspend fun transcribe(noteId: String, audioFile: File): TranscriptionOutput {
        // Without an element in the context, the previous value is kept.
        coroutineContext[TranscriptionElement]?.let { currentElement = it }

        val samples = try {
            withContext(Dispatchers.IO) { WavReader.read(audioFile.path) }
        } catch (e: IOException) {
            // Only IOException becomes an Error; other exceptions propagate.
            return TranscriptionOutput.Error("WAV illisible : ${e.message}", e)
        }

        // Moins de 8000 échantillons : rien à transcrire.
        if (samples.size < 8000) {
            // Returned before any model is resolved.
            return TranscriptionOutput.TooShort
        }

        val modelFile = try {
            modelLookup.ensureModel()
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { return TranscriptionOutput.Error("reconnaissance vocale indisponible : ${e.message}", e) }

        // Sans modèle VAD, on transcrit quand même.
        val vadFile: File? = try {
            vadProcessor.ensureModel()
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) {
            Log.w("WhisperEngine", "VAD indisponible, transcription sans VAD", e)
            null
        }

        return engineRegistry.withEngine(this) {
            // Inference shares the single engine thread with release, so the context cannot be
            // freed during a native call.
            withContext(engineDispatcher) {
                NativeInferenceJob(null).runWhisper(this@WhisperEngine, samples, modelFile, vadFile)
            }
        }
    }

    /** Libère le contexte au déchargement d'un enregistrement. */
    fun releaseContext() {
        synchronized(lock) {
            val ctx = nativeContext
            // A zero context makes repeated calls no-ops; the field is zeroed before free so later
            // readers see 0.
            if (ctx != 0L) {
                nativeContext = 0L
                loadedPath = null
                WhisperNative.free(ctx)
                if (verbose) Log.i("WhisperEngine", "contexte libéré")
            }
        }
    }
}
