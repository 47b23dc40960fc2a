package unnamed

import android.widget.TextView
import fr.dorlaren.carnetvocal.ui.MoreActivity
import kotlinx.coroutines.flow.FlowCollector

/** Kind 2: writes the system details line of the settings screen from the writing model's state. */
class ModelStatusCollector(private val kind: Int, private val view: TextView, private val activity: MoreActivity) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        view.text = if (value == null) {
            activity.getString(fr.dorlaren.carnetvocal.R.string.system_details_on_device_off)
        } else {
            activity.getString(fr.dorlaren.carnetvocal.R.string.system_details_on_device, value.toString())
        }
    }
}
