/*
 * Holds mutable static slots for a reflected Method, two Fields and two objects, shared by the
 * whole process.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionCache {
    /**
     * Runnables and messages posted here run on the main thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Method method;
    public static Object callbacks;
    public static Object host;
    public static Field activitiesField;
    public static Field instanceField;

    private ReflectionCache() {
    }
}
