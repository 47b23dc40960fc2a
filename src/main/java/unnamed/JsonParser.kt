/*
 * A recursive-descent reader over one string. parseValue looks at the next non-blank character and
 * dispatches to the object, array, string, number or literal reader. Each reader advances the
 * shared position past what it consumed. Objects and arrays call parseValue back for their
 * members, so nesting depth follows recursion depth. Every failure is an IllegalArgumentException
 * built by error with the current position. position is public, so a caller can see where the
 * value ended.
 */
package unnamed

import java.io.Serializable

/** Reads one JSON value: LinkedHashMap, ArrayList, String, Long or Double, Boolean or null. */
class JsonParser(private val text: String) {

    /**
     * Index of the next unread character; each reader leaves it just past what it consumed.
     */
    @JvmField
    var position = 0

    fun parseValue(): Serializable? {
        skipWhitespace()
        // Empty or all-blank input fails here.
        if (position >= text.length) throw error("fin inattendue")
        return when (val c = text[position]) {
            '{' -> parseObject()
            '[' -> parseArray()
            '"' -> parseString()
            't' -> literal("true", true)
            'f' -> literal("false", false)
            'n' -> literal("null", null)
            else -> if (c == '-' || c.isDigit()) parseNumber() else throw error("caractère inattendu")
        }
    }

    fun skipWhitespace() {
        // Only space, tab, CR and LF count as whitespace.
        while (position < text.length && text[position] in " \t\r\n") position++
    }

    /**
     * Returns rather than throws, so callers write throw error(...), and the message ends with the
     * position, e.g. "(position 12)".
     */
    fun error(message: String): IllegalArgumentException =
        IllegalArgumentException("JSON : $message (position $position)")

    private fun parseObject(): LinkedHashMap<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        // Steps over the opening brace.
        position++
        skipWhitespace()
        // {} gives an empty map.
        if (position < text.length && text[position] == '}') {
            position++
            return map
        }
        while (true) {
            skipWhitespace()
            // Keys must be strings, so a trailing comma before } fails here with "clé attendue".
            if (position >= text.length || text[position] != '"') throw error("clé attendue")
            val key = parseString()
            skipWhitespace()
            expect(':')
            // A repeated key keeps the later value, but at the first key's place in the
            // LinkedHashMap order.
            map[key] = parseValue()
            skipWhitespace()
            if (position < text.length && text[position] == ',') {
                position++
                continue
            }
            expect('}')
            return map
        }
    }

    private fun parseArray(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        position++
        skipWhitespace()
        if (position < text.length && text[position] == ']') {
            position++
            return list
        }
        // A trailing comma, as in [1,], reaches parseValue on ']' and fails as an unexpected
        // character.
        while (true) {
            list.add(parseValue())
            skipWhitespace()
            if (position < text.length && text[position] == ',') {
                position++
                continue
            }
            expect(']')
            return list
        }
    }

    /**
     * Entered on the opening quote and returns after the closing one; raw control characters
     * inside are kept as they are.
     */
    private fun parseString(): String {
        val out = StringBuilder()
        position++
        while (true) {
            if (position >= text.length) throw error("chaîne non terminée")
            val c = text[position++]
            when (c) {
                '"' -> return out.toString()
                '\\' -> {
                    if (position >= text.length) throw error("échappement incomplet")
                    // Any escaped character not listed below stands for itself, so \" \\ and \/
                    // give the character after the backslash.
                    when (val e = text[position++]) {
                        'n' -> out.append('\n')
                        't' -> out.append('\t')
                        'r' -> out.append('\r')
                        'b' -> out.append('\b')
                        'f' -> out.append('\u000c')
                        'u' -> {
                            if (position + 4 > text.length) throw error("échappement incomplet")
                            out.append(text.substring(position, position + 4).toInt(16).toChar())
                            position += 4
                        }
                        else -> out.append(e)
                    }
                }
                else -> out.append(c)
            }
        }
    }

    private fun parseNumber(): Serializable {
        val start = position
        // Takes the longest run of digits, signs, dots and exponent letters, so "1-2" is read as
        // one run and then rejected.
        while (position < text.length && (text[position].isDigit() || text[position] in "+-.eE")) position++
        val raw = text.substring(start, position)
        // Long is tried before Double: 42 gives Long 42, 4.2e1 gives Double 42.0, and a 20-digit
        // integer too big for Long becomes a Double.
        return raw.toLongOrNull() ?: raw.toDoubleOrNull() ?: throw error("nombre illisible")
    }

    private fun literal(word: String, value: Boolean?): Boolean? {
        // The whole word must match at position, so "tru" fails; a letter after it, as in "trueX",
        // is left for the caller.
        if (!text.startsWith(word, position)) throw error("littéral inattendu")
        position += word.length
        return value
    }

    /**
     * Consumes exactly c, or fails with a message naming it.
     */
    private fun expect(c: Char) {
        if (position >= text.length || text[position] != c) throw error("'$c' attendu")
        position++
    }
}
