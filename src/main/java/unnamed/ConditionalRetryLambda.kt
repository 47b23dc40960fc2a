package unnamed

/**
 * Runs [onError] for a transactor: straight on its connection when [lazy] is off, otherwise
 * inside a transaction, syncing the invalidation tracker of [resources] around writing transactions.
 */
class ConditionalRetryLambda(
    private val lazy: Boolean,
    private val awaitResult: Boolean,
    private val resources: RetryPolicy,
    private val onError: (Any?) -> Any?,
    private val variant: Int
) : suspend (GenericHelperFactory) -> Any? {
    override suspend fun invoke(transactor: GenericHelperFactory): Any? {
        // without a transaction the block gets the connection directly
        if (!lazy) {
            return onError((transactor as ConnectionAccessor).connection())
        }
        val dispatchMode = if (awaitResult) DispatchMode.DEFERRED else DispatchMode.IMMEDIATE
        // When awaitResult is set, the block runs deferred and the invalidation tracker is neither
        // awaited nor unregistered.
        if (awaitResult) {
            return transactor.resolve(dispatchMode, ActionBlock(null, onError, variant))
        }
        // wait on the invalidation tracker when no transaction is open yet
        if (!transactor.canHandle()) {
            resources.current().invalidationTracker.awaitInvalidation()
        }
        val r = transactor.resolve(dispatchMode, ActionBlock(null, onError, variant))
        // canHandle is checked again after resolve, so the runnables are unregistered only if no
        // transaction is open at that point.
        if (!transactor.canHandle()) {
            val obs = resources.current()
            with(obs) { invalidationTracker.unregister(cleanupRunnable, refreshRunnable) }
        }
        return r
    }
}
