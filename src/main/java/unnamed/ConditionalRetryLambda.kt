package unnamed

import androidx.room.RoomDatabase
import androidx.room.Transactor
import androidx.room.Transactor.SQLiteTransactionType
import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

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

    /** Tells whether the database of [resources] is open. */
    fun isLoaded(): Boolean = resources.isOpen

    /** Tells whether the calling thread holds a transaction of the database. */
    fun isUpToDate(): Boolean = resources.inTransaction()

    /** Runs [block] on the database's transaction executor when [inTransaction] is set, else on its query executor. */
    suspend fun execute(inTransaction: Boolean, block: suspend () -> Any?): Any? {
        val executor = if (inTransaction) resources.transactionExecutor else resources.queryExecutor
        return withContext(executor.asCoroutineDispatcher()) { block() }
    }

    /**
     * Runs this lambda on a reader connection when [readOnly] is set, else on the writer connection;
     * with [notify] set, [callback] gets the result.
     */
    suspend fun refresh(readOnly: Boolean, notify: Boolean, callback: StateCallback): Any? {
        val result = if (readOnly) resources.useReaderConnection(this) else resources.useWriterConnection(this)
        if (notify) callback.onResult(result)
        return result
    }
}
