/*
 * Abstract base for renderers that draw shapes built on a shared Path. It owns that Path, an inner
 * Path, a Matrix and a PathMeasure tied to the main path, and it keeps the RenderSpec. The drawing
 * steps, offset, segment count and reset are left to subclasses.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;

public abstract class PathRenderer {
    public final Path innerPath = new Path();
    public final Matrix matrix;
    public final Path path = new Path();
    /**
     * Field initializers run in textual order, so path already exists when the PathMeasure is
     * bound to it; forceClosed is false.
     */
    public final PathMeasure pathMeasure = new PathMeasure(this.path, false);
    public final RenderSpec spec;

    public PathRenderer(RenderSpec spec) {
        this.spec = spec;
        this.matrix = new Matrix();
    }

    /**
     * Turns a vector {x, y} into its direction in degrees via atan2(y, x), in the range -180 to
     * 180; {0, 1} gives 90.
     */
    public static float computeAngle(float[] result) {
        return (float) Math.toDegrees(Math.atan2(result[1], result[0]));
    }

    public abstract void drawIndicator(Canvas canvas, Rect bounds, float progressFraction, boolean showPeriod, boolean showComma);

    public abstract void drawBackground(Canvas canvas, Paint paint, int startX, int endX);

    public abstract void drawSegment(Canvas canvas, Paint paint, ItemState state, int startX);

    public abstract void drawArc(Canvas canvas, Paint paint, float startAngle, float sweepAngle, int trackY, int indicatorY, int startX);

    public abstract int getOffset();

    public abstract int getSegmentCount();

    public abstract void reset();
}
