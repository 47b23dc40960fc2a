package unnamed

import fr.dorlaren.carnetvocal.ui.PrepareActivity

/**
 * Mode 0 combines the `observe()` flow with the settings-table flow and collects into
 * `StateCollector`. Mode 1 runs a mode-0 block through `JsonWriter.runWithLifecycle` on this
 * activity.
 */
class PrepareActivityCoroutine(
    val activity: PrepareActivity,
    completion: Continuation?,
    val mode: Int
) : CoroutineBlock(2, completion), BiCallback {
    var label = 0

    /**
     * Each call builds a fresh instance through `create` and starts it with `Unit`, so a started
     * instance's `label` is never reused for another run.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as Continuation, p1 as CoroutineScope) as PrepareActivityCoroutine).invokeSuspend(Unit.INSTANCE)

    override fun create(completion: Continuation, value: Any?): Continuation =
        when (mode) {
            0 -> PrepareActivityCoroutine(activity, completion, 0)
            else -> PrepareActivityCoroutine(activity, completion, 1)
        }

    override fun invokeSuspend(result: Any?): Any? {
        when (mode) {
            0 -> {
                val ko: Any? = when (label) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        activity.component
                        val ko1 = RepositoryProvider.get().observe()
                        activity.component
                        val settingsFlow = MathUtils.createFlow(
                            RepositoryProvider.get().db.settingsDao().db,
                            arrayOf("settings"),
                            MultiFunction(26)
                        )
                        val ko2 = JsonWriter.adaptFlow(MappedFlow(settingsFlow, 1))
                        val n = TransformLambda(3, null)
                        val c = StateCollector(1, activity)
                        // `label` is set before the suspending combine, so a resume lands in
                        // branch 1, which only rethrows a failure and finishes.
                        label = 1
                        val flows = arrayOf(ko1, ko2)
                        val transform = CombineBlock(n, null)
                        MathUtils.combineFlows(this, c, FlowArrays.factory, transform, flows)
                    }
                    1 -> {
                        ResultKt2.throwOnFailure(result)
                        return Unit.INSTANCE
                    }
                    else -> {
                        // Any `label` outside 0 and 1 means a resume without a start. It is
                        // reported, and `null` is returned.
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                if (ko === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
                return Unit.INSTANCE
            }
            else -> {
                val ko1: Any? = when (label) {
                    0 -> {
                        ResultKt2.throwOnFailure(result)
                        // The inner block has no completion of its own. `runWithLifecycle` gets
                        // `this` as the continuation to resume once the block ends.
                        val block = PrepareActivityCoroutine(activity, null, 0)
                        label = 1
                        JsonWriter.runWithLifecycle(activity, block, this)
                    }
                    1 -> {
                        ResultKt2.throwOnFailure(result)
                        return Unit.INSTANCE
                    }
                    else -> {
                        ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                if (ko1 === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
                return Unit.INSTANCE
            }
        }
    }
}
