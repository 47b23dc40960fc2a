package unnamed

import java.util.concurrent.ThreadFactory

/** The engine thread: 0 for the writing model, 1 for Whisper. */
class EngineThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, if (kind == 1) "whisper" else "llm").apply { isDaemon = true }
}
