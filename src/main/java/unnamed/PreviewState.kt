package unnamed

import android.content.Context
import fr.dorlaren.carnetvocal.App
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * The app's component for the report screen (provided by Koin): the choice of notes, the report's
 * writer and its generation, and the PDF exporter.
 */
class PreviewState(private val app: App) {

    val pdfExporter = PdfExporter(app)

    val apiClient: ApiClient by lazy {
        ApiClient(Settings(app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)), KeyProvider())
    }

    /** The on-device writer runs only on a phone with the memory it needs. */
    private val memoryCheck = MemoryCheck { app.repository.isOnDeviceEnabled() }

    /** The on-device writer, reading the writing model that the model downloads installed. */
    @Suppress("UNCHECKED_CAST")
    val llmEngine: LlmEngine by lazy {
        LlmEngine(WritingModelLoader(app.repository, null) as suspend () -> File?, memoryCheck, false)
    }

    /** Keys of the notes left out of the report. */
    private val excluded = MutableStateFlow<Set<String>>(emptySet())
    private val range = MutableStateFlow<RangePreset?>(null)

    @Volatile
    private var current: ReportSelection? = null

    /** The selection, from the notes, the markers and the last consultation as they change. */
    @Suppress("UNCHECKED_CAST")
    fun selectionFlow(): Flow<ReportSelection> {
        val repository = app.noteRepository
        val since = repository.db.markerDao().ObserveState().map { it?.lastConsultationAt }.distinctUntilChanged()
        return combine(repository.observe(), since, excluded, range) { rows, consultation, out, chosen ->
            val filter = TransformLambda(0, null)(rows, consultation)
            if (chosen != null && chosen in filter.visibleStatuses) filter.range = chosen
            filter.excludedKeys.addAll(out)
            current = filter
            filter
        }
    }

    fun toggleIncluded(item: BookableItem) {
        val key = item.recording.id
        excluded.update { if (key in it) it - key else it + key }
    }

    /** Leaves out the group's notes when one of them is included, else includes them all. */
    fun toggleGroup(group: List<BookableItem>) {
        val keys = group.map { it.recording.id }.toSet()
        excluded.update { if (group.any { item -> item.selected }) it + keys else it - keys }
    }

    fun selectAll() {
        excluded.value = emptySet()
    }

    fun clearSelection() {
        excluded.value = current?.matchingItems?.map { it.id }?.toSet() ?: emptySet()
    }

    /** Moves the period to the next one offered. */
    fun nextPeriod() {
        val filter = current ?: return
        val offered = filter.visibleStatuses
        range.value = offered[(offered.indexOf(filter.range) + 1) % offered.size]
    }

    /** The writer: the online service when a key is stored, else the phone when it can. */
    fun currentGeneration(): GenerationState? = when {
        apiClient.hasKey() -> RemoteGeneration(apiClient)
        memoryCheck.check() -> GenerationState(GenerationMode.ON_DEVICE, llmEngine)
        else -> null
    }

    /**
     * Writes the report of the request's included notes and markers, through the guard. A writer
     * that cannot run on this phone, or a reply that cannot be used, gives the journal alone; an
     * HTTP refusal gives the outcome an [HttpError] cause, another failure a [ReportFailure], which
     * the exporter throws.
     */
    suspend fun generateReport(request: GenerationRequest, state: GenerationState): ReportDocument {
        val items = request.items.filterIsInstance<AppointmentItem>()
        val notes = items.filterIsInstance<BookableItem>().filter { it.selected }.map { it.recording }
        val markers = items.filterIsInstance<HolidayItem>()
        val start = (notes.map { NoteDates.recordedAt(it).toLocalDate() } + markers.map { it.date }).minOrNull() ?: request.date
        val period = DateRange(start, request.date, notes, markers.map { it.note })
        val messages = MessageList(
            items.mapNotNull { item ->
                when (item) {
                    is BookableItem -> item.recording.transcript?.takeIf { item.selected && it.isNotBlank() }
                        ?.let { MessageList.Item(LABEL.format(NoteDates.recordedAt(item.recording)), it) }
                    is HolidayItem -> MessageList.Item(DAY_LABEL.format(item.date), "Repère : " + (item.note.label ?: "consultation"))
                    else -> null
                }
            },
        )
        val texts = notes.mapNotNull { it.transcript }
        return when (val out = state.writer.generate(messages) { null }) {
            is SummaryResult.Success -> ReportGuard.apply(out.text, texts)?.let { ReportOutcome(it, null, period) }
                ?: ReportOutcome(null, FailedResult(ErrorKind.MALFORMED, "réponse inutilisable", null), period)
            is FailedResult -> failed(out, period)
            else -> throw CancellationException("rédaction annulée")
        }
    }

    private fun failed(failure: FailedResult, period: DateRange): ReportOutcome {
        HTTP_STATUS.find(failure.message ?: "")?.let {
            return ReportOutcome(null, HttpError(it.groupValues[1].toInt(), failure.message), period)
        }
        return when (failure.reason) {
            ErrorKind.MODEL_MISSING, ErrorKind.INSUFFICIENT_MEMORY -> ReportOutcome(null, DeviceUnsupported(failure), period)
            ErrorKind.PROMPT_TOO_LONG, ErrorKind.GENERATION_FAILED -> ReportOutcome(null, failure, period)
            else -> ReportOutcome(null, ReportFailure(failure), period)
        }
    }

    companion object {
        const val PREFERENCES = "settings"
        private val HTTP_STATUS = Regex("^HTTP (\\d+) ")
        private val LABEL: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", DateFormats.LOCALE)
        private val DAY_LABEL: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", DateFormats.LOCALE)
    }
}
