package unnamed;

/**
 * Posted once when 30 s of capture are left; the screen counts the remaining seconds itself.
 */
public final class TimeLimitWarning implements Runnable {
    public final int kind;
    public final AudioRecorder recorder;

    public TimeLimitWarning(int kind, AudioRecorder recorder) {
        this.kind = kind;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
    }
}
