package unnamed

import android.os.SystemClock
import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlin.coroutines.Continuation

/**
 * Follows the running capture's level: each time a voice is heard, the state holder's
 * lastVoiceAt moves on, so the ticker shows LOW only after 3 s without one.
 * [completion] is the compiled call's unused slot.
 */
class VoiceLevelCoroutine(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val sessions = activity.viewModel().recorder.target as StateFlow<AudioRecorder?>
        sessions.filterNotNull()
            .flatMapLatest { session -> session.amplitude as StateFlow<Float> }
            .collect { level ->
                if (level >= VOICE_LEVEL) {
                    activity.stateHolder.lastVoiceAt = SystemClock.elapsedRealtime()
                }
            }
    }

    companion object {
        /** RMS level (0..1 of full scale) from which a voice counts as heard: about -34 dBFS. */
        const val VOICE_LEVEL = 0.02f
    }
}
