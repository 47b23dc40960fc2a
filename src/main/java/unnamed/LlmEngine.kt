/*
 * Wraps a native text-generation context for on-device report writing and keeps at most one model
 * loaded. Native work is meant to run on a single-thread executor exposed as engineDispatcher.
 * loadModel reuses the context when the same path is already loaded; otherwise it frees the old
 * context and creates a new one. generate checks model presence, memory and prompt size, then
 * hands off through engineRegistry to EngineInferenceCoroutine, which runs on that dispatcher.
 * cancel can come from another thread and reads the context under lock, so nativeContext is
 * volatile and every write to it also takes the lock.
 */
package unnamed

import fr.dorlaren.carnetvocal.engine.LlmNative.INSTANCE as LlmNative
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LlmEngine(
    private val modelLoader: suspend () -> File?,
    private val memoryCheck: MemoryCheck,
    private val debugLogging: Boolean,
) : StreamingCall,
    NativeEngine {

    /**
     * Zero means no native context is loaded; cancel and freeContext both test for it.
     */
    @Volatile
    var nativeContext: Long = 0L
    private var loadedPath: String? = null
    private var initialized: Boolean = false

    @Volatile
    var cancelled: Boolean = false
    private val threadCountProvider: () -> Int = ThreadCountProvider::recommended
    private val engineRegistry = EngineRegistry
    private val promptBuilder: (MessageList) -> PromptRequest = ReportPromptBuilder::build
    /**
     * Calls sent through engineDispatcher run one at a time on this single thread, so loads, runs
     * and frees dispatched there cannot overlap.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor(EngineThreadFactory(0))
    val engineDispatcher: CoroutineDispatcher = executor.asCoroutineDispatcher()
    private val channel: Channel<Any> = Channel(0)
    val lock: Any = Any()

    override suspend fun isAvailable(): Boolean {
        val model = modelLoader()
        return model != null && memoryCheck.check()
    }

    override suspend fun warmUp() {
        // NonCancellable lets a load that has started finish even if the caller is cancelled.
        withContext(NonCancellable + engineDispatcher) {
            modelLoader()?.let { loadModel(it) }
        }
    }

    override fun type(): AuthType = AuthType.ON_DEVICE

    override fun cancel() {
        cancelled = true
        synchronized(lock) {
            val context = nativeContext
            if (context != 0L) {
                LlmNative.cancel(context)
            }
        }
    }

    override suspend fun generate(
        messages: MessageList,
        block: Function1<Any?, Any?>,
    ): Any? {
        // CancellationException is rethrown so that a cancelled call is not reported as a
        // MODEL_MISSING error.
        val model = try {
            modelLoader()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return ApiError(
                ErrorKind.MODEL_MISSING,
                "modèle de rédaction illisible : ${error.message}",
                error,
            )
        }
        if (model == null) {
            return ApiError(ErrorKind.MODEL_MISSING, "modèle de rédaction non installé", null)
        }
        if (!memoryCheck.check()) {
            return ApiError(ErrorKind.INSUFFICIENT_MEMORY, "RAM insuffisante pour la rédaction", null)
        }
        val prompt = promptBuilder(messages)
        // 900 tokens are kept free for the answer inside the 4096 window also passed to init. A
        // 3196-token prompt gives exactly 4096 and passes; 3197 is rejected.
        if (prompt.tokenCount + 900 > 4096) {
            return ApiError(
                ErrorKind.PROMPT_TOO_LONG,
                "prompt estimé à ${prompt.tokenCount} tokens pour une fenêtre de 4096",
                null,
            )
        }
        // Generation goes through engineRegistry.withEngine with this engine passed in.
        return engineRegistry.withEngine(this) {
            EngineInferenceCoroutine(0, this@LlmEngine, block, model, prompt).invoke()
        }
    }

    val progress = MutableStateFlow(0)

    /** Frees the native context on the engine thread, even when the caller is cancelled. */
    override suspend fun release() {
        withContext(NonCancellable + engineDispatcher) {
            freeContext()
        }
    }

    /** Runs one native generation; native progress goes to onProgress until finishRun. */
    fun generate(ctx: Long, request: PromptRequest, onProgress: (Int) -> Unit): Int {
        // The listener is a single global slot on the native side, so finishRun is needed after
        // each run to stop progress from reaching this callback.
        fr.dorlaren.carnetvocal.engine.LlmNative.progressListener = WhisperProgressListener(onProgress)
        // 900 matches the answer budget that generate reserved in its prompt-size check.
        return LlmNative.generate(ctx, request.system, request.user, 900, 0.2f)
    }

    fun finishRun() {
        fr.dorlaren.carnetvocal.engine.LlmNative.progressListener = null
    }

    fun loadModel(file: File): Long? {
        val path = file.absolutePath
        // Calling this twice with the same file returns the existing context without any native
        // call.
        if (nativeContext != 0L && loadedPath == path) {
            return nativeContext
        }
        freeContext()
        // Logging setup and the system-info dump run once per engine instance, before the first
        // init.
        if (!initialized) {
            LlmNative.setLogging(debugLogging)
            if (debugLogging) {
                android.util.Log.i("LlmEngine", LlmNative.systemInfo())
            }
            initialized = true
        }
        // A missing file returns null after the old context has already been freed, which leaves
        // the engine with nothing loaded.
        if (!file.isFile) {
            android.util.Log.e("LlmEngine", "modèle absent : $path")
            return null
        }
        val threads = threadCountProvider()
        val context = LlmNative.init(path, 4096, threads)
        if (context == 0L) {
            android.util.Log.e("LlmEngine", "chargement impossible : $path")
            return null
        }
        // Both fields are set under the same lock that cancel and freeContext take.
        synchronized(lock) {
            nativeContext = context
            loadedPath = path
        }
        return context
    }

    fun freeContext() {
        synchronized(lock) {
            val context = nativeContext
            if (context != 0L) {
                // The field is cleared inside the lock before the native free, so a concurrent
                // cancel cannot pass the freed context to native code.
                nativeContext = 0L
                loadedPath = null
                LlmNative.free(context)
                if (debugLogging) {
                    android.util.Log.i("LlmEngine", "contexte libéré")
                }
            }
        }
    }
}
