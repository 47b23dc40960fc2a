/*
 * Serialises a tree of maps, iterables, strings, numbers and booleans into a StringBuilder by
 * recursing through appendJson, while appendJsonString quotes and escapes each string and map key.
 */
package unnamed

/** Writes a Map, List, String, Number, Boolean or null as JSON. */
fun appendJson(out: StringBuilder, value: Any?) {
    when (value) {
        null -> out.append("null")
        is String -> appendJsonString(out, value)
        is Number, is Boolean -> out.append(value.toString())
        is Map<*, *> -> {
            out.append('{')
            var first = true
            for ((key, item) in value) {
                if (!first) out.append(',')
                first = false
                appendJsonString(out, key.toString())
                out.append(':')
                appendJson(out, item)
            }
            out.append('}')
        }
        is Iterable<*> -> {
            out.append('[')
            var first = true
            for (item in value) {
                if (!first) out.append(',')
                first = false
                appendJson(out, item)
            }
            out.append(']')
        }
        else -> appendJsonString(out, value.toString())
    }
}

private fun appendJsonString(out: StringBuilder, text: String) {
    out.append('"')
    for (c in text) {
        when {
            c == '"' -> out.append("\\\"")
            c == '\\' -> out.append("\\\\")
            c == '\n' -> out.append("\\n")
            c == '\r' -> out.append("\\r")
            c == '\t' -> out.append("\\t")
            c < ' ' -> out.append(String.format("\\u%04x", c.code))
            else -> out.append(c)
        }
    }
    out.append('"')
}
