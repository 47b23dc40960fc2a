package unnamed

/** Receives the result of a [ConditionalRetryLambda] run by [ConditionalRetryLambda.refresh]. */
fun interface StateCallback {
    fun onResult(result: Any?)
}
