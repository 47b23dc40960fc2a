package unnamed;

/**
 * The capture could not start (microphone busy or unavailable).
 */
public final class RecorderException extends Exception {
    public RecorderException(String message, Throwable cause) {
        super(message, cause);
    }
}
