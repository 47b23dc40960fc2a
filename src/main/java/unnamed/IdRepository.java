/*
 * Runs a QueryTask built from the tag against the Room database through DBUtil.performBlocking and
 * returns the task's result as a Long. It also holds a QueryFactory made with code 3.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

public final class IdRepository {
    public final RoomDatabase database;
    public final QueryFactory queryFactory;

    public IdRepository(RoomDatabase database) {
        this.database = database;
        this.queryFactory = new QueryFactory(3);
    }

    public final Long addTag(String tag) {
        QueryTask queryTask = new QueryTask(11, tag);
        return (Long) DBUtil.performBlocking(this.database, true, false, queryTask);
    }
}
