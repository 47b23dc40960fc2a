package unnamed

import java.time.LocalDate

/** How the report is written: by an online service, by a server of the user's, or on the phone. */
enum class GenerationMode { CLOUD, ON_PREMISE, ON_DEVICE }

/** The writer chosen for a report, and its mode (the overlay's texts follow it). */
open class GenerationState(val mode: GenerationMode, val writer: StreamingCall)

/** A remote writer: the stored service settings and API key of [provider]. */
class RemoteGeneration(val provider: ApiClient) : GenerationState(
    if (provider.getConfig().provider == Provider.ANTHROPIC) GenerationMode.CLOUD else GenerationMode.ON_PREMISE,
    SummaryRequest(provider),
)

/** What the create button asks for: the list's items at the click, and that day. */
class GenerationRequest(val items: List<*>, val date: LocalDate)

/** The online service refused the request with this HTTP status. */
class HttpError(val code: Int, message: String) : Exception(message)

/** The writer failed in a way the journal alone does not answer (network, timeout...). */
class ReportFailure(val failure: FailedResult) : Exception(failure.message)
