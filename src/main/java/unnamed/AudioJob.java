package unnamed;

import android.util.Log;
import android.view.View;

import fr.dorlaren.carnetvocal.ui.MoreActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * One suspend block whose work depends on kind: 0 frees the LLM context, 1 refreshes keepAudio, 2
 * waits for the recorder, 3 deletes the recording file, 4 releases the Whisper context, and any
 * other value reads the WAV file at path target.
 */
public final class AudioJob extends BaseSuspendLambda implements BinaryFunction {

    public final int kind;

    public final Object target;

    public AudioJob(Object target, SuspendContinuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        switch (kind) {
            case 0:
                return ((AudioJob) create((SuspendContinuation) completion, (TaskScope) scope)).invokeSuspend(unit);
            case 1:
                return ((AudioJob) create((SuspendContinuation) completion, (TaskScope) scope)).invokeSuspend(unit);
            case 2:
                return ((AudioJob) create((SuspendContinuation) completion, (TaskScope) scope)).invokeSuspend(unit);
            case 3:
                return ((AudioJob) create((SuspendContinuation) completion, (TaskScope) scope)).invokeSuspend(unit);
            case 4:
                return ((AudioJob) create((SuspendContinuation) completion, (TaskScope) scope)).invokeSuspend(unit);
            default:
                return ((AudioJob) create((SuspendContinuation) completion, (TaskScope) scope)).invokeSuspend(unit);
        }
    }

    @Override
    public final SuspendContinuation create(SuspendContinuation completion, Object value) {
        // Each call gives a fresh job bound to the same target; any kind above 4 becomes 5.
        switch (this.kind) {
            case 0:
                return new AudioJob((LlmEngine) this.target, completion, 0);
            case 1:
                return new AudioJob((MoreActivity) this.target, completion, 1);
            case 2:
                return new AudioJob((AudioRecorder) this.target, completion, 2);
            case 3:
                return new AudioJob((RecordingSuccess) this.target, completion, 3);
            case 4:
                return new AudioJob((WhisperEngine) this.target, completion, 4);
            default:
                return new AudioJob((String) this.target, completion, 5);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            UnitValue unit = UnitValue.INSTANCE;
            boolean enabled = true;
            switch (this.kind) {
                case 0:
                    CoroutineUtils.throwOnFailure(result);
                    ((LlmEngine) this.target).freeContext();
                    return unit;
                case 1:
                    CoroutineUtils.throwOnFailure(result);
                    MoreActivity moreActivity = (MoreActivity) this.target;
                    // Once the activity is destroyed its views are no longer touched.
                    if (!moreActivity.isDestroyed()) {
                        View keepAudio = moreActivity.keepAudio;
                        if (keepAudio == null) {
                            ObjectsUtil.throwUninitialized("keepAudio");
                            throw null;
                        }
                        // The checkbox stays disabled while a request is pending.
                        if (moreActivity.pendingRequest != null) {
                            enabled = false;
                        }
                        keepAudio.setEnabled(enabled);
                    }
                    return unit;
                case 2:
                    CoroutineUtils.throwOnFailure(result);
                    Thread thread = ((AudioRecorder) this.target).worker;
                    if (thread == null) {
                        ObjectsUtil.throwUninitialized("thread");
                        throw null;
                    }
                    // Blocks until the worker ends, so result is read after the worker's last
                    // write.
                    thread.join();
                    RecordResult recordResult = ((AudioRecorder) this.target).result;
                    if (recordResult != null) {
                        return recordResult;
                    }
                    // A worker that ends without a result is an error.
                    ErrorReporter.illegalState("session terminée sans résultat");
                    return null;
                case 3:
                    CoroutineUtils.throwOnFailure(result);
                    ((RecordingSuccess) this.target).audioFile.delete();
                    return unit;
                case 4:
                    CoroutineUtils.throwOnFailure(result);
                    // The log fires only while a context is still held; release runs either way.
                    if (((WhisperEngine) this.target).nativeContext != 0 && ((WhisperEngine) this.target).debugLogging) {
                        Log.i("WhisperEngine", "contexte rendu à la rédaction");
                    }
                    ((WhisperEngine) this.target).releaseContext();
                    return unit;
                default:
                    CoroutineUtils.throwOnFailure(result);
                    File file = new File((String) this.target);
                    // Opened before the try, so a failed open leaves nothing to close.
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] bytes;
                    try {
                        long length = file.length();
                        // A byte array holds at most Integer.MAX_VALUE bytes.
                        if (length > 2147483647L) {
                            throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
                        }
                        int expected = (int) length;
                        bytes = new byte[expected];
                        int remaining = expected;
                        int offset = 0;
                        // read may return fewer bytes than asked, so loop until the buffer is full
                        // or the stream ends.
                        while (remaining > 0) {
                            int read = fileInputStream.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            }
                            remaining -= read;
                            offset += read;
                        }
                        // The file shrank after its length was taken; keep only the bytes read.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                        } else {
                            // A full buffer need not be the end if the file grew, so probe one
                            // byte and copy any rest.
                            int extra = fileInputStream.read();
                            if (extra != -1) {
                                DirectByteArrayOutputStream overflow = new DirectByteArrayOutputStream(8193);
                                overflow.write(extra);
                                ResultWrapper.copyStream(fileInputStream, overflow, 8192);
                                int size = overflow.size() + expected;
                                // A negative size means the int sum overflowed.
                                if (size < 0) {
                                    throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                                }
                                byte[] tail = overflow.getBuffer();
                                bytes = Arrays.copyOf(bytes, size);
                                System.arraycopy(tail, 0, bytes, expected, overflow.size());
                            }
                        }
                    } catch (Throwable e) {
                        // Closes the stream with the failure attached, then rethrows it.
                        try {
                            throw e;
                        } finally {
                            ObjectsUtil.closeFinally(fileInputStream, e);
                        }
                    }
                    fileInputStream.close();
                    // Twelve bytes cover the RIFF id, its size field and the WAVE id.
                    if (bytes.length >= 12 && bytes.length >= 4) {
                        if (new String(bytes, 0, 4, TextCharsets.DEFAULT).equals("RIFF") && bytes.length >= 12 && new String(bytes, 8, 4, TextCharsets.DEFAULT).equals("WAVE")) {
                            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                            Integer format = null;
                            int channels = 0;
                            int sampleRate = 0;
                            int bitsPerSample = 0;
                            // Chunks follow the 12-byte header; each has a 4-byte id and a 4-byte
                            // little-endian size.
                            int chunkStart = 12;
                            while (chunkStart + 8 <= bytes.length) {
                                String chunkId = new String(bytes, chunkStart, 4, TextCharsets.DEFAULT);
                                // The mask reads the size as unsigned 32-bit.
                                long chunkSize = buffer.getInt(chunkStart + 4) & 4294967295L;
                                long available = bytes.length - (chunkStart + 8);
                                // A size past the end is clamped to the bytes present, which keeps
                                // the int casts below in range.
                                if (chunkSize > available) {
                                    chunkSize = available;
                                }
                                if (chunkId.equals("fmt ")) {
                                    // Bits per sample sits at body offset 14, so the body needs 16
                                    // bytes.
                                    if (chunkSize < 16) {
                                        throw new WavFormatException("chunk fmt tronqué");
                                    }
                                    format = Integer.valueOf(buffer.getShort(chunkStart + 8) & 65535);
                                    channels = buffer.getShort(chunkStart + 10) & 65535;
                                    sampleRate = buffer.getInt(chunkStart + 12);
                                    bitsPerSample = buffer.getShort(chunkStart + 22) & 65535;
                                } else {
                                    if (chunkId.equals("data")) {
                                        // data must come after fmt, or its layout is unknown.
                                        if (format == null) {
                                            throw new WavFormatException("chunk data avant fmt");
                                        }
                                        // Accepts format tag 1 (PCM) or 65534 (extensible); only
                                        // mono, 16 kHz, 16-bit input passes.
                                        if (format.intValue() != 1 && format.intValue() != 65534) {
                                            throw new WavFormatException("WAV non PCM (format " + format + ")");
                                        }
                                        if (channels != 1) {
                                            throw new WavFormatException(CoreUtils.concatIntWithStrings(channels, "WAV non mono (", " canaux)"));
                                        }
                                        if (sampleRate != 16000) {
                                            throw new WavFormatException(CoreUtils.concatIntWithStrings(sampleRate, "WAV à ", " Hz (attendu 16000)"));
                                        }
                                        if (bitsPerSample != 16) {
                                            throw new WavFormatException(CoreUtils.concatIntWithStrings(bitsPerSample, "WAV ", " bits (attendu 16)"));
                                        }
                                        // An odd trailing byte is dropped: 32001 bytes give 16000
                                        // samples.
                                        int sampleCount = (int) (chunkSize / 2);
                                        float[] samples = new float[sampleCount];
                                        ShortBuffer shortBuffer = ByteBuffer.wrap(bytes, chunkStart + 8, sampleCount * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                                        for (int i = 0; i < sampleCount; i++) {
                                            // Scales signed 16-bit values into [-1, 1): 16384
                                            // becomes 0.5, -32768 becomes -1.
                                            samples[i] = shortBuffer.get(i) / 32768.0f;
                                        }
                                        return samples;
                                    }
                                }
                                // Chunks are padded to an even length.
                                chunkStart += ((int) chunkSize) + 8 + (((int) chunkSize) & 1);
                            }
                            // Every chunk was scanned without finding data.
                            throw new WavFormatException("chunk data absent");
                        }
                    }
                    // Reached for files under 12 bytes or without the RIFF and WAVE ids.
                    throw new WavFormatException("pas un fichier WAV (en-tête RIFF/WAVE absent)");
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException pass out unchecked, since invokeSuspend
            // declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
