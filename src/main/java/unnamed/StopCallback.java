package unnamed;

/**
 * Told on the main thread when a capture ended by focus loss or error.
 */
public interface StopCallback {
    void onStop();
}
