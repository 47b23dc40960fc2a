/*
 * Node holding int-keyed child nodes in a SparseArray presized to the given capacity, and one
 * EmojiEntry set by put.
 */
package unnamed;

import android.util.SparseArray;

public final class EmojiNode {
    public final SparseArray<EmojiNode> children;
    public EmojiEntry entry;

    public EmojiNode(int capacity) {
        this.children = new SparseArray<>(capacity);
    }

    public final void put(EmojiEntry entry, int start, int end) {
        this.entry = entry;
    }
}
