/*
 * Holds one mutable Runnable that callers set and read directly.
 */
package unnamed;

public final class PendingRunnable {
    public Runnable runnable;
}
