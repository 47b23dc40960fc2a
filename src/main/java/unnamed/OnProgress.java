package unnamed;

/** Adds the audio bytes copied and hands the percent of the expected total to the listener. */
public final class OnProgress implements ProgressListener {
    public final MutableLong copied;
    public final ProgressListener listener;
    public final long expected;

    public OnProgress(MutableLong copied, ProgressListener listener, long expected) {
        this.copied = copied;
        this.listener = listener;
        this.expected = expected;
    }

    @Override
    public final void update(Status status) {
        listener.update(status);
    }

    @Override
    public final void onProgress(long value) {
        copied.value += value;
        listener.onProgress(expected > 0 ? Math.min(100, copied.value * 100 / expected) : 100);
    }
}
