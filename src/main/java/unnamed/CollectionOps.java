/*
 * Static wrappers that let Java callers use Kotlin collection helpers.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Forwards to kotlin.collections' minOrNull, plus and sortedWith. */
public final class CollectionOps {
    private CollectionOps() {
    }

    /**
     * Returns null when items is empty; otherwise returns the smallest element by compareTo.
     */
    public static <T extends Comparable<? super T>> T minOrNull(Iterable<? extends T> items) {
        return CollectionsKt.minOrNull(items);
    }

    /**
     * Returns a new list of first's elements followed by second's; for example, [1,2] and [3] give
     * [1,2,3].
     */
    public static <T> List<T> concat(Collection<? extends T> first, Iterable<? extends T> second) {
        return CollectionsKt.plus(first, second);
    }

    /**
     * The sort is stable, so elements the comparator ties keep their input order.
     */
    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }
}
