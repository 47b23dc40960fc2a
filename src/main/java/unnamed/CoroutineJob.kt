package unnamed

/** An engine that holds native memory and gives it back on release. */
interface CoroutineJob {
    suspend fun release()
}

typealias EngineLike = CoroutineJob
