package unnamed;

/**
 * Outcome of a capture: CaptureSaved (kept), TooShortResult (deleted) or RecordingFailure.
 */
public interface RecordResult {
}
