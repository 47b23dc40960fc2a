package unnamed;

import java.io.Closeable;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's equality check and use-block close, as the compiled code calls them. */
public final class CloseableKt {
    private CloseableKt() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
