package unnamed;

public final class IoDispatcher extends SuccessResult {
    public static final IoDispatcher instance = new IoDispatcher();

    @Override
    public final void dispatch(ContextElement context, Runnable block) {
        // Both methods send the block to the shared scheduler; only the last flag differs, true
        // for yields.
        SchedulerHolder.instance.scheduler.dispatch(block, true, false);
    }

    @Override
    public final void dispatchYield(ContextElement context, Runnable block) {
        SchedulerHolder.instance.scheduler.dispatch(block, true, true);
    }

    @Override
    public final SuccessResult limitedParallelism(int parallelism) {
        CursorUtil.checkLimit(parallelism);
        // A request at or above MAX_PARALLELISM returns this dispatcher itself; smaller ones get a
        // limited view from the superclass.
        return parallelism >= DispatcherLimits.MAX_PARALLELISM ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
