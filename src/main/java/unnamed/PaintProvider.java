package unnamed;

import android.text.TextPaint;

import kotlin.jvm.functions.Function1;

/** The paint of a text style, from the page renderer's cache. */
public final class PaintProvider implements Function1<PaintKind, TextPaint> {
    public final int kind;
    public final PdfPageRenderer renderer;

    public PaintProvider(int kind, PdfPageRenderer renderer) {
        this.kind = kind;
        this.renderer = renderer;
    }

    @Override
    public TextPaint invoke(PaintKind paintKind) {
        return renderer.paintFor(paintKind);
    }
}
