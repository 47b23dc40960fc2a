/*
 * Has a private constructor, so it is used only through its static prepare method.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/** Forwards to androidx.activity.EdgeToEdge.enable. */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void prepare(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
    }
}
