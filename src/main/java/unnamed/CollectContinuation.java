/*
 * Suspension frame for CallbackChannelFlow.collectFrame. It holds the resumed value, a label and
 * the producer scope. Resuming passes this frame back to collectFrame so that call can continue
 * where it stopped.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ProducerScope;

public final class CollectContinuation extends ContinuationImpl {
    public final CallbackChannelFlow flow;
    public int label;
    public Object result;
    public ProducerScope<Object> scope;

    public CollectContinuation(CallbackChannelFlow flow, Continuation<Object> completion) {
        super(completion);
        this.flow = flow;
    }

    /**
     * Rethrows the exception held by a failed Result value; a success value passes unchanged.
     */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low bits, so label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.flow.collectFrame(null, this);
    }
}
