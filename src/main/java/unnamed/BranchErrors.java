package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Forwards to kotlin.NoWhenBranchMatchedException, as a `when` with no matching branch throws it. */
public final class BranchErrors {
    private BranchErrors() {
    }

    public static void noMatch() {
        throw new NoWhenBranchMatchedException();
    }
}
