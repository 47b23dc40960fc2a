package unnamed;

/** Told the microphone permission result. */
public interface Options {
    void onResult(boolean granted);
}
