package unnamed

/**
 * One model file of the catalog: its key (the Whisper tier, or "writing"), its file name in the
 * model store and on the download server, and the exact size and lowercase SHA-256 the file store
 * checks before it accepts the file.
 */
class ModelSpec(
    @JvmField val key: String,
    @JvmField val name: String,
    @JvmField val size: Long,
    @JvmField val sha256: String,
)
