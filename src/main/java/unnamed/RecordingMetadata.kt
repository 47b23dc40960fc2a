package unnamed

/**
 * One row of the `notes` table. [audioPath] is relative to the app's files directory
 * (`audio/<id>.wav`); [deletedAt] set means the note is in the bin.
 */
data class RecordingMetadata @JvmOverloads constructor(
    @JvmField val id: String,
    @JvmField val recordedAt: Long,
    @JvmField val zoneId: String,
    @JvmField val durationMs: Long,
    @JvmField val audioPath: String?,
    @JvmField val transcript: String? = null,
    @JvmField val transcriptOriginal: String? = null,
    @JvmField val transcriptEdited: Boolean = false,
    @JvmField val status: DownloadStatus = DownloadStatus.PENDING,
    @JvmField val attempts: Int = 0,
    @JvmField val deletedAt: Long? = null,
)
