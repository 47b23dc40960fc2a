package unnamed;

public final class TrackerListener {
    public final ConstraintController controller;
    public final StateChannel channel;

    public TrackerListener(ConstraintController controller, StateChannel channel) {
        this.controller = controller;
        this.channel = channel;
    }
}
