package unnamed

/** Callbacks of the onboarding screen; 5: the microphone permission's answer, which it does not need. */
class PageSelectionCallback(private val kind: Int, private val owner: Any) : Options {
    override fun onResult(granted: Boolean) {
    }
}
