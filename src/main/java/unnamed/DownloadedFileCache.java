/*
 * Installs model files into one directory. A stream is copied into a name.part file and synced,
 * then checked against the ModelSpec's size and SHA-256 before being renamed, or copied, to the
 * final name. getCachedFile and get report an installed file by name and length alone, without
 * rehashing. Total memory from the supplied function gates features at two thresholds, and a
 * failed reading counts as zero. Failures surface as CacheException.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class DownloadedFileCache {
    public final File directory;
    public final Function1<ModelSpec, InputStream> downloader;
    public final Function0<Long> totalMemory;
    /**
     * A coroutine Mutex, created unlocked.
     */
    public final Mutex lock;

    public DownloadedFileCache(File directory, Function1<ModelSpec, InputStream> downloader, Function0<Long> totalMemory) {
        this.directory = directory;
        this.downloader = downloader;
        this.totalMemory = totalMemory;
        this.lock = MutexKt.Mutex(false);
    }

    public final File downloadToFile(Function0<? extends InputStream> bundleLoader, ModelSpec bundleRequest) {
        try {
            File dir = this.directory;
            dir.mkdirs();
            String name = bundleRequest.name;
            File part = new File(dir, name.concat(".part"));
            part.delete();
            try {
                Closeable closeable = (Closeable) bundleLoader.invoke();
                try {
                    InputStream input = (InputStream) closeable;
                    FileOutputStream fileOutputStream = new FileOutputStream(part);
                    try {
                        // The stream is copied in 64 KiB chunks, and the descriptor is synced
                        // before closing so the bytes reach disk before verification reads them.
                        CoreUtils.copy(input, fileOutputStream, 65536);
                        fileOutputStream.getFD().sync();
                    } catch (Throwable th) {
                        StreamUtils.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                } catch (Throwable th2) {
                    StreamUtils.closeFinally(closeable, th2);
                    throw th2;
                }
                closeable.close();
            } catch (IOException e) {
                part.delete();
                throw new CacheException("copie impossible : ".concat(name), e);
            }
            // Checked exceptions from verifyAndStore escape through rethrow without being
            // declared.
            return verifyAndStore(part, bundleRequest);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final Object fetchAsync(File file, ModelSpec bundleRequest, Continuation continuation2) {
        // Hands the file and spec to a VerifyAndStoreCoroutine, run through withContext on
        // IoDispatcher.dispatcher.
        return LoaderSupport.withContext(IoDispatcher.dispatcher, new VerifyAndStoreCoroutine(this, file, bundleRequest, null), continuation2);
    }

    public final File getCachedFile(ModelSpec bundleRequest) {
        File file = new File(this.directory, bundleRequest.name);
        // A cheap presence test on name and exact length, with no hash. For example, a file with
        // the right size but wrong contents still counts as installed.
        if (file.isFile() && file.length() == bundleRequest.size) {
            return file;
        }
        return null;
    }

    /**
     * A failure reading the value counts as 0, so the check answers false instead of throwing. The
     * threshold is 3,900,000,000, against 2,900,000,000 in hasMediumMemory.
     */
    public final boolean hasLargeMemory() {
        Object result;
        try {
            result = ((Number) this.totalMemory.invoke()).longValue();
        } catch (Throwable e) {
            result = new ResultFailure(e);
        }
        Long fallback = 0L;
        return ((Number) (result instanceof ResultFailure ? fallback : result)).longValue() >= 3900000000L;
    }

    /**
     * Uses the same zero fallback as hasLargeMemory at the lower threshold. For example,
     * 3,000,000,000 passes here but not there.
     */
    public final boolean hasMediumMemory() {
        Object result;
        try {
            result = ((Number) this.totalMemory.invoke()).longValue();
        } catch (Throwable e) {
            result = new ResultFailure(e);
        }
        Long fallback = 0L;
        return ((Number) (result instanceof ResultFailure ? fallback : result)).longValue() >= 2900000000L;
    }

    /** Whether the phone can run local transcription (AppInitializer's name). */
    public final boolean isEnabled() {
        return hasMediumMemory();
    }

    /** Whether the phone can run the on-device writer (the settings screen's name). */
    public final boolean isOnDeviceEnabled() {
        return hasLargeMemory();
    }

    /** The installed file of a model, or null (AppInitializer's name for getCachedFile). */
    public final File get(ModelSpec bundleRequest) {
        return getCachedFile(bundleRequest);
    }

    public final File verifyAndStore(File file, ModelSpec bundleRequest) throws IOException, NoSuchAlgorithmException {
        this.directory.mkdirs();
        // The cheap checks run before hashing. A missing file fails at once, and a file of the
        // wrong length is deleted without being read.
        if (!file.isFile()) {
            throw new CacheException("fichier absent : " + file.getName(), null);
        }
        long length = file.length();
        long size = bundleRequest.size;
        String name = bundleRequest.name;
        if (length != size) {
            file.delete();
            throw new CacheException("taille inattendue pour " + name + " : " + length + " ≠ " + size, null);
        }
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] bArr = new byte[65536];
            // The whole file is fed to SHA-256 in 64 KiB reads until read returns -1.
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read < 0) {
                    break;
                }
                instance.update(bArr, 0, read);
            }
        } catch (Throwable th) {
            StreamUtils.closeFinally(fileInputStream, th);
            throw th;
        }
        fileInputStream.close();
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned (10 as
        // 0a, -1 as ff). The comparison with bundleRequest.sha256 is exact and case-sensitive.
        for (byte b : instance.digest()) {
            hex.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        if (!hex.toString().equals(bundleRequest.sha256)) {
            file.delete();
            throw new CacheException("empreinte sha256 inattendue pour ".concat(name), null);
        }
        File file2 = new File(this.directory, name);
        // Any existing file with the final name is removed first, so the rename has a free target.
        file2.delete();
        if (file.renameTo(file2)) {
            return file2;
        }
        // Rename failed: fall back to copying the verified file
        try {
            // The copy is synced like the download, and its source is deleted only after the copy
            // has succeeded.
            FileInputStream fileInputStream2 = new FileInputStream(file);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                try {
                    CoreUtils.copy(fileInputStream2, fileOutputStream, 65536);
                    fileOutputStream.getFD().sync();
                } catch (Throwable th) {
                    StreamUtils.closeFinally(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th2) {
                StreamUtils.closeFinally(fileInputStream2, th2);
                throw th2;
            }
            fileInputStream2.close();
        } catch (IOException e) {
            file2.delete();
            throw new CacheException("déplacement impossible : ".concat(name), e);
        }
        file.delete();
        // The copied file is checked by length only; it is not hashed again.
        if (file2.length() != size) {
            file2.delete();
            throw new CacheException("copie tronquée : ".concat(name), null);
        }
        return file2;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
