/*
 * Continuation frame for CoroutineOwner.resumeInternal: invokeSuspend saves the resumed value in
 * input, sets the sign bit of labelIndex, and re-enters resumeInternal with this frame.
 */
package unnamed;

public final class ResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final CoroutineOwner owner;
    public Object result;
    public Object input;
    public int labelIndex;

    public ResumeContinuation(CoroutineOwner owner, kotlin.coroutines.Continuation cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object e) {
        input = e;
        labelIndex |= Integer.MIN_VALUE;
        return owner.resumeInternal(null, this);
    }
}
