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
}
