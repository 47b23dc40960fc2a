package unnamed

import androidx.room.RoomDatabase
import androidx.room.Transactor
import androidx.room.Transactor.SQLiteTransactionType

/**
 * Runs [onError] for a transactor: straight on its connection when [lazy] is off, otherwise
 * inside a transaction, syncing the invalidation tracker of [resources] around writing transactions.
 */
class ConditionalRetryLambda(
    private val lazy: Boolean,
    private val awaitResult: Boolean,
    private val resources: RoomDatabase,
    private val onError: (Any?) -> Any?,
    private val variant: Int
) : suspend (Transactor) -> Any? {
    override suspend fun invoke(transactor: Transactor): Any? {
        // without a transaction the block gets the connection directly
        if (!lazy) {
            return onError(RawConnection.of(transactor))
        }
        val dispatchMode = if (awaitResult) SQLiteTransactionType.DEFERRED else SQLiteTransactionType.IMMEDIATE
        // When awaitResult is set, the block runs deferred and the invalidation tracker is neither
        // awaited nor unregistered.
        if (awaitResult) {
            return transactor.withTransaction(dispatchMode, ActionBlock(null, onError, variant))
        }
        // Room syncs its invalidation tracker here; that sync() is internal to Room
        if (!transactor.inTransaction()) {
        }
        val r = transactor.withTransaction(dispatchMode, ActionBlock(null, onError, variant))
        // canHandle is checked again after resolve, so the runnables are unregistered only if no
        // transaction is open at that point.
        if (!transactor.inTransaction()) {
            val obs = resources
            with(obs) { invalidationTracker.refreshAsync() }
        }
        return r
    }
}
