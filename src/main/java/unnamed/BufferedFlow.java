package unnamed;

public interface BufferedFlow extends DataFlow {

    static DataFlow bufferWithDefaults(BufferedFlow bufferedFlow, ContextElement coroutineContext, int i, OverflowPolicy overflowPolicy, int i2) {
        // Mask bits 1, 2 and 4 replace context, capacity and policy with EmptyContext, -3 and
        // SUSPEND.
        return bufferedFlow.buffer((i2 & 1) != 0 ? EmptyContext.INSTANCE : coroutineContext, (i2 & 2) != 0 ? -3 : i, (i2 & 4) != 0 ? OverflowPolicy.SUSPEND : overflowPolicy);
    }

    DataFlow buffer(ContextElement coroutineContext, int i, OverflowPolicy overflowPolicy);
}
