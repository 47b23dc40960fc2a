/*
 * Base for producers that carry a FlowSource, a match test and a buffer size; collect returns a
 * CallbackChannelFlow with an empty coroutine context whose senders suspend when the buffer is
 * full.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;

public abstract class BaseFlowProducer implements FlowProducer {

    public final FlowSource source;

    public BaseFlowProducer(FlowSource source) {
        this.source = source;
    }

    public abstract boolean matches(Object e);

    @Override
    public final CallbackChannelFlow collect(final ValueCollector collector) {
        return new CallbackChannelFlow(new SuspendBlock(this, null, 1), EmptyCoroutineContext.INSTANCE, -2, BufferOverflow.SUSPEND);
    }

    public abstract int getBufferSize();
}
