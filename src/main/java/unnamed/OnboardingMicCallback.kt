package unnamed

/** Callbacks of the onboarding screen; 5: the microphone permission's answer, which it does not need. */
class OnboardingMicCallback(private val kind: Int, private val owner: Any) : MicPermissionListener {
    override fun onResult(granted: Boolean) {
    }
}
