package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A byte stream whose buffer can be read without a copy.
 */
public final class DirectByteArrayOutputStream extends ByteArrayOutputStream {

    public DirectByteArrayOutputStream(int size) {
        super(size);
    }

    public byte[] getBuffer() {
        return buf;
    }
}
