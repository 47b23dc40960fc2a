package unnamed

/** Rethrows the failure a state machine was resumed with ([CoroutineBlock] hands it on as a [Result]). */
object ResultKt2 {
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) result.getOrThrow()
    }
}
