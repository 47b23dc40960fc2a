/*
 * Static bridge that lets Java code combine two coroutine contexts, where elements of the second
 * replace same-keyed elements of the first.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Forwards to CoroutineContext.plus. */
public final class CoroutineContexts {
    private CoroutineContexts() {
    }

    public static CoroutineContext plus(CoroutineContext first, CoroutineContext second) {
        return first.plus(second);
    }
}
