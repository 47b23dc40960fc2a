package unnamed;

import kotlin.collections.CollectionsKt;

/** Forwards to kotlin.collections.CollectionsKt.collectionSizeOrDefault. */
public final class IterablesKt {
    private IterablesKt() {
    }

    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
