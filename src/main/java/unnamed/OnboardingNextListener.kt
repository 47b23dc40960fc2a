package unnamed

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.ui.OnboardingActivity
import kotlinx.coroutines.launch

/** Clicks of the onboarding screen; 2: its start button finishes onboarding. */
class OnboardingNextListener(private val kind: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            2 -> {
                val activity = owner as OnboardingActivity
                activity.lifecycleScope.launch { finishOnboarding(activity) }
            }
        }
    }

    /** BackgroundTaskCoroutine mode 3, as a plain suspend function. */
    private suspend fun finishOnboarding(activity: OnboardingActivity) {
        activity.viewModelLazy.value as AppInitializer
        val repository = RepositoryProvider.get()
        repository.updateSettings { it.copy(onboardingDone = true) }
        // `MainActivity` is started and onboarding finished only after the settings update
        // has completed.
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
