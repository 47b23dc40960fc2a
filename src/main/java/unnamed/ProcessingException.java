/*
 * Checked exception carrying a message and a cause, both passed straight to Exception.
 */
package unnamed;

public class ProcessingException extends Exception {

    public ProcessingException(String str, Throwable th) {
        super(str, th);
    }
}
