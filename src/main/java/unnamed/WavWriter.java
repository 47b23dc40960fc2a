/*
 * Streams 16-bit samples to a file that begins with a header whose sizes are zero, and counts the
 * data bytes as they are written. close seeks back and rewrites the header with the final count,
 * so a file that is never closed keeps zero sizes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16 kHz mono 16-bit PCM to a WAV file; the header sizes are written on close.
 */
public final class WavWriter {
    public final File file;
    public final RandomAccessFile out;
    public volatile long dataBytes;

    public WavWriter(File file) throws IOException {
        this.file = file;
        this.out = new RandomAccessFile(file, "rw");
        // Truncates any earlier file, so an older, longer one leaves no tail.
        this.out.setLength(0L);
        this.out.write(WavHeaderFixer.header(0L));
    }

    public final void write(short[] samples, int count) throws IOException {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            // Little-endian: 0x1234 is stored as 0x34, then 0x12.
            bytes[i * 2] = (byte) samples[i];
            bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        this.out.write(bytes);
        this.dataBytes += bytes.length;
    }

    public final void close() throws IOException {
        try {
            this.out.seek(0L);
            this.out.write(WavHeaderFixer.header(this.dataBytes));
        } finally {
            this.out.close();
        }
    }
}
