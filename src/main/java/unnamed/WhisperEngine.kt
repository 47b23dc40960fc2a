package unnamed

import android.util.Log
import fr.dorlaren.carnetvocal.engine.WhisperNative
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
    private val modelLookup: ModelLookupLambda,
    private val vadProcessor: VadProcessor,
    private val debugLogging: Boolean,
) : CoroutineJob {

    /** Contexte natif du modèle (0 = libéré). */
    @Volatile
    private var nativeContext: Long = 0

    private var loadedModelPath: String? = null

    private var modelLoaded = false

    @Volatile
    private var abortRequested = false

    @Volatile
    private var currentElement: TranscriptionElement? = null

    private val threads: () -> Int = WhisperThreads::recommended

    private val language = "fr"

    private val engineRegistry = EngineRegistry

    /**
     * A single thread runs every native call, so init, transcribe and free never overlap on one
     * context.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(EngineThreadFactory(1))

    /** Tous les appels natifs passent par ce thread unique. */
    private val dispatcher = executor.asCoroutineDispatcher()

    val progress = MutableStateFlow(0)

    private val contextLock = Any()

    /** Libère le contexte natif, même si l'appelant est annulé. */
    override suspend fun release() {
        // NonCancellable lets the context be freed even when the calling coroutine is already
        // cancelled.
        withContext(NonCancellable + dispatcher) {
            releaseContext()
        }
    }

    /** Libère le moteur et le retire du registre s'il y était actif. */
    suspend fun dispose() {
        // A caller that belongs to a different transcription than the current one leaves the
        // engine untouched, so it cannot free a context another job is using.
        val element = coroutineContext[TranscriptionElement]
        val released = withContext(NonCancellable + dispatcher) {
            if (element != null && element !== currentElement) {
                false
            } else {
                abortRequested = true
                releaseContext()
                true
            }
        }
        if (released) {
            // Clear the registry entry only if it still points at this engine, so another active
            // engine stays registered.
            if (engineRegistry.activeEngine === this) {
                engineRegistry.activeEngine = null
            }
        }
    }

    suspend operator fun invoke(notebookId: String): Any {
        // Remember which transcription is running so that dispose can tell whether its caller owns
        // the engine.
        coroutineContext[TranscriptionElement]?.let { currentElement = it }

        val samples = try {
            withContext(Dispatchers.IO) { WavReader.read(notebookId) }
        } catch (e: IOException) {
            return LoadError("WAV illisible : ${e.message}", e)
        }

        // Moins de 8000 échantillons : rien à transcrire.
        if (samples.size < 8000) {
            return TooShort
        }

        val modelFile = try {
            modelLookup.ensureModel()
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { return LoadError("reconnaissance vocale indisponible : ${e.message}", e) }

        // Sans modèle VAD, on transcrit quand même.
        val vadFile: File? = try {
            vadProcessor.ensureModel()
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) {
            Log.w("WhisperEngine", "VAD indisponible, transcription sans VAD", e)
            null
        }

        return engineRegistry.withEngine(this) {
            // The flag is reset on every run, so an abort from an earlier dispose does not carry
            // over.
            abortRequested = false
            val ctx = synchronized(contextLock) {
                // Reload when there is no context or the model file changed; the old context is
                // freed first. The nested lock in releaseContext is reentrant.
                if (nativeContext == 0L || loadedModelPath != modelFile.path) {
                    releaseContext()
                    nativeContext = WhisperNative.init(modelFile.path)
                    loadedModelPath = modelFile.path
                    modelLoaded = true
                }
                nativeContext
            }
            WhisperNative.transcribe(ctx, samples, language, threads(), vadFile?.path)
        }
    }

    /** Libère le contexte au déchargement d'un enregistrement. */
    fun releaseContext() {
        synchronized(contextLock) {
            val ctx = nativeContext
            if (ctx != 0L) {
                // Zeroing before free means a second call finds 0 and never frees the same context
                // twice.
                nativeContext = 0L
                loadedModelPath = null
                WhisperNative.free(ctx)
                if (debugLogging) Log.i("WhisperEngine", "contexte libéré")
            }
        }
    }
}
