/*
 * Lays out the report pages of a PDF from a ReportOutcome and draws them through a
 * PdfPageRenderer. Text blocks are built and split into pages once, lazily, on the first read of
 * pageCount or call to renderPages, so both see the same pagination. Each laid-out page pairs a
 * top y with each block. renderPages then starts one 595 by 842 point document page per laid-out
 * page, numbered from 1.
 */
package unnamed

import android.graphics.pdf.PdfDocument

/**
 * The report pages of a PDF: title, period, the sentences the guard kept by part, and how many it
 * withheld. They come before the journal.
 */
class ReportBody(private val outcome: ReportOutcome, private val paints: PaintProvider) {

    /**
     * One laid-out piece of text: its left x, the wrapped TextBlock, and the space wanted above it
     * unless it opens a page.
     */
    private class Block(val x: Float, val text: TextBlock, val gapBefore: Float)

    private val pages: List<List<Pair<Float, Block>>> by lazy { layOut() }

    val pageCount: Int
        get() = pages.size

    /**
     * The left margin is 51 plus the indent, and the wrap width shrinks by the same indent so the
     * right edge stays at 544; indent 8 gives x 59 and width 485.
     */
    private fun block(text: String, kind: PaintKind, gap: Float, indent: Float = 0.0f) =
        Block(51.0f + indent, TextBlock.of(text, paints.invoke(kind), (493 - indent).toInt()), gap)

    private fun layOut(): List<List<Pair<Float, Block>>> {
        // Without a report there are no pages, so pageCount is 0 and renderPages draws nothing.
        val report = outcome.report ?: return emptyList()
        val period = outcome.period
        val blocks = ArrayList<Block>()
        blocks += block("Compte rendu des notes du patient", PaintKind.REPORT_TITLE, 0.0f)
        blocks += block(DateFormats.format(period.start, period.end).replaceFirstChar { it.uppercase() }, PaintKind.SUBTITLE, 6.0f)
        blocks += block(WARNING, PaintKind.META, 10.0f)
        blocks += block("Ce que le patient rapporte", PaintKind.HEADING, 18.0f)
        for ((when_, text) in report.reported) {
            if (when_.isNotBlank()) blocks += block(when_, PaintKind.TIME, 8.0f)
            // A sentence sits 2 below its period label, or 8 below the previous block when the
            // period is blank.
            blocks += block(text, PaintKind.BODY, if (when_.isNotBlank()) 2.0f else 8.0f)
        }
        if (report.treatments.isNotEmpty()) {
            blocks += block("Traitements et repères", PaintKind.HEADING, 18.0f)
            report.treatments.forEach { blocks += block("• $it", PaintKind.BODY, 6.0f, 8.0f) }
        }
        if (report.points.isNotEmpty()) {
            blocks += block("Points à aborder", PaintKind.HEADING, 18.0f)
            report.points.forEach { blocks += block("• $it", PaintKind.BODY, 6.0f, 8.0f) }
        }
        if (report.retired.isNotEmpty()) {
            // The notice counts the withheld entries, and exactly one gets the singular wording.
            val n = report.retired.size
            blocks += block(
                if (n > 1) "$n phrases ont été retirées : elles citaient un médicament, une dose ou un nombre absent des notes."
                else "1 phrase a été retirée : elle citait un médicament, une dose ou un nombre absent des notes.",
                PaintKind.META, 18.0f,
            )
        }
        val pages = ArrayList<List<Pair<Float, Block>>>()
        var current = ArrayList<Pair<Float, Block>>()
        var y = 43.0f
        for (b in blocks) {
            // A block that opens a page drops its gap.
            val top = if (current.isEmpty()) y else y + b.gapBefore
            // A block ending below BOTTOM starts a new page at LATER_TOP without its gap; one that
            // overflows an empty page stays there, so no page is left empty.
            if (top + b.text.getHeight() > LayoutLoader.BOTTOM && current.isNotEmpty()) {
                pages += current
                current = ArrayList()
                y = LayoutLoader.LATER_TOP
                current += y to b
            } else {
                current += top to b
                y = top
            }
            y += b.text.getHeight()
        }
        pages += current
        return pages
    }

    /** Draws the report pages as document pages 1..[pageCount] of [total]. */
    fun renderPages(document: PdfDocument, renderer: PdfPageRenderer, total: Int) {
        pages.forEachIndexed { index, blocks ->
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, index + 1).create())
            val canvas = page.canvas
            // Only pages after the first get the running header, since the first page opens with
            // the title block.
            if (index > 0) renderer.drawHeader(canvas, "Compte rendu des notes du patient")
            for ((y, b) in blocks) PdfPageRenderer.drawLayout(canvas, b.text, b.x, y)
            renderer.drawFooter(canvas, index + 1, total, FOOTER)
            document.finishPage(page)
        }
    }

    companion object {
        const val WARNING = "Rédigé automatiquement à partir des notes dictées par le patient. " +
            "Ce texte reprend ses propos ; il ne contient ni diagnostic ni conseil et n'a pas été vérifié médicalement."
        const val FOOTER = "Compte rendu rédigé automatiquement d'après les notes du patient, non vérifié médicalement."
    }
}
