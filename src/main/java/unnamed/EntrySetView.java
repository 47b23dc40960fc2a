/*
 * Set view over a SmallArrayMap, built from its index-based keyAt and valueAt accessors, with size
 * taken straight from the map.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

public final class EntrySetView extends AbstractSet {
    public final SmallArrayMap map;

    public EntrySetView(SmallArrayMap map) {
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        // Copies every pair into SimpleEntry objects up front, so later map changes and setValue
        // calls on entries do not reach the map.
        ArrayList keys = new ArrayList();
        for (int i = 0; i < map.size(); i++) {
            keys.add(new AbstractMap.SimpleEntry(map.keyAt(i), map.valueAt(i)));
        }
        return keys.iterator();
    }

    @Override
    public final int size() {
        return map.size();
    }
}
