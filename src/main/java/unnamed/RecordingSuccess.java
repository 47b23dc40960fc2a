package unnamed;

import java.io.File;

/** A finished recording: the audio file and its capture sidecar. */
public final class RecordingSuccess {
    public final File audioFile;
    public final File captureFile;

    public RecordingSuccess(File audioFile, File captureFile) {
        this.audioFile = audioFile;
        this.captureFile = captureFile;
    }
}
