package unnamed;

public final class StateRestore {
    public boolean settlingPosted;
    public Object behavior;
    public int targetState;

    public void settleTo(int state) {
        this.targetState = state;
    }
}
