package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.util.LruCache
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import fr.dorlaren.carnetvocal.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.time.Clock

/**
 * RecyclerView-backed PDF page renderer.
 */
class PdfPageAdapter(
    private val renderer: PdfRenderer,
    private val clock: Clock
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * SupervisorJob keeps one failed render from cancelling the others. The main dispatcher is
     * needed because results are set on views; the renders themselves run on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * PdfRenderer allows only one open page at a time, so renders are serialized.
     */
    val mutex = Mutex()
    val bitmapCache: LruCache<Int, Bitmap>
    private val pageCount: Int
    @Volatile
    var closed = false

    init {
        // For example, a 256 MiB heap gives a 32 MiB cache.
        val maxMem = (Runtime.getRuntime().maxMemory() / 8).toInt()
        // Sized in bytes: an eighth of the heap, at least 4 MiB
        bitmapCache = object : LruCache<Int, Bitmap>(maxOf(maxMem, 4 * 1024 * 1024)) {
            // Counted in bytes, to match the byte-sized limit.
            override fun sizeOf(key: Int, value: Bitmap): Int = value.byteCount
        }
        pageCount = renderer.pageCount
    }

    override fun getItemCount(): Int = pageCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_pdf_page, parent, false) as ImageView
        return PageViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as PageViewHolder
        val ctx = holder.imageView.context
        holder.imageView.contentDescription = ctx.getString(R.string.cd_reader_pdf_page, position + 1)
        // Stops a render started for an earlier position from landing on this reused view.
        holder.job?.cancel()
        val cached = bitmapCache.get(position)
        val img = holder.imageView
        if (cached != null) {
            img.setImageBitmap(cached)
        } else {
            // Clears the old page so it is not shown while this one renders.
            img.setImageBitmap(null)
            if (closed) return
            holder.job = scope.launch {
                val width = img.resources.displayMetrics.widthPixels
                // Rendered on the IO dispatcher, off the main thread.
                // Null means the adapter is closed or the render failed, and the view stays blank.
                val bitmap = withContext(Dispatchers.IO) { renderPage(position, width) } ?: return@launch
                bitmapCache.put(position, bitmap)
                img.setImageBitmap(bitmap)
            }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder as PageViewHolder
        holder.job?.cancel()
        holder.job = null
    }

    suspend fun renderPage(position: Int, targetWidth: Int): Bitmap? = mutex.withLock {
        // Checked under the lock, so no page opens after closing has been seen.
        if (closed) return null
        // Any failure, such as a bad index, yields null.
        runCatching {
            renderer.openPage(position).use { page ->
                val h = (targetWidth.toLong() * page.height / page.width).toInt().coerceAtLeast(1)
                // Filled white first, so parts the page leaves unpainted show white instead of
                // transparent.
                val bmp = Bitmap.createBitmap(targetWidth, h, Bitmap.Config.ARGB_8888).also { it.eraseColor(Color.WHITE) }
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bmp
            }
        }.getOrNull()
    }
}
