/*
 * Computes, without drawing, where every journal item lands. It measures the first page's blocks
 * to find where entries may start, then merges notes and markers by time and opens a day divider
 * on each date change. Each item is placed at a running y, and a new page starts when the next
 * item would pass BOTTOM. A note too tall for the space left is cut at a line boundary and
 * continues on the next page as a continued EntryItem. The renderer's first-page spacing must
 * match the offsets used here.
 */
package unnamed

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Lays out the journal of a PDF: the notes of the period by day, with the markers, cut into A4
 * pages between the first page's title blocks (or the later pages' header) and the footer.
 */
class LayoutLoader(
    private val renderer: JournalPdfRenderer,
    private val title: String,
    private val note: String?,
    private val kind: Int,
) : () -> JournalLayout {

    override fun invoke(): JournalLayout {
        val paints = renderer.paints
        val context = renderer.context
        // Without a note there is no top block, and the title starts at 43.
        val topBlock = note?.let { TextBlock.of(it, paints.paintFor(PaintKind.META), CONTENT_WIDTH) }
        val titleBlock = TextBlock.of(title, paints.paintFor(PaintKind.TITLE), CONTENT_WIDTH)
        val subtitle = "Du " + DateFormats.formatDate(context.start) + " au " + DateFormats.formatDate(context.end) +
            " — " + context.notes.size + (if (context.notes.size > 1) " notes" else " note")
        val subtitleBlock = TextBlock.of(subtitle, paints.paintFor(PaintKind.SUBTITLE), CONTENT_WIDTH)
        // The boxed text is measured 12 narrower than the other blocks.
        val boxedBlock = TextBlock.of(BOX_TEXT, paints.paintFor(PaintKind.BODY), CONTENT_WIDTH - 12)
        val legendTitle = TextBlock.of("Légende", paints.paintFor(PaintKind.HEADING), CONTENT_WIDTH)
        val legendBody = TextBlock.of(LEGEND_TEXT, paints.paintFor(PaintKind.META), CONTENT_WIDTH)

        // The same steps as JournalPdfRenderer's first page, down to the end of the legend.
        var top = 43.0f
        if (topBlock != null) top += topBlock.getHeight() + 10.0f
        val subtitleTop = top + titleBlock.getHeight() + 6.0f
        // Example with no top block, a 20-high title and a 14-high subtitle: subtitleTop is 43 +
        // 20 + 6 = 69, and boxTop is 69 + 14 + 10 + 28 = 121.
        val boxTop = subtitleTop + subtitleBlock.getHeight() + 10.0f + 28.0f
        val legendTop = boxTop + boxedBlock.getHeight() + 12.0f + 14.0f
        // firstTop is where the first day divider may go on page 1; every later page starts at
        // LATER_TOP.
        val firstTop = legendTop + legendTitle.getHeight() + 6.0f + legendBody.getHeight() + 16.0f

        val pages = ArrayList<PageLayout>()
        var items = ArrayList<PlacedItem>()
        var y = firstTop
        // Closes the current page with the next number, so pages count from 1 in the order they
        // are closed, then restarts y at the top.
        fun newPage() {
            pages.add(PageLayout(pages.size + 1, items))
            items = ArrayList()
            y = LATER_TOP
        }

        val zone = ZoneId.systemDefault()
        // Notes and markers are merged by timestamp; sortedBy is stable, so at equal times notes
        // come before markers.
        val entries = context.notes.map { it.recordedAt to (it as Any) } + context.markers.map { it.at to (it as Any) }
        var day: LocalDate? = null
        for ((at, entry) in entries.sortedBy { it.first }) {
            val date = if (entry is RecordingMetadata) NoteDates.recordedAt(entry).toLocalDate() else NoteDates.dateIn(entry as Marker, zone)
            if (date != day) {
                day = date
                val text = TextBlock.of(DAY_FORMAT.format(date).replaceFirstChar { it.uppercase() }, paints.paintFor(PaintKind.DAY), CONTENT_WIDTH)
                // The divider takes 6.75 above and 8 below its text, and the check below keeps 30
                // more free. For example, at y 740 a 20-high day text needs 740 + 34.75 + 30 =
                // 804.75 > 764, so it moves to a new page. An empty page takes it anyway, so no
                // blank page is made.
                val height = 6.75f + text.getHeight() + 8.0f
                // A day never opens at the foot of a page without room for its first lines.
                if (y + height + 30.0f > BOTTOM && items.isNotEmpty()) newPage()
                items.add(PlacedItem(y, DayDivider(text)))
                y += height
            }
            if (entry is Marker) {
                // An unlabelled marker shows "Consultation"; markers are never split, so one that
                // does not fit moves whole to a new page.
                val text = TextBlock.of(entry.label ?: "Consultation", paints.paintFor(PaintKind.BODY), TEXT_WIDTH)
                val height = text.getHeight() + 10.0f
                if (y + height > BOTTOM && items.isNotEmpty()) newPage()
                items.add(PlacedItem(y, NoteItem(MARKER_LABEL, text, height)))
                // Every placed item is followed by GAP before the next one.
                y += height + GAP
                continue
            }
            val noteEntry = entry as RecordingMetadata
            val time = DateFormats.TIME_FORMATTER.format(NoteDates.recordedAt(noteEntry))
            // A null or blank transcript is replaced by EMPTY_TEXT.
            var rest = noteEntry.transcript?.takeIf { it.isNotBlank() } ?: EMPTY_TEXT
            var continued = false
            while (true) {
                val text = TextBlock.of(rest, paints.paintFor(PaintKind.BODY), TEXT_WIDTH)
                // A corrected note takes at least 16 even when its text is shorter.
                val height = maxOf(text.getHeight(), if (noteEntry.transcriptEdited) 16.0f else 0.0f)
                if (y + height <= BOTTOM) {
                    items.add(PlacedItem(y, EntryItem(time, text, noteEntry.transcriptEdited, continued)))
                    y += height + GAP
                    break
                }
                // The lines that fit stay on this page; the rest goes on as "(suite)".
                val layout = text.layout
                // Counts the lines whose bottom stays at or above BOTTOM. For example, at y 700
                // with line bottoms 20, 40, 60 and 80, fit is 3, since 760 ≤ 764 but 780 > 764.
                var fit = 0
                while (fit < layout.lineCount && y + layout.getLineBottom(fit) <= BOTTOM) fit++
                if (fit == 0 || fit == layout.lineCount) {
                    // Either no line fits, or every line fits but the block's height does not (as
                    // with the 16 minimum); either way the whole rest is measured again on a new
                    // page.
                    newPage()
                    continue
                }
                // end is the character offset after the last fitting line; the part is trimmed at
                // its end and the rest at its start, so the continuation starts without blanks.
                val end = layout.getLineEnd(fit - 1)
                val part = TextBlock.of(rest.substring(0, end).trimEnd(), paints.paintFor(PaintKind.BODY), TEXT_WIDTH)
                items.add(PlacedItem(y, EntryItem(time, part, noteEntry.transcriptEdited, continued)))
                rest = rest.substring(end).trimStart()
                // All later parts of the same note are marked continued.
                continued = true
                newPage()
            }
        }
        // The last page is always added, even when empty, so the layout has at least one page.
        pages.add(PageLayout(pages.size + 1, items))
        // The title is reused as the header of the later pages.
        return JournalLayout(topBlock, titleBlock, subtitleBlock, boxedBlock, legendTitle, legendBody, title, pages)
    }

    companion object {
        const val CONTENT_WIDTH = 493
        const val TEXT_WIDTH = 425
        const val LATER_TOP = 75.0f
        const val BOTTOM = 764.0f
        const val GAP = 8.0f
        const val MARKER_LABEL = "Repère"
        const val EMPTY_TEXT = "(aucune parole transcrite)"
        /**
         * A full date with the year, which the list screen's day rows leave out.
         */
        val DAY_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", DateFormats.LOCALE)
        const val BOX_TEXT = "Ces notes ont été dictées par le patient et transcrites automatiquement sur son téléphone. " +
            "Elles sont reproduites telles quelles, dans l'ordre du temps."
        const val LEGEND_TEXT = "« corrigé » : texte retouché à la main par le patient après la transcription. " +
            "« (suite) » : note commencée sur la page précédente. « Repère » : événement noté par le patient."
    }
}
