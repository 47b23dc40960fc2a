package unnamed

import android.widget.TextView
import fr.dorlaren.carnetvocal.ui.MoreActivity

class MoreActivityRefresh(
    private val mode: Int,
    private val activity: MoreActivity,
    private val view: TextView,
) {
    suspend operator fun invoke() {
        when (mode) {
            0 -> {
                val app = activity.viewModel.app
                // With on-device disabled, the writing model's state is never observed.
                val flow = if (!app.repository.isOnDeviceEnabled()) {
                    FallbackFlow(1)
                } else {
                    val downloaded = ModelDownloader.observeModelState(app, ModelCatalog.WRITING_MODEL)
                    Flow2(downloaded, 0)
                }
                // Suspends for as long as the chosen flow keeps emitting.
                flow.collect(ModelStatusCollector(2, view, activity))
            }
            else -> AsyncUtils.whenStarted(activity) { MoreActivityRefresh(0, activity, view).invoke() }
        }
    }
}
