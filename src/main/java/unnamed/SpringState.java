package unnamed;

public final class SpringState {
    public float value;
    public float velocity;
}
