package unnamed;

import kotlin.text.StringsKt;

/** Kotlin's string functions, as the compiled code calls them. */
public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** The defaults form: mask 2 leaves ignoreCase false. */
    public static int indexOf(CharSequence text, String other, int startIndex, int mask) {
        return StringsKt.indexOf(text, other, startIndex, false);
    }

    /** Forwards to StringsKt.substringAfter(text, delimiter, missing). */
    public static String substringAfter(String text, String delimiter, String missing) {
        return StringsKt.substringAfter(text, delimiter, missing);
    }

    /** Forwards to StringsKt.indexOf(text, c, startIndex, false): mask 6 leaves ignoreCase false. */
    public static int indexOfChar(CharSequence text, char c, int startIndex, int mask) {
        return StringsKt.indexOf(text, c, startIndex, false);
    }
}
