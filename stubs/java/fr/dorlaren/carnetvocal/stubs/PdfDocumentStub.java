/*
 * Imitates PdfDocument for tests and records drawn text instead of rendering pages.
 */
package fr.dorlaren.carnetvocal.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the platform's PDF writer (android.graphics.pdf.PdfDocument, whose native part
 * Robolectric lacks), as a Robolectric shadow: each page gets a canvas over a bitmap that also
 * records the text drawn on it, and writeTo writes a small PDF with one page object per page and
 * that text, line by line, in its content stream (UTF-8, not a real PDF font encoding).
 * {@link #readPages(File)} reads such a file back. Tests enable it with
 * {@code @Config(shadows = PdfDocumentStub.class)}.
 */
@Implements(PdfDocument.class)
public class PdfDocumentStub {
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<List<String>> texts = new ArrayList<>();

    /**
     * An empty constructor, so no native document is created.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        List<String> lines = new ArrayList<>();
        // A page is listed as soon as it starts, whereas the platform adds it to getPages only in
        // finishPage.
        infos.add(info);
        texts.add(lines);
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        try {
            Constructor<PdfDocument.Page> c =
                    PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            c.setAccessible(true);
            return c.newInstance(new TextCanvas(bitmap, lines), info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does nothing, whereas the platform records the page here and throws if it is not the current
     * page.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return infos;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        pdf.append("2 0 obj << /Type /Pages /Count ").append(infos.size()).append(" /Kids [");
        for (int i = 0; i < infos.size(); i++) pdf.append(' ').append(3 + 2 * i).append(" 0 R");
        pdf.append(" ] >> endobj\n");
        for (int i = 0; i < infos.size(); i++) {
            PdfDocument.PageInfo info = infos.get(i);
            StringBuilder content = new StringBuilder("BT /F1 10 Tf\n");
            for (String line : texts.get(i)) {
                content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                        .append(") Tj T*\n");
            }
            content.append("ET");
            pdf.append(3 + 2 * i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(info.getPageWidth()).append(' ').append(info.getPageHeight())
                    .append("] /Contents ").append(4 + 2 * i).append(" 0 R >> endobj\n");
            pdf.append(4 + 2 * i).append(" 0 obj << >> stream\n").append(content).append("\nendstream endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern PAGE = Pattern.compile("/Type /Page /Parent.*?stream\\n(.*?)\\nendstream", Pattern.DOTALL);
    private static final Pattern SHOW = Pattern.compile("\\((.*)\\) Tj T\\*");

    /** The text of each page of a PDF this stand-in wrote, one drawn line a line. */
    public static List<String> readPages(File file) throws IOException {
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<String> pages = new ArrayList<>();
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            StringBuilder text = new StringBuilder();
            Matcher show = SHOW.matcher(page.group(1));
            while (show.find()) {
                text.append(show.group(1).replace("\\(", "(").replace("\\)", ")").replace("\\\\", "\\")).append('\n');
            }
            pages.add(text.toString());
        }
        return pages;
    }

    /** A bitmap canvas that keeps the text drawn on it. */
    private static final class TextCanvas extends Canvas {
        private final List<String> lines;

        TextCanvas(Bitmap bitmap, List<String> lines) {
            super(bitmap);
            this.lines = lines;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            lines.add(text);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            lines.add(text.substring(start, end));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            lines.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            lines.add(new String(text, index, count));
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                float x, float y, boolean isRtl, Paint paint) {
            lines.add(new String(text, index, count));
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                float x, float y, boolean isRtl, Paint paint) {
            lines.add(text.subSequence(start, end).toString());
        }
    }
}
