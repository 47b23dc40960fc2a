package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Forwards to kotlin.NoWhenBranchMatchedException, as a `when` with no matching branch throws it. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void report() {
        throw new NoWhenBranchMatchedException();
    }
}
