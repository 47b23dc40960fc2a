/*
 * Returns a list's last element for Java callers; an empty list throws NoSuchElementException.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Forwards to kotlin.collections.CollectionsKt.last(list). */
public final class ListExtensions {
    private ListExtensions() {
    }

    public static Object last(List list) {
        return CollectionsKt.last(list);
    }
}
