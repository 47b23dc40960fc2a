package unnamed;

/** String concatenation as the compiled code calls it: prefix, then the value. */
public final class TextUtil {
    private TextUtil() {
    }

    public static String concat(final Object value, final String prefix) {
        return prefix + value;
    }
}
