/*
 * A RecordResult for a failed capture, carrying a reason text and the thrown error.
 */
package unnamed;

public final class RecordingFailure implements RecordResult {
    public final String reason;
    public final Throwable error;

    public RecordingFailure(String reason, Throwable error) {
        this.reason = reason;
        this.error = error;
    }
}
