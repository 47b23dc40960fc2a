package unnamed;

import androidx.room.PooledConnection;
import androidx.room.Transactor;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Adds a resolve step and a continuation-based canHandle check to ResolverBase.
 */
public interface Resolver extends PooledConnection {
    Object resolve(Transactor.SQLiteTransactionType mode, Function2 block, Continuation continuation);

    Boolean canHandle(Continuation continuation);
}
