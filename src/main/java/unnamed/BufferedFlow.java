/*
 * Declares a Flow whose buffering can be reconfigured, plus a static helper that fills in default
 * arguments.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface BufferedFlow extends Flow {

    /**
     * Each set bit of i2 replaces one argument with its default: bit 1 gives
     * EmptyCoroutineContext, bit 2 a capacity of -3 and bit 4 BufferOverflow.SUSPEND. With i2 = 6,
     * only the context passed in is kept.
     */
    static Flow bufferWithDefaults(BufferedFlow bufferedFlow, CoroutineContext coroutineContext, int i, BufferOverflow overflowPolicy, int i2) {
        return bufferedFlow.buffer((i2 & 1) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (i2 & 2) != 0 ? -3 : i, (i2 & 4) != 0 ? BufferOverflow.SUSPEND : overflowPolicy);
    }

    Flow buffer(CoroutineContext coroutineContext, int i, BufferOverflow overflowPolicy);
}
