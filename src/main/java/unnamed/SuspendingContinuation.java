package unnamed;

public final class SuspendingContinuation extends ContinuationCallback {
    public int label;
    public Object result;
    public final RecorderAdapter adapter;

    public SuspendingContinuation(RecorderAdapter recorderAdapter, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.adapter = recorderAdapter;
    }

    /**
     * On resume, stores the result, sets label's top bit, and re-enters stopCapture with this
     * continuation.
     */
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 0x80000000;
        return this.adapter.stopCapture(null, this);
    }
}
