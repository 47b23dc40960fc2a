package unnamed

/** A stopped capture waiting for the screen to save or discard it; path is relative to filesDir. */
class CaptureResult(
    @JvmField val noteId: String,
    @JvmField val startedAt: Long,
    @JvmField val path: String,
    @JvmField val durationMs: Long,
)
