/*
 * Builds one PDF from the optional report body followed by the journal, with page numbers counted
 * across both. Both sections come lazily from ReportSectionFactory over one triple of outcome,
 * renderer and period.
 */
package unnamed

import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.OutputStream

/** Writes one PDF: the report pages (when there is a report), then the journal, numbered together. */
class PdfReportWriter(request: PdfExportRequest, typeface: Typeface?) {
    private val renderer = PdfPageRenderer(typeface)
    private val sections = ValueTriple(request.outcome, renderer, request.period)
    private val body = lazy(ReportSectionFactory(sections, 0))
    private val journal = lazy(ReportSectionFactory(sections, 1))

    fun writeTo(out: OutputStream) {
        val report = body.value as ReportBody?
        val journalRenderer = journal.value as JournalPdfRenderer
        // A null body gives 0 report pages, so the journal starts at page 1.
        val reportPages = report?.pageCount ?: 0
        // With 3 report pages and 5 journal layouts, total is 8 and the journal starts at page 4.
        val total = reportPages + (journalRenderer.pages.value as JournalLayout).pageLayouts.size
        val document = PdfDocument()
        try {
            report?.renderPages(document, renderer, total)
            journalRenderer.renderPages(document, reportPages + 1, total)
            document.writeTo(out)
        } finally {
            document.close()
        }
    }
}
