package unnamed

/** What the report screen's list shows: the period, its items and the counts. */
data class ListState(
    val rangeLabel: RangePreset,
    val sinceLabel: java.time.LocalDate?,
    val window: DateWindow,
    val groups: List<*>,
    val selectedCount: Int,
    val totalCount: Int,
    val nothingToPack: Boolean,
)
