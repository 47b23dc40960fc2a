/*
 * Runs WhisperEngine on synthetic 16 kHz WAV files. It checks that two tone bursts give two
 * passages, silence gives Empty, short audio gives TooShort, stereo gives Error, and a release
 * during a run gives Cancelled. engine() places a model file in a temporary folder and builds the
 * engine from two ModelFileLookups. The companion's helpers write the audio and drive the release
 * race, and TranscribeWorkerTest uses them too.
 */
package fr.dorlaren.carnetvocal

import android.app.Application
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.NativeEngine
import unnamed.EngineRegistry
import unnamed.ModelFileLookup
import unnamed.TranscriptionOutput
import unnamed.WhisperEngine

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WhisperEngineTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun engine(): WhisperEngine {
        val dir = tmp.root
        File(dir, "models").mkdirs()
        // Only the "base" model file is written; nothing is written under the second lookup's
        // name.
        File(dir, "models/" + ModelFileLookup.whisperFileName("base")).writeBytes(ByteArray(64) { it.toByte() })
        return WhisperEngine(
            ModelFileLookup(dir) { ModelFileLookup.whisperFileName("base") },
            ModelFileLookup(dir) { "ggml-silero-vad.bin" },
            false,
        )
    }

    @Test
    fun twoToneBurstsGiveTwoSegmentsOfText() = runBlocking {
        val samples = FloatArray(16000 * 3)
        burst(samples, 0.5, 1.0, 440.0)
        burst(samples, 1.8, 2.4, 660.0)
        val wav = writeWav(tmp.newFile("two.wav"), samples)

        val out = engine().transcribe("n1", wav)

        assertTrue(out.toString(), out is TranscriptionOutput.Success)
        val text = (out as TranscriptionOutput.Success).text
        assertTrue(text, text.contains("Passage 1") && text.contains("Passage 2") && !text.contains("Passage 3"))
    }

    @Test
    fun silenceGivesEmpty() = runBlocking {
        val wav = writeWav(tmp.newFile("silent.wav"), FloatArray(16000 * 2))
        assertEquals(TranscriptionOutput.Empty, engine().transcribe("n2", wav))
    }

    @Test
    fun shortOrUnreadableAudioIsNotTranscribed() = runBlocking {
        // 7999 samples is one sample short of half a second at 16 kHz.
        val short = writeWav(tmp.newFile("short.wav"), FloatArray(7999))
        assertEquals(TranscriptionOutput.TooShort, engine().transcribe("n3", short))
        // writeWav does not interleave anything, so these 16000 samples are read as 8000
        // two-channel frames.
        val stereo = writeWav(tmp.newFile("stereo.wav"), FloatArray(16000), channels = 2)
        val out = engine().transcribe("n4", stereo)
        assertTrue(out.toString(), out is TranscriptionOutput.Error && out.message.contains("non mono"))
    }

    @Test
    fun releaseDuringARunEndsItCancelled() = runBlocking {
        val samples = FloatArray(16000 * 2)
        burst(samples, 0.5, 1.5, 440.0)
        val wav = writeWav(tmp.newFile("run.wav"), samples)
        val engine = engine()
        // The second run in releasedDuringRun is the one that gets released; this first run only
        // gets the engine loaded.
        assertTrue(engine.transcribe("n5", wav) is TranscriptionOutput.Success) // the context is loaded
        assertEquals(TranscriptionOutput.Cancelled, releasedDuringRun(engine, engine.executor) { engine.transcribe("n6", wav) })
    }

    companion object {
        /**
         * Runs [run] with [engine]'s thread ([executor]) held until the run has queued on it and a release
         * has queued behind, then lets both go; returns what the run gave.
         */
        suspend fun <T> releasedDuringRun(engine: NativeEngine, executor: Executor, run: suspend () -> T): T = coroutineScope {
            // A task waiting on this latch occupies the executor's thread, so whatever is queued
            // next waits behind it.
            val hold = CountDownLatch(1)
            executor.execute { hold.await() }
            // Cleared so that the loop below waits for this run to set it, not for a value left
            // from an earlier call.
            EngineRegistry.activeEngine = null
            val result = async(Dispatchers.Default) { run() }
            while (EngineRegistry.activeEngine !== engine) Thread.sleep(5)
            // The 100 ms lets the run queue its work on the held thread before the release does.
            // If the order flipped, the release would come first and the run would not be cut
            // short.
            Thread.sleep(100)
            val release = launch(Dispatchers.Default) { engine.release() }
            Thread.sleep(100)
            // Freeing the thread lets the queued run start and the release follow it.
            hold.countDown()
            release.join()
            result.await()
        }

        /** Writes a tone of [hz] at half scale into [samples] from [fromS] to [toS] seconds (16 kHz). */
        fun burst(samples: FloatArray, fromS: Double, toS: Double, hz: Double) {
            // The range is end-exclusive: 0.5 to 1.0 s covers indices 8000 to 15999, which is 8000
            // samples.
            for (i in (fromS * 16000).toInt() until (toS * 16000).toInt()) {
                samples[i] = (0.5 * sin(2 * PI * hz * i / 16000)).toFloat()
            }
        }

        /** A PCM 16-bit WAV at 16 kHz. */
        fun writeWav(file: File, samples: FloatArray, channels: Int = 1): File {
            val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            // Samples are clamped to ±1 and scaled by 32767, so 0.5 becomes 16383.
            for (s in samples) data.putShort((s.coerceIn(-1f, 1f) * 32767).toInt().toShort())
            val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            // The RIFF size is the file length minus its first 8 bytes: the 44-byte header minus
            // 8, plus the data bytes.
            head.put("RIFF".toByteArray()).putInt(36 + data.capacity()).put("WAVE".toByteArray())
            // A format chunk of size 16 with format code 1 (integer PCM). The byte rate and block
            // align below scale with channels, while the data length stays samples × 2.
            head.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
                .putInt(16000).putInt(16000 * 2 * channels).putShort((2 * channels).toShort()).putShort(16)
            head.put("data".toByteArray()).putInt(data.capacity())
            file.writeBytes(head.array() + data.array())
            return file
        }
    }
}
