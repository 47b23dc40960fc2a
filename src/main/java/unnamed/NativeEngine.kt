package unnamed

/** An engine that holds native memory and gives it back on release. */
interface NativeEngine {
    suspend fun release()
}
