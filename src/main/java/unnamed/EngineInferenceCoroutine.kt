/*
 * Runs one native inference on the engine's own dispatcher. Mode 0 casts the engine to LlmEngine
 * and the payload to a progress callback. Any other mode casts the engine to WhisperEngine and the
 * payload to audio samples.
 */
package unnamed

import kotlinx.coroutines.withContext
import java.io.File

class EngineInferenceCoroutine(
    private val mode: Int,
    private val engine: Any,
    private val payload: Any,
    private val file: File,
    private val extra: Any?,
) {
    suspend operator fun invoke(): Any? = when (mode) {
        0 -> withContext((engine as LlmEngine).engineDispatcher) {
            NativeInferenceJob(engine).runLlm(file, extra as PromptRequest, payload as (Int) -> Unit)
        }
        else -> withContext((engine as WhisperEngine).engineDispatcher) {
            NativeInferenceJob(null).runWhisper(engine, payload as FloatArray, file, extra as File?)
        }
    }
}
