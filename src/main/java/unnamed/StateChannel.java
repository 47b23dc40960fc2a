package unnamed;

public interface StateChannel {
    void send(ConstraintState state);
}
