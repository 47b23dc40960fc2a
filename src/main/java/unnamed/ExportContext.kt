package unnamed

import java.time.LocalDate

/** What a PDF covers: its days and the notes and markers chosen for it. */
open class ExportContext(
    @JvmField val start: LocalDate,
    @JvmField val end: LocalDate,
    @JvmField val notes: List<RecordingMetadata>,
    @JvmField val markers: List<Marker>,
)

/** The period of a report, with its notes and markers. */
class DateRange(start: LocalDate, end: LocalDate, notes: List<RecordingMetadata>, markers: List<Marker>) :
    ExportContext(start, end, notes, markers)
