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

    /** CoreUtils.requireNull's report: execution continues. */
    public static void reportNonNull() {
    }
}
