package unnamed

/** Outcome of a backup import: notes inserted or skipped, markers already present or added. */
data class ImportResult(
    val hasPending: Boolean,
    val inserted: Int,
    val skipped: Int,
    val matched: Int,
    val unmatched: Int,
)
