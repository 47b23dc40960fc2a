/*
 * Holds a failure cause and a handled flag, kept as 0 or 1 in a volatile int. At class load the
 * offset of that field is looked up through UnsafeAccess, and a missing field fails class
 * initialization.
 */
package unnamed;

public class FailureState {
    public static final long handledOffset;
    public final Throwable cause;
    private volatile int _handled$volatile;

    static {
        try {
            handledOffset = UnsafeAccess.unsafe.objectFieldOffset(
                    FailureState.class.getDeclaredField("_handled$volatile"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public FailureState(Throwable cause, boolean handled) {
        this.cause = cause;
        this._handled$volatile = handled ? 1 : 0;
    }

    @Override
    public final String toString() {
        // Uses the runtime class name, so a subclass prints as ResumedFailure[cause].
        return new StringBuilder(getClass().getSimpleName()).append('[').append(cause).append(']').toString();
    }
}
