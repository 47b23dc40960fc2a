/*
 * Sets up Room table-change tracking for a database. A TriggerBasedInvalidationTracker is built
 * over the database, the two maps and the table names, and it reports invalidated table sets back
 * through a reference to notifyInvalidatedObservers. An observer map, a lock and two tracker tasks
 * are prepared alongside it.
 */
package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import androidx.room.RoomDatabase;
import androidx.room.TriggerBasedInvalidationTracker;

public final class RoomInvalidationTracker {
    public final RoomDatabase database;
    public final TriggerBasedInvalidationTracker invalidationTracker;
    public final TrackerTask refreshRunnable;
    public final TrackerTask cleanupRunnable;
    public final ReentrantLock lock;
    public final Object sharedLock;
    public final LinkedHashMap observerMap;

    public RoomInvalidationTracker(RoomDatabase retryPolicy, LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2, String... strArr) {
        this.database = retryPolicy;
        // The temp-table choice is taken from the database, and the method reference routes each
        // invalidated table set to notifyInvalidatedObservers on this object.
        this.invalidationTracker = new TriggerBasedInvalidationTracker(retryPolicy, linkedHashMap, linkedHashMap2, strArr, retryPolicy.getUseTempTrackingTable$room_runtime_release(), new ObserverMethodRef(1, this, RoomInvalidationTracker.class, "notifyInvalidatedObservers", "notifyInvalidatedObservers(Ljava/util/Set;)V", 0, 0));
        this.observerMap = new LinkedHashMap();
        this.lock = new ReentrantLock();
        this.cleanupRunnable = new TrackerTask(4, this);
        this.refreshRunnable = new TrackerTask(5, this);
        Collections.newSetFromMap(new IdentityHashMap()).getClass();
        this.sharedLock = new Object();
        // The allow-refresh callback is installed last, after every field has been assigned.
        this.invalidationTracker.setOnAllowRefresh$room_runtime_release(new TrackerCallback(2, this));
    }
}
