/*
 * Holds one Android Context, fixed once at construction.
 */
package unnamed;

import android.content.Context;

public class DelegateHost {
    public final Context context;

    public DelegateHost(Context context) {
        this.context = context;
    }
}
