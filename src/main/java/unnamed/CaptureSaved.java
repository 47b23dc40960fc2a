package unnamed;

import java.io.File;

/**
 * A kept capture: its note row, its WAV and its side file, and what ended it.
 */
public final class CaptureSaved implements RecordResult {
    public final RecordingMetadata metadata;
    public final File audioFile;
    public final File sidecar;
    public final RecordingSource source;

    public CaptureSaved(RecordingMetadata metadata, File audioFile, File sidecar, RecordingSource source) {
        this.metadata = metadata;
        this.audioFile = audioFile;
        this.sidecar = sidecar;
        this.source = source;
    }

    /** Discards the capture: the WAV and its side file. */
    public final void delete() {
        this.audioFile.delete();
        this.sidecar.delete();
    }

    /** The note is saved: the side file is no longer needed for recovery. */
    public final void commit(CaptureResult result) {
        this.sidecar.delete();
    }
}
