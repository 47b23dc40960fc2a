/*
 * Keeps the saved label, result and spanIndices of a suspended call to StateOwner.resume, and
 * re-enters that call with itself when the coroutine resumes.
 */
package unnamed;

public final class ContinuationWrapper extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public int[] spanIndices;
    public final StateOwner owner;

    public ContinuationWrapper(StateOwner stateOwner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = stateOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on every resume, and the lower bits of label are left as they were.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
