package unnamed

import fr.dorlaren.carnetvocal.App

public class AppInitializer(public val app: App) {
    public val recorder: RecorderAdapter = RecorderAdapter(ActionSource(1))
    public val holder: ErrorReporterHolder = ErrorReporterHolder(app, 1)
    public val firstDependency: SyncLazy = SyncLazy(LazyInitializer(this, 0))
    public val secondDependency: SyncLazy = SyncLazy(LazyInitializer(this, 1))
    public val thirdDependency: SyncLazy = SyncLazy(LazyInitializer(this, 2))
    public val fourthDependency: SyncLazy = SyncLazy(LazyInitializer(this, 3))

    public fun checkBaseSettings(continuation: ContinuationImpl): Any? {
        val k: AppInitializerContinuation
        // A set sign bit in `label` marks a resume of this same frame. The bit is cleared before
        // dispatch. Otherwise a new frame wraps the caller's continuation.
        if (continuation is AppInitializerContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            k = continuation
            k.label -= Int.MIN_VALUE
        } else {
            k = AppInitializerContinuation(this, continuation)
        }
        var value = k.result
        val app0 = app
        when (k.label) {
            0 -> {
                ResultKt2.throwOnFailure(value)
                val repo = app0.getRepository()
                // Nothing happens when the repository is disabled or the `PendingCount` key is
                // already stored.
                if (!repo.isEnabled()) return Unit.INSTANCE
                val pt = PendingCount.key
                if (repo.get(pt) != null) return Unit.INSTANCE
                val c = RepositoryProvider.get()
                k.label = 1
                value = c.getSettings(k)
                if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
            }
            1 -> ResultKt2.throwOnFailure(value)
            // Resuming after `updateSettings` finishes with the same reset as the non-suspending
            // path.
            2 -> {
                ResultKt2.throwOnFailure(value)
                ModelRegistry.reset(app0, ModelRegistry.defaultModel)
                return Unit.INSTANCE
            }
            else -> {
                ErrorReporter.report("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val snapshot = value as SettingsSnapshot
        // Settings are updated and the default model reset only when the model is `"base"` and the
        // default model is still `INITIAL`.
        if (!Checks.areEqual(snapshot.model, "base")) return Unit.INSTANCE
        if (ModelRegistry.stateOf(app0, ModelRegistry.defaultModel) != ModelState.INITIAL) return Unit.INSTANCE
        val c = RepositoryProvider.get()
        val f = MultiFunction(4)
        k.label = 2
        if (c.updateSettings(f, k) === CoroutineSingletons.COROUTINE_SUSPENDED) {
            return CoroutineSingletons.COROUTINE_SUSPENDED
        }
        ModelRegistry.reset(app0, ModelRegistry.defaultModel)
        return Unit.INSTANCE
    }
}
