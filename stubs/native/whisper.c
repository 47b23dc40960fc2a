/*
 * Stand-in for libcarnet_whisper.so (the whisper.cpp speech recogniser behind
 * fr.dorlaren.carnetvocal.engine.WhisperNative): not the real whisper, it recognises no words.
 *
 * It implements exactly the native methods that WhisperNative.java declares, with the same
 * contract the Kotlin callers rely on (NativeInferenceJob.kt, WhisperEngine.kt):
 *   init(modelPath)            -> opaque non-zero handle, 0 when the model file is not a readable
 *                                 regular file;
 *   transcribe(h, samples, lang, nThreads, vadOrPromptPath)
 *                              -> 0 = ok, -1 = cancelled (cancel() was called meanwhile),
 *                                 -2 = bad handle / no samples array;
 *   nSegments / segmentText (UTF-8 bytes, never null) / segmentT0Ms / segmentT1Ms (ms from the
 *   start of the clip) / segmentNoSpeechProb (0..1, low for every segment found);
 *   cancel / resetCancel (thread-safe flag), free, systemInfo, setLogging.
 *
 * What it computes: the samples (16 kHz mono floats in [-1, 1]) are cut into 20 ms windows; a
 * window is "voiced" when its RMS is above a threshold (max(0.01, min(3 x the 10th-percentile
 * window RMS, 0.5 x the loudest window RMS))); voiced windows separated by less than 300 ms of
 * silence form one stretch; stretches shorter than 100 ms are dropped. Each stretch gives one
 * segment whose text describes the stretch itself (index, start and end times, pitch estimated
 * from zero crossings, mean level in dBFS), in French unless lang is set and not "fr".
 * Silence gives no segment.
 *
 * Testing aid: the environment variable CARNET_WHISPER_STUB_PACE_MS (default 0) makes the
 * transcription sleep that many milliseconds per second of audio, so cancellation can be tried.
 * The Java method onProgress(int) of the bridge object is called as the work advances.
 */
#include <jni.h>

#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define SAMPLE_RATE 16000
#define WINDOW_MS 20
#define WINDOW_SAMPLES (SAMPLE_RATE * WINDOW_MS / 1000)
#define MIN_GAP_WINDOWS (300 / WINDOW_MS)      /* >= 300 ms of silence separates stretches */
#define MIN_STRETCH_WINDOWS (100 / WINDOW_MS)  /* stretches shorter than 100 ms are ignored */
#define ABS_MIN_THRESHOLD 0.01f
#define MAX_CONTEXTS 64

typedef struct {
    int64_t t0_ms;
    int64_t t1_ms;
    float no_speech_prob;
    char *text;
} segment_t;

typedef struct {
    int in_use;
    uint32_t serial;
    char *model_path;
    long long model_size;
    atomic_int cancel;
    segment_t *segments;
    int n_segments;
} whisper_ctx_t;

static whisper_ctx_t g_ctx[MAX_CONTEXTS];
static uint32_t g_serial = 0;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static atomic_int g_logging = 0;

static void stub_log(const char *fmt, ...) {
    if (!atomic_load(&g_logging)) return;
    va_list ap;
    va_start(ap, fmt);
    fputs("[carnet_whisper stand-in] ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    va_end(ap);
}

/* Handle = (serial << 8) | (slot + 1); a stale or foreign handle never matches. */
static whisper_ctx_t *lookup(jlong handle) {
    if (handle <= 0) return NULL;
    uint64_t h = (uint64_t) handle;
    unsigned slot = (unsigned) (h & 0xFF);
    uint32_t serial = (uint32_t) (h >> 8);
    if (slot == 0 || slot > MAX_CONTEXTS) return NULL;
    whisper_ctx_t *c = NULL;
    pthread_mutex_lock(&g_lock);
    if (g_ctx[slot - 1].in_use && g_ctx[slot - 1].serial == serial) c = &g_ctx[slot - 1];
    pthread_mutex_unlock(&g_lock);
    return c;
}

static void clear_segments(whisper_ctx_t *c) {
    for (int i = 0; i < c->n_segments; i++) free(c->segments[i].text);
    free(c->segments);
    c->segments = NULL;
    c->n_segments = 0;
}

static void sleep_ms(long ms) {
    if (ms <= 0) return;
    struct timespec ts;
    ts.tv_sec = ms / 1000;
    ts.tv_nsec = (ms % 1000) * 1000000L;
    while (nanosleep(&ts, &ts) == -1 && errno == EINTR) {
    }
}

static long pace_ms_per_second(void) {
    const char *v = getenv("CARNET_WHISPER_STUB_PACE_MS");
    if (v == NULL || *v == '\0') return 0;
    long n = strtol(v, NULL, 10);
    return n > 0 ? n : 0;
}

/* Calls the bridge's onProgress(int); a Java exception stops further reports. */
typedef struct {
    JNIEnv *env;
    jobject thiz;
    jmethodID mid;
    int last;
} progress_t;

static void progress_init(progress_t *p, JNIEnv *env, jobject thiz) {
    p->env = env;
    p->thiz = thiz;
    p->mid = NULL;
    p->last = -1;
    if (thiz == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    if (cls == NULL) return;
    p->mid = (*env)->GetMethodID(env, cls, "onProgress", "(I)V");
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        p->mid = NULL;
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void progress_report(progress_t *p, int percent) {
    if (p->mid == NULL || percent == p->last) return;
    p->last = percent;
    (*p->env)->CallVoidMethod(p->env, p->thiz, p->mid, (jint) percent);
    if ((*p->env)->ExceptionCheck(p->env)) {
        (*p->env)->ExceptionClear(p->env);
        p->mid = NULL;
    }
}

static int cmp_float(const void *a, const void *b) {
    float x = *(const float *) a, y = *(const float *) b;
    return (x > y) - (x < y);
}

/* "0,50" (French) or "0.50": seconds with two decimals from milliseconds. */
static void fmt_seconds(char *out, size_t n, int64_t ms, int french) {
    snprintf(out, n, "%lld%c%02lld", (long long) (ms / 1000), french ? ',' : '.',
             (long long) ((ms % 1000) / 10));
}

static int append_segment(whisper_ctx_t *c, int64_t t0, int64_t t1, float nsp, const char *text) {
    segment_t *grown = realloc(c->segments, sizeof(segment_t) * (size_t) (c->n_segments + 1));
    if (grown == NULL) return -1;
    c->segments = grown;
    char *copy = strdup(text);
    if (copy == NULL) return -1;
    grown[c->n_segments].t0_ms = t0;
    grown[c->n_segments].t1_ms = t1;
    grown[c->n_segments].no_speech_prob = nsp;
    grown[c->n_segments].text = copy;
    c->n_segments++;
    return 0;
}

JNIEXPORT jlong JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_init(JNIEnv *env, jobject thiz, jstring path) {
    (void) thiz;
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return 0;
    struct stat st;
    FILE *f = NULL;
    if (stat(p, &st) != 0 || !S_ISREG(st.st_mode) || (f = fopen(p, "rb")) == NULL) {
        stub_log("init: model file not readable: %s", p);
        (*env)->ReleaseStringUTFChars(env, path, p);
        return 0;
    }
    fclose(f);
    char *copy = strdup(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (copy == NULL) return 0;

    jlong handle = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_CONTEXTS; i++) {
        if (!g_ctx[i].in_use) {
            whisper_ctx_t *c = &g_ctx[i];
            memset(c, 0, sizeof(*c));
            c->in_use = 1;
            g_serial = (g_serial + 1) & 0x7FFFFFFF;
            if (g_serial == 0) g_serial = 1;
            c->serial = g_serial;
            c->model_path = copy;
            c->model_size = (long long) st.st_size;
            atomic_store(&c->cancel, 0);
            handle = (jlong) (((uint64_t) c->serial << 8) | (uint64_t) (i + 1));
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (handle == 0) {
        free(copy);
        stub_log("init: too many contexts");
    } else {
        stub_log("init: model %s (%lld bytes) -> handle %lld", copy, (long long) st.st_size,
                 (long long) handle);
    }
    return handle;
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_free(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    if (c == NULL) return;
    pthread_mutex_lock(&g_lock);
    clear_segments(c);
    free(c->model_path);
    memset(c, 0, sizeof(*c));
    pthread_mutex_unlock(&g_lock);
    stub_log("free: handle %lld", (long long) handle);
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_cancel(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    if (c != NULL) atomic_store(&c->cancel, 1);
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_resetCancel(JNIEnv *env, jobject thiz,
                                                              jlong handle) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    if (c != NULL) atomic_store(&c->cancel, 0);
}

JNIEXPORT jstring JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_systemInfo(JNIEnv *env, jobject thiz) {
    (void) thiz;
    char buf[256];
    snprintf(buf, sizeof buf,
             "carnet_whisper STAND-IN (stubs/native/whisper.c), not whisper.cpp: energy-based "
             "segmentation, %d ms windows, %d Hz mono; logging=%d",
             WINDOW_MS, SAMPLE_RATE, atomic_load(&g_logging));
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_setLogging(JNIEnv *env, jobject thiz,
                                                             jboolean enabled) {
    (void) env;
    (void) thiz;
    atomic_store(&g_logging, enabled ? 1 : 0);
}

JNIEXPORT jint JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_nSegments(JNIEnv *env, jobject thiz,
                                                            jlong handle) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    return c == NULL ? 0 : c->n_segments;
}

JNIEXPORT jbyteArray JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_segmentText(JNIEnv *env, jobject thiz,
                                                              jlong handle, jint i) {
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    const char *text = "";
    if (c != NULL && i >= 0 && i < c->n_segments) text = c->segments[i].text;
    jsize len = (jsize) strlen(text);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL && len > 0) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) text);
    return out;
}

JNIEXPORT jlong JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_segmentT0Ms(JNIEnv *env, jobject thiz,
                                                              jlong handle, jint i) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    return (c != NULL && i >= 0 && i < c->n_segments) ? (jlong) c->segments[i].t0_ms : 0;
}

JNIEXPORT jlong JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_segmentT1Ms(JNIEnv *env, jobject thiz,
                                                              jlong handle, jint i) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    return (c != NULL && i >= 0 && i < c->n_segments) ? (jlong) c->segments[i].t1_ms : 0;
}

JNIEXPORT jfloat JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_segmentNoSpeechProb(JNIEnv *env, jobject thiz,
                                                                      jlong handle, jint i) {
    (void) env;
    (void) thiz;
    whisper_ctx_t *c = lookup(handle);
    return (c != NULL && i >= 0 && i < c->n_segments) ? c->segments[i].no_speech_prob : 1.0f;
}

JNIEXPORT jint JNICALL
Java_fr_dorlaren_carnetvocal_engine_WhisperNative_transcribe(JNIEnv *env, jobject thiz,
                                                             jlong handle, jfloatArray audio,
                                                             jstring lang, jint n_threads,
                                                             jstring last_arg) {
    (void) n_threads;
    (void) last_arg; /* VAD model path (or initial prompt): not needed by the stand-in */
    whisper_ctx_t *c = lookup(handle);
    if (c == NULL || audio == NULL) return -2;
    clear_segments(c);

    int french = 1;
    if (lang != NULL) {
        const char *l = (*env)->GetStringUTFChars(env, lang, NULL);
        if (l != NULL) {
            if (l[0] != '\0' && !(l[0] == 'f' && l[1] == 'r') && strcmp(l, "auto") != 0) french = 0;
            (*env)->ReleaseStringUTFChars(env, lang, l);
        }
    }

    jsize n = (*env)->GetArrayLength(env, audio);
    if (n <= 0) return 0;
    float *s = malloc(sizeof(float) * (size_t) n);
    if (s == NULL) return -3;
    (*env)->GetFloatArrayRegion(env, audio, 0, n, s);

    progress_t prog;
    progress_init(&prog, env, thiz);
    progress_report(&prog, 0);

    /* 1. RMS and zero crossings per 20 ms window. */
    int nw = (int) ((n + WINDOW_SAMPLES - 1) / WINDOW_SAMPLES);
    float *rms = malloc(sizeof(float) * (size_t) nw);
    int *zc = malloc(sizeof(int) * (size_t) nw);
    float *sorted = malloc(sizeof(float) * (size_t) nw);
    if (rms == NULL || zc == NULL || sorted == NULL) {
        free(s);
        free(rms);
        free(zc);
        free(sorted);
        return -3;
    }
    long pace = pace_ms_per_second();
    int windows_per_second = 1000 / WINDOW_MS;
    float peak = 0.0f;
    for (int w = 0; w < nw; w++) {
        if (atomic_load(&c->cancel)) goto cancelled;
        jsize a = (jsize) w * WINDOW_SAMPLES, b = a + WINDOW_SAMPLES;
        if (b > n) b = n;
        double acc = 0.0;
        int crossings = 0;
        for (jsize k = a; k < b; k++) {
            acc += (double) s[k] * s[k];
            if (k > a && ((s[k - 1] < 0.0f) != (s[k] < 0.0f))) crossings++;
        }
        rms[w] = (float) sqrt(acc / (double) (b - a));
        zc[w] = crossings;
        if (rms[w] > peak) peak = rms[w];
        if (pace > 0 && (w + 1) % windows_per_second == 0) sleep_ms(pace);
        if (w % 50 == 0) progress_report(&prog, (int) (80LL * w / nw));
    }

    /* 2. Threshold: above the noise floor, below the loudest window, never under 0.01. */
    memcpy(sorted, rms, sizeof(float) * (size_t) nw);
    qsort(sorted, (size_t) nw, sizeof(float), cmp_float);
    float floor_rms = sorted[nw / 10];
    float threshold = fminf(3.0f * floor_rms, 0.5f * peak);
    if (threshold < ABS_MIN_THRESHOLD) threshold = ABS_MIN_THRESHOLD;
    stub_log("transcribe: %d samples, %d windows, floor %.4f, peak %.4f, threshold %.4f",
             (int) n, nw, floor_rms, peak, threshold);

    /* 3. Stretches of voiced windows, gaps < 300 ms bridged, < 100 ms dropped. */
    int index = 0;
    int w = 0;
    while (w < nw) {
        if (atomic_load(&c->cancel)) goto cancelled;
        if (rms[w] <= threshold) {
            w++;
            continue;
        }
        int start = w, last_voiced = w;
        int k = w + 1;
        while (k < nw) {
            if (rms[k] > threshold) {
                last_voiced = k;
            } else if (k - last_voiced >= MIN_GAP_WINDOWS) {
                break;
            }
            k++;
        }
        int end = last_voiced + 1; /* exclusive */
        w = k;
        if (end - start < MIN_STRETCH_WINDOWS) continue;

        double energy = 0.0;
        long long crossings = 0;
        int voiced = 0;
        for (int q = start; q < end; q++) {
            energy += (double) rms[q] * rms[q];
            if (rms[q] > threshold) {
                crossings += zc[q];
                voiced++;
            }
        }
        double mean_rms = sqrt(energy / (double) (end - start));
        double db = mean_rms > 0.0 ? 20.0 * log10(mean_rms) : -120.0;
        long hz = voiced > 0 ? lround((double) crossings / 2.0 /
                                      ((double) voiced * WINDOW_SAMPLES / SAMPLE_RATE))
                             : 0;
        int64_t t0 = (int64_t) start * WINDOW_MS;
        int64_t t1 = (int64_t) end * WINDOW_MS;
        int64_t total_ms = (int64_t) n * 1000 / SAMPLE_RATE;
        if (t1 > total_ms) t1 = total_ms;
        float nsp = (float) (0.2 * threshold / (mean_rms + threshold));

        char a0[32], a1[32], text[256];
        fmt_seconds(a0, sizeof a0, t0, french);
        fmt_seconds(a1, sizeof a1, t1, french);
        index++;
        if (french) {
            snprintf(text, sizeof text,
                     "Passage %d, de %s s à %s s, environ %ld Hz, niveau moyen %ld dB.", index, a0,
                     a1, hz, lround(db));
        } else {
            snprintf(text, sizeof text,
                     "Stretch %d, from %s s to %s s, about %ld Hz, mean level %ld dB.", index, a0,
                     a1, hz, lround(db));
        }
        if (append_segment(c, t0, t1, nsp, text) != 0) {
            clear_segments(c);
            free(s);
            free(rms);
            free(zc);
            free(sorted);
            return -3;
        }
        progress_report(&prog, 80 + (int) (20LL * w / nw));
    }
    free(s);
    free(rms);
    free(zc);
    free(sorted);
    if (atomic_load(&c->cancel)) {
        clear_segments(c);
        return -1;
    }
    progress_report(&prog, 100);
    stub_log("transcribe: %d segment(s)", c->n_segments);
    return 0;

cancelled:
    clear_segments(c);
    free(s);
    free(rms);
    free(zc);
    free(sorted);
    stub_log("transcribe: cancelled");
    return -1;
}
