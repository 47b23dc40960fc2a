/*
 * Shows a PDF's pages in a vertical list, with back, share and print buttons. onCreate wires the
 * views, then opens the document on the IO dispatcher: on success it hands the document's renderer
 * to a PdfPageAdapter and swaps the progress for the list; on failure it shows the error view. The
 * document and adapter stay in fields, so that onDestroy can mark the adapter closed and close the
 * document under the adapter's mutex.
 */
package fr.dorlaren.carnetvocal.ui

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.dorlaren.carnetvocal.R
import java.io.File
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import unnamed.BackgroundTask
import unnamed.BaseActivity
import unnamed.PdfDocumentHandle
import unnamed.PdfPageAdapter
import unnamed.PreviewClickListener
import unnamed.PreviewState
import unnamed.PreviewViewModel
import unnamed.ViewInsetsProvider

/** Aperçu du PDF créé : ses pages, et les boutons partager et imprimer. */
class PreviewActivity : BaseActivity() {

    /** The PDF named by the PDF_PATH extra. */
    @JvmField
    val pdfFile: Lazy<File> = lazy { File(intent.getStringExtra(EXTRA_PDF_PATH)!!) }

    /**
     * Built on first read from the Koin singleton PreviewState's exporter, so Koin must already be
     * started when it is first used.
     */
    @JvmField
    val viewModel: Lazy<PreviewViewModel> = lazy { PreviewViewModel(get<PreviewState>().pdfExporter) }

    private lateinit var pages: RecyclerView
    private lateinit var progress: View
    private lateinit var error: View
    /**
     * Null until the background open succeeds, and set back to null in onDestroy once a close has
     * been queued.
     */
    private var document: PdfDocumentHandle? = null
    private var adapter: PdfPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        ViewInsetsProvider.applyWindowInsetPadding(findViewById(R.id.root))

        pages = findViewById(R.id.previewPages)
        progress = findViewById(R.id.previewProgress)
        error = findViewById(R.id.previewError)
        findViewById<View>(R.id.back).setOnClickListener(PreviewClickListener(this, 0))
        findViewById<View>(R.id.previewShare).setOnClickListener(PreviewClickListener(this, 1))
        findViewById<View>(R.id.previewPrint).setOnClickListener(PreviewClickListener(this, 2))
        pages.layoutManager = LinearLayoutManager(this)

        // Runs in the activity's lifecycle scope, so the code after the background open resumes on
        // the main thread and may touch views.
        lifecycleScope.launch {
            // Opened off the main thread; null when the file cannot be read as a PDF.
            @Suppress("UNCHECKED_CAST")
            val handle = withContext(
                Dispatchers.IO,
                BackgroundTask(this@PreviewActivity, null, 3) as suspend CoroutineScope.() -> PdfDocumentHandle?,
            )
            if (handle == null) {
                progress.visibility = View.GONE
                error.visibility = View.VISIBLE
                // Nothing to share or print.
                findViewById<View>(R.id.previewShare).visibility = View.GONE
                findViewById<View>(R.id.previewPrint).visibility = View.GONE
                return@launch
            }
            document = handle
            val pageAdapter = PdfPageAdapter(handle.renderer, Clock.systemDefaultZone())
            adapter = pageAdapter
            pages.adapter = pageAdapter
            // Posted so that the progress gives way to the list only after the adapter has been
            // attached and the current step has returned.
            pages.post { showPages() }
        }
    }

    /** Replaces the progress with the page list. */
    fun showPages() {
        progress.visibility = View.GONE
        pages.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Renders run on the IO dispatcher under the adapter's lock: later ones see closed, and the
        // document closes once the one under way is done.
        adapter?.closed = true
        val lock = adapter?.mutex
        // Uses a fresh scope rather than lifecycleScope, which is cancelled on destroy, so the
        // close can still run; runCatching keeps a failing close from skipping the unlock.
        document?.let { CoroutineScope(Dispatchers.IO).launch { lock?.lock(); runCatching { it.close() }; lock?.unlock() } }
        document = null
    }

    companion object {
        /**
         * Read by pdfFile; an intent without this extra makes the first read of pdfFile throw.
         */
        const val EXTRA_PDF_PATH = "fr.dorlaren.carnetvocal.PDF_PATH"
        const val EXTRA_HAS_REPORT = "fr.dorlaren.carnetvocal.HAS_REPORT"

        @JvmField
        val SCREEN_ID = 0

        @JvmField
        val initToken = 0
    }
}
