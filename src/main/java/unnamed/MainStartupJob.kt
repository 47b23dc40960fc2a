/*
 * Runs the long start-up work of MainActivity, selected by the case number given at construction:
 * the first-launch check and preload, a 250 ms recording ticker, or the stop of a capture. Each
 * case reads and replaces the state held in activity.stateHolder and turns its outcome into a list
 * of UiEffect values. The activity runs that list through handleEffects. The ticker and the stop
 * path both act only when the machine is in a given state (Recording or StoppingState) and leave
 * any other state untouched.
 */
package unnamed

import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.ui.OnboardingActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Tâches longues du démarrage de [MainActivity]. */
class MainStartupJob(private val activity: MainActivity, completion: Continuation<*>?, private val case: Int) : suspend (CoroutineScope) -> Unit {

    /** Case 0 is the start-up, 1 the recording ticker, 2 the stop; [completion] is the compiled call's unused slot. */
    override suspend fun invoke(scope: CoroutineScope) {
        when (case) {
            0 -> startup()
            1 -> recordingTicker(scope)
            else -> stopRecording()
        }
    }

    /**
     * Runs the start-up in order: onboarding check, one-time preload, showing the root view,
     * starting the refresh loop, then binding both banners from whatever state values exist at
     * that moment.
     */
    suspend fun startup() {
        val settings = activity.viewModel().repository.loadSettings()
        // Garde d'onboarding avant tout le reste.
        if (!settings.onboardingDone) {
            // When onboarding is not done, the activity hands off to OnboardingActivity and
            // finishes; the return keeps the preload, refresh loop and banners from running on a
            // finishing activity.
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
            activity.finish()
            return
        }
        // Préchargement en arrière-plan, une seule fois par processus ;
        // un échec est ignoré.
        if (!MainActivity.initialized) {
            // The flag is set before the attempt, so a preload that throws is not retried later in
            // the same process.
            MainActivity.initialized = true
            // CancellationException is rethrown so cancelling the start-up still stops it; every
            // other Throwable from init is dropped.
            try {
                val viewModel = activity.viewModel()
                withContext(Dispatchers.IO) { viewModel.init() }
            } catch (e: CancellationException) { throw e
            } catch (e: Throwable) {
            }
        }
        // The root view stays hidden until the onboarding check has passed and the preload has
        // finished or failed.
        activity.rootView.visibility = View.VISIBLE
        // refreshLoop is launched as its own coroutine in the activity's lifecycleScope, so it
        // runs beyond this start-up call and is tied to the activity lifecycle.
        activity.lifecycleScope.launch { refreshLoop(activity) }
        // Each banner is bound once from the current value; a null state leaves that banner as it
        // is.
        val modelState = activity.viewModel().modelState.value
        if (modelState != null) {
            activity.bindBanner(modelState, activity.modelBanner, BannerSpec(
                activeValue = fr.dorlaren.carnetvocal.R.string.value_model_active,
                progressValue = fr.dorlaren.carnetvocal.R.string.value_model_progress,
                progressError = fr.dorlaren.carnetvocal.R.string.value_model_progress_error,
                pendingValue = fr.dorlaren.carnetvocal.R.string.value_model_pending,
            ))
        }
        val synthesisState = activity.viewModel().synthesisState.value
        if (synthesisState != null) {
            activity.bindBanner(synthesisState, activity.synthesisBanner, BannerSpec(
                activeValue = fr.dorlaren.carnetvocal.R.string.value_synthesis_active,
                progressValue = fr.dorlaren.carnetvocal.R.string.value_synthesis_progress,
                progressError = fr.dorlaren.carnetvocal.R.string.value_synthesis_progress_error,
                pendingValue = fr.dorlaren.carnetvocal.R.string.value_synthesis_pending,
            ))
        }
    }

    /**
     * Every 250 ms, rebuilds the Recording state from elapsed time and last voice time, or forces
     * a stop at the limit, until the scope is no longer active.
     */
    suspend fun recordingTicker(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(250L)
            val machine = activity.stateHolder
            val now = SystemClock.elapsedRealtime()
            var steps: List<UiEffect> = emptyList()
            // Outside the Recording state nothing changes, and handleEffects still receives an
            // empty list on that tick.
            val recording = machine.state as? Recording
            if (recording != null) {
                var elapsed = now - machine.startedAt
                // Clamps a negative difference between now and startedAt to zero.
                if (elapsed < 0L) elapsed = 0L
                // At 180000 ms or more, the state becomes StoppingState and a StopRequest is the
                // only effect; no Recording update is made on that tick.
                if (elapsed >= 180000L) {
                    // Durée maximale atteinte : arrêt forcé.
                    val reason = StopReason.MAX_DURATION
                    machine.state = StoppingState(reason)
                    steps = listOf(StopRequest(reason))
                } else {
                    // LOW is chosen once 3000 ms or more have passed since the last detected
                    // voice.
                    val level = if (now - machine.lastVoiceAt >= 3000L) HearingLevel.LOW else HearingLevel.OK
                    // Secondes restantes, affichées seulement dans les 30 dernières secondes.
                    val remaining: Int? = if (180000L - elapsed > 30000L) {
                        null
                    } else {
                        // Adding 999 rounds the count up: elapsed 150000 gives 30, 179500 gives 1
                        // and 179999 still gives 1, so 0 only appears through the clamp.
                        var seconds = ((180999L - elapsed) / 1000L).toInt()
                        if (seconds < 0) seconds = 0
                        seconds
                    }
                    machine.state = Recording(elapsed, level, remaining)
                }
            }
            activity.handleEffects(steps)
        }
    }

    /**
     * Stops the capture and turns the result and the current StoppingState into a final state and
     * its effects.
     */
    suspend fun stopRecording() {
        // Any exception from stopCapture becomes a null result, and that null is also stored in
        // pendingRecording.
        val result = runCatching { activity.viewModel().recorder.stopCapture() }.getOrNull()
        activity.pendingRecording = result
        val machine = activity.stateHolder
        var steps: List<UiEffect> = emptyList()
        if (result == null) {
            // A failed stop is shown as blocked only when a stop was in progress; in any other
            // state, no effect is produced.
            if (machine.state is StoppingState) {
                machine.state = BlockedState(UnexpectedFailure)
                steps = listOf(KeepScreenOn(false))
            }
        } else {
            val duration = result.durationMs
            val stopping = machine.state as? StoppingState
            if (stopping != null) {
                // Captures under 1000 ms end as TOO_SHORT with an announcement and no SaveRequest.
                if (duration < 1000L) {
                    machine.state = DoneState(DoneReason.TOO_SHORT)
                    steps = listOf(AnnounceRequest, KeepScreenOn(false))
                } else {
                    // A stop caused by the time limit is reported as MAX_REACHED; any other stop
                    // reason gives NOTED.
                    machine.state = DoneState(
                        if (stopping.reason == StopReason.MAX_DURATION) DoneReason.MAX_REACHED else DoneReason.NOTED,
                    )
                    steps = listOf(SaveRequest, VibrateRequest, KeepScreenOn(false))
                }
            }
        }
        // When the activity is destroyed, steps such as KeepScreenOn and VibrateRequest are
        // skipped, and only SaveRequest and AnnounceRequest are run directly.
        if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            activity.handleEffects(steps)
        } else {
            // Activité détruite : seules la sauvegarde et l'abandon s'exécutent.
            for (step in steps) {
                if (step == SaveRequest) {
                    activity.saveRecording()
                    continue
                }
                if (step == AnnounceRequest) {
                    activity.announceCompletion()
                }
            }
        }
    }
}
