package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Failures raised by Room's generated enum converters. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void reportUnknownStatus() {
        throw new NoWhenBranchMatchedException();
    }

    public static void reportInvalidValue(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A state or effect no branch knows: a programming error, reported and otherwise ignored. */
    public static void logUnexpected() {
        android.util.Log.w("CarnetVocal", "unexpected state", new IllegalStateException());
    }
}
