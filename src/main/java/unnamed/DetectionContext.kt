package unnamed

/**
 * What the patient said: the words (and units) and the numbers of the notes. The report guard
 * lets them through.
 */
class DetectionContext(
    @JvmField val excludedTerms: HashSet<String>,
    @JvmField val excludedNumbers: Set<String>,
) {
    companion object {
        private val wordSeparators = Regex("[^\\p{L}\\p{N}-]+")

        /** Built from the texts of the notes chosen for the report. */
        fun fromNotes(texts: List<String>): DetectionContext {
            val terms = HashSet<String>()
            val numbers = HashSet<String>()
            for (text in texts) {
                val normalized = TextNormalizer.normalize(text)
                normalized.split(wordSeparators).filterTo(terms) { it.isNotEmpty() }
                MedicationExtractor.doseUnitPattern.findAll(normalized).mapTo(terms) { it.groupValues[2] }
                val joined = MedicationExtractor.thousandsPattern.replace(normalized, "$1$2")
                MedicationExtractor.digitPattern.findAll(joined).mapTo(numbers) { it.value }
            }
            return DetectionContext(terms, numbers)
        }
    }
}
