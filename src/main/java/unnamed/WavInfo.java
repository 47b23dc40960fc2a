/*
 * Holds a recording's duration in milliseconds, as WavReader.readInfo computes it.
 */
package unnamed;

public final class WavInfo {
    public final long durationMs;

    public WavInfo(long durationMs) {
        this.durationMs = durationMs;
    }
}
