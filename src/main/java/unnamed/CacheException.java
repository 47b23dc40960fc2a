package unnamed;

import java.io.IOException;

/** A model file that could not be copied, or was refused by the size or SHA-256 check. */
public final class CacheException extends IOException {
    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
