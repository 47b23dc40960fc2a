/*
 * A FailureState with a second volatile int flag whose field offset is looked up through
 * UnsafeAccess at class load; the constructor leaves that flag at 0.
 */
package unnamed;

public final class ResumedFailure extends FailureState {
    public static final long resumedOffset;
    private volatile int _resumed$volatile;

    static {
        try {
            resumedOffset = UnsafeAccess.unsafe.objectFieldOffset(
                    ResumedFailure.class.getDeclaredField("_resumed$volatile"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public ResumedFailure(Throwable cause, boolean handled) {
        super(cause, handled);
    }
}
