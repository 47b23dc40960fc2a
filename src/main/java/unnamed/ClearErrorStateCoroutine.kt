package unnamed

import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.delay

class ClearErrorStateCoroutine(
    private val delayMillis: Long,
    private val activity: MainActivity,
) {
    suspend operator fun invoke() {
        // Only an error state is reset after the wait; effects are cleared in every case.
        delay(delayMillis)
        if (activity.stateHolder.value is ErrorState) {
            activity.stateHolder.value = IdleState
        }
        activity.handleEffects(EffectList.EMPTY)
    }
}
