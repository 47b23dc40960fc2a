/*
 * Runs a callbackFlow-style producer block and requires that it ends with its channel closed.
 * collectTo hands the producer scope to collectFrame, which drives the block as a small state
 * machine and keeps the scope in a CollectContinuation across suspension. When the block returns,
 * the channel must already be closed for send, otherwise collection fails with an
 * IllegalStateException. create rebuilds the flow with the same block for new context, capacity or
 * overflow settings.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

/**
 * [ChannelFlow] qui suit le contrat de `callbackFlow` :
 * le bloc reçoit un [ProducerScope] et doit appeler `awaitClose`.
 */
@OptIn(InternalCoroutinesApi::class)
class CallbackChannelFlow(
    val block: (ProducerScope<Any?>, Continuation<Any?>) -> Any?,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<Any?>(context, capacity, onBufferOverflow) {

    val collectBlock: (ProducerScope<Any?>, Continuation<Any?>) -> Any? = block

    override suspend fun collectTo(scope: ProducerScope<Any?>) {
        suspendCoroutineUninterceptedOrReturn<Unit> { collectFrame(scope, it as Continuation<Any?>) }
    }

    fun collectFrame(scope: ProducerScope<Any?>?, continuation: Continuation<Any?>): Any? {
        val oa: CollectContinuation
        // A continuation with the top bit of label set is a resume of an earlier frame: the bit is
        // cleared and the saved state reused; anything else gets a fresh CollectContinuation.
        if (continuation is CollectContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            oa = continuation
            oa.label -= Int.MIN_VALUE
        } else {
            oa = CollectContinuation(this, continuation)
        }
        val result = oa.result
        var producer = scope

        when (oa.label) {
            0 -> {
                CollectContinuation.throwOnFailure(result)
                // The scope is saved before the block runs so that the label 1 branch can recover
                // it after a suspension.
                oa.scope = producer
                oa.label = 1
                if (block.invoke(producer!!, oa) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> {
                producer = oa.scope
                CollectContinuation.throwOnFailure(result)
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        // Vérifie que le producteur a bien appelé awaitClose avant de sortir
        if (producer!!.channel.isClosedForSend) {
            return Unit
        }
        throw IllegalStateException(
            "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
            "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
            "See callbackFlow API documentation for the details."
        )
        return null
    }

    /**
     * Fused copies, made for a new context, capacity or overflow policy, keep the same producer
     * block.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<Any?> = CallbackChannelFlow(collectBlock, context, capacity, onBufferOverflow)

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
