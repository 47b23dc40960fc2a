/*
 * Exercises the settings screen under Robolectric by clicking its real controls: the service
 * choice, the API key dialog, the writing model's status line, the keep-audio switch and backup
 * export and import. setUp points every test at a fresh App, installs KeyStoreStub and rebuilds
 * WorkManager so that enqueued work is stored but never run. Dialogs are answered through
 * answerDialog. Because Room and the backup work finish off the main thread, each check idles the
 * main looper with waitUntil until the views or the repository show the result. runBackup chains
 * the picker result, the passphrase dialog and the final status text into one call.
 */
package fr.dorlaren.carnetvocal

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import fr.dorlaren.carnetvocal.data.AppDb
import fr.dorlaren.carnetvocal.stubs.KeyStoreStub
import fr.dorlaren.carnetvocal.stubs.ReportServiceStub
import fr.dorlaren.carnetvocal.ui.MoreActivity
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppContextHolder
import unnamed.DownloadStatus
import unnamed.ErrorKind
import unnamed.FailedResult
import unnamed.InvalidBackupException
import unnamed.MarkerKind
import unnamed.MessageList
import unnamed.ModelCatalog
import unnamed.ModelDownloader
import unnamed.NoteRepository
import unnamed.Marker
import unnamed.Provider
import unnamed.ProviderConfig
import unnamed.RecordingMetadata
import unnamed.SummaryResult
import unnamed.SummaryRequest
import unnamed.WrongPassphraseException
import javax.crypto.AEADBadTagException

/** The settings screen and the backup, driven through MoreActivity's own controls. */
@RunWith(RobolectricTestRunner::class)
class MoreActivityTest {

    /**
     * The Robolectric application of the current test, cast to App; it supplies the repository,
     * the database and the files and cache directories used below.
     */
    private lateinit var app: App
    private lateinit var repository: NoteRepository

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as App
        // Points AppContextHolder at this test's App so it does not keep an application from an
        // earlier test.
        AppContextHolder.context = app
        KeyStoreStub.install()
        // Transcription requests are recorded but not run here. A plain pool: newSingleThreadExecutor's wrapper
        // shuts its pool down when the collector finalizes it, which WorkManager's later tasks would hit.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // The executor `{ }` drops every Runnable it is given, so transcription requests stay
        // queued and their work never runs during these tests.
        WorkManager.initialize(app, Configuration.Builder().setExecutor { }.setTaskExecutor(Executors.newFixedThreadPool(1)).build())
        repository = app.noteRepository
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private fun open(): MoreActivity = Robolectric.buildActivity(MoreActivity::class.java).setup().get()

    /**
     * Runs the main looper until condition holds, failing with "timed out" once the 20_000 limit
     * passes.
     */
    private fun waitUntil(condition: () -> Boolean) = idleMainLooperUntil("timed out", 20_000, condition)

    /**
     * The cast fails the test if the last dialog shown was not an AlertDialog.
     */
    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search of the view tree in child order; returns the first EditText found, or
     * null when the subtree holds none.
     */
    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Types text into the latest dialog's first field when text is non-null, then clicks the given
     * button (positive by default). The final idle lets the click's listeners and any posted work
     * run before the caller checks the result. A null text only clicks.
     */
    private fun answerDialog(text: String?, button: Int = DialogInterface.BUTTON_POSITIVE) {
        val dialog = latestDialog()
        // The `!!` fails the test if text is given but the dialog has no edit field.
        if (text != null) firstEditText(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun openAiCompatibleServiceIsSavedOnLeavingAndShownOnReturn() {
        val controller = Robolectric.buildActivity(MoreActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(View.GONE, activity.serviceUrl.visibility)
        activity.findViewById<View>(R.id.serviceOpenAi)!!.performClick()
        assertEquals(View.VISIBLE, activity.serviceUrl.visibility)
        activity.serviceUrl.setText(" http://127.0.0.1:8080/v1 ")
        activity.serviceModel.setText("mon-modele")
        controller.pause().stop().destroy()

        // The view model is read after destroy to check what leaving the screen stored.
        val client = activity.getViewModel().apiClient.value!!
        assertEquals(ProviderConfig(Provider.OPENAI_COMPATIBLE, "http://127.0.0.1:8080/v1", "mon-modele"), client.getConfig())
        // Counts every preference change from here on, so the reopen and pause can be shown to
        // write nothing.
        var writes = 0
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> writes++ }
        client.settings.preferences.registerOnSharedPreferenceChangeListener(listener)
        val again = Robolectric.buildActivity(MoreActivity::class.java).setup()
        assertEquals(R.id.serviceOpenAi, again.get().serviceGroup.checkedRadioButtonId)
        assertEquals(View.VISIBLE, again.get().serviceUrl.visibility)
        assertEquals("http://127.0.0.1:8080/v1", again.get().serviceUrl.text.toString())
        again.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, writes)
    }

    @Test
    fun keyFromTheDialogDecryptsForTheReportServiceAndClearForgetsIt() = runBlocking {
        val stub = ReportServiceStub("sk-test-123")
        stub.start()
        try {
            val activity = open()
            val client = activity.getViewModel().apiClient.value!!
            // The client is pointed at the local service before the key is entered, so the request
            // below reaches it.
            client.settings.putString("api_base_url", stub.anthropicBaseUrl())
            activity.findViewById<View>(R.id.apiKeyHeader)!!.performClick()
            answerDialog("sk-test-123")
            assertTrue(client.hasKey())
            assertEquals(View.VISIBLE, activity.apiKeyClear.visibility)
            val notes = MessageList(listOf(MessageList.Item("12/08/2025 14:30", "J'ai mal à la tête depuis ce matin.")))
            val report = SummaryRequest(client).generate(notes) { null }
            assertTrue(report.toString(), report is SummaryResult.Success)

            activity.apiKeyClear.performClick()
            assertFalse(client.hasKey())
            assertEquals(View.GONE, activity.apiKeyClear.visibility)
            val none = SummaryRequest(client).generate(notes) { null }
            // With the key cleared, generation returns a FailedResult whose reason is UNAVAILABLE.
            assertTrue(none is FailedResult && none.reason == ErrorKind.UNAVAILABLE)
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            stub.stop()
        }
    }

    @Test
    fun systemDetailsWordTheWritingModelsStateOnAPhoneThatCanWrite() {
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 6_000_000_000L })
        val line = open().findViewById<TextView>(R.id.systemDetails)!!
        val words = { state: Int -> app.getString(R.string.system_details_on_device, app.getString(state)) }
        // The line is filled asynchronously, hence the wait rather than a direct check.
        waitUntil { line.text.toString() == words(R.string.system_details_writer_pending) }

        // The banner's download, finished as DownloadManager does and installed as InstallWorker does.
        val model = ModelCatalog.WRITING_MODEL
        // The id returned here identifies the request in the shadow DownloadManager. The next
        // lines write the model's bytes from stubs/models to the request's destination, mark it
        // STATUS_SUCCESSFUL and call installDownloadedModel directly.
        val id = ModelDownloader.startDownload(app, model)
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(id))
        // mkdirs is needed because the destination's directory may not exist yet in the test's
        // file system.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(File("stubs/models/" + model.name).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        runBlocking { ModelDownloader.installDownloadedModel(app, id, model) }
        waitUntil { line.text.toString() == words(R.string.system_details_writer_ready) }
    }

    /**
     * Writes bytes to filesDir/audio/<id>.wav and inserts a row pointing at it. Both text fields
     * get "Texte de <id>" only when status is READY, otherwise null. The row is inserted with the
     * edited flag false and an attempt count of 1, and the inserted metadata is returned.
     */
    private fun note(id: String, at: Long, status: DownloadStatus, bytes: ByteArray): RecordingMetadata {
        val path = "audio/$id.wav"
        File(app.filesDir, path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        val text = if (status == DownloadStatus.READY) "Texte de $id" else null
        return RecordingMetadata(id, at, "Europe/Paris", 1500L, path, text, text, false, status, 1, null)
            .also { runBlocking { repository.insertNote(it) } }
    }

    @Test
    fun uncheckingKeepAudioAsksThenRemovesTranscribedAudio() = runBlocking {
        note("lu", 1_000L, DownloadStatus.READY, ByteArray(100) { 1 })
        note("attente", 2_000L, DownloadStatus.PENDING, ByteArray(100) { 2 })
        val activity = open()
        // Waits for the switch to take the stored setting, whose default is on.
        waitUntil { activity.keepAudio.isChecked }

        activity.keepAudio.performClick()
        answerDialog(null, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.keepAudio.isChecked)
        // getSettings suspends, hence runBlocking inside the condition.
        waitUntil { runBlocking { repository.getSettings().keepAudio } }

        activity.keepAudio.performClick()
        answerDialog(null)
        // A non-empty status text marks the end of the audio removal, so the checks below see its
        // result.
        waitUntil { activity.status.text.isNotEmpty() }
        assertFalse(repository.getSettings().keepAudio)
        assertNull(repository.getNote("lu")!!.audioPath)
        assertFalse(File(app.filesDir, "audio/lu.wav").exists())
        assertEquals("audio/attente.wav", repository.getNote("attente")!!.audioPath)
        assertTrue(File(app.filesDir, "audio/attente.wav").exists())
    }

    /** Picks [file] in the picker that [button] opens, types [passphrase], and returns the status shown. */
    private fun runBackup(activity: MoreActivity, button: Int, file: File, passphrase: String): String {
        // Cleared so the wait below can only be satisfied by this run's message.
        activity.status.text = ""
        activity.findViewById<View>(button)!!.performClick()
        // The button started the picker for a result; taking that intent lets the result be
        // delivered to the same request.
        val started = shadowOf(activity).nextStartedActivityForResult
        // The document the picker gives: a content URI whose streams are the file's.
        val uri = Uri.parse("content://documents/" + file.name)
        // Both streams are registered on the one URI: export writes through the output stream and
        // import reads through the input stream, both backed by file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        // RESULT_OK with the URI as data, the way a document picker answers.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Idling lets the activity handle the result and show the passphrase dialog that
        // answerDialog then fills.
        shadowOf(Looper.getMainLooper()).idle()
        answerDialog(passphrase)
        // The operation is over only once a message is shown and pendingRequest has been cleared.
        waitUntil { activity.status.text.isNotEmpty() && activity.pendingRequest == null }
        return activity.status.text.toString()
    }

    @Test
    fun backupExportedThenImportedGivesTheSameRowsAndAudio() = runBlocking {
        // Distinct sizes (3000, 70_000 and 500 bytes) and patterns, so a swapped or shortened file
        // fails the byte comparison.
        val wavs = mapOf("n1" to ByteArray(3000) { (it % 7).toByte() }, "n2" to ByteArray(70_000) { (it % 13).toByte() },
            "n3" to ByteArray(500) { 9 })
        note("n1", 1_000L, DownloadStatus.READY, wavs["n1"]!!)
        note("n2", 2_000L, DownloadStatus.READY, wavs["n2"]!!)
        note("n3", 3_000L, DownloadStatus.PENDING, wavs["n3"]!!)
        repository.store(Marker("m1", 2_500L, MarkerKind.CONSULTATION, "Dr Martin"))
        // Snapshots taken before export; the imports are compared against them.
        val notes = repository.getRecordings(true).sortedBy { it.id }
        val markers = repository.getMarkers()
        val settings = repository.getSettings()

        val activity = open()
        val backup = File(app.cacheDir, "sauvegarde.cvb")
        assertEquals(app.getString(R.string.backup_export_done), runBackup(activity, R.id.export, backup, "phrase secrète"))

        // Room's clearAllTables may not run on the main thread, hence Dispatchers.IO.
        withContext(Dispatchers.IO) { (app.databaseLazy.value as AppDb).clearAllTables() }
        File(app.filesDir, "audio").deleteRecursively()

        val first = runBackup(activity, R.id.importDb, backup, "phrase secrète")
        // The two counts are 3 and 0 here. Re-importing the same file gives 0 and 3, because every
        // note already exists.
        assertEquals(app.getString(R.string.backup_import_done, 3, 0), first)
        assertEquals(notes, repository.getRecordings(true).sortedBy { it.id })
        assertEquals(markers, repository.getMarkers())
        assertEquals(settings.keepAudio, repository.getSettings().keepAudio)
        wavs.forEach { (id, bytes) -> assertArrayEquals(bytes, File(app.filesDir, "audio/$id.wav").readBytes()) }
        // The PENDING note n3 leads to work tagged "transcribe", which stays queued since setUp's
        // executor never runs it.
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag("transcribe").get().isEmpty())

        assertEquals(app.getString(R.string.backup_import_done, 0, 3), runBackup(activity, R.id.importDb, backup, "phrase secrète"))
        assertEquals(notes, repository.getRecordings(true).sortedBy { it.id })
        // The marker is not duplicated by the second import.
        assertEquals(1, repository.getMarkers().size)

        // n1's audio is removed first, so any file written by the failing import would show up.
        File(app.filesDir, "audio/n1.wav").delete()
        val wrong = runBackup(activity, R.id.importDb, backup, "autre phrase")
        // The expected text is built from the same exception type, so the test does not hard-code
        // its wording.
        assertEquals(WrongPassphraseException(AEADBadTagException()).message, wrong)
        assertFalse(File(app.filesDir, "audio/n1.wav").exists())
        // A failed import leaves no ".import" files behind in the audio folder.
        assertTrue(File(app.filesDir, "audio").listFiles()!!.none { it.name.endsWith(".import") })

        val truncated = File(app.cacheDir, "coupee.cvb")
        // Keeps the first half of the backup's bytes.
        truncated.writeBytes(backup.readBytes().copyOf(backup.length().toInt() / 2))
        assertEquals(InvalidBackupException().message, runBackup(activity, R.id.importDb, truncated, "phrase secrète"))
        // The truncated import leaves the stored notes unchanged.
        assertEquals(notes, repository.getRecordings(true).sortedBy { it.id })
    }
}
