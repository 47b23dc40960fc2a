/*
 * Drives the report screen with notes from 9, 5 and 2 days ago and a consultation 20 days ago. It
 * checks selection, the period presets and each way the PDF is produced: the journal alone, a
 * report from the remote service, an on-device report, a 401 error, cancel and retry.
 * PdfDocumentStub shadows PDF writing so readPages can return each page's text. setUp installs
 * KeyStoreStub, starts the service and stores the rows before the activity is opened. createPdf
 * clicks create and follows the PreviewActivity intent to the PDF file.
 */
package fr.dorlaren.carnetvocal

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.dorlaren.carnetvocal.stubs.KeyStoreStub
import fr.dorlaren.carnetvocal.stubs.PdfDocumentStub
import fr.dorlaren.carnetvocal.stubs.ReportServiceStub
import fr.dorlaren.carnetvocal.ui.PrepareActivity
import fr.dorlaren.carnetvocal.ui.PreviewActivity
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.Base64
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.DownloadStatus
import unnamed.ItemAdapter
import unnamed.MarkerKind
import unnamed.ModelCatalog
import unnamed.Marker
import unnamed.PreviewState
import unnamed.Provider
import unnamed.RangePreset
import unnamed.RecordingMetadata
import unnamed.ReportGuard

/** The report screen, as the main screen opens it, with notes of the last three weeks and a consultation. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfDocumentStub::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrepareActivityTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Started in setUp and stopped in tearDown; its request count and last path are checked by the
     * tests.
     */
    private val stub = ReportServiceStub("test-key")
    private val zone = ZoneId.systemDefault()
    /**
     * Sixty repeats make one note long enough to run onto another page, where the journal shows
     * "(suite)".
     */
    private val longNote = "Ce matin j'ai marché une heure au parc avec le chien. ".repeat(60).trim()
    private lateinit var controller: ActivityController<PrepareActivity>

    /**
     * Epoch millis for the given local time so many days before today in the default zone; at(20,
     * "09:00") is 09:00 twenty days ago.
     */
    private fun at(daysAgo: Long, time: String) =
        LocalDate.now(zone).minusDays(daysAgo).atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli()

    @Before
    fun setUp() = runBlocking {
        KeyStoreStub.install()
        stub.start()
        val repository = app.noteRepository
        repository.store(Marker("m1", at(20, "09:00"), MarkerKind.CONSULTATION, "Consultation"))
        repository.insertNote(note("n1", at(9, "10:00"), "J'ai mal à la tête depuis ce matin."))
        repository.insertNote(note("n2", at(5, "21:30"), "Je dors mal la nuit."))
        repository.insertNote(note("n3", at(2, "08:15"), longNote))
        // Without a final Unit, the runBlocking block would return insertNote's result, and JUnit
        // 4 rejects @Before methods that are not void.
        Unit
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    /**
     * These notes have no audio path.
     */
    private fun note(id: String, time: Long, text: String) =
        RecordingMetadata(id, time, zone.id, 3000L, null, text, text, false, DownloadStatus.READY)

    private fun waitUntil(what: String, condition: () -> Boolean) = idleMainLooperUntil(what, 30_000, condition)

    /**
     * Stores the controller in the field and waits until the list has its first state.
     */
    private fun open(): PrepareActivity {
        controller = Robolectric.buildActivity(PrepareActivity::class.java).setup()
        val activity = controller.get()
        waitUntil("selection shown") { adapter(activity).state != null }
        return activity
    }

    private fun adapter(activity: PrepareActivity) =
        activity.findViewById<RecyclerView>(R.id.listView).adapter as ItemAdapter

    /** Stores the key as the settings screen does, and points the service at the stand-in. */
    private fun configureService(key: String) {
        // Encrypts the key with AES/GCM under the client's key and stores Base64 of the IV
        // followed by the ciphertext as "api_key". It then selects ANTHROPIC and the local
        // service's URL.
        val client = GlobalContext.get().get<PreviewState>().apiClient
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, client.keyProvider.getKey())
        client.settings.putString("api_key", Base64.getEncoder().encodeToString(cipher.iv + cipher.doFinal(key.toByteArray())))
        client.settings.putString("api_service", Provider.ANTHROPIC.name)
        client.settings.putString("api_base_url", stub.anthropicBaseUrl())
    }

    /** Clicks create and returns the PDF the preview is opened on. */
    private fun createPdf(activity: PrepareActivity): File {
        assertTrue(activity.findViewById<View>(R.id.createButton).isEnabled)
        activity.findViewById<View>(R.id.createButton).performClick()
        var started: android.content.Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in started the moment it appears.
        waitUntil("preview opened") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(PreviewActivity::class.java.name, started!!.component!!.className)
        return File(started!!.getStringExtra("fr.dorlaren.carnetvocal.PDF_PATH")!!)
    }

    @Test
    fun listShowsThePeriodAndLeavingANoteOutChangesTheCount() {
        val activity = open()
        val state = adapter(activity).state!!
        assertEquals(4, state.groups.size) // three notes and the consultation
        assertEquals(3, state.selectedCount)

        // The row of the second note, bound as the list binds it, then clicked.
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        val adapter = adapter(activity)
        // Binds every position and keeps the single row whose first text contains "Je dors mal".
        // Clicking that text leaves the note out, taking the count from 3 to 2.
        val row = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }
        }.single { ((it.itemView as LinearLayout).getChildAt(0) as TextView).text.contains("Je dors mal") }
        (row.itemView as LinearLayout).getChildAt(0).performClick()

        waitUntil("count updated") { adapter(activity).state!!.selectedCount == 2 }
        assertTrue(activity.findViewById<View>(R.id.createButton).isEnabled)
    }

    /** A phone with the memory the on-device writer needs. */
    private fun roomyPhone() {
        // 4_000_000_000 bytes of total memory.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000L })
    }

    @Test
    fun withoutWriterModelTheJournalAloneIsWrittenOnTheLayoutsPages() {
        roomyPhone()
        val pdf = createPdf(open())
        assertTrue(pdf.name, pdf.name.startsWith("carnet-vocal_journal_") && pdf.isFile)
        val pages = PdfDocumentStub.readPages(pdf)
        assertTrue("${pages.size} pages", pages.size >= 2)
        pages.forEachIndexed { i, text -> assertTrue(text, text.contains("Page ${i + 1} / ${pages.size}")) }
        assertTrue(pages[0], pages[0].contains("Rapport non disponible sur ce téléphone"))
        val all = pages.joinToString("\n")
        assertTrue(all.contains("Je dors mal la nuit.") && all.contains("(suite)") && all.contains("Consultation"))
    }

    @Test
    fun remoteServiceGivesTheReportFirst() {
        configureService("test-key")
        val pdf = createPdf(open())
        assertTrue(pdf.name, pdf.name.startsWith("carnet-vocal_rapport_"))
        val pages = PdfDocumentStub.readPages(pdf)
        assertTrue(pages[0], pages[0].contains("Compte rendu") && pages[0].contains("dors mal"))
        assertTrue(pages.last().contains("Annexe — Notes d'origine"))
        assertEquals("/v1/messages", stub.lastRequestPath())
    }

    @Test
    fun onDeviceWriterGivesTheReportFirst() {
        // The writing model as the downloads install it, on a phone with the memory the writer needs.
        val model = File("stubs/models/" + ModelCatalog.WRITING_MODEL.name)
        model.copyTo(File(app.filesDir, "models/" + model.name))
        roomyPhone()
        val pdf = createPdf(open())
        assertTrue(pdf.name, pdf.name.startsWith("carnet-vocal_rapport_"))
        val pages = PdfDocumentStub.readPages(pdf)
        assertTrue(pages[0], pages[0].contains("Compte rendu") && pages[0].contains("dors mal"))
        assertEquals(0, stub.requestCount())
    }

    @Test
    fun refusedKeyShowsTheKeyError() {
        configureService("wrong-key")
        val activity = open()
        activity.findViewById<View>(R.id.createButton).performClick()
        val text = activity.findViewById<TextView>(R.id.generatingText)
        val expected = activity.getString(R.string.report_error_http, 401)
        waitUntil("error shown") { text.text.toString() == expected }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.generatingRetry).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.generatingBack).visibility)
    }

    @Test
    fun allTimeStartsAtTheEarliestNoteOrMarker() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        // The period line, clicked as a user steps through the periods up to "all".
        while (adapter(activity).state!!.rangeLabel != RangePreset.ALL) {
            val before = adapter(activity).state!!.rangeLabel
            val header = adapter(activity).createViewHolder(list, 0).also { adapter(activity).bindViewHolder(it, 0) }
            (header.itemView as LinearLayout).getChildAt(0).performClick()
            waitUntil("period changed") { adapter(activity).state!!.rangeLabel != before }
        }
        val state = adapter(activity).state!!
        // The consultation, older than every note, opens the window.
        assertEquals(LocalDate.now(zone).minusDays(20), state.window.start)
        assertEquals(4, state.groups.size)
    }

    @Test
    fun cancelDuringGenerationGoesBackToTheList() {
        configureService("test-key")
        val activity = open()
        activity.findViewById<View>(R.id.createButton).performClick()
        val overlay = activity.findViewById<View>(R.id.generatingOverlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        activity.findViewById<View>(R.id.generatingCancel).performClick()
        waitUntil("request answered") { stub.requestCount() == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun retryOnTheUnavailableScreenAsksForAWriterAgain() {
        val activity = open()
        activity.findViewById<View>(R.id.createButton).performClick()
        val text = activity.findViewById<TextView>(R.id.generatingText)
        assertEquals(activity.getString(R.string.report_unavailable), text.text.toString())
        // A key is stored meanwhile; Retry now writes the report.
        configureService("test-key")
        activity.findViewById<View>(R.id.generatingRetry).performClick()
        var started: android.content.Intent? = null
        waitUntil("preview opened") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertTrue(File(started!!.getStringExtra("fr.dorlaren.carnetvocal.PDF_PATH")!!).name.startsWith("carnet-vocal_rapport_"))
    }

    @Test
    fun drugNameAbsentFromTheNotesIsWithheld() {
        val reply = """{"rapporte":[{"periode":"12 août","texte":"Le patient dit qu'il dort mal la nuit."}],
            "traitements":["Le patient indique prendre du Zolpidem le soir."],"points":[]}"""
        val report = ReportGuard.apply(reply, listOf("Je dors mal la nuit."))!!
        assertEquals(1, report.reported.size)
        assertTrue(report.treatments.isEmpty())
        assertEquals("zolpidem", report.retired.single().term)
        assertFalse(report.retired.isEmpty())
    }
}
