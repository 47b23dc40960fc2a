/*
 * Holds a lock object, a list of pending tasks and a closed flag, starting as a new object, an
 * empty list and false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class PendingTaskLock {
    public boolean closed;
    public final Object lock;
    public final ArrayList pendingTasks;

    public PendingTaskLock(Executor executor, kotlin.jvm.functions.Function0 taskQueue) {
        // A null executor fails here with NullPointerException.
        executor.getClass();
        this.lock = new Object();
        this.pendingTasks = new ArrayList();
    }
}
