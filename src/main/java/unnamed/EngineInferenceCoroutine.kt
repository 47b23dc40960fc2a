package unnamed

import kotlinx.coroutines.withContext
import java.io.File

class EngineInferenceCoroutine(
    private val mode: Int,
    private val engine: Any,
    private val payload: Any,
    private val file: File,
    private val extra: Any,
) {
    /**
     * Mode 0 needs an LlmEngine and a PromptRequest, any other mode a WhisperEngine and a File; a
     * mismatch throws ClassCastException.
     */
    suspend operator fun invoke(): Any? = when (mode) {
        0 -> withContext((engine as LlmEngine).engineDispatcher) {
            NativeInferenceJob(engine, payload as Function1<Any?, Any?>, file, extra as PromptRequest, null, 0).invoke()
        }
        else -> withContext((engine as WhisperEngine).engineDispatcher) {
            NativeInferenceJob(engine, payload as FloatArray, file, extra as File, null, 1).invoke()
        }
    }
}
