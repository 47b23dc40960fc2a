/*
 * Exposes the library's IO dispatcher as a Java static field, read once at class initialization.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

/** Forwards to kotlinx.coroutines.Dispatchers.getIO(). */
public final class Dispatchers {
    public static final CoroutineDispatcher IO = kotlinx.coroutines.Dispatchers.getIO();

    private Dispatchers() {
    }
}
