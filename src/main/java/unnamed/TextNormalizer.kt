package unnamed

import java.text.Normalizer

/**
 * Text as the report guard compares it: lowercase, no accents, ’ as ', punctuation (except
 * hyphens, apostrophes and decimal separators) as spaces, single spaces.
 */
object TextNormalizer {

    private val marks = Regex("\\p{Mn}+")
    private val punctuation = Regex("[^\\p{L}\\p{N}\\s'.,-]|[.,](?!\\p{N})|(?<!\\p{N})[.,]")
    private val spaces = Regex("[\\s\u00a0\u202f]+")

    @JvmStatic
    fun normalize(text: String): String {
        val plain = marks.replace(Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD), "")
        val apostrophes = plain.replace('\u2019', '\'').replace('\u2018', '\'')
        return spaces.replace(punctuation.replace(apostrophes, " "), " ").trim()
    }
}
