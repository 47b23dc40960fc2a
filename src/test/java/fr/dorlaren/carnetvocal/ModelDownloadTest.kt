/*
 * Tests ModelDownloader against a local stub server that serves model files, with a WorkManager
 * and preferences bound to each test's App. Downloads are completed by hand: the helper fetches
 * the queued request's URL into its destination and broadcasts completion. awaitState polls the
 * banner source's flow while idling the main looper. The cases cover the initial state, the
 * enqueued URL, a verified install that the engines' lookup finds, a note that waits in PENDING
 * until the model lands and is then transcribed, and a download whose digest does not match.
 */
package fr.dorlaren.carnetvocal

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import fr.dorlaren.carnetvocal.stubs.ReportServiceStub
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppContextHolder
import unnamed.DownloadProgress
import unnamed.DownloadStatus
import unnamed.Failed
import unnamed.ModelDownloader
import unnamed.ModelFileLookup
import unnamed.ModelState
import unnamed.RecordingMetadata

/** The transcription model's banner source, download, check and install, against the local model server. */
@RunWith(RobolectricTestRunner::class)
class ModelDownloadTest {

    /**
     * Serves the files under stubs/models; the wrong-digest test points it at another folder.
     */
    private val stub = ReportServiceStub("test-key", File("stubs/models"))
    private lateinit var app: App
    private lateinit var dm: DownloadManager
    /**
     * One daemon thread runs WorkManager's work and tasks, so leftover jobs never hold the JVM
     * open.
     */
    private val worker = Executors.newFixedThreadPool(1) { Thread(it).apply { isDaemon = true } }

    @Before
    fun setUp() {
        stub.start()
        // Clears models left marked active by an earlier test.
        ModelDownloader.activeModels.clear()
        app = RuntimeEnvironment.getApplication() as App
        // Points ModelDownloader at the stub; commit writes at once, before any download starts.
        app.getSharedPreferences(ModelDownloader.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ModelDownloader.BASE_URL_KEY, stub.modelsBaseUrl()).commit()
        // A WorkManager of this test's application (work-testing's set-up, by hand).
        val config = Configuration.Builder().setExecutor(worker).setTaskExecutor(worker).build()
        // Makes WorkManager.getInstance return this test's instance; tearDown sets the delegate
        // back to null.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, config, WorkManagerTaskExecutor(worker)))
        dm = app.getSystemService(DownloadManager::class.java)!!
    }

    @After
    fun tearDown() {
        WorkManagerImpl.setDelegate(null)
        stub.stop()
    }

    private fun source() = ModelDownloader.modelSource(app, "base")

    /** The banner source's state once it matches; the main looper runs meanwhile, as WorkManager needs it. */
    private fun awaitState(match: (ModelState) -> Boolean): ModelState {
        val end = System.currentTimeMillis() + 15_000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = runBlocking { source().flow.first() }
            // On timeout it returns the last state instead of failing, so the caller's assertion
            // shows what was seen.
            if (match(state) || System.currentTimeMillis() > end) return state
            Thread.sleep(50L)
        }
    }

    /** Does what DownloadManager does: fetches the request's URL into its destination, then broadcasts. */
    private fun completeDownload(id: Long) {
        val request = shadowOf(dm).getRequest(id)
        val shadow = shadowOf(request)
        val destination = File(shadow.destination.path!!)
        destination.parentFile!!.mkdirs()
        // The bytes come from the stub through the request's own URL.
        val bytes = URL(shadow.uri.toString()).readBytes()
        destination.writeBytes(bytes)
        // The sizes and a successful status let code that queries the download see it finished.
        shadow.totalSize = bytes.size.toLong()
        shadow.bytesSoFar = bytes.size.toLong()
        shadow.status = DownloadManager.STATUS_SUCCESSFUL
        // The broadcast hands completion to the app's receiver, and idling runs that receiver on
        // the main looper.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun uninstalledModelIsNotInstalled() {
        assertEquals(ModelState.INITIAL, runBlocking { source().flow.first() })
    }

    @Test
    fun startEnqueuesTheLocalServerUrl() {
        val id = ModelDownloader.startDownload(app, ModelDownloader.modelFor("base"))
        val request = shadowOf(dm).getRequest(id)
        // The base model's file name is appended to the stub's models URL.
        assertEquals(stub.modelsBaseUrl() + "ggml-base.bin", shadowOf(request).uri.toString())
        // With an always-true match, awaitState returns the first state it reads, which must
        // already be DownloadProgress.
        assertTrue(awaitState { true } is DownloadProgress)
    }

    @Test
    fun completedDownloadIsCheckedInstalledAndReady() {
        val id = ModelDownloader.startDownload(app, ModelDownloader.modelFor("base"))
        completeDownload(id)
        assertEquals(ModelState.READY, awaitState { it == ModelState.READY })
        // The engines find the model where the install put it.
        val found = runBlocking {
            // Looks up the file the way the engines do, by the Whisper file name for base.
            ModelFileLookup(app.filesDir) { ModelFileLookup.whisperFileName("base") }.ensureModel()
        }
        assertTrue(found.readBytes().contentEquals(File("stubs/models/ggml-base.bin").readBytes()))
        // -2 is only the default, so getting it back means the stored download id was removed.
        assertEquals(-2L, app.getSharedPreferences(ModelDownloader.PREFS, Context.MODE_PRIVATE)
            .getLong(ModelDownloader.getDownloadIdKey(ModelDownloader.defaultModel), -2L))
    }

    @Test
    fun aNoteRecordedBeforeTheModelWaitsThenIsTranscribedOnceItIsInstalled() {
        AppContextHolder.context = app
        val repository = app.noteRepository
        val wav = File(app.filesDir, "audio/early.wav").apply { parentFile!!.mkdirs() }
        // 32 000 samples make 2 s at 16 kHz, the duration given to the note.
        WhisperEngineTest.writeWav(wav, FloatArray(32_000).also { WhisperEngineTest.burst(it, 0.5, 1.5, 440.0) })
        runBlocking { repository.insertNote(RecordingMetadata("early", 1_000L, "Europe/Paris", 2_000L, "audio/early.wav")) }
        // The recorder hands the take to the worker; with no model installed the run changes nothing.
        TranscribeWorker.enqueue(app)
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("transcribe").get() }
        // Waits until every run of the unique transcribe work reaches a finished state.
        idleMainLooperUntil("run ended", 10_000) { work().all { it.state.isFinished } }
        val waiting = runBlocking { repository.getNote("early") }!!
        // PENDING with zero attempts: a run without a model neither fails the note nor counts a
        // try.
        assertEquals(DownloadStatus.PENDING to 0, waiting.status to waiting.attempts)

        // Completing the download must start the transcription again, with no new enqueue here.
        completeDownload(ModelDownloader.startDownload(app, ModelDownloader.modelFor("base")))
        idleMainLooperUntil("note transcribed", 10_000) { runBlocking { repository.getNote("early") }!!.status == DownloadStatus.READY }
        assertTrue(runBlocking { repository.getNote("early") }!!.transcript!!.startsWith("Passage 1"))
    }

    @Test
    fun wrongDigestIsDeletedAndFails() {
        // Same name and size as the catalog entry, other bytes.
        val dir = Files.createTempDirectory("models").toFile()
        // Every byte is 'x' at the catalog's size, so only the sha256 check can reject the file.
        File(dir, "ggml-base.bin").writeBytes(ByteArray(ModelDownloader.defaultModel.size.toInt()) { 'x'.code.toByte() })
        stub.serveModels(dir)
        val id = ModelDownloader.startDownload(app, ModelDownloader.modelFor("base"))
        completeDownload(id)
        val state = awaitState { it is Failed }
        assertTrue((state as Failed).reason.contains("sha256"))
        val models = File(app.filesDir, "models")
        // Neither the installed name nor the .part file is left behind.
        assertFalse(File(models, "ggml-base.bin").exists())
        assertFalse(File(models, "ggml-base.bin.part").exists())
    }
}
