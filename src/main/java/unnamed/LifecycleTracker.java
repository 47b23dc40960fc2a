/*
 * Plain mutable fields with no logic: a lifecycle registry, two counters and two flags.
 */
package unnamed;

import androidx.lifecycle.LifecycleRegistry;

public final class LifecycleTracker {
    public LifecycleRegistry registry;
    public int resumedCount;
    public int startedCount;
    public boolean pauseSent;
    public boolean stopSent;
}
