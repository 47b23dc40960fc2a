package unnamed

/** Content of a backup archive: the notes, markers and settings rows, and the manifest values. */
data class ImportBatch(
    @JvmField val notes: List<RecordingMetadata>,
    @JvmField val markers: List<Marker>,
    @JvmField val settings: AppSettings,
    @JvmField val exportedAt: Long,
    @JvmField val appVersion: String?,
    @JvmField val format: Int,
)
