package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void verify(Object value) {
        java.util.Objects.requireNonNull(value);
    }

    /** Forwards to throw IllegalArgumentException(message), as Kotlin's require does. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
