package unnamed;

import java.util.concurrent.Executor;

/**
 * Pairs a fixed Executor with a mutable slot for a DiffOutcome.
 */
public class DiffHost {
    public final Executor executor;
    public DiffOutcome result;

    public DiffHost(Executor executor) {
        this.executor = executor;
    }
}
