package unnamed

/** Keeps the segments that hold speech and strips the annotations Whisper adds. */
object TranscriptCleanup {

    private val annotations = Regex("\\[[^\\]]*\\]|\\([^)]*\\)|\\*[^*]*\\*")
    private val spaces = Regex("\\s+")

    fun keep(segment: TranscriptSegment): Boolean = segment.noSpeechProb < 0.6f

    fun clean(segment: TranscriptSegment): String =
        spaces.replace(annotations.replace(segment.text, " "), " ").trim()

    fun isNotEmptyLine(line: String): Boolean = line.isNotBlank()
}
