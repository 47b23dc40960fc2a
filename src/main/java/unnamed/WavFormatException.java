package unnamed;

import java.io.IOException;

/**
 * A file that is not a WAV the transcription can read.
 */
public final class WavFormatException extends IOException {

    public WavFormatException(String message) {
        super(message);
    }
}
