/*
 * Shows the notes in a RecyclerView. submit swaps in a whole new list, redraws every row and tells
 * the screen whether it is empty; binding formats each note's date and time in its own zone, its
 * duration, text and status, and wires taps to open the note and, for failed transcriptions, to
 * retry.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.dorlaren.carnetvocal.R
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/**
 * The main screen's list of notes: a row per note with its date and time, duration, text and
 * transcription status. [onEmpty] and [onFilled] tell the screen whether the list has rows,
 * [onOpen] opens a note, [onRetry] retries a failed transcription, [statusText] words a status.
 */
class RecordingListAdapter(
    private val onEmpty: () -> Any?,
    private val onFilled: () -> Any?,
    private val onOpen: (RecordingMetadata) -> Any?,
    private val onRetry: (RecordingMetadata) -> Any?,
    private val statusText: (RecordingMetadata) -> Any?,
) : RecyclerView.Adapter<RecordingListAdapter.Row>() {

    private var notes: List<RecordingMetadata> = emptyList()

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById<TextView>(R.id.recordingTime)!!
        val text: TextView = view.findViewById<TextView>(R.id.recordingText)!!
        val status: TextView = view.findViewById<TextView>(R.id.recordingStatus)!!
    }

    fun submit(list: List<RecordingMetadata>) {
        notes = list
        notifyDataSetChanged()
        // Called on every submit, even when emptiness is unchanged.
        if (list.isEmpty()) onEmpty() else onFilled()
    }

    override fun getItemCount(): Int = notes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_recording, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val note = notes[position]
        // An invalid zone id makes ZoneId.of throw; the device's zone is used then.
        val zone = runCatching { ZoneId.of(note.zoneId) }.getOrDefault(ZoneId.systemDefault())
        val at = Instant.ofEpochMilli(note.recordedAt).atZone(zone)
        // Integer division drops the milliseconds: 125 400 ms gives 125 s, shown as 2:05.
        val seconds = note.durationMs / 1000L
        val duration = String.format(Locale.FRANCE, "%d:%02d", seconds / 60L, seconds % 60L)
        holder.time.text = DateFormats.DATE_FORMATTER.format(at) + " · " +
            DateFormats.TIME_FORMATTER.format(at) + " · " + duration
        val text = note.transcript
        holder.text.text = text ?: ""
        // Null, empty or blank text hides the view.
        holder.text.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.status.text = statusText(note)?.toString() ?: ""
        holder.itemView.setOnClickListener { onOpen(note) }
        // Rows are recycled, so other statuses must drop the listener and clickability that a
        // failed note's binding may have left.
        if (note.status == DownloadStatus.FAILED) {
            holder.status.setOnClickListener { onRetry(note) }
        } else {
            holder.status.setOnClickListener(null)
            holder.status.isClickable = false
        }
    }
}
