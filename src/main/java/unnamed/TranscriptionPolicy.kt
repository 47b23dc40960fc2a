package unnamed

/** Turns what the engine gave for one note into what the worker does with the note. */
object TranscriptionPolicy {
    /** Attempts a note gets (the worker reads only notes below 5 attempts). */
    const val MAX_ATTEMPTS = 5

    fun decide(output: TranscriptionOutput, attempts: Int, deleted: Boolean): TranscriptionOutcome {
        if (deleted) return TranscriptionOutcome.Interrupted
        return when (output) {
            is TranscriptionOutput.Success -> TranscriptionOutcome.Transcribed(output.text)
            TranscriptionOutput.Empty, TranscriptionOutput.TooShort -> TranscriptionOutcome.NoSpeech
            TranscriptionOutput.Cancelled -> TranscriptionOutcome.Requeue
            is TranscriptionOutput.Error ->
                if (attempts < MAX_ATTEMPTS) TranscriptionOutcome.Retry else TranscriptionOutcome.Failed
        }
    }
}
