/*
 * Runs one of seven two-argument suspend blocks, picked by mode, each awaiting one suspending call
 * on its host; the same object is the block's continuation. A caller invokes it with a scope and a
 * completion, and invoke builds a fresh instance through create and starts it with Unit. Before
 * each suspending call, invokeSuspend moves label from 0 to 1, so a later resume lands in the
 * branch that only checks the result for failure. Any other label is reported to ErrorReporter and
 * gives null.
 */
package unnamed

import android.content.Intent
import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.ui.MoreActivity
import fr.dorlaren.carnetvocal.ui.OnboardingActivity
import fr.dorlaren.carnetvocal.work.TranscribeWorker

/**
 * Chaque instance exécute une tâche différente selon [mode]
 * et joue le rôle de continuation.
 */
class BackgroundTaskCoroutine(
    val host: Any,
    completion: Continuation?,
    val mode: Int
) : CoroutineBlock(2, completion), BiCallback {
    /**
     * Resume point: 0 before the first run, 1 once the suspending call has been started.
     */
    var label = 0

    /**
     * p1 is the scope and p2 the completion; the scope is only cast, and only the completion is
     * kept by the new instance.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as Continuation, p1 as CoroutineScope) as BackgroundTaskCoroutine).invokeSuspend(Unit.INSTANCE)

    /**
     * The new instance keeps host and mode; each mode casts host to its own type, so a host of
     * another type fails here with a ClassCastException.
     */
    override fun create(completion: Continuation, value: Any?): Continuation =
        when (mode) {
            0 -> BackgroundTaskCoroutine(host as DeleteCoordinator, completion, 0)
            1 -> BackgroundTaskCoroutine(host as RoomInvalidationTracker, completion, 1)
            2 -> BackgroundTaskCoroutine(host as MoreActivity, completion, 2)
            3 -> BackgroundTaskCoroutine(host as OnboardingActivity, completion, 3)
            4 -> BackgroundTaskCoroutine(host as DeferredTask, completion, 4)
            5 -> BackgroundTaskCoroutine(host as TranscribeWorker, completion, 5)
            else -> BackgroundTaskCoroutine(host as SuspendTask, completion, 6)
        }

    override fun invokeSuspend(result: Any?): Any? =
        when (mode) {

            // ── mode 0 : DeleteCoordinator ──
            0 -> when (label) {
                0 -> {
                    ResultKt2.throwOnFailure(result)
                    val coordinator = host as DeleteCoordinator
                    label = 1
                    // If process suspends, the marker goes back to the caller and this object is
                    // later resumed with label 1; otherwise the block ends at once with Unit.
                    val value = coordinator.process(AudioEnv.DEFAULT, this)
                    if (value === CoroutineSingletons.COROUTINE_SUSPENDED) value else Unit.INSTANCE
                }
                1 -> {
                    ResultKt2.throwOnFailure(result)
                    Unit.INSTANCE
                }
                else -> {
                    // Reached only when label is neither 0 nor 1; the error is reported rather
                    // than thrown, and the block returns null.
                    ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                    null
                }
            }

            // ── mode 1 : RoomInvalidationTracker ──
            1 -> when (label) {
                0 -> {
                    ResultKt2.throwOnFailure(result)
                    val du = host as RoomInvalidationTracker
                    label = 1
                    // Same shape as mode 0: the delegate's execute either suspends, and the resume
                    // takes the label 1 branch, or finishes and the block returns Unit.
                    val value = du.delegate.execute(this)
                    if (value === CoroutineSingletons.COROUTINE_SUSPENDED) value else Unit.INSTANCE
                }
                1 -> {
                    ResultKt2.throwOnFailure(result)
                    Unit.INSTANCE
                }
                else -> {
                    ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                    null
                }
            }

            // ── mode 2 : MoreActivity ──
            2 -> when (label) {
                0 -> {
                    ResultKt2.throwOnFailure(result)
                    val activity = host as MoreActivity
                    activity.viewModel
                    val repository = RepositoryProvider.get()
                    val update = MultiFunction(12)
                    label = 1
                    // A suspended update returns the marker, and the resume ends in the label 1
                    // branch with Unit; an update that finishes at once ends the block here.
                    if (repository.updateSettings(update, this) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                        CoroutineSingletons.COROUTINE_SUSPENDED
                    } else {
                        Unit.INSTANCE
                    }
                }
                1 -> {
                    ResultKt2.throwOnFailure(result)
                    Unit.INSTANCE
                }
                else -> {
                    ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                    null
                }
            }

            // ── mode 3 : OnboardingActivity ──
            3 -> {
                val activity = host as OnboardingActivity
                when (label) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        activity.viewModelLazy.value as AppInitializer
                        val repository = RepositoryProvider.get()
                        val update = MultiFunction(17)
                        label = 1
                        if (repository.updateSettings(update, this) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                            return CoroutineSingletons.COROUTINE_SUSPENDED
                        }
                    }
                    // A resumed update only checks its result and then falls through to the
                    // navigation below.
                    1 -> ResultKt2.throwOnFailure(result)
                    else -> {
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Both the direct path and the resumed path reach this point, so the main screen
                // opens and onboarding closes only after the settings update has completed; a
                // failed update throws from throwOnFailure first, and the activity stays.
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
                Unit.INSTANCE
            }

            // ── mode 4 : DeferredTask — attente du résultat ──
            4 -> when (label) {
                0 -> {
                    ResultKt2.throwOnFailure(result)
                    val job: JobBase = host as DeferredTask
                    label = 1
                    var value: Any? = null
                    // Loops on the job's state: a finished job gives its value at once, a failed
                    // one rethrows its cause, and a still incomplete one either retries when
                    // tryStart returns a negative value or suspends on an awaiter.
                    while (true) {
                        val state = job.state()
                        if (state !is IncompleteState) {
                            if (state is FailedState) throw state.cause
                            value = MathUtils.unboxState(state)
                            break
                        }
                        if (job.tryStart(state) < 0) continue
                        // The handler registered on the job resumes this awaiter when the job
                        // completes, and that registration is passed to a cancellation handler on
                        // the awaiter.
                        val awaiter = JobAwaitContinuation(JsonWriter.intercepted(this), job)
                        awaiter.initCancellability()
                        val registration = MathUtils.invokeOnCompletion(job, true, ResumeAwaitHandler(awaiter))
                        awaiter.invokeOnCancellation(CancelHandler(2, registration))
                        // Whatever getResult gives, suspension marker or value, becomes the
                        // block's result; a later resume takes the label 1 branch and returns the
                        // job's value.
                        value = awaiter.getResult()
                        break
                    }
                    value
                }
                1 -> {
                    ResultKt2.throwOnFailure(result)
                    // On resume the result itself is the awaited value, returned once it is known
                    // not to be a failure.
                    result
                }
                else -> {
                    ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                    null
                }
            }

            // ── mode 5 : TranscribeWorker ──
            5 -> when (label) {
                0 -> {
                    ResultKt2.throwOnFailure(result)
                    // Whatever transcribeNotes returns, suspension marker or finished value,
                    // passes straight back to the caller.
                    label = 1
                    (host as TranscribeWorker).transcribeNotes(this)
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

            // ── mode 6 : SuspendTask ──
            else -> when (label) {
                0 -> {
                    ResultKt2.throwOnFailure(result)
                    val task = host as SuspendTask
                    label = 1
                    // As in modes 0 and 1, a suspended task returns the marker and the resume ends
                    // in the label 1 branch with Unit.
                    if (task.execute(this) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                        CoroutineSingletons.COROUTINE_SUSPENDED
                    } else {
                        Unit.INSTANCE
                    }
                }
                1 -> {
                    ResultKt2.throwOnFailure(result)
                    Unit.INSTANCE
                }
                else -> {
                    ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                    null
                }
            }
        }
}
