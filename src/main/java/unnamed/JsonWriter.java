/*
 * Static helpers that read typed fields from a parsed map, giving null when a field is missing or
 * of another type, plus a writer that appends a value as JSON.
 */
package unnamed;

import java.util.Map;

/** JSON values of a backup: typed reads from a parsed object, and writing. */
public final class JsonWriter {
    private JsonWriter() {
    }

    public static String getString(Map fields, String name) {
        Object value = fields.get(name);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Any Number is narrowed to long, so a Double 2.9 reads as 2.
     */
    public static Long getLong(Map fields, String name) {
        Object value = fields.get(name);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : null;
    }

    public static Boolean getBoolean(Map fields, String name) {
        Object value = fields.get(name);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /**
     * Appends to out; the encoding itself is done by AppendJsonKt.
     */
    public static void write(StringBuilder out, Object value) {
        AppendJsonKt.appendJson(out, value);
    }
}
