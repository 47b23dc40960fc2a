package unnamed

/** What the Whisper engine gives for one recording. */
sealed class TranscriptionOutput {
    data class Success(val text: String) : TranscriptionOutput()
    object Empty : TranscriptionOutput()
    object TooShort : TranscriptionOutput()
    object Cancelled : TranscriptionOutput()
    data class Error(val message: String, val cause: Throwable? = null) : TranscriptionOutput()
}
