package unnamed

/** The suspension marker the written-out state machines compare against (the stdlib's enum is internal). */
object CoroutineSingletons {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
