package unnamed

/** The app's NoteRepository, for callers without a Context at hand. */
object RepositoryProvider {
    @JvmStatic
    fun get(): NoteRepository = ServiceLocator.repository
}
