package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The one slot for the engine that holds native memory (Whisper or the writing model): one run at
 * a time, and the other engine is released before a run starts.
 */
object EngineRegistry {

    private val mutex = Mutex()

    @Volatile
    var activeEngine: NativeEngine? = null

    suspend fun <T> withEngine(engine: NativeEngine, block: suspend () -> T): T = mutex.withLock {
        val previous = activeEngine
        if (previous != null && previous !== engine) previous.release()
        activeEngine = engine
        block()
    }
}
