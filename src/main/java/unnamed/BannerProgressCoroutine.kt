package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.progressindicator.LinearProgressIndicator
import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * A banner follows its model's states while the screen is started (TranscribeSuspendLambda's
 * banner cases 1 and 0). [completion] is the compiled call's unused slot.
 */
class BannerProgressCoroutine(
    private val activity: MainActivity,
    private val source: ProgressSource,
    private val banner: View,
    private val indicator: LinearProgressIndicator,
    private val message: TextView,
    private val action: View,
    private val title: TextView,
    private val spec: BannerSpec,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            source.flow.collect(ProgressCollector(banner, indicator, message, action, title, spec, activity))
        }
    }
}
