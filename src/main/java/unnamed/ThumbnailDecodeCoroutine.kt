/*
 * Asks the adapter to render one page at the given pixel width.
 */
package unnamed

import android.graphics.Bitmap

class ThumbnailDecodeCoroutine(
    private val adapter: PdfPageAdapter,
    private val position: Int,
    private val width: Int,
) {
    suspend fun run(): Bitmap? = adapter.renderPage(position, width)
}
