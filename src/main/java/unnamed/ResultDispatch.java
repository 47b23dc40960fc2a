package unnamed;

public final class ResultDispatch implements Runnable {
    public final int kind;
    public final DiffRunnable runnable;
    public final DiffOutcome outcome;

    public ResultDispatch(int kind, DiffRunnable runnable, DiffOutcome outcome) {
        this.kind = kind;
        this.runnable = runnable;
        this.outcome = outcome;
    }

    /**
     * Hands the outcome to the host on the host's executor.
     */
    @Override
    public final void run() {
        this.runnable.host.result = this.outcome;
    }
}
