package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void verify(Object value) {
        java.util.Objects.requireNonNull(value);
    }
}
