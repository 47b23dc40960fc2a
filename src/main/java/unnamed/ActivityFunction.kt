package unnamed

import android.view.View
import fr.dorlaren.carnetvocal.App
import fr.dorlaren.carnetvocal.ui.MainActivity

/**
 * No-argument callbacks of the main screen, picked by [kind]: 0 the recorder's stop observer,
 * 1 the view model, 2 the preferences, 3 and 4 the list telling whether it has rows.
 */
class ActivityFunction(private val activity: MainActivity, private val kind: Int) : () -> Any?, StopCallback {

    override fun invoke(): Any? =
        when (kind) {
            1 -> (activity.applicationContext as App).settingsLazy.value
            2 -> AppPreferences(activity.getSharedPreferences(activity.packageName + "_preferences", 0))
            3 -> {
                activity.listHeader.visibility = View.GONE
                Unit
            }
            4 -> {
                activity.listHeader.visibility = View.VISIBLE
                Unit
            }
            else -> {
                onStop()
                Unit
            }
        }

    /** The capture stopped by itself (focus lost or error): the screen stops as interrupted. */
    override fun onStop() {
        val holder = activity.stateHolder
        if (holder.state is Recording) {
            holder.state = StoppingState(StopReason.INTERRUPTED)
            activity.handleEffects(listOf(StopRequest(StopReason.INTERRUPTED)))
        }
    }
}
