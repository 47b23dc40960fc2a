package unnamed

/** One segment read back from the native transcription. */
data class TranscriptSegment(val text: String, val t0Ms: Long, val t1Ms: Long, val noSpeechProb: Float)
