/*
 * Abstract step that takes a first-call flag, a value and a continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class FlowOwner {
    public abstract Object collectStep(boolean first, Object value, Continuation continuation);
}
