/*
 * JNI bridge to the native carnet_llama library, which is loaded when the class initialises and
 * used through the single INSTANCE. Native calls share a long handle that comes from init and is
 * finally released by free. Progress from native code goes to the static listener through
 * onProgress.
 */
package fr.dorlaren.carnetvocal.engine;

import kotlin.ranges.RangesKt;
import unnamed.WhisperProgressListener;
import unnamed.ProgressListener;

/**
 * Pont JNI vers la bibliothèque native carnet_llama.
 */
public final class LlmNative {

    // Écouteur de progression, lu par onProgress.
    public static volatile WhisperProgressListener progressListener;

    public LlmNative() {
    }

    /**
     * Returns the handle that generate, cancel, resetCancel, result and free take.
     */
    public final native long init(String path, int nCtx, int nThreads);

    // Borne le pourcentage à [0, 100] avant de le transmettre à l'écouteur.
    public final void onProgress(int percent) { WhisperProgressListener listener = LlmNative.progressListener;
        if (listener != null) listener.report(RangesKt.coerceIn(percent, 0, 100)); }

    public final native void resetCancel(long handle);

    public final native void setLogging(boolean on);

    public final native void free(long handle);

    public final native int generate(long handle, String systemText, String userText, int maxTokens, float temperature);

    public final native void cancel(long handle);

    public final native String systemInfo();

    static { System.loadLibrary("carnet_llama"); }

    public static final LlmNative INSTANCE = new LlmNative();

    /**
     * Output comes back as raw bytes rather than a String, so the caller does the decoding.
     */
    public final native byte[] result(long handle);
}
