/*
 * SimpleArrayMap extended to the java.util.Map interface, with key-set, values and entry-set views
 * created lazily and cached in fields, so repeated calls return the same view object.
 */
package unnamed;


import androidx.collection.SimpleArrayMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SmallArrayMap extends SimpleArrayMap implements Map {

    public EntrySetView entrySetView;

    public KeySetView keySetView;

    public ValuesView valuesView;

    @Override
    public final Set entrySet() {
        EntrySetView entrySetView = this.entrySetView;
        if (entrySetView != null) {
            return entrySetView;
        }
        EntrySetView entrySetView2 = new EntrySetView(this);
        this.entrySetView = entrySetView2;
        return entrySetView2;
    }

    /**
     * Returns true for an empty collection and stops at the first key that is absent.
     */
    public final boolean containsAllKeys(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!super.containsKey(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a change only through the size difference, so keys that were absent or repeated in
     * the collection do not count.
     */
    public final boolean removeAllKeys(Collection collection) {
        int sizeBefore = size();
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            super.remove(it.next());
        }
        return sizeBefore != size();
    }

    @Override
    public final Set keySet() {
        KeySetView keySetView = this.keySetView;
        if (keySetView != null) {
            return keySetView;
        }
        KeySetView keySetView2 = new KeySetView(this);
        this.keySetView = keySetView2;
        return keySetView2;
    }

    @Override
    public final void putAll(Map map) {
        // Grows the backing arrays once to the combined size before inserting, so a large putAll
        // does not resize on each put. Keys present in both maps are counted twice, which only
        // over-allocates.
        int oldSize = size();
        int newSize = map.size() + oldSize;
        int expectedSize = size();
        ensureCapacity(newSize);
        // A size change during ensureCapacity means another thread changed the map, which the CME
        // reports.
        if (size() != expectedSize) {
            throw new ConcurrentModificationException();
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        ValuesView valuesView = this.valuesView;
        if (valuesView != null) {
            return valuesView;
        }
        ValuesView valuesView2 = new ValuesView(this);
        this.valuesView = valuesView2;
        return valuesView2;
    }

    public SmallArrayMap(int i) {
        super(i);
    }
}
