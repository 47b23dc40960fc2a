/*
 * Runs a native LLM generation and a native Whisper transcription, each on its engine's executor,
 * while the calling coroutine suspends until the native call returns. Both paths follow the same
 * sequence. They clear any earlier cancel, load or reuse a native context, run the native call,
 * then read its output under the engine lock only if that context is still loaded. A context that
 * was swapped or freed during the run makes the result Cancelled. Whisper input is high-pass
 * filtered in place before it is passed to native code.
 */
package unnamed

import android.util.Log
import fr.dorlaren.carnetvocal.engine.LlmNative.INSTANCE as LlmNative
import fr.dorlaren.carnetvocal.engine.WhisperNative.INSTANCE as WhisperNative
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

/** Travaux d'inférence native : le modèle se charge, l'inférence tourne
 *  sur l'exécuteur du moteur (annulable), l'avancement remonte. */
internal class NativeInferenceJob(private val engine: LlmEngine?) {

    /**
     * Returns Success, Failed or Cancelled for one prompt; the engine given to the constructor
     * must be non-null, since the !! throws otherwise.
     */
    suspend fun runLlm(
        modelFile: File,
        request: PromptRequest,
        onProgress: (Int) -> Unit,
    ): SummaryResult {
        val engine = engine!!
        try {
            engine.progress.value = 0
            onProgress(0)

            // Clears the Kotlin flag and the native cancel state before loading, so a cancel left
            // over from an earlier run does not stop this one.
            engine.cancelled = false
            synchronized(engine.lock) {
                if (engine.nativeContext != 0L) LlmNative.resetCancel(engine.nativeContext)
            }
            val ctx = engine.loadModel(modelFile)
                ?: return FailedResult(
                    ErrorKind.GENERATION_FAILED,
                    "chargement impossible : ${modelFile.name}",
                    null,
                )

            // Checks for cancellation between loading and generating, through both the coroutine
            // and the engine's own flag.
            coroutineContext.ensureActive()
            if (engine.cancelled) return SummaryResult.Cancelled

            // L'avancement natif alimente à la fois le moteur et l'appelant.
            val reportProgress: (Int) -> Unit = { percent ->
                engine.progress.value = percent
                onProgress(percent)
            }
            // Generation runs on the engine executor. Cancelling the coroutine only asks native
            // code to stop, and only if ctx is still the engine's current context. A release queued
            // on the executor ahead of the generation has freed ctx: the run counts as cancelled.
            val code = suspendCancellableCoroutine<Int> { cont ->
                engine.executor.execute { cont.resume(if (engine.nativeContext != ctx) -1 else engine.generate(ctx, request, reportProgress)) }
                cont.invokeOnCancellation {
                    synchronized(engine.lock) {
                        if (engine.nativeContext == ctx) LlmNative.cancel(ctx)
                    }
                }
            }

            // Read under the lock, and only while ctx is still loaded.
            val raw = synchronized(engine.lock) {
                // This return leaves the synchronized block and the method together, so the lock
                // is released before runLlm returns.
                if (engine.nativeContext != ctx) return SummaryResult.Cancelled
                String(LlmNative.result(ctx), Charsets.UTF_8)
            }
            // A run that ended with -1, or whose cancelled flag was set, counts as Cancelled, even
            // though its text has already been read.
            return if (code != -1 && !engine.cancelled) {
                when {
                    // -3 is the only native code mapped to PROMPT_TOO_LONG; every other non-zero
                    // code becomes GENERATION_FAILED.
                    code == -3 -> FailedResult(
                        ErrorKind.PROMPT_TOO_LONG,
                        "prompt refusé par le moteur (fenêtre 4096)",
                        null,
                    )
                    code != 0 -> FailedResult(
                        ErrorKind.GENERATION_FAILED,
                        "génération native : code $code",
                        null,
                    )
                    else -> {
                        engine.progress.value = 100
                        onProgress(100)
                        // Tout ce qui suit une balise <think> est écarté.
                        val cleaned = LlmOutput.CLEANUP.replace(raw, "")
                        val thinkStart = cleaned.indexOf("<think>")
                        val answer = (if (thinkStart >= 0) cleaned.substring(0, thinkStart) else cleaned).trim()
                        if (answer.isBlank()) {
                            FailedResult(ErrorKind.GENERATION_FAILED, "réponse vide", null)
                        } else {
                            SummaryResult.Success(request.key, answer)
                        }
                    }
                }
            } else {
                SummaryResult.Cancelled
            }
        } finally {
            // Runs on every exit path; the registry slot is cleared only when it still holds this
            // exact engine, so an engine registered in the meantime is kept.
            engine.finishRun()
            val slot = EngineRegistry
            if (slot.activeEngine === engine) slot.activeEngine = null
        }
    }

    /**
     * Returns Success, Empty, Error or Cancelled for one buffer of samples; the caller's samples
     * array is changed in place by the filter.
     */
    suspend fun runWhisper(
        whisper: WhisperEngine,
        samples: FloatArray,
        modelFile: File,
        vadModelFile: File?,
    ): TranscriptionOutput {
        whisper.progress.value = 0

        whisper.cancelled = false
        synchronized(whisper.lock) {
            if (whisper.nativeContext != 0L) WhisperNative.resetCancel(whisper.nativeContext)
        }

        // Ordre : passe-haut d'abord (sur place), bourrage ensuite.
        highPass(samples)
        // Filtering comes before padding, so the appended zeros are not filtered; copyOf fills up
        // to 24000 samples with zeros, while longer input is passed as the same array.
        val input = if (samples.size < 24000) samples.copyOf(24000) else samples

        val modelPath = modelFile.absolutePath
        // Reuses the loaded context only when one exists and was loaded from the same absolute
        // path; otherwise the old one is released first.
        val ctx: Long? = if (whisper.nativeContext != 0L && whisper.loadedPath == modelPath) {
            whisper.nativeContext
        } else {
            whisper.release()
            // Native logging is set up once per engine, the first time a model is loaded.
            if (!whisper.nativeConfigured) {
                WhisperNative.setLogging(whisper.verbose)
                if (whisper.verbose) {
                    Log.i("WhisperEngine", WhisperNative.systemInfo())
                }
                whisper.nativeConfigured = true
            }
            if (!modelFile.isFile) {
                Log.e("WhisperEngine", "modèle absent : $modelPath")
                null
            } else {
                // init returns 0 on failure, which leads to an Error result.
                val init = WhisperNative.init(modelPath)
                if (init != 0L) {
                    // The context and its path are published together under the lock, which is the
                    // lock the cancel and read steps check against.
                    synchronized(whisper.lock) {
                        whisper.nativeContext = init
                        whisper.loadedPath = modelPath
                    }
                    init
                } else {
                    Log.e("WhisperEngine", "chargement impossible : $modelPath")
                    null
                }
            }
        }
        if (ctx == null) return TranscriptionOutput.Error("chargement impossible : ${modelFile.name}")

        coroutineContext.ensureActive()
        if (whisper.cancelled) return TranscriptionOutput.Cancelled

        val vadPath = vadModelFile?.absolutePath
        // A release queued on the engine thread ahead of this task has freed ctx: the run counts as
        // cancelled (-1) instead of using it.
        val code = suspendCancellableCoroutine<Int> { cont ->
            whisper.executor.execute { cont.resume(if (whisper.nativeContext != ctx) -1 else WhisperNative.transcribe(ctx, input, whisper.language, whisper.threads(), vadPath)) }
            cont.invokeOnCancellation {
                synchronized(whisper.lock) {
                    if (whisper.nativeContext == ctx) WhisperNative.cancel(ctx)
                }
            }
        }
        // A -1 from the executor or a set cancelled flag takes priority over any other code.
        if (code == -1 || whisper.cancelled) return TranscriptionOutput.Cancelled
        if (code != 0) return TranscriptionOutput.Error("whisper_full a retourné $code")

        // The segments are read under the lock, and only while ctx is still loaded: a release
        // queued on the engine thread during the run may have freed it.
        val segments: ArrayList<TranscriptSegment>
        synchronized(whisper.lock) {
            // Returning here leaves the lock, so a context freed during the run is never read.
            if (whisper.nativeContext != ctx) return TranscriptionOutput.Cancelled
            val segmentCount = WhisperNative.nSegments(ctx)
            segments = ArrayList<TranscriptSegment>(segmentCount)
            for (i in 0 until segmentCount) {
                segments.add(
                    TranscriptSegment(
                        text = String(WhisperNative.segmentText(ctx, i), Charsets.UTF_8),
                        t0Ms = WhisperNative.segmentT0Ms(ctx, i),
                        t1Ms = WhisperNative.segmentT1Ms(ctx, i),
                        noSpeechProb = WhisperNative.segmentNoSpeechProb(ctx, i),
                    ),
                )
            }
        }
        // Progress reaches 100 only after every segment has been copied out.
        whisper.progress.value = 100

        // Segments are filtered, cleaned and filtered again, then joined with single spaces; when
        // no line survives, the result is Empty.
        val lines = segments.asSequence()
            .filter(TranscriptCleanup::keep)
            .map(TranscriptCleanup::clean)
            .filter(TranscriptCleanup::isNotEmptyLine)
            .toList()
        val text = if (lines.isNotEmpty()) lines.joinToString(" ").trim() else null
        if (text == null) return TranscriptionOutput.Empty
        return TranscriptionOutput.Success(text)
    }
}

/** Passe-haut biquad (Q = 1/√2, ω0 = π/100) en forme directe II transposée, appliqué sur place. */
private fun highPass(samples: FloatArray) {
    // alpha is sin(ω0)/(2Q) with Q = 1/√2; every coefficient is divided by a0, which normalises a0
    // to 1.
    val alpha = sin(0.031415926535897934) / (1.0 / sqrt(2.0) * 2.0)
    val cosW0 = cos(0.031415926535897934)
    val a0 = 1.0 + alpha
    val onePlusCos = 1.0 + cosW0
    val b0 = onePlusCos / 2.0 / a0
    val b1 = -onePlusCos / a0
    val a1 = -2.0 * cosW0 / a0
    val a2 = (1.0 - alpha) / a0
    // The filter state starts at zero on each call, so no history carries over from an earlier
    // buffer.
    var z1 = 0.0
    var z2 = 0.0
    for (i in samples.indices) {
        val x = samples[i].toDouble()
        val b0x = b0 * x
        val y = b0x + z1
        // z1 and z2 carry the delayed terms of the transposed form into the next sample; each
        // output needs only the current input and z1.
        z1 = x * b1 - a1 * y + z2
        z2 = b0x - a2 * y
        samples[i] = y.toFloat()
    }
}
