/*
 * Continuation frame for FlowOwner.collectStep, with public fields that collectStep can read and
 * set between resumptions. invokeSuspend stores the resumed value, sets only the sign bit of
 * labelIndex, and calls collectStep again with this frame.
 */
package unnamed;

public final class FlowContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FlowOwner owner;
    public int labelIndex;

    public JobHolder iterator;
    public JobHolder nextIterator;
    public Object accumulated;
    public FlowChannel channel;
    public SchemaMigration job;
    public boolean isFirst;
    public Object previous;
    public Object value;

    public FlowContinuation(FlowOwner owner, kotlin.coroutines.Continuation delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object e) {
        value = e;
        labelIndex |= Integer.MIN_VALUE;
        return owner.collectStep(false, null, this);
    }
}
