/*
 * Lets Java code get the coroutine scope tied to a LifecycleOwner through a static call. The
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

/** Forwards to androidx.lifecycle's lifecycleScope (LifecycleOwnerKt.getLifecycleScope). */
public final class MathUtils {
    private MathUtils() {
    }

    public static LifecycleCoroutineScope lifecycleScope(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }
}
