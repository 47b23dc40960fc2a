package unnamed;

/** Told the microphone permission result. */
public interface MicPermissionListener {
    void onResult(boolean granted);
}
