/*
 * Robolectric tests of the capture layer beneath the screen. A RecorderAdapter built on
 * RecorderProvider captures from a fake microphone, and the tests check the WAV it writes, the
 * .capture sidecar beside it, what confirm and discard leave behind, recovery of a take left on
 * disk, and the stop on audio focus loss. feedTone installs a source giving a 440 Hz tone for a
 * set time, then zero-sample reads. record() starts a capture and polls the live session's writer
 * until the expected bytes are written or 10 s pass, then stops it. Saving mirrors the screen:
 * insert the note, confirm the result, schedule processing, then expect a unique "transcribe" work
 * entry.
 */
package fr.dorlaren.carnetvocal

import android.media.AudioManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowStatFs
import unnamed.AppContextHolder
import unnamed.AudioRecorder
import unnamed.DownloadStatus
import unnamed.ProcessingScheduler
import unnamed.RecorderAdapter
import unnamed.RecorderProvider
import unnamed.RecordingMetadata
import unnamed.RecordingSource
import unnamed.StopCallback
import unnamed.ValueHolder
import unnamed.WavWriter

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class RecorderTest {

    /**
     * A getter, so each access reads the current test's application.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        // One process per test here: the global context must be this test's application.
        AppContextHolder.context = app
        // WorkManager is initialized only when absent, because a second initialize in the same
        // process throws.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        // Free space is registered for filesDir, the directory the recordings are written under.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
    }

    @After
    fun tearDown() {
        // The fake source is cleared so it does not carry over to the next test.
        ShadowAudioRecord.clearSource()
    }

    /** A 440 Hz tone of [seconds], then nothing (reads of 0 samples). */
    private fun feedTone(seconds: Double): Int {
        // At 16,000 samples per second, 2.0 s gives 32,000 samples and 0.5 s gives 8,000.
        val total = (16000 * seconds).toInt()
        var sent = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Once sent reaches total, n is 0 and each read returns 0 at once, with no sleep.
                val n = minOf(size, total - sent)
                for (i in 0 until n) {
                    // The phase uses sent + i, so the sine continues smoothly across read
                    // boundaries.
                    buffer[offset + i] = (8000 * sin(2 * PI * 440 * (sent + i) / 16000.0)).toInt().toShort()
                }
                sent += n
                return n
            }
        })
        // The returned sample count is what record() waits for.
        return total
    }

    /** Starts a capture through the provider-built adapter, waits for [samples], stops it. */
    @Suppress("UNCHECKED_CAST")
    private fun record(recorder: RecorderAdapter, id: String, samples: Int) = runBlocking {
        recorder.startCapture(id, StopCallback { })
        // The unchecked cast exposes the session held in the adapter's target flow, and the !!
        // requires it to be set right after startCapture.
        val session = (recorder.target as MutableStateFlow<AudioRecorder?>).value!!
        val deadline = System.currentTimeMillis() + 10_000
        // dataBytes counts 2 bytes per 16-bit sample, so 32,000 samples mean 64,000 bytes. The
        // loop also ends at the deadline, and the capture is stopped either way.
        while (session.writer.dataBytes < samples * 2L && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        // The !! fails the test if stopping gives no result.
        recorder.stopCapture()!!
    }

    /**
     * get() blocks on the future of work infos for the unique name "transcribe".
     */
    private fun transcriptionQueued() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("transcribe").get().isNotEmpty()

    @Test
    fun twoSecondToneGivesWavAndPendingNote() {
        val recorder = RecorderAdapter(RecorderProvider(1))
        val result = record(recorder, "n1", feedTone(2.0))
        assertEquals(2000L, result.durationMs)
        assertEquals("audio/n1.wav", result.path)
        val wav = File(app.filesDir, result.path)
        val sidecar = File(wav.path + ".capture")
        // 44 header bytes plus 64,000 data bytes.
        assertEquals(44L + 64000L, wav.length())
        assertTrue(sidecar.exists())
        val header = ByteBuffer.wrap(wav.readBytes(), 0, 44).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        // The RIFF size at offset 4 is the data size plus the 36 header bytes that follow that
        // field.
        assertEquals(36 + 64000, header.getInt(4))
        assertEquals("WAVEfmt ", String(wav.readBytes(), 8, 8))
        // Offsets 20, 22, 24, 34 and 40 hold the format (1, PCM), channels (1), sample rate
        // (16,000), bits per sample (16) and data size (64,000).
        assertEquals(1, header.getShort(20).toInt())
        assertEquals(1, header.getShort(22).toInt())
        assertEquals(16000, header.getInt(24))
        assertEquals(16, header.getShort(34).toInt())
        assertEquals(64000, header.getInt(40))

        // What the screen's save job does with the CaptureResult.
        val note = runBlocking {
            app.noteRepository.insertNote(
                RecordingMetadata(result.noteId, result.startedAt, ZoneId.systemDefault().id, result.durationMs, result.path),
            )
            // Confirming comes after the note row exists, as in the screen's save job, and the
            // sidecar is expected to be gone afterwards.
            recorder.confirm(result)
            app.noteRepository.getNote("n1")
        }!!
        ProcessingScheduler(app).schedule()
        assertEquals(DownloadStatus.PENDING, note.status)
        assertEquals("audio/n1.wav", note.audioPath)
        assertFalse(sidecar.exists())
        assertTrue(transcriptionQueued())
    }

    @Test
    fun halfSecondTakeIsDiscarded() {
        val recorder = RecorderAdapter(RecorderProvider(1))
        val result = record(recorder, "short", feedTone(0.5))
        // 8,000 samples at 16,000 per second give 500 ms.
        assertEquals(500L, result.durationMs)
        // Under 1 s the screen discards it (TOO_SHORT).
        runBlocking { recorder.discard(result) }
        // Discarding removes both the WAV and its sidecar, and no recording is stored.
        assertFalse(File(app.filesDir, "audio/short.wav").exists())
        assertFalse(File(app.filesDir, "audio/short.wav.capture").exists())
        assertTrue(runBlocking { app.noteRepository.getRecordings(true) }.isEmpty())
    }

    @Test
    fun leftBehindCaptureBecomesPendingNote() {
        val audio = File(app.filesDir, "audio").apply { mkdirs() }
        val writer = WavWriter(File(audio, "left.wav"))
        // One second of tone, 16,000 samples, written straight through WavWriter without an
        // AudioRecord.
        writer.write(ShortArray(16000) { (8000 * sin(2 * PI * 440 * it / 16000.0)).toInt().toShort() }, 16000)
        writer.close()
        // The sidecar carries only the noteId and startedAt that recovery turns into the note's id
        // and recordedAt.
        File(audio, "left.wav.capture").writeText("{\"noteId\":\"left\",\"startedAt\":1234}")

        val report = runBlocking {
            RecorderAdapter(ValueHolder(audio), app.noteRepository, ProcessingScheduler(app)).recoverPending()
        }
        assertEquals(1, report.recovered.size)
        val note = runBlocking { app.noteRepository.getNote("left") }!!
        assertEquals(DownloadStatus.PENDING, note.status)
        assertEquals(1234L, note.recordedAt)
        // The duration comes from the WAV data: 16,000 samples give 1,000 ms.
        assertEquals(1000L, note.durationMs)
        assertEquals("audio/left.wav", note.audioPath)
        // The sidecar is removed after recovery while the WAV stays as the note's audio.
        assertFalse(File(audio, "left.wav.capture").exists())
        assertTrue(File(audio, "left.wav").exists())
        assertTrue(transcriptionQueued())
        assertNull(runBlocking { app.noteRepository.getNote("unknown") })
    }

    @Test
    fun focusLossStopsTheCaptureAndTellsTheObserver() {
        val recorder = RecorderAdapter(RecorderProvider(1))
        feedTone(1.5)
        var stopped = false
        // The callback sets the flag, so the assertion below shows that the observer was told.
        recorder.startCapture("focus", StopCallback { stopped = true })
        @Suppress("UNCHECKED_CAST")
        val session = (recorder.target as MutableStateFlow<AudioRecorder?>).value!!
        val audioManager = shadowOf(app.getSystemService(AudioManager::class.java))
        // The capture asked for transient exclusive focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, audioManager.lastAudioFocusRequest.durationHint)
        // The focus change is delivered by calling the recorded listener directly with
        // AUDIOFOCUS_LOSS.
        audioManager.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        // Waiting on the worker thread, then running what is queued on the main looper, lets the
        // stop finish before the flag is checked.
        session.worker.join(10_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stopped)
        assertEquals(RecordingSource.FOCUS_LOST, session.source)
        assertTrue(audioManager.lastAbandonedAudioFocusRequest != null)
        // The screen then stops as for a tap, and gets the capture to save.
        assertEquals("audio/focus.wav", runBlocking { recorder.stopCapture() }!!.path)
    }
}
