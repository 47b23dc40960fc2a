package unnamed;

/** A backup written by a newer version of the app. */
public final class UnsupportedBackupFormatException extends ProcessingException {
    public UnsupportedBackupFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
