/*
 * Adapts an upstream Flow to the kotlinx channel-flow operator base, so that context, buffer
 * capacity and overflow settings can be fused onto it while collection still forwards straight to
 * the upstream flow. create wraps the same upstream flow in a new instance carrying the fused
 * settings, and flowCollect passes the collector through unchanged.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.ChannelFlow;

public final class ChannelFlowOperator extends kotlinx.coroutines.flow.internal.ChannelFlowOperator {
    public ChannelFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow, int i2) {
        // Bits of i2 choose defaults: bit 2 gives an empty context, bit 4 gives capacity -3 and
        // bit 8 gives SUSPEND overflow. Any argument whose bit is clear is passed through as
        // given.
        super(flow, (i2 & 2) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (i2 & 4) != 0 ? -3 : i, (i2 & 8) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
    }

    @Override
    public final ChannelFlow create(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        // Only the settings change; the upstream flow is shared with this instance.
        return new ChannelFlowOperator(this.flow, coroutineContext, i, bufferOverflow);
    }

    @Override
    public final Object flowCollect(FlowCollector flowCollector, Continuation continuation3) {
        Object objCollect = this.flow.collect(flowCollector, continuation3);
        // The suspension marker is returned unchanged so that the caller suspends; any other
        // completion value is reported as Unit.
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }

    public ChannelFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        super(flow, coroutineContext, i, bufferOverflow);
    }
}
