package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

/** Forwards to Job.Key, the context key of a coroutine's job. */
public final class ContextKey {
    public static final CoroutineContext.Key JOB = Job.Key;

    private ContextKey() {
    }
}
