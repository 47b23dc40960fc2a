package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Forwards to CloseableKt.closeFinally. */
public final class Closeables {
    private Closeables() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
