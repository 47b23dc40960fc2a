/*
 * Reads the backup header (magic, iteration count, salt and an 8-byte prefix) and derives the key
 * from the passphrase. It then decrypts the body one chunk at a time as bytes are asked for. Each
 * chunk starts with an int whose sign bit marks the last chunk and whose low 31 bits give its
 * sealed length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Decrypting side of {@link ExportStream}: gives only authenticated chunks. A tag failure comes as
 * an IOException caused by {@link WrongPassphraseException}; a file that ends early as an
 * EOFException.
 */
public final class ArchiveSource extends InputStream {
    private final DataInputStream in;
    private final SecretKey key;
    private final byte[] prefix = new byte[8];
    private byte[] chunk = new byte[0];
    private int position;
    private int counter;
    private boolean ended;

    public ArchiveSource(InputStream inputStream, char[] passphrase) throws IOException, ProcessingException {
        this.in = new DataInputStream(inputStream);
        byte[] magic = new byte[4];
        byte[] salt = new byte[16];
        int iterations;
        try {
            in.readFully(magic);
            iterations = in.readInt();
            in.readFully(salt);
            in.readFully(prefix);
        } catch (EOFException e) {
            // A header cut short is reported as an invalid backup rather than a bare EOF.
            throw new InvalidBackupException();
        }
        if (!Arrays.equals(magic, ExportStream.MAGIC) || iterations <= 0) {
            throw new InvalidBackupException();
        }
        this.key = ExportStream.deriveKey(passphrase, salt, iterations);
    }

    private boolean fill() throws IOException {
        // Loops while the current chunk is used up; a chunk that decrypts to zero bytes makes it
        // read the next one.
        while (position == chunk.length) {
            if (ended) {
                return false;
            }
            int header = in.readInt();
            boolean last = header < 0;
            // For example, a header of 0x80000010 marks the last chunk and gives it 16 sealed
            // bytes.
            int length = header & 0x7fffffff;
            // A length beyond one chunk plus 16 bytes is reported like a wrong passphrase, before
            // any array is allocated.
            if (length > ExportStream.CHUNK + 16) {
                throw new IOException(new WrongPassphraseException(new AEADBadTagException()));
            }
            byte[] sealed = new byte[length];
            in.readFully(sealed);
            try {
                // counter++ gives the first chunk 0, the next 1, and so on, so each chunk is
                // opened with its own index.
                chunk = ExportStream.chunkCipher(Cipher.DECRYPT_MODE, key, prefix, counter++, last).doFinal(sealed);
            } catch (AEADBadTagException e) {
                throw new IOException(new WrongPassphraseException(e));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            position = 0;
            ended = last;
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        return fill() ? chunk[position++] & 0xff : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Copies at most what is left in the current chunk, so one call never spans two chunks.
        int count = Math.min(length, chunk.length - position);
        System.arraycopy(chunk, position, bytes, offset, count);
        position += count;
        return count;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
