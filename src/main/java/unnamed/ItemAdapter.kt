/*
 * Flattens a ListState into RecyclerView rows: the state itself as the summary row, then each
 * appointment item in order, with a day row inserted whenever the date changes. Every row is bound
 * into the same Holder, a horizontal LinearLayout with a weighted text and two link views that
 * only the summary row shows. Clicks are not handled here; each row kind forwards to one of the
 * constructor callbacks. Assigning state rebuilds the rows.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The report screen's list: a summary row (period and counts; a click changes the period, the two
 * links select all or nothing), then each day (a click includes or leaves out its notes) and its
 * items (a click includes or leaves out a note).
 */
class ItemAdapter(
    private val onNextPeriod: () -> Unit,
    private val onToggleMove: (BookableItem) -> Unit,
    private val onToggleGroup: (List<BookableItem>) -> Unit,
    private val onSelectAll: () -> Unit,
    private val onClearSelection: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment rebuilds rows at once, and null leaves the list empty.
     */
    var state: ListState? = null
        set(value) {
            field = value
            rows = buildRows(value)
        }

    /**
     * A mixed list of rows in display order: the ListState first, then DayRow objects and
     * AppointmentItem subtypes.
     */
    private var rows: List<Any> = emptyList()

    /**
     * notes holds only that day's BookableItems, which a click on the day row passes on as one
     * group.
     */
    private class DayRow(val date: LocalDate, val notes: List<BookableItem>)

    /**
     * One holder serves every row kind; the text takes all the spare width (width 0, weight 1),
     * while all and none keep their natural size.
     */
    private class Holder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
        val text = TextView(view.context).also { view.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
        val all = TextView(view.context).also { view.addView(it) }
        val none = TextView(view.context).also { view.addView(it) }
    }

    /**
     * Example: items dated Mon, Mon, Tue give [state, DayRow(Mon), item, item, DayRow(Tue), item].
     * A day row opens only when the date differs from the previous item's, so items of one day
     * must be adjacent to share one day row.
     */
    private fun buildRows(state: ListState?): List<Any> {
        if (state == null) return emptyList()
        val out = ArrayList<Any>()
        out += state
        var day: LocalDate? = null
        // Entries of groups that are not AppointmentItem are left out of the rows.
        val items = state.groups.filterIsInstance<AppointmentItem>()
        for (item in items) {
            val date = dateOf(item)
            if (date != day) {
                day = date
                // Pending, failed and holiday items of the day stay out of notes, so a day click
                // toggles only bookable notes.
                out += DayRow(date, items.filterIsInstance<BookableItem>().filter { dateOf(it) == date })
            }
            out += item
        }
        return out
    }

    /**
     * Holidays carry their own date; the three recording kinds use the local date of
     * NoteDates.recordedAt for their recording.
     */
    private fun dateOf(item: AppointmentItem): LocalDate = when (item) {
        is HolidayItem -> item.date
        is BookableItem -> NoteDates.recordedAt(item.recording).toLocalDate()
        is PendingItem -> NoteDates.recordedAt(item.recording).toLocalDate()
        is FailedItem -> NoteDates.recordedAt(item.recording).toLocalDate()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 8 dp of vertical padding converted to pixels, e.g. 24 px at a density of 3.
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        row.setPadding(0, pad, 0, pad)
        return Holder(row)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates Holder, so this cast holds.
        holder as Holder
        val row = rows[position]
        // GONE takes both links out of the layout on every row except the summary, so the text
        // fills the row.
        holder.all.visibility = if (row is ListState) android.view.View.VISIBLE else android.view.View.GONE
        holder.none.visibility = holder.all.visibility
        // Clicks go on the text view; clearing the row view's listener keeps a recycled row from
        // reacting to an earlier binding.
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false
        when (row) {
            is ListState -> {
                // rangeLabel's ordinal indexes RANGE_LABELS, so both orders must match; the counts
                // read, for example, "3 / 10 notes retenues".
                holder.text.text = "Période : " + RANGE_LABELS[row.rangeLabel.ordinal] + " (" +
                    DateFormats.format(row.window.start, row.window.end) + ")\n" +
                    row.selectedCount + " / " + row.totalCount + " notes retenues" +
                    if (row.nothingToPack) "\nAucune note sur cette période." else ""
                holder.text.setOnClickListener { onNextPeriod() }
                holder.all.text = "  Tout  "
                holder.all.setOnClickListener { onSelectAll() }
                holder.none.text = "  Aucune  "
                holder.none.setOnClickListener { onClearSelection() }
            }
            is DayRow -> {
                // The formatted weekday gets its first letter upper-cased.
                holder.text.text = DAY_FORMAT.format(row.date).replaceFirstChar { it.uppercase() }
                holder.text.setOnClickListener { onToggleGroup(row.notes) }
            }
            is BookableItem -> {
                // A null or blank transcript shows a placeholder in place of the text.
                holder.text.text = (if (row.selected) "☑ " else "☐ ") + time(row.recording) + "  " +
                    (row.recording.transcript?.takeIf { it.isNotBlank() } ?: "(aucune parole)")
                holder.text.setOnClickListener { onToggleMove(row) }
            }
            is PendingItem -> {
                holder.text.text = "⏳ " + time(row.recording) + "  transcription en cours"
                // Pending, failed and holiday rows clear the text's listener, so a recycled view
                // does not keep an earlier toggle.
                holder.text.setOnClickListener(null)
            }
            is FailedItem -> {
                holder.text.text = "⚠ " + time(row.recording) + "  transcription impossible"
                holder.text.setOnClickListener(null)
            }
            is HolidayItem -> {
                holder.text.text = "Repère : " + (row.note.label ?: "consultation")
                holder.text.setOnClickListener(null)
            }
        }
    }

    /**
     * Formats the recording's timestamp with the shared time pattern.
     */
    private fun time(note: RecordingMetadata): String = DateFormats.TIME_FORMATTER.format(NoteDates.recordedAt(note))

    companion object {
        private val DAY_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM", DateFormats.LOCALE)
        // Indexed by RangePreset ordinal, so each preset needs its label at the same position.
        private val RANGE_LABELS = listOf(
            "depuis la dernière consultation", "3 dernières semaines", "2 dernières semaines", "dernier mois", "tout",
        )
    }
}
