/*
 * Checked exception that passes its message and underlying cause straight to Exception.
 */
package unnamed;

public class AudioException extends Exception {
    public AudioException(String message, Throwable cause) {
        super(message, cause);
    }
}
