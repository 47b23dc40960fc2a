/*
 * Draws the fixed parts of report pages on a Canvas: a header with a title and a rule, and a
 * footer with text, a right-aligned page counter and an emergency line. Both share the 51 to 544
 * horizontal span. It builds all typefaces and shape paints in the constructor. It creates one
 * TextPaint per PaintKind on first request and keeps it in an EnumMap, so later calls return the
 * same object.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.EnumMap;
import java.util.Objects;

public final class PdfPageRenderer {
    public final int grayColor;
    /**
     * Filled only by paintFor, with at most one paint per PaintKind.
     */
    public final EnumMap textPaints;
    public final Paint linePaint;
    public final Paint strokePaint;
    public final Paint fillPaint;
    public final Paint blackFillPaint;
    public final Typeface baseTypeface;
    public final Typeface boldTypeface;
    public final Typeface italicTypeface;
    /**
     * Built with this renderer so that report sections can reach its paints.
     */
    public final PaintProvider paintProvider;

    public PdfPageRenderer(Typeface baseTypeface) {
        this.baseTypeface = baseTypeface;
        Typeface sansSerif = Typeface.SANS_SERIF;
        Objects.requireNonNull(sansSerif);
        Typeface boldTypeface = Typeface.create(sansSerif, Typeface.BOLD);
        Objects.requireNonNull(boldTypeface);
        this.boldTypeface = boldTypeface;
        Typeface italicTypeface = Typeface.create(sansSerif, Typeface.ITALIC);
        Objects.requireNonNull(italicTypeface);
        this.italicTypeface = italicTypeface;
        // A dark gray, used only for PaintKind entries that are marked colored.
        this.grayColor = Color.rgb(0x55, 0x55, 0x55);
        this.textPaints = new EnumMap(PaintKind.class);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(0.75f);
        this.linePaint = linePaint;
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(0.5f);
        strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint = strokePaint;
        Paint fillPaint = new Paint();
        fillPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint = fillPaint;
        Paint blackFillPaint = new Paint();
        blackFillPaint.setColor(Color.BLACK);
        blackFillPaint.setStyle(Paint.Style.FILL);
        this.blackFillPaint = blackFillPaint;
        this.paintProvider = new PaintProvider(5, this);
    }

    /**
     * save, translate and restore draw the layout with its top-left corner at (x, y) and leave no
     * translation on the canvas. The layout field must hold a StaticLayout, or the cast throws.
     */
    public static void drawLayout(Canvas canvas, TextBlock staticLayout, float x, float y) {
        Objects.requireNonNull(canvas);
        Objects.requireNonNull(staticLayout);
        canvas.save();
        canvas.translate(x, y);
        ((StaticLayout) staticLayout.layout).draw(canvas);
        canvas.restore();
    }

    public final void drawFooter(Canvas canvas, int page, int pageCount, String footerText) {
        Objects.requireNonNull(canvas);
        // The rule sits at y 776, the footer text baseline at 788 and the emergency line at 800.
        canvas.drawLine(51.0f, 776.0f, 544.0f, 776.0f, this.linePaint);
        TextPaint textPaint = this.paintFor(PaintKind.FOOTER);
        canvas.drawText(footerText, 51.0f, 788.0f, textPaint);
        String pageLabel = "Page " + page + " / " + pageCount;
        // Right-aligned by subtracting the measured width from 544. "Page 2 / 5" therefore ends
        // exactly at the rule's right end.
        canvas.drawText(pageLabel, 544.0f - textPaint.measureText(pageLabel), 788.0f, textPaint);
        canvas.drawText("En cas d\'urgence : 15 / 112 / 114", 51.0f, 800.0f, this.paintFor(PaintKind.URGENT));
    }

    public final void drawHeader(Canvas canvas, String title) {
        Objects.requireNonNull(title);
        // The title uses the footer paint, with its baseline at 52 and a rule below it at 59.
        canvas.drawText(title, 51.0f, 52.0f, this.paintFor(PaintKind.FOOTER));
        canvas.drawLine(51.0f, 59.0f, 544.0f, 59.0f, this.linePaint);
    }

    public final TextPaint paintFor(PaintKind kind) {
        Objects.requireNonNull(kind);
        TextPaint textPaint = (TextPaint) this.textPaints.get(kind);
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(kind.textSize);
            Typeface baseTypeface;
            // A REPORT_TITLE paint uses the bold form of the base typeface when one was given.
            // Every other case picks bold, then italic, then plain sans-serif, so bold wins when
            // both flags are set.
            if (kind == PaintKind.REPORT_TITLE && (baseTypeface = this.baseTypeface) != null) {
                textPaint.setTypeface(Typeface.create(baseTypeface, Typeface.BOLD));
            } else {
                textPaint.setTypeface(kind.bold ? this.boldTypeface : (kind.italic ? this.italicTypeface : Typeface.SANS_SERIF));
            }
            textPaint.setColor(kind.colored ? this.grayColor : Color.BLACK);
            // The paint is cached, so any change a caller makes to the returned paint affects all
            // later drawing with that kind.
            textPaints.put(kind, textPaint);
        }
        return textPaint;
    }
}
