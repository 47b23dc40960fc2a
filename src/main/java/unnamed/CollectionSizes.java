/*
 * Returns the size when items is a Collection and defaultSize otherwise; for example, a plain
 * Iterable with 10 passed gives 10.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

/** Forwards to kotlin.collections' collectionSizeOrDefault. */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int sizeOrDefault(Iterable<?> items, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(items, defaultSize);
    }
}
