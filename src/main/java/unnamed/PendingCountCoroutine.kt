/*
 * Each instance is both a one-argument suspend block and its own continuation, running the
 * repository task that mode picks on the item id. invoke builds a fresh instance from the same
 * fields and starts it with Unit, and create does the same for a given completion. Each suspending
 * DAO or repository call is started with this object as its continuation after label has been
 * moved ahead, so a resume re-enters invokeSuspend at the step after that call.
 */
package unnamed

import fr.dorlaren.carnetvocal.data.AppDb
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Mode 0 deletes the marker `id`, then refreshes the repository, and returns `Unit`. Mode 1
 * increments the note's attempts, then reads them back, and returns that count.
 */
class PendingCountCoroutine(
    val repository: NoteRepository,
    val id: String,
    completion: Continuation?,
    val mode: Int
) : CoroutineBlock(1, completion), Function1<Any?, Any?> {
    /**
     * 0 before the first call, 1 after the first suspending call has started, 2 after the second.
     */
    var label = 0

    override fun invoke(p1: Any?): Any? {
        val completion = p1 as Continuation
        return when (mode) {
            0 -> PendingCountCoroutine(repository, id, completion, 0).invokeSuspend(Unit.INSTANCE)
            else -> PendingCountCoroutine(repository, id, completion, 1).invokeSuspend(Unit.INSTANCE)
        }
    }

    override fun create(completion: Continuation, value: Any?): Continuation =
        PendingCountCoroutine(repository, id, completion, mode)

    override fun invokeSuspend(result: Any?): Any? {
        val itemId = id
        val repo = repository
        when (mode) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        val rz = repo.db.noteDao()
                        label = 1
                        if (suspend { rz.DeleteMarker(itemId) }.startCoroutineUninterceptedOrReturn(this) === CoroutineSingletons.COROUTINE_SUSPENDED)
                            return CoroutineSingletons.COROUTINE_SUSPENDED
                    }
                    // A resumed delete falls through to the refresh below.
                    1 -> ResultKt2.throwOnFailure(result)
                    2 -> {
                        ResultKt2.throwOnFailure(result)
                        return Unit.INSTANCE
                    }
                    else -> {
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached directly and after a resumed delete; the refresh is the last step, and a
                // resume from it takes the label 2 branch, which just returns Unit.
                label = 2
                return if (suspend { repo.refresh() }.startCoroutineUninterceptedOrReturn(this) === CoroutineSingletons.COROUTINE_SUSPENDED)
                    CoroutineSingletons.COROUTINE_SUSPENDED
                else
                    Unit.INSTANCE
            }
            else -> {
                val c: AppDb = repo.db
                var value: Any? = result
                // The entry label is kept because label is overwritten below; with 2 the result
                // already holds the attempt count, and the read is not repeated.
                val resumedAt = label
                when (resumedAt) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        val dao = c.settingsDao()
                        label = 1
                        if (suspend { dao.IncrementAttempts(itemId) }.startCoroutineUninterceptedOrReturn(this) === CoroutineSingletons.COROUTINE_SUSPENDED)
                            return CoroutineSingletons.COROUTINE_SUSPENDED
                    }
                    // After a resumed increment, the count still has to be read.
                    1 -> ResultKt2.throwOnFailure(result)
                    2 -> ResultKt2.throwOnFailure(result)
                    else -> {
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                if (resumedAt != 2) {
                    val dao = c.settingsDao()
                    label = 2
                    value = suspend { dao.GetAttempts(itemId) }.startCoroutineUninterceptedOrReturn(this)
                    if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return CoroutineSingletons.COROUTINE_SUSPENDED
                    }
                }
                // A null count from GetAttempts becomes 0: null gives 0, 3 gives 3.
                val count = value as Int?
                return count ?: 0
            }
        }
    }
}
