package unnamed

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/** The calendar time of notes and markers. */
object NoteDates {
    /** When the note was recorded, in the zone it was recorded in. */
    @JvmStatic
    fun recordedAt(note: RecordingMetadata): ZonedDateTime =
        Instant.ofEpochMilli(note.recordedAt).atZone(ZoneId.of(note.zoneId))

    @JvmStatic
    fun dateIn(marker: Marker, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(marker.at).atZone(zone).toLocalDate()
}
