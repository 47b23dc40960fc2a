package unnamed

/** One row of the `markers` table: a dated event such as a consultation. */
data class NoteViewModel(
    @JvmField val id: String,
    @JvmField val at: Long,
    @JvmField val kind: MarkerKind,
    @JvmField val label: String?,
)
