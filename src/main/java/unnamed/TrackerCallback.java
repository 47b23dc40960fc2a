package unnamed;

import kotlin.jvm.functions.Function0;

public final class TrackerCallback implements Function0 {
    public final int kind;
    public final RoomInvalidationTracker tracker;

    public TrackerCallback(int kind, RoomInvalidationTracker tracker) {
        this.kind = kind;
        this.tracker = tracker;
    }

    /**
     * Refresh is allowed unless the database runs in compatibility mode and is closed.
     */
    @Override
    public final Object invoke() {
        return !this.tracker.database.inCompatibilityMode$room_runtime_release() || this.tracker.database.isOpenInternal();
    }
}
