package unnamed

/** Receives the native progress of a Whisper or writing-model run, from 0 to 100. */
fun interface WhisperProgressListener {
    fun report(percent: Int)
}
