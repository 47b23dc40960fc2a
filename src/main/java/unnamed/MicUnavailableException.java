/*
 * Reports that the microphone is unavailable, keeping the underlying cause.
 */
package unnamed;

public final class MicUnavailableException extends AudioException {
    public MicUnavailableException(Throwable th) {
        super("micro indisponible", th);
    }
}
