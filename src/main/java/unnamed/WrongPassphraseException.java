/*
 * Wraps an AEADBadTagException, keeping it as the cause, under a fixed French message saying the
 * passphrase is wrong or the file was altered.
 */
package unnamed;

import javax.crypto.AEADBadTagException;

public final class WrongPassphraseException extends ProcessingException {
    public WrongPassphraseException(AEADBadTagException originalCause) {
        super("Phrase secrète incorrecte, ou fichier altéré.", originalCause);
    }
}
