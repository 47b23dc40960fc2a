package unnamed;

import androidx.room.coroutines.RawConnectionAccessor;
import androidx.sqlite.SQLiteConnection;

/** The SQLite connection under a Room pooled connection, as Room's own inlined code reads it. */
public final class RawConnection {
    private RawConnection() {
    }

    public static SQLiteConnection of(Object pooledConnection) {
        return ((RawConnectionAccessor) pooledConnection).getRawConnection();
    }
}
