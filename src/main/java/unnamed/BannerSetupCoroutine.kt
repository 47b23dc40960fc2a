/*
 * Deletes a marker from the note repository, then shows a quota-reached banner whose callback
 * stores that same marker again.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import fr.dorlaren.carnetvocal.R
import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.launch

class BannerSetupCoroutine(private val activity: MainActivity, private val bannerModel: Marker) {

    suspend fun store() {
        activity.app.noteRepository.store(bannerModel)
    }

    suspend fun setup() {
        activity.app.noteRepository.remove(bannerModel.id)
        activity.banner.show(
            activity.getString(R.string.synthesis_quota_reached),
            activity.getString(R.string.offline_title)
        ) {
            // Launching on lifecycleScope ties the store to the activity's lifetime instead of to
            // the caller of setup.
            activity.lifecycleScope.launch { store() }
        }
    }
}
