package unnamed;

import java.nio.charset.Charset;

/** kotlin.text.Charsets.UTF_8, as the compiled code reads it. */
public final class Utf8Charsets {
    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;

    private Utf8Charsets() {
    }
}
