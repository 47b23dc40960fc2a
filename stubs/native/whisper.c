/*
 * Stand-in for libcarnet_whisper.so (the speech recogniser behind
 * fr.dorlaren.carnetvocal.engine.WhisperNative): not the real recogniser, it knows no words.
 *
 * It cuts the 16 kHz samples into 20 ms windows; a window is voiced when its RMS is above
 * max(0.01, a quarter of the loudest window's). Voiced windows less than 300 ms apart form one
 * stretch, stretches under 100 ms are dropped, and each stretch gives one segment: its times and
 * a text made from it ("Passage <n>, de <t0> s à <t1> s."). Silence gives no segment.
 * transcribe returns 0, -1 when cancelled, -2 for a bad handle; init returns 0 unless the model
 * path is a readable regular file.
 */
#include <jni.h>

#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define WINDOW 320 /* 20 ms at 16 kHz */

typedef struct {
    volatile int cancel;
    int count;
    long t0[256], t1[256];
} whisper_t;

#define CTX ((whisper_t *) (intptr_t) handle)
#define FN(name) Java_fr_dorlaren_carnetvocal_engine_WhisperNative_##name

JNIEXPORT jlong JNICALL FN(init)(JNIEnv *env, jobject thiz, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    FILE *f = stat(p, &st) == 0 && S_ISREG(st.st_mode) ? fopen(p, "rb") : NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return (jlong) (intptr_t) calloc(1, sizeof(whisper_t));
}

JNIEXPORT void JNICALL FN(free)(JNIEnv *env, jobject thiz, jlong handle) { free(CTX); }

JNIEXPORT void JNICALL FN(cancel)(JNIEnv *env, jobject thiz, jlong handle) { if (handle) CTX->cancel = 1; }

JNIEXPORT void JNICALL FN(resetCancel)(JNIEnv *env, jobject thiz, jlong handle) { if (handle) CTX->cancel = 0; }

JNIEXPORT jstring JNICALL FN(systemInfo)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "carnet_whisper stand-in (energy-based stretches)");
}

JNIEXPORT void JNICALL FN(setLogging)(JNIEnv *env, jobject thiz, jboolean on) {}

JNIEXPORT jint JNICALL FN(nSegments)(JNIEnv *env, jobject thiz, jlong handle) { return handle ? CTX->count : 0; }

JNIEXPORT jlong JNICALL FN(segmentT0Ms)(JNIEnv *env, jobject thiz, jlong handle, jint i) { return CTX->t0[i]; }

JNIEXPORT jlong JNICALL FN(segmentT1Ms)(JNIEnv *env, jobject thiz, jlong handle, jint i) { return CTX->t1[i]; }

JNIEXPORT jfloat JNICALL FN(segmentNoSpeechProb)(JNIEnv *env, jobject thiz, jlong handle, jint i) { return 0.05f; }

JNIEXPORT jbyteArray JNICALL FN(segmentText)(JNIEnv *env, jobject thiz, jlong handle, jint i) {
    char text[96];
    int n = snprintf(text, sizeof text, "Passage %d, de %.1f s à %.1f s.", i + 1, CTX->t0[i] / 1000.0,
                     CTX->t1[i] / 1000.0);
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) text);
    return out;
}

JNIEXPORT jint JNICALL FN(transcribe)(JNIEnv *env, jobject thiz, jlong handle, jfloatArray audio,
                                      jstring lang, jint threads, jstring vad) {
    if (!handle || audio == NULL) return -2;
    whisper_t *c = CTX;
    c->count = 0;
    int n = (*env)->GetArrayLength(env, audio), windows = n / WINDOW;
    float *s = (*env)->GetFloatArrayElements(env, audio, NULL);
    float *rms = calloc(windows + 1, sizeof(float)), peak = 0;
    for (int w = 0; w < windows; w++) {
        double sum = 0;
        for (int k = w * WINDOW; k < (w + 1) * WINDOW; k++) sum += (double) s[k] * s[k];
        rms[w] = (float) sqrt(sum / WINDOW);
        if (rms[w] > peak) peak = rms[w];
    }
    (*env)->ReleaseFloatArrayElements(env, audio, s, JNI_ABORT);
    float threshold = fmaxf(0.01f, peak / 4);
    for (int w = 0; w < windows && !c->cancel && c->count < 256; w++) {
        if (rms[w] <= threshold) continue;
        int start = w, last = w;
        for (int k = w + 1; k < windows && k - last < 15; k++) if (rms[k] > threshold) last = k;
        w = last;
        if (last + 1 - start < 5) continue;
        c->t0[c->count] = start * 20L;
        c->t1[c->count++] = (last + 1) * 20L;
    }
    free(rms);
    return c->cancel ? -1 : 0;
}
