/*
 * Runs the unique "transcribe" work through a real WorkManager over notes inserted into the app's
 * repository. It checks each note's status, transcript, attempt count and audio path, and whether
 * the WAV file survives. setUp clears WorkManager's static instance and initialises it again for
 * the current test's app. It also writes a model file under the name the lookup expects. The note
 * helper writes audio with WhisperEngineTest's WAV helpers and inserts PENDING metadata. runWork
 * enqueues the work and polls until the newest run has either finished or is waiting for a retry.
 */
package fr.dorlaren.carnetvocal

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import unnamed.AppContextHolder
import unnamed.DownloadStatus
import unnamed.ModelFileLookup
import unnamed.NoteRepository
import unnamed.RecordingMetadata
import unnamed.TranscriptionOutcome
import unnamed.TranscriptionOutput
import unnamed.TranscriptionPolicy

/** The "transcribe" work run by WorkManager over notes stored through the app's repository. */
@RunWith(RobolectricTestRunner::class)
class TranscribeWorkerTest {

    private lateinit var app: App
    private lateinit var repository: NoteRepository

    @Before
    fun setUp() {
        // The cast relies on Robolectric using the manifest's App class. This test sets no @Config
        // application, unlike the other tests.
        app = RuntimeEnvironment.getApplication() as App
        // The sandbox keeps static fields from one test to the next: point them at this test's app.
        AppContextHolder.context = app
        WorkManagerImpl.setDelegate(null)
        // WorkManager.initialize throws if an instance already exists, so both the delegate and
        // the private default instance are cleared by reflection first.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // WorkManager's own database work must stay off the main thread, where the worker is
        // started and the end of a run is reported: its tasks get one background thread.
        offMain {
            WorkManager.initialize(
                app,
                Configuration.Builder().setExecutor { it.run() }.setTaskExecutor(Executors.newFixedThreadPool(1)).build()
            )
        }
        repository = app.noteRepository
        File(app.filesDir, "models").mkdirs()
        // Writes a 64-byte file (bytes 0 to 63) under the file name the lookup gives for "base",
        // just as WhisperEngineTest.engine does.
        File(app.filesDir, "models/" + ModelFileLookup.whisperFileName("base")).writeBytes(ByteArray(64) { it.toByte() })
    }

    @Test
    fun twoSpokenPassagesBecomeReadyAndTheAudioFollowsKeepAudio() = runBlocking {
        repository.updateSettings { it.copy(keepAudio = false) }
        // Three seconds of audio with tones at 0.5–1.0 s and 1.8–2.4 s, so exactly two passages
        // are expected.
        val dropped = note("n1", 1_000L, twoBursts())
        val info = runWork()
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        val n1 = repository.getNote("n1")!!
        assertEquals(DownloadStatus.READY, n1.status)
        val text = n1.transcript!!
        assertTrue(text, text.contains("Passage 1") && text.contains("Passage 2") && !text.contains("Passage 3"))
        assertEquals(text, n1.transcriptOriginal)
        // A single run counts as one attempt.
        assertEquals(1, n1.attempts)
        assertFalse(dropped.exists())
        // With keepAudio false, the file is deleted and the note's audioPath is cleared.
        assertNull(n1.audioPath)

        repository.updateSettings { it.copy(keepAudio = true) }
        val kept = note("n2", 2_000L, twoBursts())
        assertEquals(WorkInfo.State.SUCCEEDED, runWork().state)
        val n2 = repository.getNote("n2")!!
        assertEquals(DownloadStatus.READY, n2.status)
        assertTrue(kept.exists())
        // With keepAudio true, the file stays and the note keeps the relative path it was inserted
        // with.
        assertEquals("audio/n2.wav", n2.audioPath)
    }

    @Test
    fun silenceGivesEmptyAndAMissingFileGivesFailed() = runBlocking {
        repository.updateSettings { it.copy(keepAudio = false) }
        // Two seconds of zero samples (32000) give EMPTY with no transcript. The file is still
        // deleted because keepAudio is false.
        val silent = note("silent", 1_000L, FloatArray(16000 * 2))
        // A null samples argument means no file is written, so this note points to a missing file.
        note("gone", 2_000L, null)
        assertEquals(WorkInfo.State.SUCCEEDED, runWork().state)
        val empty = repository.getNote("silent")!!
        assertEquals(DownloadStatus.EMPTY, empty.status)
        assertNull(empty.transcript)
        assertFalse(silent.exists())
        val gone = repository.getNote("gone")!!
        assertEquals(DownloadStatus.FAILED, gone.status)
        assertEquals(1, gone.attempts)
    }

    @Test
    fun anEngineErrorRetriesUntilTheLastAttempt() = runBlocking {
        // A stereo WAV is refused by the engine's reader.
        val last = note("last", 1_000L, FloatArray(16000), attempts = 4, channels = 2)
        // Both notes fail in the engine. "last" starts at 4 attempts, so one run takes it to 5 and
        // FAILED, and its file is kept. "early" goes from 0 to 1 and stays PENDING.
        note("early", 2_000L, FloatArray(16000), attempts = 0, channels = 2)
        val info = runWork()
        // ENQUEUED with runAttemptCount 1 means the first run asked WorkManager to retry rather
        // than finishing.
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, info.runAttemptCount)
        assertEquals(DownloadStatus.FAILED, repository.getNote("last")!!.status)
        assertEquals(5, repository.getNote("last")!!.attempts)
        assertTrue(last.exists())
        val early = repository.getNote("early")!!
        assertEquals(DownloadStatus.PENDING, early.status)
        assertEquals(1, early.attempts)
    }

    @Test
    fun policyRules() {
        val error = TranscriptionOutput.Error("x")
        // An error with 4 attempts is retried and with 5 it fails, which matches the "last" note
        // reaching 5 in the retry test.
        assertEquals(TranscriptionOutcome.Retry, TranscriptionPolicy.decide(error, 4, false))
        assertEquals(TranscriptionOutcome.Failed, TranscriptionPolicy.decide(error, 5, false))
        assertEquals(TranscriptionOutcome.NoSpeech, TranscriptionPolicy.decide(TranscriptionOutput.TooShort, 1, false))
        assertEquals(TranscriptionOutcome.Requeue, TranscriptionPolicy.decide(TranscriptionOutput.Cancelled, 1, false))
        // A true third argument turns even a Success into Interrupted.
        assertEquals(TranscriptionOutcome.Interrupted, TranscriptionPolicy.decide(TranscriptionOutput.Success("a"), 1, true))
    }

    /** Stores a PENDING note whose audio is `audio/<id>.wav`, written from [samples] unless null. */
    private suspend fun note(id: String, at: Long, samples: FloatArray?, attempts: Int = 0, channels: Int = 1): File {
        val wav = File(app.filesDir, "audio/$id.wav")
        if (samples != null) {
            wav.parentFile!!.mkdirs()
            WhisperEngineTest.writeWav(wav, samples, channels)
        }
        // The stored audio path is relative to filesDir and matches the file written above.
        repository.insertNote(RecordingMetadata(id, at, "Europe/Paris", 3000L, "audio/$id.wav", attempts = attempts))
        return wav
    }

    private fun twoBursts(): FloatArray {
        val samples = FloatArray(16000 * 3)
        WhisperEngineTest.burst(samples, 0.5, 1.0, 440.0)
        WhisperEngineTest.burst(samples, 1.8, 2.4, 660.0)
        return samples
    }

    /** Enqueues the app's work and waits until its newest run has ended (finished, or waiting for a retry). */
    private fun runWork(): WorkInfo {
        // Enqueueing touches WorkManager's database, so it is kept off the main thread like all
        // other WorkManager calls here.
        offMain { TranscribeWorker.enqueue(app) }
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // Each pass first drains the main looper, where the worker is started and the end of a
            // run is reported.
            shadowOf(Looper.getMainLooper()).idle()
            // get() blocks until the query completes, which is why it runs off the main thread.
            val infos = offMain { WorkManager.getInstance(app).getWorkInfosForUniqueWork("transcribe").get() }
            // ENQUEUED with a run count above zero marks a run that ended by asking for a retry.
            // If the list is empty, all() is true and last() throws.
            val ended = infos.all { it.state.isFinished || (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0) }
            if (ended) return infos.last()
            // After 30 s without an end, this throws IllegalStateException listing the current
            // states.
            check(System.currentTimeMillis() < deadline) { "work still " + infos.map { it.state } }
            Thread.sleep(20)
        }
    }

    /**
     * runBlocking on Dispatchers.IO runs block on an IO thread while the calling thread waits for
     * its result.
     */
    private fun <T> offMain(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
