package unnamed;

/** Progress of a backup export: its step, and the audio copied (bytes, or percent once scaled). */
public interface ProgressListener {
    void update(Status status);

    void onProgress(long value);
}
