package unnamed

import fr.dorlaren.carnetvocal.ui.PrepareActivity
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.FlowCollector

/** The report screen's selection from the notes and markers rows and the last consultation. */
class TransformLambda(private val kind: Int, completion: Continuation?) : suspend (Any, Long?) -> ReportSelection {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(rows: Any, consultation: Long?): ReportSelection {
        val (notes, markers) = rows as Pair<List<RecordingMetadata>, List<Marker>>
        val zone = ZoneId.systemDefault()
        return ReportSelection(ArrayList(notes), ArrayList(markers), consultation, LocalDate.now(zone), zone)
    }
}

/** Shows each selection on the report screen, as its own collection does. */
class StateCollector(private val kind: Int, private val activity: PrepareActivity) : FlowCollector<ReportSelection> {
    override suspend fun emit(value: ReportSelection) {
        activity.selectionState = value
        activity.updateSelection()
    }
}
