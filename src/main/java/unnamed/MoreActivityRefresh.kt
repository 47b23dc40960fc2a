/*
 * Keeps a TextView on the More screen showing the writing model's state. Mode 1 restarts mode 0
 * each time the activity reaches STARTED and cancels it when the activity drops below that state.
 * Mode 0 builds a flow of text and hands each value to ModelStatusCollector.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import fr.dorlaren.carnetvocal.R
import fr.dorlaren.carnetvocal.ui.MoreActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class MoreActivityRefresh(
    private val mode: Int,
    private val activity: MoreActivity,
    private val view: TextView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        when (mode) {
            0 -> {
                val app = activity.getViewModel().app
                // When on-device use is off, a single null is emitted instead of model states.
                val flow = if (!app.repository.isOnDeviceEnabled()) {
                    flowOf(null)
                } else {
                    val downloaded = ModelDownloader.observeModelState(app, ModelCatalog.WRITING_MODEL)
                    // The state in words, as the main screen's writer banner tells it.
                    downloaded.map { state ->
                        activity.getString(
                            when (state) {
                                is DownloadProgress -> R.string.system_details_writer_progress
                                is Failed -> R.string.system_details_writer_failed
                                // READY is matched by equality while the other two cases are type
                                // checks; any other state shows the pending text.
                                ModelState.READY -> R.string.system_details_writer_ready
                                else -> R.string.system_details_writer_pending
                            },
                        )
                    }
                }
                flow.collect(ModelStatusCollector(2, view, activity))
            }
            else -> activity.repeatOnLifecycle(Lifecycle.State.STARTED) { MoreActivityRefresh(0, activity, view).invoke() }
        }
    }
}
