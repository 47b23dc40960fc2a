package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption layer of a backup file. Header: "CVB1", PBKDF2 iteration count (int), 16-byte salt,
 * 8-byte nonce prefix. Then chunks of at most 64 KiB of plaintext, each sealed with AES-GCM under
 * the key derived from the passphrase (PBKDF2-HMAC-SHA256): an int length (high bit set on the last
 * chunk) and the ciphertext with its tag. The nonce is the prefix followed by the chunk number, and
 * the last-chunk flag is authenticated, so reordered, dropped or altered chunks fail.
 */
public final class ExportStream {
    static final byte[] MAGIC = {'C', 'V', 'B', '1'};
    static final int ITERATIONS = 200000;
    static final int CHUNK = 65536;

    private ExportStream() {
    }

    public static OutputSink open(OutputStream outputStream, char[] passphrase) throws IOException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] prefix = new byte[8];
        random.nextBytes(salt);
        random.nextBytes(prefix);
        DataOutputStream out = new DataOutputStream(outputStream);
        out.write(MAGIC);
        out.writeInt(ITERATIONS);
        out.write(salt);
        out.write(prefix);
        return new OutputSink(out, deriveKey(passphrase, salt, ITERATIONS), prefix);
    }

    static SecretKey deriveKey(char[] passphrase, byte[] salt, int iterations) throws IOException {
        PBEKeySpec spec = new PBEKeySpec(passphrase, salt, iterations, 256);
        try {
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(raw, "AES");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            spec.clearPassword();
        }
    }

    static Cipher chunkCipher(int mode, SecretKey key, byte[] prefix, int counter, boolean last) throws GeneralSecurityException {
        byte[] iv = Arrays.copyOf(prefix, 12);
        iv[8] = (byte) (counter >>> 24);
        iv[9] = (byte) (counter >>> 16);
        iv[10] = (byte) (counter >>> 8);
        iv[11] = (byte) counter;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(new byte[]{(byte) (last ? 1 : 0)});
        return cipher;
    }
}
