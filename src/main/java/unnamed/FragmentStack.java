/*
 * Checks loggability under the FragmentManager tag; enqueue runs the action at once on the calling
 * thread.
 */
package unnamed;

import android.util.Log;

public class FragmentStack {

    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    public void cancelBackTransition() {
    }

    public void enqueue(Runnable action) {
        action.run();
    }
}
