/*
 * JNI bridge to the native carnet_whisper library, loaded in a static block and used through
 * INSTANCE. A handle from init goes to transcribe along with float audio samples, a language, a
 * thread count and a VAD model path. Results are then read per segment index below nSegments:
 * start and end in milliseconds, no-speech probability and text. free releases the handle.
 */
package fr.dorlaren.carnetvocal.engine;

import kotlin.ranges.RangesKt;
import unnamed.WhisperProgressListener;

public final class WhisperNative {

    // Écouteur de progression (rapport JNI), lu par onProgress.
    public static volatile WhisperProgressListener progressListener;

    public WhisperNative() {
    }

    public final native long init(String mPath);

    public final native long segmentT0Ms(long mHandle, int mI);

    public final native long segmentT1Ms(long mHandle, int mI);

    public final native float segmentNoSpeechProb(long mHandle, int mI);

    public final native void free(long mHandle);

    // Borne le pourcentage à [0, 100] avant de le transmettre à l'écouteur.
    public final void onProgress(int percent) { WhisperProgressListener listener = WhisperNative.progressListener;
        if (listener != null) listener.report(RangesKt.coerceIn(percent, 0, 100)); }

    public final native void resetCancel(long mHandle);

    public final native void cancel(long mHandle);

    public final native String systemInfo();

    public final native void setLogging(boolean mEnabled);

    static { System.loadLibrary("carnet_whisper"); }

    public static final WhisperNative INSTANCE = new WhisperNative();

    /**
     * Segment text comes back as a byte array, not a String, so the caller decodes it.
     */
    public final native byte[] segmentText(long mHandle, int mI);

    public final native int nSegments(long mHandle);

    public final native int transcribe(long mHandle, float[] mAudio, String mLang, int mNThreads, String vadModelPath);
}
