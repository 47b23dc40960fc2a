/*
 * Static wrapper that gives Java callers a List of any Iterable's elements in iteration order.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Forwards to kotlin.collections.CollectionsKt.toList. */
public final class CollectionConversions {
    private CollectionConversions() {
    }

    public static List toList(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }
}
