/*
 * Draws a notebook-style paper background: a rounded filled card, horizontal ruled lines clipped
 * to the card, an optional vertical margin line, then a thin border on top. inflate reads the
 * margin option, sizes and theme colours, so until it runs every size is zero and no lines are
 * drawn.
 */
package fr.dorlaren.carnetvocal.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fr.dorlaren.carnetvocal.R;

/**
 * Fond «&nbsp;carnet&nbsp;» : papier à bord fin, avec des lignes régulières et, en option, un
 * trait de marge. Les couleurs viennent du thème.
 */
public final class PaperDrawable extends Drawable {

    /**
     * Read from the first attribute of the PaperDrawable styleable, default false.
     */
    private boolean withMargin;

    /**
     * corner and lineGap come from dimension resources; marginX and topGap are 12 and 16
     * density-independent pixels converted to pixels in inflate.
     */
    private float corner;
    private float lineGap;
    private float marginX;
    private float topGap;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint();
    private final Paint margin = new Paint();
    private final RectF rect = new RectF();

    public PaperDrawable() {
        fill.setStyle(Paint.Style.FILL);
        border.setStyle(Paint.Style.STROKE);
        line.setStyle(Paint.Style.STROKE);
        margin.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClass();
        Rect bounds = getBounds();
        bounds.getClass();
        // The card is inset by half a pixel on every side inside the bounds.
        rect.set(bounds.left + 0.5f, bounds.top + 0.5f,
                bounds.right - 0.5f, bounds.bottom - 0.5f);
        canvas.drawRoundRect(rect, corner, corner, fill);

        // The clip is saved and restored so only lines and margin are clipped to the card, while
        // the border drawn afterwards is not.
        canvas.save();
        canvas.clipRect(rect);
        // The positive check keeps a zero gap, as before inflate, from looping forever.
        if (lineGap > 0) {
            // Example: bounds from 0 to 200, topGap 32 and lineGap 24 give lines at 56, 80, 104,
            // 128 and 152; 176 is not below 168, so drawing stops.
            for (float y = bounds.top + topGap + lineGap; y < bounds.bottom - topGap; y += lineGap) {
                canvas.drawLine(rect.left, y, rect.right, y, line);
            }
        }
        if (withMargin) {
            // The margin line sits marginX from the left bound and spans the card's full height.
            float x = bounds.left + marginX;
            canvas.drawLine(x, rect.top, x, rect.bottom, margin);
        }
        canvas.restore();

        // The border is drawn last so it stays on top of the fill and lines.
        canvas.drawRoundRect(rect, corner, corner, border);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill paint takes this alpha; border, lines and margin keep their own.
        fill.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // As with alpha, the filter is applied to the fill paint alone.
        fill.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        resources.getClass();
        parser.getClass();
        attrs.getClass();
        super.inflate(resources, parser, attrs, theme);

        // Attributes are read and recycled before the sizes and colours are loaded.
        TypedArray a = resources.obtainAttributes(attrs, R.styleable.PaperDrawable);
        withMargin = a.getBoolean(0, false);
        a.recycle();

        float d = resources.getDisplayMetrics().density;
        corner = resources.getDimension(R.dimen.corner_small);
        lineGap = resources.getDimension(R.dimen.paper_line_gap);
        marginX = 12f * d;
        topGap = 16f * d;

        // Colours are resolved against the passed theme, so the same drawable follows the current
        // theme's palette.
        fill.setColor(resources.getColor(R.color.paper_white, theme));
        border.setColor(resources.getColor(R.color.paper_edge, theme));
        // Border, lines and margin are all stroked one density-independent pixel wide.
        border.setStrokeWidth(d);
        line.setColor(resources.getColor(R.color.guide_line, theme));
        line.setStrokeWidth(d);
        margin.setColor(resources.getColor(R.color.margin_line, theme));
        // The margin line is drawn at alpha 110 out of 255, so it shows partly transparent over
        // the paper.
        margin.setAlpha(110);
        margin.setStrokeWidth(d);
    }
}
