package unnamed;

import androidx.room.PooledConnection;
import androidx.room.Transactor;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Room's Transactor as Java sees it: withTransaction (resolve) and inTransaction (canHandle) on a PooledConnection.
 */
public interface Resolver extends PooledConnection {
    Object resolve(Transactor.SQLiteTransactionType mode, Function2 block, Continuation continuation);

    Boolean canHandle(Continuation continuation);
}
