/*
 * Adapts a WorkManager CoroutineWorker's two suspend functions to a two-argument block, chosen by
 * mode, that is also its own continuation. invoke gets a scope and a completion, creates a fresh
 * instance for that completion through create, and starts it with Unit. label is set to 1 before
 * the worker call runs, so when the worker later resumes this object, invokeSuspend checks the
 * resumed value for failure and returns it unchanged.
 */
package unnamed

import androidx.work.CoroutineWorker
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * Mode 0 runs `worker.doWork()` and mode 1 runs `worker.getForegroundInfo()`. Either result is passed through
 * unchanged, whether it is the suspension marker or a finished value.
 */
class WorkerDoWorkCoroutine(
    val worker: CoroutineWorker,
    completion: Continuation?,
    val mode: Int
) : CoroutineBlock(2, completion), BiCallback {
    var label = 0

    /**
     * The scope p1 is only cast; the completion p2 is what the new instance keeps.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val create = create(p2 as Continuation, p1 as CoroutineScope) as WorkerDoWorkCoroutine
        return create.invokeSuspend(Unit.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation =
        when (mode) {
            0 -> WorkerDoWorkCoroutine(worker, completion, 0)
            else -> WorkerDoWorkCoroutine(worker, completion, 1)
        }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED

        when (mode) {
            0 -> {
                return when (label) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        label = 1
                        // Whatever doWork returns, the suspension marker or its result, is
                        // handed straight back as this block's result.
                        val suspended = suspend { worker.doWork() }.startCoroutineUninterceptedOrReturn(this)
                        when {
                            suspended === coroutineSingletons -> coroutineSingletons
                            else -> suspended
                        }
                    }
                    // Resumed branch: a failed result rethrows its exception, otherwise the Result
                    // that doWork produced is returned.
                    1 -> {
                        ResultKt2.throwOnFailure(result)
                        result
                    }
                    else -> {
                        // A label other than 0 or 1 is reported and gives null instead of
                        // throwing.
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }
            else -> {
                return when (label) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        label = 1
                        // Same flow as mode 0, for the ForegroundInfo the worker supplies when it
                        // runs in the foreground.
                        val suspended = suspend { worker.getForegroundInfo() }.startCoroutineUninterceptedOrReturn(this)
                        when {
                            suspended === coroutineSingletons -> coroutineSingletons
                            else -> suspended
                        }
                    }
                    1 -> {
                        ResultKt2.throwOnFailure(result)
                        result
                    }
                    else -> {
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }
        }
    }
}
