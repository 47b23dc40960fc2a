package unnamed;

public final class TrackerTask {
    public final int kind;
    public final RoomInvalidationTracker tracker;

    public TrackerTask(int kind, RoomInvalidationTracker tracker) {
        this.kind = kind;
        this.tracker = tracker;
    }
}
