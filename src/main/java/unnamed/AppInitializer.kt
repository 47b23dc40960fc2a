package unnamed

import fr.dorlaren.carnetvocal.App
import kotlinx.coroutines.flow.MutableStateFlow

/** The screens' view model (PreviewState in MainActivity's first reading): App's lazy 3. */
public class AppInitializer(public val app: App) {
    @JvmField public val recorder: RecorderAdapter = RecorderAdapter(RecorderProvider(1))
    public val holder: ErrorReporterHolder = ErrorReporterHolder(app, 1)
    public val firstDependency: Lazy<Any> = lazy(LazyInitializer(this, 0))
    public val secondDependency: Lazy<Any> = lazy(LazyInitializer(this, 1))
    public val thirdDependency: Lazy<Any> = lazy(LazyInitializer(this, 2))
    public val fourthDependency: Lazy<Any> = lazy(LazyInitializer(this, 3))

    /** The remote report service's client: the one the report screen's component holds. */
    @JvmField
    public val apiClient: Lazy<ApiClient?> = lazy { org.koin.core.context.GlobalContext.get().get<PreviewState>().apiClient }

    /** The app's one NoteRepository. */
    public val repository: NoteRepository
        get() = app.noteRepository

    /** The banners' state sources: the transcription model's and the on-device writer's. */
    public val modelState: MutableStateFlow<ProgressSource?> = MutableStateFlow(null)
    public val synthesisState: MutableStateFlow<ProgressSource?> = MutableStateFlow(null)

    /** The Whisper tier the transcription banner follows. */
    @Volatile
    public var modelTier: String = ModelRegistry.defaultModel.key

    /**
     * The once-per-process preload that MainStartupJob runs off the main thread: captures left by
     * a killed process become notes, the base settings are checked, the banners get their sources.
     */
    public suspend fun init() {
        RecorderAdapter(ValueHolder(java.io.File(app.filesDir, "audio")), repository, ProcessingScheduler(app)).recoverPending()
        checkBaseSettings()
        modelTier = repository.loadSettings().whisperTier
        modelState.value = ModelRegistry.modelSource(app, modelTier)
        synthesisState.value = ModelRegistry.synthesisSource(app)
    }

    public suspend fun checkBaseSettings() {
        val app0 = app
        val repo = app0.getRepository()
        // Nothing happens when the repository is disabled or the default model is
        // already stored.
        if (!repo.isEnabled()) return
        val pt = ModelRegistry.defaultModel
        if (repo.get(pt) != null) return
        val c = RepositoryProvider.get()
        val snapshot = c.getSettings()
        // Settings are updated and the default model reset only when the model is `"base"` and the
        // default model is still `INITIAL`.
        if (snapshot.whisperTier != "base") return
        if (ModelRegistry.stateOf(app0, ModelRegistry.defaultModel) != ModelState.INITIAL) return
        c.updateSettings { it.copy(whisperTier = ModelRegistry.defaultModel.key) }
        ModelRegistry.reset(app0, ModelRegistry.defaultModel)
    }
}
