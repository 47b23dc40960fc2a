/*
 * Compares entries at given positions of a DiffRunnable's old and new lists by equals.
 */
package unnamed;

public final class ItemsCallback {
    public final int kind;
    public final DiffRunnable runnable;

    public ItemsCallback(int kind, DiffRunnable runnable) {
        this.kind = kind;
        this.runnable = runnable;
    }

    /**
     * Two nulls match, a null against a value does not, and otherwise old.equals(new) decides.
     */
    public final boolean contentsMatch(int oldPosition, int newPosition) {
        Object oldItem = runnable.oldList.get(oldPosition);
        Object newItem = runnable.newList.get(newPosition);
        return oldItem == null ? newItem == null : oldItem.equals(newItem);
    }
}
