package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import java.util.List;

/**
 * Runs one query string through DBUtil.performBlocking as QueryTask code 1 and returns the result
 * as a List. It also holds a QueryFactory made with code 0.
 */
public final class StringListRepository {
    public final RoomDatabase database;
    public final QueryFactory queryFactory;

    public StringListRepository(RoomDatabase database) {
        this.database = database;
        this.queryFactory = new QueryFactory(0);
    }

    public final List queryList(String query) {
        // A null query throws NullPointerException here, before any database work.
        query.getClass();
        QueryTask queryTask = new QueryTask(1, query);
        return (List) DBUtil.performBlocking(this.database, true, false, queryTask);
    }
}
