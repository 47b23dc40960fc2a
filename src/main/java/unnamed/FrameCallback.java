/*
 * Choreographer callback that runs its DispatchRunnable when the frame it was posted for arrives;
 * the frame time is not used.
 */
package unnamed;

import android.view.Choreographer;

public final class FrameCallback implements Choreographer.FrameCallback {
    public final DispatchRunnable frame;

    public FrameCallback(DispatchRunnable frame) {
        this.frame = frame;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.frame.run();
    }
}
