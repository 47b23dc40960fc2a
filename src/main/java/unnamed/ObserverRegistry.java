/*
 * Keeps entries in the order they are registered. The same entry can be added more than once.
 */
package unnamed;

import java.util.ArrayList;

public final class ObserverRegistry {
    public final ArrayList<ObserverEntry> entries = new ArrayList<>();

    public void register(ObserverEntry entry) {
        this.entries.add(entry);
    }
}
