package unnamed

/** Threads given to the native engines: the cores, from 1 to 4. */
object ThreadCountProvider {
    fun recommended(): Int = Runtime.getRuntime().availableProcessors().coerceIn(1, 4)
}
