package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null and equality checks, as the compiled screens call them. */
public final class ObjectsUtil {
    private ObjectsUtil() {
    }

    public static void throwUninitialized(final String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** Forwards to Intrinsics.throwUninitializedPropertyAccessException. */
    public static void throwNotInitialized(final String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(final Object first, final Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
