/*
 * Holds one process-wide instance, created when the class loads and returned by getInstance. The
 * instance keeps the animation list, a map of last times, three FrameHost objects and a frame
 * runnable built with this scheduler; durationScale starts at 1.
 */
package unnamed;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

/** The spring animations advanced on each frame. */
public final class AnimationScheduler {
    private static final AnimationScheduler INSTANCE = new AnimationScheduler();
    public final ArrayList animations = new ArrayList();
    public final ArrayMap lastTimes = new ArrayMap();
    public final FrameHost host = new FrameHost();
    public final FrameHost frameHost = new FrameHost();
    public final FrameHost durationHost = new FrameHost();
    public final DispatchRunnable frame = new DispatchRunnable(1, this);
    public float durationScale = 1.0f;
    public boolean needsCleanup;

    public static AnimationScheduler getInstance() {
        return INSTANCE;
    }
}
