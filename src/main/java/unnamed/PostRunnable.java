/*
 * A Runnable that acts only when kind is 2: it then casts first to an Application and second to
 * activity lifecycle callbacks and unregisters them, while any other kind returns at once.
 */
package unnamed;

import android.app.Application;

public final class PostRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    public PostRunnable(Object first, Object second, int kind, boolean flag) {
        this.first = first;
        this.second = second;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            ((Application) this.first).unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) this.second);
        }
    }
}
