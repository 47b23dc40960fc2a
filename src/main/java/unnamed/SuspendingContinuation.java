/*
 * A continuation object for RecorderAdapter.stopCapture. When it resumes, it stores the result,
 * sets the top bit of label and calls stopCapture again with itself.
 */
package unnamed;

public final class SuspendingContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final RecorderAdapter adapter;

    public SuspendingContinuation(RecorderAdapter recorderAdapter, kotlin.coroutines.Continuation continuationCallback) {
        super(continuationCallback);
        this.adapter = recorderAdapter;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Only the top bit is set; the other bits of label are kept.
        this.label |= 0x80000000;
        return this.adapter.stopCapture(this);
    }
}
