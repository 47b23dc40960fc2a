package unnamed;

/**
 * The listener given at start: delegate is the observer told when a capture stops by itself.
 */
public final class CaptureListener {
    public final Object delegate;
    public final boolean flag;

    public CaptureListener(Object delegate, boolean flag) {
        this.delegate = delegate;
        this.flag = flag;
    }
}
