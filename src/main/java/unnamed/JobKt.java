/*
 * Gives Java callers a parentless SupervisorJob, whose children can fail without cancelling each
 * other.
 */
package unnamed;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.SupervisorKt;

/** Forwards to SupervisorKt.SupervisorJob(null). */
public final class JobKt {
    private JobKt() {
    }

    public static CompletableJob SupervisorJob() {
        return SupervisorKt.SupervisorJob(null);
    }
}
