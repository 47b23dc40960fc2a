package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The current zip entry for a handler: closing it leaves the zip stream open. */
public final class EntryStream extends FilterInputStream {
    public EntryStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() {
    }
}
