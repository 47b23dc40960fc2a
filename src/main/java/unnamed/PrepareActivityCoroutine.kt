/*
 * Keeps PrepareActivity's report selection in step with the repository while the activity is
 * visible. The mode-1 call suspends inside repeatOnLifecycle, which starts the mode-0 collection
 * each time the activity reaches STARTED and cancels it when it drops below, so the combined
 * collection never outlives the visible screen.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import fr.dorlaren.carnetvocal.ui.PrepareActivity
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Mode 0 combines the `observe()` flow with the settings-table flow and collects into
 * `StateCollector`. Mode 1 runs a mode-0 block through `repeatOnLifecycle` on this
 * activity.
 */
suspend fun PrepareActivityCoroutine(
    activity: PrepareActivity,
    mode: Int
) {
        when (mode) {
            0 -> {
                        activity.component
                        val ko1 = RepositoryProvider.get().observe()
                        activity.component
                        val settingsFlow = RepositoryProvider.get().db.markerDao().ObserveState()
                        // Only a change of lastConsultationAt passes, so other edits to that row
                        // do not re-emit the combined value.
                        val ko2 = settingsFlow.map { it?.lastConsultationAt }.distinctUntilChanged()
                        val n = TransformLambda(3, null)
                        val c = StateCollector(1, activity)
                        val flows = arrayOf(ko1, ko2)
                        // combine re-runs this transform with the latest value of each flow
                        // whenever either emits; the first value is asserted non-null, while the
                        // second may be null.
                        val transform: suspend (Array<Any?>) -> ReportSelection = { n(it[0]!!, it[1] as Long?) }
                        combine(*flows, transform = transform).collect(c)
            }
            else -> {
                        activity.repeatOnLifecycle(Lifecycle.State.STARTED) { PrepareActivityCoroutine(activity, 0) }
            }
        }
}
