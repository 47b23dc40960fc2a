package unnamed;

public final class StreamUtils {

    private StreamUtils() {
    }

    /** RMS in [0, 1] to a display level in [0, 1]. */
    public static float normalizeLevel(float rms) {
        return Math.max(0.0f, Math.min(1.0f, rms));
    }

    /** Forwards to kotlin.io.CloseableKt.closeFinally. */
    public static void closeFinally(java.io.Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
