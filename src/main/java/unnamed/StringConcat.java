package unnamed;

/** Forwards to Java's string concatenation: of(3, "a ", " b") gives "a 3 b". */
public final class StringConcat {
    private StringConcat() {
    }

    public static String of(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
