package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs queued tasks one after another on an executor. */
public final class TaskQueue {
    public final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    public final Executor executor;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void scheduleNext() {
        Runnable next = this.pending.poll();
        if (next != null) {
            this.executor.execute(next);
        }
    }
}
