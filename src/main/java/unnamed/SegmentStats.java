/*
 * Mutable running totals: a segment list plus byte and millisecond sums, all starting empty or
 * zero.
 */
package unnamed;

import java.util.ArrayList;

public final class SegmentStats {

    public final ArrayList segments = new ArrayList();
    public long totalBytes = 0;
    public long totalDurationMs = 0;
}
