package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte header of a 16 kHz mono 16-bit WAV, and its repair from the file length.
 */
public final class WavHeaderFixer {

    private WavHeaderFixer() {
    }

    public static byte[] header(long dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (36 + dataBytes)).put(new byte[]{'W', 'A', 'V', 'E'});
        b.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) dataBytes);
        return b.array();
    }

    /** Rewrites the RIFF and data sizes from the file's length. */
    public static void fix(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            long dataBytes = Math.max(0L, file.length() - 44L);
            file.seek(0L);
            file.write(header(dataBytes));
        }
    }
}
