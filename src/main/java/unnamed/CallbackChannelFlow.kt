package unnamed

/**
 * [ChannelFlow] qui suit le contrat de `callbackFlow` :
 * le bloc reçoit un [ProducerScope] et doit appeler `awaitClose`.
 */
class CallbackChannelFlow(
    val block: BiCallback,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow(context, capacity, onBufferOverflow) {

    /**
     * `create` reuses this block, so fused copies with another context, capacity or overflow
     * policy run the same producer.
     */
    val collectBlock: BiCallback = block

    override fun collectTo(scope: ProducerScope, continuation: Continuation): Any? {
        val oa: CollectContinuation
        // A set sign bit in `label` marks a resume of this frame. The bit is cleared before
        // dispatch.
        if (continuation is CollectContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            oa = continuation
            oa.label -= Int.MIN_VALUE
        } else {
            oa = CollectContinuation(this, continuation as ContinuationImpl)
        }
        val result = oa.result
        var producer = scope

        when (oa.label) {
            0 -> {
                ResultKt2.throwOnFailure(result)
                // The producer scope is stored in the frame, so a resumed run can still check its
                // channel.
                oa.scope = producer
                oa.label = 1
                if (block.invoke(producer, oa) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
            }
            1 -> {
                producer = oa.scope
                ResultKt2.throwOnFailure(result)
            }
            else -> {
                ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        // Vérifie que le producteur a bien appelé awaitClose avant de sortir
        if (producer.channel.isClosedForSend) {
            return Unit.INSTANCE
        }
        ErrorReporter.report(
            "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
            "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
            "See callbackFlow API documentation for the details."
        )
        return null
    }

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow = CallbackChannelFlow(collectBlock, context, capacity, onBufferOverflow)

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
