package unnamed

import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

class ClearErrorStateCoroutine(
    private val delayMillis: Long,
    private val activity: MainActivity,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        // Only a done state is reset after the wait; effects are cleared in every case.
        delay(delayMillis)
        if (activity.stateHolder.state is DoneState) {
            activity.stateHolder.state = IdleState
        }
        activity.handleEffects(emptyList())
    }
}
