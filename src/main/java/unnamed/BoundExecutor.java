package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs tasks on the main thread, through the RecorderAdapter's Handler. */
public final class BoundExecutor implements Executor {
    public final int kind;
    public final RecorderAdapter owner;

    public BoundExecutor(int kind, RecorderAdapter owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void execute(Runnable command) {
        ((Handler) this.owner.store).post(command);
    }
}
