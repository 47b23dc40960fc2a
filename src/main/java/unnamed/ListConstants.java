/*
 * One shared empty List from Kotlin's emptyList, which is read-only.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** emptyList(). */
public final class ListConstants {
    public static final List EMPTY = CollectionsKt.emptyList();

    private ListConstants() {
    }
}
