package unnamed;

/**
 * The listener given at start: delegate is the observer told when a capture stops by itself.
 */
public final class RecordConfig {
    public final Object delegate;
    public final boolean flag;

    public RecordConfig(Object delegate, boolean flag) {
        this.delegate = delegate;
        this.flag = flag;
    }
}
