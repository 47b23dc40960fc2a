/*
 * Keeps SegmentStats objects in a SparseArray keyed by int. getOrCreate returns the stored entry
 * or inserts a new one, so repeated calls with the same key return one shared object. entries must
 * be set before the first call.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Set;

public final class SparseEntryTable {
    public SparseArray entries;
    public Set keys;
    public int count;

    public final SegmentStats getOrCreate(int i) {
        SparseArray sparseArray = this.entries;
        SegmentStats stats = (SegmentStats)sparseArray.get(i);
        if(stats == null) {
            stats = new SegmentStats();
            sparseArray.put(i, stats);
            return stats;
        }
        return stats;
    }
}
