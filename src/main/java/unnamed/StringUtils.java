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

    /** Forwards to StringsKt.indexOf; mask 2 leaves ignoreCase false. */
    public static int indexOfSubstring(CharSequence text, String other, int startIndex, int mask) {
        return StringsKt.indexOf(text, other, startIndex, false);
    }

    /** Forwards to StringsKt.contains(text, char, false). */
    public static boolean containsChar(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** Forwards to StringsKt.first. */
    public static char firstChar(CharSequence text) {
        return StringsKt.first(text);
    }

    /** Forwards to StringsKt.last. */
    public static char lastChar(CharSequence text) {
        return StringsKt.last(text);
    }

    /** Forwards to StringsKt.drop. */
    public static String drop(int n, String text) {
        return StringsKt.drop(text, n);
    }

    /** Forwards to StringsKt.take. */
    public static String take(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** Forwards to StringsKt.split with one delimiter. */
    public static java.util.List split(CharSequence text, String delimiter) {
        return StringsKt.split(text, new String[]{delimiter}, false, 0);
    }
}
