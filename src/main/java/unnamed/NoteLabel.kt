package unnamed

import android.content.Context
import java.time.Instant
import java.time.ZoneId

/** A note's name in messages: its date and time, as the note screen's title shows them. */
fun noteLabel(context: Context, note: RecordingMetadata): String =
    DateFormats.DISPLAY_FORMAT.format(Instant.ofEpochMilli(note.recordedAt).atZone(ZoneId.of(note.zoneId)))
