/*
 * Abstract font fetch paired with a cleanup step, with a lock object, a callback and a context
 * held alongside.
 */
package unnamed;

import android.content.Context;

public abstract class FontLoader {
    public final Object lock = new Object();
    public LoaderSupport callback;
    public Context context;

    public abstract FontResult fetchFonts() throws Exception;

    public abstract void cleanup();
}
