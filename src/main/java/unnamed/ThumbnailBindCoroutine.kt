/*
 * Renders one page thumbnail off the main thread and caches it by position. It shows the bitmap
 * only if the holder has not been rebound in the meantime.
 */
package unnamed

import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThumbnailBindCoroutine(
    private val holder: ThumbnailHolder,
    private val adapter: PdfPageAdapter,
    private val position: Int,
) {
    suspend operator fun invoke() {
        val imageView = holder.imageView
        val parent = imageView.parent as? ViewGroup
        // The width is the parent's inner width, or the screen width when there is no parent or it
        // has no laid-out size yet. For example, a 1080-pixel parent with 16 pixels of padding on
        // each side gives 1048.
        val width = if (parent != null) {
            parent.width - parent.paddingLeft - parent.paddingRight
        } else {
            0
        }.let {
            if (it <= 0) {
                imageView.resources.displayMetrics.widthPixels
            } else {
                it
            }
        }
        val bitmap = withContext(Dispatchers.IO) {
            ThumbnailDecodeCoroutine(adapter, position, width).run()
        }
        if (bitmap != null) {
            adapter.bitmapCache.put(position, bitmap)
            // Only show the bitmap if the holder still displays the same page.
            if (holder.bindingAdapterPosition == position) {
                imageView.setImageBitmap(bitmap)
            }
        }
    }
}
