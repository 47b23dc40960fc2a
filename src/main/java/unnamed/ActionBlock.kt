package unnamed

import androidx.room.TransactionScope

/**
 * The body a [ConditionalRetryLambda] runs inside Room's transaction: [block] gets the
 * transaction's raw connection.
 */
class ActionBlock(
    completion: Continuation?,
    private val block: (Any?) -> Any?,
    private val variant: Int
) : suspend (TransactionScope<Any?>) -> Any? {
    override suspend fun invoke(scope: TransactionScope<Any?>): Any? =
        block(RawConnection.of(scope))
}
