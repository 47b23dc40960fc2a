/*
 * Holds a lock object; the no-argument constructor also builds a main-looper Handler with a
 * HandlerCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    public static MainHandler instance;
    public final Object lock;

    public MainHandler() {
        lock = new Object();
        // The Handler is not stored in any field.
        new Handler(Looper.getMainLooper(), new HandlerCallback(this));
    }

    public MainHandler(Object lock) {
        this.lock = lock;
    }
}
