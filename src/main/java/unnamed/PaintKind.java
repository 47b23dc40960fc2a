/*
 * The text styles of the PDF pages. Each constant fixes four values in constructor order: size,
 * bold, italic, colored. META is the only italic style. SUBTITLE, META and FOOTER are the only
 * colored ones.
 */
package unnamed;

/** The text styles of the PDF pages: size in points, weight, slant, and grey or black. */
public enum PaintKind {
    REPORT_TITLE(18.0f, true, false, false),
    TITLE(16.0f, true, false, false),
    SUBTITLE(10.0f, false, false, true),
    HEADING(12.0f, true, false, false),
    BODY(10.0f, false, false, false),
    DAY(11.0f, true, false, false),
    TIME(9.0f, true, false, false),
    META(8.0f, false, true, true),
    NAME(10.0f, false, false, false),
    FOOTER(8.0f, false, false, true),
    URGENT(8.0f, true, false, false);

    public final float textSize;
    public final boolean bold;
    public final boolean italic;
    public final boolean colored;

    PaintKind(float textSize, boolean bold, boolean italic, boolean colored) {
        this.textSize = textSize;
        this.bold = bold;
        this.italic = italic;
        this.colored = colored;
    }
}
