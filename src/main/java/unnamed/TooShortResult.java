/*
 * Result for a capture too short to keep, carrying its length in milliseconds; equality, hash and
 * text all come from that one value.
 */
package unnamed;

public final class TooShortResult implements RecordResult {

    public final long durationMs;

    public TooShortResult(long j) {
        this.durationMs = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TooShortResult)) {
            return false;
        }
        TooShortResult other = (TooShortResult) obj;
        return this.durationMs == other.durationMs;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the 64-bit duration into an int by XOR of its high and low halves.
        return Long.hashCode(this.durationMs);
    }

    @Override
    public final String toString() {
        return "TooShort(durationMs=" + this.durationMs + ")";
    }
}
