/*
 * Turns an array into a read-only List for Java callers.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** listOf(elements). */
public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> listOf(final T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
