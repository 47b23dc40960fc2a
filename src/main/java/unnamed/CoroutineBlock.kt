package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A suspend block written out as its state machine: [invokeSuspend] runs from the step in its
 * label, and a resume runs the next step, then hands the block's result to [completion].
 */
abstract class CoroutineBlock(val arity: Int, val completion: Continuation?) : Continuation {

    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun create(completion: Continuation, value: Any?): Continuation

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            invokeSuspend(if (result.isFailure) result else result.getOrNull())
        } catch (e: Throwable) {
            completion!!.resumeWith(Result.failure(e))
            return
        }
        if (outcome !== COROUTINE_SUSPENDED) completion!!.resumeWith(Result.success(outcome))
    }
}
