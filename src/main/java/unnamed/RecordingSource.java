package unnamed;

/**
 * What ended a capture: the user, the 3-minute cap, a capture error, or the loss of audio focus.
 */
public enum RecordingSource {
    USER,
    MAX_DURATION,
    ERROR,
    FOCUS_LOST
}
