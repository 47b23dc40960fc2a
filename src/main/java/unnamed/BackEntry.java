/*
 * Immutable pair of an IndexedCallback and its priority, as BackEventProcessor.register builds it.
 */
package unnamed;

public final class BackEntry {
    public final IndexedCallback callback;
    public final int priority;

    public BackEntry(IndexedCallback callback, int priority) {
        this.callback = callback;
        this.priority = priority;
    }
}
