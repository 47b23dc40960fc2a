/*
 * Renders a patient journal into a PdfDocument. The page layout is computed once, lazily, from the
 * two strings given at construction. renderPages walks each laid-out page and starts a PDF page
 * for it. It draws the first-page title block, or a running header on later pages, then draws the
 * placed items (day dividers, timed entries and notes) at their precomputed y. Each page closes
 * with a footer before it is finished. Drawing uses the shared PdfPageRenderer's helpers and
 * paints.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class JournalPdfRenderer {
    public final ExportContext context;
    public final PdfPageRenderer paints;
    public final Lazy pages;

    public JournalPdfRenderer(ExportContext context, PdfPageRenderer pdfPageRenderer, String str, String str2) {
        context.getClass();
        pdfPageRenderer.getClass();
        this.context = context;
        this.paints = pdfPageRenderer;
        // LayoutLoader runs only on the first pages.getValue() call; later calls reuse the same
        // JournalLayout.
        this.pages = LazyKt.lazy(new LayoutLoader(this, str, str2, 1));
    }

    /**
     * i is added to each layout page number to get the PDF page number, and i2 is passed to the
     * footer beside it.
     */
    public final void renderPages(PdfDocument pdfDocument, int i, int i2) {
        Lazy pages = this.pages;
        for (PageLayout pageLayout : (List<PageLayout>) ((JournalLayout) pages.getValue()).pageLayouts) {
            // With i = 3, the layout's page 1 becomes PDF page 3 and page 2 becomes page 4.
            int i3 = (i + pageLayout.number) - 1;
            // Pages are 595 by 842 points, the A4 size; the content column runs from x 51 to x
            // 544.
            PdfDocument.Page startPage = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(595, 842, i3).create());
            Canvas canvas = startPage.getCanvas();
            int number = pageLayout.number;
            PdfPageRenderer pdfPageRenderer2 = this.paints;
            if (number == 1) {
                JournalLayout layout = (JournalLayout) pages.getValue();
                TextBlock topBlock = layout.topBlock;
                TextBlock boxedBlock = layout.boxedBlock;
                TextBlock subtitleBlock = layout.subtitleBlock;
                TextBlock titleBlock = layout.titleBlock;
                // Blocks stack downward from y 43, each starting below the previous block's height
                // plus a gap; with a top block 20 high, the title starts at 73.
                float f3 = 43.0f;
                if (topBlock != null) {
                    pdfPageRenderer2.getClass();
                    PdfPageRenderer.drawLayout(canvas, topBlock, 51.0f, 43.0f);
                    f3 = 43.0f + (topBlock.getHeight() + 10.0f);
                }
                pdfPageRenderer2.getClass();
                PdfPageRenderer.drawLayout(canvas, titleBlock, 51.0f, f3);
                float subtitleTop = titleBlock.getHeight() + 6.0f + f3;
                pdfPageRenderer2.getClass();
                PdfPageRenderer.drawLayout(canvas, subtitleBlock, 51.0f, subtitleTop);
                float nameTop = subtitleBlock.getHeight() + 10.0f + subtitleTop;
                // The name line's baseline sits 12 below nameTop, and the box starts 28 below
                // nameTop.
                canvas.drawText("Journal de : ......................................................   (nom à compléter à la main, si souhaité)", 51.0f, 12.0f + nameTop, pdfPageRenderer2.paintFor(PaintKind.NAME));
                float boxTop = nameTop + 28.0f;
                // The box adds 6 of padding above and below its text, which is drawn 6 in from the
                // box's left and top edges.
                float boxHeight = boxedBlock.getHeight() + 6.0f + 6.0f;
                canvas.drawRect(51.0f, boxTop, 544.0f, boxTop + boxHeight, pdfPageRenderer2.strokePaint);
                PdfPageRenderer.drawLayout(canvas, boxedBlock, 57.0f, boxTop + 6.0f);
                float legendTop = boxHeight + 14.0f + boxTop;
                TextBlock legendTitle = layout.legendTitle;
                TextBlock legendBody = layout.legendBody;
                // The legend is drawn only when both its title and its body exist.
                if (legendTitle != null && legendBody != null) {
                    PdfPageRenderer.drawLayout(canvas, legendTitle, 51.0f, legendTop);
                    PdfPageRenderer.drawLayout(canvas, legendBody, 51.0f, legendTitle.getHeight() + 6.0f + legendTop);
                }
            } else {
                pdfPageRenderer2.drawHeader(canvas, ((JournalLayout) pages.getValue()).header);
            }
            for (PlacedItem placedItem : (List<PlacedItem>) pageLayout.items) {
                float y = placedItem.y;
                JournalItem item = placedItem.item;
                if (item instanceof DayDivider) {
                    canvas.drawLine(51.0f, y, 544.0f, y, pdfPageRenderer2.linePaint);
                    PdfPageRenderer.drawLayout(canvas, ((DayDivider) item).text, 51.0f, y + 6.75f);
                } else if (item instanceof EntryItem) {
                    EntryItem entry = (EntryItem) item;
                    boolean continued = entry.continued;
                    TextBlock text = entry.text;
                    // The time or label sits on the baseline of the entry text's first line, so
                    // the two read as one row.
                    float lineBaseline = ((StaticLayout) text.layout).getLineBaseline(0) + y;
                    TextPaint paint;
                    String label;
                    // A continued entry shows "(suite)" in the meta paint instead of its time, and
                    // never gets the "corrigé" mark.
                    if (continued) {
                        paint = pdfPageRenderer2.paintFor(PaintKind.META);
                        label = "(suite)";
                    } else {
                        label = entry.time;
                        paint = pdfPageRenderer2.paintFor(PaintKind.TIME);
                    }
                    canvas.drawText(label, 51.0f, lineBaseline, paint);
                    if (entry.corrected && !continued) {
                        canvas.drawText("corrigé", 51.0f, lineBaseline + 11.0f, pdfPageRenderer2.paintFor(PaintKind.META));
                    }
                    pdfPageRenderer2.getClass();
                    // Entry and note texts share a second column starting at x 119.
                    PdfPageRenderer.drawLayout(canvas, text, 119.0f, y);
                } else {
                    if (!(item instanceof NoteItem)) {
                        // Any other item type is reported, and rendering returns at once, before
                        // this page is finished.
                        ErrorReporter.reportUnknownStatus();
                        return;
                    }
                    NoteItem note = (NoteItem) item;
                    TextBlock noteText = note.text;
                    float bottom = y + note.height;
                    // A note is a filled band across the column with a black bar 3 wide on its
                    // left edge; its label sits at x 60 on the first text baseline.
                    canvas.drawRect(51.0f, y, 544.0f, bottom, pdfPageRenderer2.fillPaint);
                    canvas.drawRect(51.0f, y, 54.0f, bottom, pdfPageRenderer2.blackFillPaint);
                    float textTop = y + 5.0f;
                    canvas.drawText(note.label, 60.0f, ((StaticLayout) noteText.layout).getLineBaseline(0) + textTop, pdfPageRenderer2.paintFor(PaintKind.TIME));
                    PdfPageRenderer.drawLayout(canvas, noteText, 119.0f, textTop);
                }
            }
            pdfPageRenderer2.drawFooter(canvas, i3, i2, "Journal tenu par le patient, transcrit automatiquement, non vérifié médicalement.");
            // PdfDocument needs each page finished before the next startPage call.
            pdfDocument.finishPage(startPage);
        }
    }
}
