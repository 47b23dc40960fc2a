package unnamed

/** One PDF to write: the report outcome and its period. */
class PdfExportRequest(@JvmField val outcome: ReportOutcome) {
    @JvmField
    val period: DateRange = outcome.period

    fun isReport(): Boolean = outcome.hasReport
}
