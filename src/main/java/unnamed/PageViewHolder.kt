package unnamed

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job

/** One page of the preview list, and the render running for it. */
class PageViewHolder(val adapter: PdfPageAdapter, val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
    var job: Job? = null
}

typealias ThumbnailHolder = PageViewHolder
