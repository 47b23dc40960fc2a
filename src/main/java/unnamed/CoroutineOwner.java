/*
 * Abstract hook that takes an input and a continuation and returns an untyped result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class CoroutineOwner {
    public abstract Object resumeInternal(Object input, Continuation continuation);
}
