/*
 * Loads the whole file into a byte array, then walks the RIFF chunks from byte 12, keeping the
 * "fmt " fields it meets and, at the first "data" chunk, checking them and turning each
 * little-endian 16-bit sample into a float in [-1, 1). readInfo reads and converts the whole file
 * too, since it takes the duration from read's sample count. A bad layout or format raises
 * WavFormatException, and a file too big for one array raises OutOfMemoryError.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

/**
 * Reads a WAV file into samples: PCM 16-bit, mono, 16 kHz only, each sample divided by 32768.
 */
public final class WavReader {

    private WavReader() {
    }

    /** Duration of a 16 kHz mono 16-bit WAV, from its samples. */
    public static WavInfo readInfo(String path) throws IOException {
        // Milliseconds are samples × 1000 / 16000, done in long arithmetic and truncated: 24000
        // samples give 1500 ms, while 15 samples give 0.
        return new WavInfo(read(path).length * 1000L / 16000L);
    }

    public static float[] read(String path) throws IOException {
                    File file = new File(path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] bytes;
                    try {
                        // The length is taken once up front, so the steps below handle a file that
                        // shrinks or grows while it is being read.
                        long length = file.length();
                        if (length > Integer.MAX_VALUE) {
                            throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
                        }
                        int expected = (int) length;
                        bytes = new byte[expected];
                        int remaining = expected;
                        int offset = 0;
                        // A single read may return fewer bytes than asked for, so this loops until
                        // the array is full or the stream ends.
                        while (remaining > 0) {
                            int read = fileInputStream.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            }
                            remaining -= read;
                            offset += read;
                        }
                        // The stream ended early because the file shrank, so the array is cut down
                        // to the bytes actually read.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                        } else {
                            // The array is full, so one more byte is probed; if the file grew, the
                            // rest is drained into an 8 KiB-chunked buffer and appended after the
                            // first expected bytes.
                            int extra = fileInputStream.read();
                            if (extra != -1) {
                                DirectByteArrayOutputStream overflow = new DirectByteArrayOutputStream(8193);
                                overflow.write(extra);
                                ByteStreamsKt.copyTo(fileInputStream, overflow, 8192);
                                int size = overflow.size() + expected;
                                // A negative sum means the int total overflowed.
                                if (size < 0) {
                                    throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                                }
                                byte[] tail = overflow.getBuffer();
                                bytes = Arrays.copyOf(bytes, size);
                                System.arraycopy(tail, 0, bytes, expected, overflow.size());
                            }
                        }
                    } catch (Throwable e) {
                        // The failure is rethrown after closeFinally closes the stream, which
                        // attaches any close error to it.
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(fileInputStream, e);
                        }
                    }
                    fileInputStream.close();
                    // At least 12 bytes are needed for the "RIFF" tag at 0 and the "WAVE" tag at
                    // 8.
                    if (bytes.length >= 12 && bytes.length >= 4) {
                        if (new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") && bytes.length >= 12 && new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                            Integer format = null;
                            int channels = 0;
                            int sampleRate = 0;
                            int bitsPerSample = 0;
                            int chunkStart = 12;
                            // A chunk is read only while its 8-byte id-and-size header fits.
                            while (chunkStart + 8 <= bytes.length) {
                                String chunkId = new String(bytes, chunkStart, 4, StandardCharsets.US_ASCII);
                                // The size is read as unsigned 32-bit, then capped at the bytes
                                // left, so a truncated data chunk still yields the samples that
                                // are present.
                                long chunkSize = buffer.getInt(chunkStart + 4) & 4294967295L;
                                long available = bytes.length - (chunkStart + 8);
                                if (chunkSize > available) {
                                    chunkSize = available;
                                }
                                if (chunkId.equals("fmt ")) {
                                    // At least 16 bytes are needed for the fixed fmt fields:
                                    // format at +8, channels at +10, rate at +12 and bits at +22,
                                    // with byte rate and block align skipped.
                                    if (chunkSize < 16) {
                                        throw new WavFormatException("chunk fmt tronqué");
                                    }
                                    format = Integer.valueOf(buffer.getShort(chunkStart + 8) & 65535);
                                    channels = buffer.getShort(chunkStart + 10) & 65535;
                                    sampleRate = buffer.getInt(chunkStart + 12);
                                    bitsPerSample = buffer.getShort(chunkStart + 22) & 65535;
                                } else {
                                    if (chunkId.equals("data")) {
                                        if (format == null) {
                                            throw new WavFormatException("chunk data avant fmt");
                                        }
                                        // Tag 1 is plain PCM and 65534 is the extensible form;
                                        // both are accepted.
                                        if (format.intValue() != 1 && format.intValue() != 65534) {
                                            throw new WavFormatException("WAV non PCM (format " + format + ")");
                                        }
                                        if (channels != 1) {
                                            throw new WavFormatException("WAV non mono (" + channels + " canaux)");
                                        }
                                        if (sampleRate != 16000) {
                                            throw new WavFormatException("WAV à " + sampleRate + " Hz (attendu 16000)");
                                        }
                                        if (bitsPerSample != 16) {
                                            throw new WavFormatException("WAV " + bitsPerSample + " bits (attendu 16)");
                                        }
                                        // An odd trailing byte is dropped: a 7-byte chunk gives 3
                                        // samples.
                                        int sampleCount = (int) (chunkSize / 2);
                                        float[] samples = new float[sampleCount];
                                        // The short view starts at the data payload, so get(i)
                                        // indexes samples from 0.
                                        ShortBuffer shortBuffer = ByteBuffer.wrap(bytes, chunkStart + 8, sampleCount * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                                        for (int i = 0; i < sampleCount; i++) {
                                            samples[i] = shortBuffer.get(i) / 32768.0f;
                                        }
                                        return samples;
                                    }
                                }
                                // Chunks are padded to an even length.
                                chunkStart += ((int) chunkSize) + 8 + (((int) chunkSize) & 1);
                            }
                            // Reached when the chunks run out before any data chunk.
                            throw new WavFormatException("chunk data absent");
                        }
                    }
                    // Reached when the file is under 12 bytes or either tag is missing.
                    throw new WavFormatException("pas un fichier WAV (en-tête RIFF/WAVE absent)");
    }
}
