/*
 * Static Java entry point that turns on edge-to-edge drawing for a ComponentActivity with the
 * library's default settings.
 */
package unnamed;

import androidx.activity.ComponentActivity;

/** Forwards to androidx.activity.EdgeToEdge.enable. */
public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    public static void apply(ComponentActivity activity) {
        androidx.activity.EdgeToEdge.enable(activity);
    }
}
