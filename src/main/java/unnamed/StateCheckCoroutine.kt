package unnamed

class StateCheckCoroutine(
    private val model: ConditionalRetryLambda,
    private val allowRetry: Boolean,
    private val verbose: Boolean,
    private val callback: StateCallback,
) {
    suspend operator fun invoke(): Any? {
        // On ne relance que si l'état n'est pas à la fois chargé et à jour.
        val retry = (!model.isLoaded() || !model.isUpToDate()) && allowRetry
        // Retry applies only when allowed and the state is either not loaded or out of date.
        return model.execute(verbose) { model.refresh(retry, verbose, callback) }
    }

    /**
     * Unlike invoke, this never looks at the load state before refreshing.
     */
    suspend fun recheck(): Any? {
        return model.execute(verbose) { model.refresh(allowRetry, verbose, callback) }
    }
}
