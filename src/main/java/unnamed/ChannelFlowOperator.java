package unnamed;

public final class ChannelFlowOperator extends AbstractChannelFlow {
    /**
     * Mask bits 2, 4 and 8 replace context, capacity and overflow with the defaults:
     * DEFAULT_CONTEXT, capacity -3 and BufferOverflow.SUSPEND.
     */
    public ChannelFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow, int i2) {
        super(flow, (i2 & 2) != 0 ? CoroutineDefaults.DEFAULT_CONTEXT : coroutineContext, (i2 & 4) != 0 ? -3 : i, (i2 & 8) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
    }

    @Override
    public final ChannelFlow withContextAndCapacity(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        // A reconfigured copy keeps the same upstream flow.
        return new ChannelFlowOperator(this.flow, coroutineContext, i, bufferOverflow);
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation3 continuation3) {
        Object objCollect = this.flow.collect(flowCollector, continuation3);
        // COROUTINE_SUSPENDED is passed through unchanged. Any other result is reported as
        // CoroutineSingletons.INSTANCE.
        return objCollect == CoroutineIntrinsics.COROUTINE_SUSPENDED ? objCollect : CoroutineSingletons.INSTANCE;
    }

    public ChannelFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        super(flow, coroutineContext, i, bufferOverflow);
    }
}
