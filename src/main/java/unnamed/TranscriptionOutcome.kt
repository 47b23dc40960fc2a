package unnamed

/** What the worker does with a note after one transcription attempt. */
sealed class TranscriptionOutcome {
    data class Transcribed(val text: String) : TranscriptionOutcome()
    object NoSpeech : TranscriptionOutcome()
    object Retry : TranscriptionOutcome()
    object Failed : TranscriptionOutcome()
    object Interrupted : TranscriptionOutcome()
    object Requeue : TranscriptionOutcome()
}
