/*
 * Immutable bundle of an ItemsCallback, a list of DiffDiagonal runs and two status arrays for the
 * old and new sides; the arrays are stored as passed.
 */
package unnamed;

import java.util.List;

public final class DiffOutcome {
    public final ItemsCallback callback;
    public final List<DiffDiagonal> diagonals;
    public final int[] oldStatuses;
    public final int[] newStatuses;

    public DiffOutcome(ItemsCallback callback, List<DiffDiagonal> diagonals, int[] oldStatuses, int[] newStatuses) {
        this.callback = callback;
        this.diagonals = diagonals;
        this.oldStatuses = oldStatuses;
        this.newStatuses = newStatuses;
    }
}
