package unnamed;

import kotlin.coroutines.Continuation;

public abstract class StateOwner {
    public abstract Object resume(Object input, Continuation continuation);
}
