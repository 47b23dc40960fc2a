package unnamed

/** The result of writing a report: Success, Cancelled or a FailedResult. */
interface SummaryResult {
    data class Success(val key: Int, val text: String) : SummaryResult
    object Cancelled : SummaryResult
}

typealias ApiError = FailedResult
typealias SummaryFailure = FailedResult
typealias LocalSummarizeResult = SummaryResult.Success
typealias SummaryCancelled = SummaryResult.Cancelled
