/*
 * Keeps back-callback entries in the order they were registered and hands out the most recent one.
 * register wraps a handler with its priority only when the handler is an IndexedCallback and
 * silently skips anything else. topEntry returns the last entry added, or null when the list is
 * empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class BackEventProcessor {
    public final ArrayList<BackEntry> entries = new ArrayList<>();
    public final HashMap<Object, Object> events = new HashMap<>();
    public int phase;
    public BackEntry current;
    public BackInput input;

    public final void register(RecorderAdapter owner, Object handler, int priority) {
        if (handler instanceof IndexedCallback) {
            this.entries.add(new BackEntry((IndexedCallback) handler, priority));
        }
    }

    public final BackEntry topEntry(int priority) {
        return this.entries.isEmpty() ? null : this.entries.get(this.entries.size() - 1);
    }
}
