/*
 * Static Java entry point that builds a coroutine scope from a context; the library adds a Job
 * when the context has none.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** Forwards to kotlinx.coroutines.CoroutineScopeKt.CoroutineScope. */
public final class CoroutineScopeKt {
    private CoroutineScopeKt() {
    }

    public static CoroutineScope CoroutineScope(CoroutineContext context) {
        return kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(context);
    }
}
