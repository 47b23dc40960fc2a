package unnamed;

/**
 * Outcome of a capture: RecordingInfoList (kept), TooShortResult (deleted) or RecordingFailure.
 */
public interface RecordResult {
}
