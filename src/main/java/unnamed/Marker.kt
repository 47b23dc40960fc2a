package unnamed

/** One row of the `markers` table: a dated event such as a consultation. */
data class Marker(
    @JvmField val id: String,
    @JvmField val at: Long,
    @JvmField val kind: MarkerKind,
    @JvmField val label: String?,
)
