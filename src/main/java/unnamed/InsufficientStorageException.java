/*
 * A checked exception that carries a message and the cause it wraps.
 */
package unnamed;

public final class InsufficientStorageException extends Exception {
    public InsufficientStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
