package unnamed

import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Discards a take too short to keep: its WAV and side file go. [completion] is the compiled call's unused slot. */
class DiscardCaptureCoroutine(
    private val activity: MainActivity,
    private val result: CaptureResult,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.viewModel().recorder.discard(result)
    }
}
