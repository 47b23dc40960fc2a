/*
 * Robolectric tests that open PreviewActivity the way the report screen does, on a PDF written by
 * the app's own exporter, and check the page list, sharing, printing and the missing-file case.
 * Each test first calls exported() to write a one-day report through the PreviewState exporter
 * taken from the Koin global context. open() then builds the activity with the file path in its
 * intent extras. PDF reading, rendering and printing go through the stub shadows listed in
 * @Config, and ThreadNotingPage adds each render's thread to the top-level renderThreads list,
 * which the first test reads. waitUntil idles the main looper until a view reaches the awaited
 * state.
 */
package fr.dorlaren.carnetvocal

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Looper
import android.view.View
import fr.dorlaren.carnetvocal.stubs.PdfDocumentStub
import fr.dorlaren.carnetvocal.stubs.PdfRendererStub
import fr.dorlaren.carnetvocal.stubs.PrintManagerStub
import androidx.recyclerview.widget.RecyclerView
import fr.dorlaren.carnetvocal.ui.PreviewActivity
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.DateRange
import unnamed.DownloadStatus
import unnamed.PageViewHolder
import unnamed.PdfPageAdapter
import unnamed.PreviewState
import unnamed.RecordingMetadata
import unnamed.ReportOutcome

/** The preview, opened as the report screen opens it, on a PDF the app's exporter wrote. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfDocumentStub::class, PdfRendererStub::class, ThreadNotingPage::class, PrintManagerStub::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewActivityTest {

    /**
     * The cast throws ClassCastException if the Robolectric application is not App.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * runBlocking waits for the export to finish, so the file is on disk before any test opens or
     * deletes it.
     */
    private fun exported(): File = runBlocking {
        val today = LocalDate.now()
        // The transcript is the 21-character sentence repeated 400 times, 8,400 characters in all.
        // That is long enough for the report to span at least two pages, which the first test
        // asserts before going on.
        val note = RecordingMetadata("n1", System.currentTimeMillis(), ZoneId.systemDefault().id, 2000L, null, "Je dors mal la nuit. ".repeat(400))
            .copy(status = DownloadStatus.READY)
        GlobalContext.get().get<PreviewState>().pdfExporter
            .export(ReportOutcome(null, null, DateRange(today, today, listOf(note), emptyList())))
    }

    /**
     * Robolectric's setup() takes the activity through create, start and resume. Any loading the
     * activity starts may still be pending afterwards, which is why callers wait.
     */
    private fun open(file: File): PreviewActivity {
        val intent = Intent(app, PreviewActivity::class.java)
            .putExtra("fr.dorlaren.carnetvocal.PDF_PATH", file.absolutePath)
            .putExtra("fr.dorlaren.carnetvocal.HAS_REPORT", false)
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
    }

    /**
     * Every wait in this class passes the same 10_000 limit to idleMainLooperUntil, with only its
     * label differing.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) = idleMainLooperUntil(what, 10_000, condition)

    @Test
    fun showsAPageItemPerPage() {
        val file = exported()
        // The page count is read from the file itself through the stub, so the check does not
        // depend on how long the exporter makes the report.
        val pageCount = PdfDocumentStub.readPages(file).size
        assertTrue(pageCount >= 2)
        val activity = open(file)
        val pages = activity.findViewById<RecyclerView>(R.id.previewPages)
        waitUntil("pages shown") { pages.visibility == View.VISIBLE }
        // The adapter has exactly one item per PDF page.
        assertEquals(pageCount, pages.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previewProgress).visibility)

        // A page not yet rendered is drawn off the main thread, then shown in its row.
        val adapter = pages.adapter as PdfPageAdapter
        // Emptying the cache forces the bind below to render the page again instead of reusing a
        // bitmap drawn while the list was first shown.
        adapter.bitmapCache.evictAll()
        // The holder is created and bound by hand at the last position, for example position 1 in
        // a two-page file. View type 0 is passed to createViewHolder.
        val holder = adapter.createViewHolder(pages, 0).also { adapter.bindViewHolder(it, pageCount - 1) }
        val image = (holder as PageViewHolder).imageView
        waitUntil("page rendered") { (image.drawable as BitmapDrawable?)?.bitmap != null }
        // The list must hold at least one thread, so some render happened, and no render may have
        // run on the main looper's thread.
        assertTrue(renderThreads.isNotEmpty() && renderThreads.none { it === Looper.getMainLooper().thread })
    }

    @Test
    fun shareStartsAChooserWithAReadableContentUri() {
        val file = exported()
        val activity = open(file)
        activity.findViewById<View>(R.id.previewShare).performClick()

        // nextStartedActivity returns the next intent the activity started, which here must be the
        // chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI is built from the file provider authority, the "exports/" path and the exported
        // file's name.
        assertEquals("content://fr.dorlaren.carnetvocal.fileprovider/exports/" + file.name, uri.toString())
        // The read grant must be on both the inner send intent and the chooser wrapping it.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(chooser.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun printHandsTheFileToThePrintManager() {
        val activity = open(exported())
        activity.findViewById<View>(R.id.previewPrint).performClick()
        // The stub records the name of the last print job, which must be the activity's print job
        // name string.
        assertEquals(activity.getString(R.string.preview_print_job_name), PrintManagerStub.lastJobName)
    }

    @Test
    fun missingFileShowsTheErrorAndOffersNeitherShareNorPrint() {
        // A document that a newer export has removed.
        val file = exported().apply { delete() }
        // The intent still names the deleted path, so the activity has to find out for itself that
        // the file is gone.
        val activity = open(file)
        val error = activity.findViewById<View>(R.id.previewError)
        waitUntil("error shown") { error.visibility == View.VISIBLE }
        // When the error view is showing, the progress view, the share button and the print button
        // must all be hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previewProgress).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previewShare).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previewPrint).visibility)
    }
}

/** The threads the preview's pages were rendered on. */
val renderThreads: MutableList<Thread> = java.util.Collections.synchronizedList(ArrayList())

/** The stand-in page, noting the thread of each render. */
@Implements(PdfRenderer.Page::class)
class ThreadNotingPage : PdfRendererStub.PageStub() {
    // Each render records its thread before delegating to the stub's render, so the bitmap is
    // still drawn and the test's wait for a drawable can end.
    @Implementation
    override fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        renderThreads.add(Thread.currentThread())
        super.render(destination, destClip, transform, renderMode)
    }
}
