/*
 * Immutable recording-state value holding the elapsed milliseconds, a hearing level and an
 * optional remaining-warning time in seconds. All three fields take part in equality and hashing.
 */
package unnamed;

public final class Recording implements RecordState {
    public final Integer remainingWarningSec;
    public final long elapsedMs;
    public final HearingLevel hearing;

    /**
     * num may be null; equals and hashCode both handle that case.
     */
    public Recording(long j, HearingLevel hearingMode, Integer num) {
        this.elapsedMs = j;
        this.hearing = hearingMode;
        this.remainingWarningSec = num;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Recording)) {
            return false;
        }
        Recording recording = (Recording) other;
        return this.elapsedMs == recording.elapsedMs && this.hearing == recording.hearing && ObjectsUtil.areEqual(this.remainingWarningSec, recording.remainingWarningSec);
    }

    @Override
    public final int hashCode() {
        // hearing is dereferenced here, so a null level would make hashCode throw.
        int iHashCode = (this.hearing.hashCode() + (Long.hashCode(this.elapsedMs) * 31)) * 31;
        Integer num = this.remainingWarningSec;
        return iHashCode + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "Recording(elapsedMs=" + this.elapsedMs + ", hearing=" + this.hearing + ", remainingWarningSec=" + this.remainingWarningSec + ")";
    }

    // Without bit 1 the elapsed time is set to 180000 ms; without bit 2 the given hearing mode is used
    public static Recording copy(Recording recording, HearingLevel hearingMode, int i) {
        // The warning always carries over. Mask 3 keeps both fields, while mask 0 gives 180000 ms
        // with the level passed in.
        long j2 = (i & 1) != 0 ? recording.elapsedMs : 180000L;
        if ((i & 2) != 0) {
            hearingMode = recording.hearing;
        }
        return new Recording(j2, hearingMode, recording.remainingWarningSec);
    }
}
