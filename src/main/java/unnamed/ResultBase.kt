package unnamed

/** The result of writing a report: Success, Cancelled or a FailedResult. */
interface ResultBase {
    data class Success(val key: Int, val text: String) : ResultBase
    object Cancelled : ResultBase
}

typealias ApiError = FailedResult
typealias SummaryFailure = FailedResult
typealias LocalSummarizeResult = ResultBase.Success
typealias SummaryCancelled = ResultBase.Cancelled
