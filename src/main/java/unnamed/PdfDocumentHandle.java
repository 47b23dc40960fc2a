package unnamed;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.IOException;

/** An open PDF: the file descriptor and the renderer reading it, closed together. */
public final class PdfDocumentHandle implements Closeable {
    public final ParcelFileDescriptor descriptor;
    public final PdfRenderer renderer;

    public PdfDocumentHandle(ParcelFileDescriptor descriptor, PdfRenderer renderer) {
        this.descriptor = descriptor;
        this.renderer = renderer;
    }

    @Override
    public void close() throws IOException {
        renderer.close();
        descriptor.close();
    }
}
