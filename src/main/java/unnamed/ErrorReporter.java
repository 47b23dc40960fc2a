package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Failures raised by Room's generated enum converters and by the screens' lazy values. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** A written-out state machine resumed in a state it does not have. */
    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportUnknownStatus() {
        throw new NoWhenBranchMatchedException();
    }

    public static void reportInvalidValue(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void wrongContext(String contextClassName) {
        throw new IllegalStateException(contextClassName);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** CoreUtils.requireNull's report: execution continues. */
    public static void reportNonNull() {
    }

    /** A state or effect no branch knows: a programming error, reported and otherwise ignored. */
    public static void logUnexpected() {
        android.util.Log.w("CarnetVocal", "unexpected state", new IllegalStateException());
    }
}
