package unnamed

import java.time.LocalDate

/** One row of the report screen's list. */
sealed interface AppointmentItem

/** A transcribed note; [selected] is false when the user left it out. */
class BookableItem(@JvmField val recording: RecordingMetadata, @JvmField val selected: Boolean) : AppointmentItem

/** A note still waiting for its transcription. */
class PendingItem(@JvmField val recording: RecordingMetadata) : AppointmentItem

/** A note whose transcription failed. */
class FailedItem(@JvmField val recording: RecordingMetadata) : AppointmentItem

/** A marker (such as a consultation) on its day. */
class HolidayItem(@JvmField val note: Marker, @JvmField val date: LocalDate) : AppointmentItem

/** The days a report covers, both ends included. */
data class DateWindow(@JvmField val start: LocalDate, @JvmField val end: LocalDate) {
    fun contains(date: LocalDate): Boolean = !date.isBefore(start) && !date.isAfter(end)
}
