/*
 * Encrypts a byte stream in chunks of ExportStream.CHUNK bytes. A full buffer is sealed only when
 * further bytes arrive. Each seal uses a cipher from chunkCipher built from the key, the prefix
 * and a counter that grows by one per chunk. Each chunk is written as an int length followed by
 * the sealed bytes. The final chunk, sealed on close, has the top bit of its length set.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/** Encrypting side of {@link ExportStream}: buffers a chunk, seals it, and seals the last on close. */
public final class OutputSink extends OutputStream {
    private final DataOutputStream out;
    private final SecretKey key;
    private final byte[] prefix;
    private final byte[] buffer = new byte[ExportStream.CHUNK];
    private int size;
    private int counter;
    private boolean closed;

    OutputSink(DataOutputStream out, SecretKey key, byte[] prefix) {
        this.out = out;
        this.key = key;
        this.prefix = prefix;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // For example, with a 4-byte chunk, writing 6 bytes fills the buffer, seals it when the
        // fifth byte arrives, and leaves 2 bytes for close to seal.
        while (length > 0) {
            // A full chunk is sealed only when more data comes, so the last one carries the flag.
            if (size == buffer.length) {
                seal(false);
            }
            int count = Math.min(length, buffer.length - size);
            System.arraycopy(bytes, offset, buffer, size, count);
            size += count;
            offset += count;
            length -= count;
        }
    }

    private void seal(boolean last) throws IOException {
        try {
            byte[] sealed = ExportStream.chunkCipher(Cipher.ENCRYPT_MODE, key, prefix, counter++, last).doFinal(buffer, 0, size);
            // For example, a final length of 20 is written as 0x80000014.
            out.writeInt(last ? sealed.length | 0x80000000 : sealed.length);
            out.write(sealed);
            size = 0;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing. Closing without any writes still seals an empty final
        // chunk.
        if (closed) {
            return;
        }
        closed = true;
        try {
            seal(true);
            out.flush();
        } finally {
            out.close();
        }
    }
}
