/*
 * Wraps one element in an immutable single-element List for Java callers.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Forwards to kotlin.collections.CollectionsKt.listOf(element). */
public final class ListFactory {
    private ListFactory() {
    }

    public static List singletonList(Object element) {
        return CollectionsKt.listOf(element);
    }
}
