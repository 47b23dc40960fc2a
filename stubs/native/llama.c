/*
 * Stand-in for libcarnet_llama.so (the on-device language model behind
 * fr.dorlaren.carnetvocal.engine.LlmNative): not a language model, it answers from the prompt.
 *
 * The reply is the JSON object whose template the system text holds: each `"key": [` of the
 * template becomes a list of the reply. The first list holds the sentences of the user text (one
 * note a line, "label — text"; the text is cut after '.', '!' or '?' followed by a space), whole
 * sentences while the words stay within maxTokens * 3 / 4; the other lists are empty.
 * generate returns 0, -1 when cancelled, -2 for a bad handle, -3 when the prompt (one token for
 * four bytes) does not fit the context; init returns 0 unless the model path is a readable
 * regular file.
 */
#include <jni.h>

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    volatile int cancel;
    int context;
    char *reply;
} llama_t;

#define CTX ((llama_t *) (intptr_t) handle)
#define FN(name) Java_fr_dorlaren_carnetvocal_engine_LlmNative_##name

JNIEXPORT jlong JNICALL FN(init)(JNIEnv *env, jobject thiz, jstring path, jint context, jint threads) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    FILE *f = stat(p, &st) == 0 && S_ISREG(st.st_mode) ? fopen(p, "rb") : NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    llama_t *c = calloc(1, sizeof(llama_t));
    c->context = context;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL FN(free)(JNIEnv *env, jobject thiz, jlong handle) {
    if (handle) free(CTX->reply);
    free(CTX);
}

JNIEXPORT void JNICALL FN(cancel)(JNIEnv *env, jobject thiz, jlong handle) { if (handle) CTX->cancel = 1; }

JNIEXPORT void JNICALL FN(resetCancel)(JNIEnv *env, jobject thiz, jlong handle) { if (handle) CTX->cancel = 0; }

JNIEXPORT void JNICALL FN(setLogging)(JNIEnv *env, jobject thiz, jboolean on) {}

JNIEXPORT jstring JNICALL FN(systemInfo)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "carnet_llama stand-in (replies from the prompt's text)");
}

JNIEXPORT jbyteArray JNICALL FN(result)(JNIEnv *env, jobject thiz, jlong handle) {
    const char *reply = handle && CTX->reply ? CTX->reply : "";
    int n = (int) strlen(reply);
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) reply);
    return out;
}

/* Appends s[0..n) as a JSON string. */
static char *put_string(char *out, const char *s, size_t n) {
    *out++ = '"';
    for (size_t i = 0; i < n; i++) {
        if (s[i] == '"' || s[i] == '\\') *out++ = '\\';
        *out++ = (unsigned char) s[i] < ' ' ? ' ' : s[i];
    }
    *out++ = '"';
    return out;
}

/* Appends the sentences of the notes as a JSON list's items; returns -1 when cancelled. */
static int put_sentences(llama_t *c, char **at, const char *user, int max_words) {
    char *out = *at;
    int words = 0, first = 1;
    for (const char *line = user; *line && !c->cancel; line += strcspn(line, "\n"), line += *line == '\n') {
        const char *end = line + strcspn(line, "\n"), *dash = strstr(line, " \xe2\x80\x94 ");
        const char *s = dash && dash < end ? dash + 5 : line;
        while (s < end) {
            while (s < end && *s == ' ') s++;
            const char *e = s;
            int w = 0;
            while (e < end && !(strchr(".!?", *e) && (e + 1 == end || e[1] == ' '))) w += *e++ == ' ';
            if (e < end) e++;
            if (e > s && !first && words + w + 1 > max_words) goto full;
            if (e > s) {
                out += sprintf(out, first ? "" : ", ");
                out = put_string(out, s, e - s);
                words += w + 1;
                first = 0;
            }
            s = e;
        }
    }
full:
    *at = out;
    return c->cancel ? -1 : 0;
}

JNIEXPORT jint JNICALL FN(generate)(JNIEnv *env, jobject thiz, jlong handle, jstring system_text, jstring user_text,
                                    jint max_tokens, jfloat temperature) {
    if (!handle || system_text == NULL || user_text == NULL) return -2;
    llama_t *c = CTX;
    const char *sys = (*env)->GetStringUTFChars(env, system_text, NULL);
    const char *user = (*env)->GetStringUTFChars(env, user_text, NULL);
    int code = (int) ((strlen(sys) + strlen(user)) / 4) > c->context ? -3 : 0;
    free(c->reply);
    char *out = c->reply = malloc(strlen(sys) + 4 * strlen(user) + 16);
    *out++ = '{';
    const char *key = strchr(sys, '{');
    int keys = 0;
    while (code == 0 && key && (key = strchr(key + 1, '"'))) {
        const char *name_end = strchr(key + 1, '"'), *after = name_end ? name_end + 1 : "";
        after += strspn(after, " ");
        if (*after == ':' && after[1 + strspn(after + 1, " ")] == '[') {
            out += sprintf(out, keys++ ? ", " : "");
            out = put_string(out, key + 1, name_end - key - 1);
            out += sprintf(out, ": [");
            if (keys == 1) code = put_sentences(c, &out, user, max_tokens * 3 / 4);
            *out++ = ']';
        }
        key = name_end;
    }
    strcpy(out, "}");
    (*env)->ReleaseStringUTFChars(env, system_text, sys);
    (*env)->ReleaseStringUTFChars(env, user_text, user);
    return code;
}
