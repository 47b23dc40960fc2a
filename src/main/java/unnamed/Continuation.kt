package unnamed

/** The continuation the written-out state machines pass around. */
typealias Continuation = kotlin.coroutines.Continuation<Any?>
