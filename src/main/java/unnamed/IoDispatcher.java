package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class IoDispatcher extends CoroutineDispatcher {
    public static final IoDispatcher instance = new IoDispatcher();

    /** Forwards to Dispatchers.IO itself. */
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        // Both methods hand the block to Dispatchers.IO, which this dispatcher stands for.
        Dispatchers.getIO().dispatch(context, block);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        Dispatchers.getIO().dispatchYield(context, block);
    }

    @Override
    public final CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        // A limited view of Dispatchers.IO itself.
        return Dispatchers.getIO().limitedParallelism(parallelism, name);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
