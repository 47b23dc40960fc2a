/*
 * Redraws one model banner for each ModelState the flow emits, taking its texts from the
 * BannerSpec. Every emission shows the banner, hides the title and sets the indicator and action
 * visibility afresh, so nothing carries over from the previous state.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.google.android.material.progressindicator.LinearProgressIndicator
import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Draws one model state on its banner: to download (its text and the action), downloading
 * (its text and the percent), failed (its text and the action to retry), installed (its text).
 */
class ProgressCollector(
    private val banner: View,
    private val indicator: LinearProgressIndicator,
    private val message: TextView,
    private val action: View,
    private val title: TextView,
    private val spec: BannerSpec,
    private val activity: MainActivity,
) : FlowCollector<ModelState> {
    override suspend fun emit(value: ModelState) {
        banner.visibility = View.VISIBLE
        title.visibility = View.GONE
        when (value) {
            is DownloadProgress -> {
                message.setText(spec.progressValue)
                indicator.visibility = View.VISIBLE
                // false skips the animation, so the bar jumps straight to the new percent.
                indicator.setProgressCompat(value.percent, false)
                action.visibility = View.GONE
            }
            is Failed -> {
                message.setText(spec.progressError)
                indicator.visibility = View.GONE
                action.visibility = View.VISIBLE
            }
            // READY is matched by equality, unlike the two type checks above.
            ModelState.READY -> {
                message.setText(spec.activeValue)
                indicator.visibility = View.GONE
                action.visibility = View.GONE
            }
            else -> {
                message.setText(spec.pendingValue)
                indicator.visibility = View.GONE
                action.visibility = View.VISIBLE
            }
        }
    }
}
