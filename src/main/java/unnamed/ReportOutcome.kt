package unnamed

/** The written report, after the guard: the sentences kept, by part, and those withheld. */
class WrittenReport(
    @JvmField val reported: List<Pair<String, String>>,
    @JvmField val treatments: List<String>,
    @JvmField val points: List<String>,
    @JvmField val retired: List<RetiredTerm>,
)

/** Why a report could not be written on this phone (model missing, not enough memory). */
class DeviceUnsupported(@JvmField val failure: FailedResult)

/**
 * What a generation gives the PDF: the report if there is one, else the [cause] of its absence;
 * the journal of [period] is always added.
 */
class ReportOutcome(@JvmField val report: WrittenReport?, @JvmField val cause: Any?, @JvmField val period: DateRange) {
    @get:JvmName("hasReport")
    val hasReport: Boolean
        get() = report != null
}

typealias ReportDocument = ReportOutcome
