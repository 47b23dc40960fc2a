/*
 * Stand-in for libcarnet_llama.so (the llama.cpp language model behind
 * fr.dorlaren.carnetvocal.engine.LlmNative): not the real llama, there is no model and no
 * language understanding.
 *
 * It implements exactly the native methods that LlmNative.java declares, with the contract the
 * Kotlin callers rely on (LlmEngine.kt, NativeInferenceJob.kt):
 *   init(path, a, b)  -> opaque non-zero handle, 0 when the model file is not a readable regular
 *                        file. The Java names say (nThreads, nCtx) but LlmEngine passes
 *                        (path, 4096, threads), so the larger of a and b is taken as the context
 *                        size (at least 512);
 *   generate(h, systemText, userText, maxTokens, temperature)
 *                     -> 0 = ok, -1 = cancelled, -3 = prompt too long for the context
 *                        (estimated at one token per 4 UTF-8 bytes), -2 = bad handle/arguments;
 *   result(h)         -> UTF-8 bytes of the last generation (never null; partial after a cancel,
 *                        empty after an error);
 *   cancel / resetCancel (thread-safe flag), free, systemInfo, setLogging.
 *
 * What it answers, from the prompt's own text only (same rules as
 * stubs/java/.../ReportServiceStub.java, which must stay in step with this file):
 *  1. Report shape. If the system text holds a JSON template (`"key": [ ... ]`), each such key
 *     becomes a list of the reply; a list whose template element is an object keeps that object's
 *     field names. The template's example text ending in an ellipsis ("Le patient dit …") gives the
 *     prefix of every sentence of that list; that field is the text field, the other fields get
 *     the note's date label. Without a template, markdown headings ("# ...") of the system text
 *     become headings of a plain-text reply; without those, a plain list of sentences.
 *  2. Sentences. Each line of the user text is a note; a leading label that holds a digit and is
 *     followed by " — ", " – ", " - " or ": " (e.g. "12/08/2025 14:30 — ...") is its date label;
 *     a line ending with ':' is a label (with a digit) or a section name (without). The text is
 *     cut into sentences after '.', '!', '?' or '…' followed by a space or the end.
 *  3. Placement. Each key after the first gets hint stems (first 6 letters, accents removed, of
 *     its words of 6+ letters) from its description in the system text ("« key » : ..."), minus
 *     the stems found in the other keys' descriptions. A sentence (with its section name) sharing
 *     a stem with a key goes there, otherwise to the first key.
 *  4. Length. Whole sentences are added while the word count stays within maxTokens * 3 / 4
 *     (at least one sentence).
 * The temperature is ignored (the answer is deterministic).
 *
 * Testing aid: CARNET_LLAMA_STUB_PACE_MS (default 0) makes generation sleep that many
 * milliseconds per sentence, so cancellation can be tried. onProgress(int) is called as it goes.
 */
#include <jni.h>

#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define MAX_CONTEXTS 16
#define MAX_KEYS 16
#define MAX_FIELDS 8
#define STEM_LEN 6

/* ------------------------------------------------------------------ small string buffer */

typedef struct {
    char *p;
    size_t len, cap;
    int oom;
} sbuf;

static void sb_putn(sbuf *b, const char *s, size_t n) {
    if (b->oom) return;
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->len + n + 1) cap *= 2;
        char *q = realloc(b->p, cap);
        if (q == NULL) {
            b->oom = 1;
            return;
        }
        b->p = q;
        b->cap = cap;
    }
    memcpy(b->p + b->len, s, n);
    b->len += n;
    b->p[b->len] = '\0';
}

static void sb_puts(sbuf *b, const char *s) { sb_putn(b, s, strlen(s)); }

static const char *sb_str(sbuf *b) { return b->p ? b->p : ""; }

static void sb_free(sbuf *b) {
    free(b->p);
    memset(b, 0, sizeof *b);
}

static void sb_json_string(sbuf *b, const char *s) {
    sb_putn(b, "\"", 1);
    for (const unsigned char *c = (const unsigned char *) s; *c; c++) {
        char esc[8];
        switch (*c) {
            case '"': sb_puts(b, "\\\""); break;
            case '\\': sb_puts(b, "\\\\"); break;
            case '\n': sb_puts(b, "\\n"); break;
            case '\r': sb_puts(b, "\\r"); break;
            case '\t': sb_puts(b, "\\t"); break;
            default:
                if (*c < 0x20) {
                    snprintf(esc, sizeof esc, "\\u%04x", *c);
                    sb_puts(b, esc);
                } else {
                    sb_putn(b, (const char *) c, 1);
                }
        }
    }
    sb_putn(b, "\"", 1);
}

/* ------------------------------------------------------------------ text helpers */

static const char ELLIPSIS[] = "\xE2\x80\xA6"; /* … */

static int is_space(unsigned char c) { return c == ' ' || c == '\t' || c == '\r' || c == '\n'; }

static int ends_with(const char *s, size_t n, const char *suffix) {
    size_t m = strlen(suffix);
    return n >= m && memcmp(s + n - m, suffix, m) == 0;
}

/* Copy of s[0..n) without leading/trailing white space. */
static char *trim_dup(const char *s, size_t n) {
    while (n > 0 && is_space((unsigned char) *s)) {
        s++;
        n--;
    }
    while (n > 0 && is_space((unsigned char) s[n - 1])) n--;
    char *r = malloc(n + 1);
    if (r == NULL) return NULL;
    memcpy(r, s, n);
    r[n] = '\0';
    return r;
}

/*
 * Folds one letter at s (UTF-8) to lowercase ASCII without accents. Returns the bytes consumed
 * (0 when s is not a letter) and writes up to 2 chars into out (*outn).
 */
static int fold_letter(const unsigned char *s, char *out, int *outn) {
    unsigned char c = s[0];
    *outn = 0;
    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
        out[0] = (char) (c | 0x20);
        *outn = 1;
        return 1;
    }
    if (c == 0xC3 && s[1] >= 0x80 && s[1] <= 0xBF) {
        /* U+00C0..U+00FF: map to base letters; × (D7) and ÷ (F7) are not letters */
        static const char *map =
            "aaaaaaaceeeeiiiidnooooo\0ouuuuyts" /* C0..DF */
            "aaaaaaaceeeeiiiidnooooo\0ouuuuyty"; /* E0..FF */
        unsigned idx = (unsigned) s[1] - 0x80;
        char m = map[idx];
        if (m == '\0') return 0;
        if (idx == 0x06 || idx == 0x26) { /* æ */
            out[0] = 'a';
            out[1] = 'e';
            *outn = 2;
        } else if (idx == 0x1F) { /* ß */
            out[0] = 's';
            out[1] = 's';
            *outn = 2;
        } else {
            out[0] = m;
            *outn = 1;
        }
        return 2;
    }
    if (c == 0xC5 && (s[1] == 0x92 || s[1] == 0x93)) { /* Œ œ */
        out[0] = 'o';
        out[1] = 'e';
        *outn = 2;
        return 2;
    }
    return 0;
}

/* A set of stems (tiny, linear). */
typedef struct {
    char (*v)[STEM_LEN + 1];
    int n, cap;
} stemset;

static int stems_has(const stemset *s, const char *stem) {
    for (int i = 0; i < s->n; i++)
        if (strcmp(s->v[i], stem) == 0) return 1;
    return 0;
}

static void stems_add(stemset *s, const char *stem) {
    if (stems_has(s, stem)) return;
    if (s->n == s->cap) {
        int cap = s->cap ? s->cap * 2 : 16;
        void *q = realloc(s->v, sizeof(*s->v) * (size_t) cap);
        if (q == NULL) return;
        s->v = q;
        s->cap = cap;
    }
    memcpy(s->v[s->n], stem, STEM_LEN + 1);
    s->n++;
}

static void stems_free(stemset *s) {
    free(s->v);
    memset(s, 0, sizeof *s);
}

/* Adds to set the stems (first 6 folded letters) of the words of 6+ letters of text[0..n). */
static void collect_stems(const char *text, size_t n, stemset *set) {
    const unsigned char *s = (const unsigned char *) text, *end = s + n;
    char word[STEM_LEN + 2];
    int wl = 0, letters = 0;
    while (s <= end) {
        char out[2];
        int outn = 0, used = (s < end) ? fold_letter(s, out, &outn) : 0;
        if (used > 0 && s + used <= end) {
            for (int k = 0; k < outn; k++) {
                if (wl < STEM_LEN) word[wl++] = out[k];
                letters++;
            }
            s += used;
            continue;
        }
        if (letters >= STEM_LEN) {
            word[STEM_LEN] = '\0';
            stems_add(set, word);
        }
        wl = 0;
        letters = 0;
        if (s == end) break;
        s++;
    }
}

static int count_letters(const char *s) {
    int n = 0;
    for (const unsigned char *c = (const unsigned char *) s; *c;) {
        char out[2];
        int outn, used = fold_letter(c, out, &outn);
        if (used) {
            n++;
            c += used;
        } else {
            c++;
        }
    }
    return n;
}

static int count_words(const char *s) {
    int n = 0, in = 0;
    for (const unsigned char *c = (const unsigned char *) s; *c; c++) {
        if (is_space(*c)) {
            in = 0;
        } else if (!in) {
            in = 1;
            n++;
        }
    }
    return n;
}

static int has_digit(const char *s, size_t n) {
    for (size_t i = 0; i < n; i++)
        if (s[i] >= '0' && s[i] <= '9') return 1;
    return 0;
}

/* ------------------------------------------------------------------ template from the prompt */

typedef struct {
    char *name; /* malloc'd */
    int is_object;
    int n_fields;
    char field[MAX_FIELDS][64];
    int text_field; /* index of the field receiving the sentence */
    char *prefix;   /* NULL: no prefix */
    stemset desc;   /* stems of the key's description */
    stemset hints;  /* desc minus the stems of the other keys' descriptions */
} report_key_t;

typedef struct {
    int n_keys;
    report_key_t keys[MAX_KEYS];
    int headings; /* 1: keys are markdown headings, plain-text reply */
} shape_t;

static const char *skip_ws(const char *p) {
    while (*p && is_space((unsigned char) *p)) p++;
    return p;
}

/* Reads a JSON-ish string at p (p points at '"'); copies into out (truncated); returns after it. */
static const char *read_quoted(const char *p, char *out, size_t outsz, char **alloc_out) {
    const char *start = ++p;
    while (*p && *p != '"') {
        if (*p == '\\' && p[1]) p++;
        if (*p == '\n') return NULL;
        p++;
    }
    if (*p != '"') return NULL;
    size_t n = (size_t) (p - start);
    if (out != NULL) {
        size_t m = n < outsz - 1 ? n : outsz - 1;
        memcpy(out, start, m);
        out[m] = '\0';
    }
    if (alloc_out != NULL) *alloc_out = trim_dup(start, n);
    return p + 1;
}

static char *prefix_from_example(const char *ex) {
    if (ex == NULL) return NULL;
    size_t n = strlen(ex);
    if (ends_with(ex, n, ELLIPSIS)) {
        n -= strlen(ELLIPSIS);
    } else if (ends_with(ex, n, "...")) {
        n -= 3;
    } else {
        return NULL;
    }
    char *r = trim_dup(ex, n);
    if (r != NULL && r[0] == '\0') {
        free(r);
        return NULL;
    }
    return r;
}

static int find_key(const shape_t *sh, const char *name) {
    for (int i = 0; i < sh->n_keys; i++)
        if (strcmp(sh->keys[i].name, name) == 0) return i;
    return -1;
}

static void parse_template(const char *sys, shape_t *sh) {
    const char *p = sys;
    while (*p && sh->n_keys < MAX_KEYS) {
        if (*p != '"') {
            p++;
            continue;
        }
        char name[64];
        const char *after = read_quoted(p, name, sizeof name, NULL);
        if (after == NULL) {
            p++;
            continue;
        }
        /* strings are tokens: scanning goes on after the closing quote */
        const char *q = skip_ws(after);
        if ((size_t) (after - p - 2) >= sizeof name || *q != ':') {
            p = after;
            continue;
        }
        q = skip_ws(q + 1);
        if (*q != '[') {
            p = after;
            continue;
        }
        q = skip_ws(q + 1);
        p = q;
        if (name[0] == '\0' || find_key(sh, name) >= 0) continue;
        report_key_t *k = &sh->keys[sh->n_keys];
        memset(k, 0, sizeof *k);
        k->name = strdup(name);
        if (k->name == NULL) break;
        k->text_field = 0;
        if (*q == '{') {
            k->is_object = 1;
            char *examples[MAX_FIELDS] = {0};
            q = skip_ws(q + 1);
            while (q != NULL && *q == '"' && k->n_fields < MAX_FIELDS) {
                char fname[64];
                const char *fe = read_quoted(q, fname, sizeof fname, NULL);
                if (fe == NULL || (size_t) (fe - q - 2) >= sizeof fname) break;
                q = skip_ws(fe);
                if (*q != ':') break;
                q = skip_ws(q + 1);
                char *ex = NULL;
                if (*q == '"') {
                    const char *ee = read_quoted(q, NULL, 0, &ex);
                    if (ee == NULL) break;
                    q = ee;
                } else {
                    while (*q && *q != ',' && *q != '}' && *q != '\n') q++;
                }
                snprintf(k->field[k->n_fields], sizeof k->field[0], "%s", fname);
                examples[k->n_fields] = ex;
                k->n_fields++;
                q = skip_ws(q);
                if (*q == ',') q = skip_ws(q + 1);
            }
            if (k->n_fields == 0) {
                k->is_object = 0;
            } else {
                k->text_field = k->n_fields - 1;
                for (int f = 0; f < k->n_fields; f++) {
                    char *pre = prefix_from_example(examples[f]);
                    if (pre != NULL) {
                        k->text_field = f;
                        k->prefix = pre;
                        break;
                    }
                }
            }
            for (int f = 0; f < MAX_FIELDS; f++) free(examples[f]);
            if (q != NULL && q > p) p = q;
        } else if (*q == '"') {
            char *ex = NULL;
            if (read_quoted(q, NULL, 0, &ex) != NULL) k->prefix = prefix_from_example(ex);
            free(ex);
        }
        sh->n_keys++;
    }
}

/* Markdown headings ("# Title") of the system text, when there is no JSON template. */
static void parse_headings(const char *sys, shape_t *sh) {
    const char *line = sys;
    while (*line && sh->n_keys < MAX_KEYS) {
        const char *eol = strchr(line, '\n');
        size_t n = eol ? (size_t) (eol - line) : strlen(line);
        const char *l = line;
        size_t m = n;
        while (m > 0 && (*l == ' ' || *l == '\t')) {
            l++;
            m--;
        }
        if (m > 0 && *l == '#') {
            while (m > 0 && *l == '#') {
                l++;
                m--;
            }
            char *t = trim_dup(l, m);
            if (t != NULL && t[0] != '\0' && find_key(sh, t) < 0) {
                report_key_t *k = &sh->keys[sh->n_keys];
                memset(k, 0, sizeof *k);
                collect_stems(t, strlen(t), &k->desc);
                k->name = t;
                t = NULL;
                sh->n_keys++;
            }
            free(t);
        }
        if (!eol) break;
        line = eol + 1;
    }
    if (sh->n_keys > 0) sh->headings = 1;
}

/* Matches "« KEY »" (any spaces inside, including no-break ones) or "\"KEY\"" at p. */
static const char *skip_inner_spaces(const char *p) {
    for (;;) {
        if (*p == ' ' || *p == '\t') {
            p++;
        } else if ((unsigned char) p[0] == 0xC2 && (unsigned char) p[1] == 0xA0) {
            p += 2;
        } else if ((unsigned char) p[0] == 0xE2 && (unsigned char) p[1] == 0x80 &&
                   (unsigned char) p[2] == 0xAF) {
            p += 3;
        } else {
            return p;
        }
    }
}

static const char *match_key_mention(const char *p, const char *name) {
    size_t nl = strlen(name);
    if ((unsigned char) p[0] == 0xC2 && (unsigned char) p[1] == 0xAB) {
        const char *q = skip_inner_spaces(p + 2);
        if (strncmp(q, name, nl) != 0) return NULL;
        q = skip_inner_spaces(q + nl);
        if ((unsigned char) q[0] == 0xC2 && (unsigned char) q[1] == 0xBB) return q + 2;
        return NULL;
    }
    if (p[0] == '"' && strncmp(p + 1, name, nl) == 0 && p[1 + nl] == '"') return p + 2 + nl;
    return NULL;
}

/*
 * Description of a key: the text after the first "« key »" or "\"key\"" followed by ':' (and not
 * by a template '[', '{' or '"'), up to the next line that is blank or starts with '-'.
 */
static void describe_keys(const char *sys, shape_t *sh) {
    for (int i = 0; i < sh->n_keys && !sh->headings; i++) {
        report_key_t *k = &sh->keys[i];
        const char *found = NULL;
        for (const char *p = sys; *p && found == NULL; p++) {
            const char *q = match_key_mention(p, k->name);
            if (q == NULL) continue;
            while (*q == ' ' || *q == '\t') q++;
            if (*q != ':') continue;
            q++;
            while (*q == ' ' || *q == '\t') q++;
            if (*q == '[' || *q == '{' || *q == '"' || *q == '\n' || *q == '\0') continue;
            found = q;
        }
        if (found == NULL) continue;
        const char *eol = strchr(found, '\n');
        while (eol != NULL) {
            const char *t = eol + 1;
            while (*t == ' ' || *t == '\t') t++;
            if (*t == '\0' || *t == '\n' || *t == '\r' || *t == '-') break;
            eol = strchr(eol + 1, '\n');
        }
        const char *end = eol ? eol : found + strlen(found);
        collect_stems(found, (size_t) (end - found), &k->desc);
    }
    for (int i = 0; i < sh->n_keys; i++) {
        report_key_t *k = &sh->keys[i];
        for (int s = 0; s < k->desc.n; s++) {
            int shared = 0;
            for (int j = 0; j < sh->n_keys && !shared; j++)
                if (j != i && stems_has(&sh->keys[j].desc, k->desc.v[s])) shared = 1;
            if (!shared) stems_add(&k->hints, k->desc.v[s]);
        }
    }
}

static void shape_free(shape_t *sh) {
    for (int i = 0; i < sh->n_keys; i++) {
        free(sh->keys[i].name);
        free(sh->keys[i].prefix);
        stems_free(&sh->keys[i].desc);
        stems_free(&sh->keys[i].hints);
    }
    sh->n_keys = 0;
}

/* ------------------------------------------------------------------ notes from the user text */

typedef struct {
    char *text;
    char *label;   /* "" when none */
    char *section; /* "" when none */
} sentence_t;

typedef struct {
    sentence_t *v;
    int n, cap;
} sentences_t;

static void sentences_free(sentences_t *s) {
    for (int i = 0; i < s->n; i++) {
        free(s->v[i].text);
        free(s->v[i].label);
        free(s->v[i].section);
    }
    free(s->v);
    memset(s, 0, sizeof *s);
}

static void add_sentence(sentences_t *s, char *text, const char *label, const char *section) {
    if (text == NULL) return;
    if (count_letters(text) < 2) {
        free(text);
        return;
    }
    for (int i = 0; i < s->n; i++) {
        if (strcmp(s->v[i].text, text) == 0) {
            free(text);
            return;
        }
    }
    if (s->n == s->cap) {
        int cap = s->cap ? s->cap * 2 : 32;
        void *q = realloc(s->v, sizeof(sentence_t) * (size_t) cap);
        if (q == NULL) {
            free(text);
            return;
        }
        s->v = q;
        s->cap = cap;
    }
    s->v[s->n].text = text;
    s->v[s->n].label = strdup(label);
    s->v[s->n].section = strdup(section);
    if (s->v[s->n].label == NULL || s->v[s->n].section == NULL) {
        free(s->v[s->n].label);
        free(s->v[s->n].section);
        free(text);
        return;
    }
    s->n++;
}

/* Cuts text[0..n) into sentences after . ! ? … (plus closing quotes/brackets) + space or end. */
static void split_sentences(const char *text, size_t n, const char *label, const char *section,
                            sentences_t *out) {
    size_t start = 0, i = 0;
    while (i < n) {
        size_t after = 0;
        unsigned char c = (unsigned char) text[i];
        if (c == '.' || c == '!' || c == '?') {
            after = i + 1;
        } else if (i + 2 < n && c == 0xE2 && (unsigned char) text[i + 1] == 0x80 &&
                   (unsigned char) text[i + 2] == 0xA6) {
            after = i + 3;
        }
        if (after == 0) {
            i++;
            continue;
        }
        /* swallow more terminators and closing marks: "?!", "...", ")", "»", '"' */
        for (;;) {
            if (after < n && (text[after] == '.' || text[after] == '!' || text[after] == '?' ||
                              text[after] == ')' || text[after] == '"' || text[after] == '\'')) {
                after++;
            } else if (after + 1 < n && (unsigned char) text[after] == 0xC2 &&
                       (unsigned char) text[after + 1] == 0xBB) {
                after += 2;
            } else if (after + 2 < n && (unsigned char) text[after] == 0xE2 &&
                       (unsigned char) text[after + 1] == 0x80 &&
                       (unsigned char) text[after + 2] == 0xA6) {
                after += 3;
            } else {
                break;
            }
        }
        if (after >= n || is_space((unsigned char) text[after])) {
            add_sentence(out, trim_dup(text + start, after - start), label, section);
            start = after;
        }
        i = after;
    }
    if (start < n) add_sentence(out, trim_dup(text + start, n - start), label, section);
}

static const char *SEPARATORS[] = {" \xE2\x80\x94 ", " \xE2\x80\x93 ", " - ", ": "};

static void parse_notes(const char *user, sentences_t *out) {
    char *label = strdup(""), *section = strdup("");
    if (label == NULL || section == NULL) {
        free(label);
        free(section);
        return;
    }
    const char *line = user;
    while (*line) {
        const char *eol = strchr(line, '\n');
        size_t n = eol ? (size_t) (eol - line) : strlen(line);
        char *l = trim_dup(line, n);
        if (l != NULL) {
            char *t = l;
            /* bullets: "-", "*", "•" */
            for (;;) {
                if ((t[0] == '-' || t[0] == '*') && (t[1] == ' ' || t[1] == '\t')) {
                    t += 2;
                } else if ((unsigned char) t[0] == 0xE2 && (unsigned char) t[1] == 0x80 &&
                           (unsigned char) t[2] == 0xA2) {
                    t += 3;
                } else {
                    break;
                }
                while (*t == ' ' || *t == '\t') t++;
            }
            size_t tl = strlen(t);
            if (tl > 0 && t[tl - 1] == ':') {
                char *head = trim_dup(t, tl - 1);
                if (head != NULL) {
                    if (has_digit(head, strlen(head))) {
                        free(label);
                        label = head;
                    } else {
                        free(section);
                        section = head;
                    }
                }
            } else if (tl > 0) {
                const char *best = NULL;
                size_t best_len = 0;
                for (size_t s = 0; s < sizeof SEPARATORS / sizeof SEPARATORS[0]; s++) {
                    const char *f = strstr(t, SEPARATORS[s]);
                    if (f != NULL && (best == NULL || f < best)) {
                        best = f;
                        best_len = strlen(SEPARATORS[s]);
                    }
                }
                const char *body = t;
                if (best != NULL && (size_t) (best - t) <= 60 && has_digit(t, (size_t) (best - t))) {
                    char *lab = trim_dup(t, (size_t) (best - t));
                    if (lab != NULL) {
                        free(label);
                        label = lab;
                    }
                    body = best + best_len;
                }
                split_sentences(body, strlen(body), label, section, out);
            }
            free(l);
        }
        if (!eol) break;
        line = eol + 1;
    }
    free(label);
    free(section);
}

/* Index of the key a sentence goes to. */
static int route(const shape_t *sh, const sentence_t *s) {
    if (sh->n_keys < 2) return 0;
    stemset st = {0};
    collect_stems(s->text, strlen(s->text), &st);
    collect_stems(s->section, strlen(s->section), &st);
    int chosen = 0;
    for (int i = 1; i < sh->n_keys && chosen == 0; i++)
        for (int j = 0; j < st.n; j++)
            if (stems_has(&sh->keys[i].hints, st.v[j])) {
                chosen = i;
                break;
            }
    stems_free(&st);
    return chosen;
}

static char *render(const report_key_t *k, const char *sentence) {
    sbuf b = {0};
    if (k != NULL && k->prefix != NULL) {
        sb_puts(&b, k->prefix);
        sb_puts(&b, " \xC2\xAB ");
        sb_puts(&b, sentence);
        sb_puts(&b, " \xC2\xBB");
    } else {
        sb_puts(&b, sentence);
    }
    if (b.oom) {
        sb_free(&b);
        return NULL;
    }
    if (b.p == NULL) return strdup("");
    return b.p;
}

/* ------------------------------------------------------------------ contexts */

typedef struct {
    int in_use;
    uint32_t serial;
    char *model_path;
    int n_ctx;
    int n_threads;
    atomic_int cancel;
    char *result;
} llm_ctx_t;

static llm_ctx_t g_ctx[MAX_CONTEXTS];
static uint32_t g_serial = 0;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static atomic_int g_logging = 0;

static void stub_log(const char *fmt, ...) {
    if (!atomic_load(&g_logging)) return;
    va_list ap;
    va_start(ap, fmt);
    fputs("[carnet_llama stand-in] ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    va_end(ap);
}

static llm_ctx_t *lookup(jlong handle) {
    if (handle <= 0) return NULL;
    uint64_t h = (uint64_t) handle;
    unsigned slot = (unsigned) (h & 0xFF);
    uint32_t serial = (uint32_t) (h >> 8);
    if (slot == 0 || slot > MAX_CONTEXTS) return NULL;
    llm_ctx_t *c = NULL;
    pthread_mutex_lock(&g_lock);
    if (g_ctx[slot - 1].in_use && g_ctx[slot - 1].serial == serial) c = &g_ctx[slot - 1];
    pthread_mutex_unlock(&g_lock);
    return c;
}

static void sleep_ms(long ms) {
    if (ms <= 0) return;
    struct timespec ts;
    ts.tv_sec = ms / 1000;
    ts.tv_nsec = (ms % 1000) * 1000000L;
    while (nanosleep(&ts, &ts) == -1 && errno == EINTR) {
    }
}

static long pace_ms(void) {
    const char *v = getenv("CARNET_LLAMA_STUB_PACE_MS");
    if (v == NULL || *v == '\0') return 0;
    long n = strtol(v, NULL, 10);
    return n > 0 ? n : 0;
}

static void set_result(llm_ctx_t *c, const char *text) {
    char *copy = strdup(text ? text : "");
    pthread_mutex_lock(&g_lock);
    free(c->result);
    c->result = copy;
    pthread_mutex_unlock(&g_lock);
}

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

/* ------------------------------------------------------------------ report building */

/*
 * Builds the reply into out. Returns 0, or -1 when cancel was seen (out then holds what was
 * produced so far).
 */
static int build_reply(const char *sys, const char *user, int max_tokens, atomic_int *cancel,
                       progress_t *prog, sbuf *out) {
    shape_t sh;
    memset(&sh, 0, sizeof sh);
    parse_template(sys, &sh);
    if (sh.n_keys == 0) parse_headings(sys, &sh);
    describe_keys(sys, &sh);

    sentences_t notes = {0};
    parse_notes(user, &notes);

    int budget = max_tokens > 0 ? max_tokens * 3 / 4 : 1 << 30;
    if (budget < 1) budget = 1;

    /* choose: per key, the sentence indexes it receives, in note order */
    int *owner = malloc(sizeof(int) * (size_t) (notes.n ? notes.n : 1));
    char **rendered = calloc((size_t) (notes.n ? notes.n : 1), sizeof(char *));
    int used_words = 0, taken = 0;
    for (int i = 0; owner && rendered && i < notes.n; i++) {
        int k = sh.n_keys > 0 ? route(&sh, &notes.v[i]) : -1;
        char *r = render(k >= 0 ? &sh.keys[k] : NULL, notes.v[i].text);
        int words = r ? count_words(r) : 0;
        if (r == NULL || (taken > 0 && used_words + words > budget)) {
            free(r);
            owner[i] = -2; /* not kept */
            continue;
        }
        used_words += words;
        taken++;
        owner[i] = k;
        rendered[i] = r;
    }
    stub_log("generate: %d key(s)%s, %d sentence(s) in the notes, %d kept, %d word(s)",
             sh.n_keys, sh.headings ? " (headings)" : "", notes.n, taken, used_words);

    long pace = pace_ms();
    int emitted = 0, rc = 0;
#define STEP()                                                         \
    do {                                                               \
        if (atomic_load(cancel)) {                                     \
            rc = -1;                                                   \
            goto done;                                                 \
        }                                                              \
        sleep_ms(pace);                                                \
        emitted++;                                                     \
        progress_report(prog, taken ? (int) (100LL * emitted / (taken + 1)) : 0); \
    } while (0)

    if (atomic_load(cancel)) {
        rc = -1;
        goto done;
    }
    if (owner == NULL || rendered == NULL) {
        rc = -2;
        goto done;
    }
    if (sh.n_keys > 0 && !sh.headings) {
        sb_puts(out, "{\n");
        for (int k = 0; k < sh.n_keys; k++) {
            const report_key_t *key = &sh.keys[k];
            sb_puts(out, "  ");
            sb_json_string(out, key->name);
            sb_puts(out, ": [");
            int first = 1;
            for (int i = 0; i < notes.n; i++) {
                if (owner[i] != k) continue;
                STEP();
                sb_puts(out, first ? "\n    " : ",\n    ");
                first = 0;
                if (key->is_object) {
                    sb_puts(out, "{");
                    for (int f = 0; f < key->n_fields; f++) {
                        if (f > 0) sb_puts(out, ", ");
                        sb_json_string(out, key->field[f]);
                        sb_puts(out, ": ");
                        sb_json_string(out, f == key->text_field ? rendered[i] : notes.v[i].label);
                    }
                    sb_puts(out, "}");
                } else {
                    sb_json_string(out, rendered[i]);
                }
            }
            sb_puts(out, first ? "]" : "\n  ]");
            sb_puts(out, k + 1 < sh.n_keys ? ",\n" : "\n");
        }
        sb_puts(out, "}");
    } else if (sh.n_keys > 0) {
        for (int k = 0; k < sh.n_keys; k++) {
            if (k > 0) sb_puts(out, "\n");
            sb_puts(out, "## ");
            sb_puts(out, sh.keys[k].name);
            sb_puts(out, "\n");
            for (int i = 0; i < notes.n; i++) {
                if (owner[i] != k) continue;
                STEP();
                sb_puts(out, "- ");
                sb_puts(out, rendered[i]);
                sb_puts(out, "\n");
            }
        }
    } else {
        for (int i = 0; i < notes.n; i++) {
            if (owner[i] == -2) continue;
            STEP();
            sb_puts(out, "- ");
            sb_puts(out, rendered[i]);
            sb_puts(out, "\n");
        }
    }
    if (out->oom) rc = -2;
#undef STEP
done:
    for (int i = 0; rendered && i < notes.n; i++) free(rendered[i]);
    free(rendered);
    free(owner);
    sentences_free(&notes);
    shape_free(&sh);
    return rc;
}

/* ------------------------------------------------------------------ JNI */

JNIEXPORT jlong JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_init(JNIEnv *env, jobject thiz, jstring path,
                                                   jint a, jint b) {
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

    int n_ctx = a > b ? a : b;
    int n_threads = a > b ? b : a;
    if (n_ctx < 512) n_ctx = 512;
    if (n_threads < 1) n_threads = 1;

    jlong handle = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_CONTEXTS; i++) {
        if (!g_ctx[i].in_use) {
            llm_ctx_t *c = &g_ctx[i];
            memset(c, 0, sizeof *c);
            c->in_use = 1;
            g_serial = (g_serial + 1) & 0x7FFFFFFF;
            if (g_serial == 0) g_serial = 1;
            c->serial = g_serial;
            c->model_path = copy;
            c->n_ctx = n_ctx;
            c->n_threads = n_threads;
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
        stub_log("init: %s (%lld bytes), n_ctx %d, threads %d -> handle %lld", copy,
                 (long long) st.st_size, n_ctx, n_threads, (long long) handle);
    }
    return handle;
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_free(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    llm_ctx_t *c = lookup(handle);
    if (c == NULL) return;
    pthread_mutex_lock(&g_lock);
    free(c->model_path);
    free(c->result);
    memset(c, 0, sizeof *c);
    pthread_mutex_unlock(&g_lock);
    stub_log("free: handle %lld", (long long) handle);
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_cancel(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env;
    (void) thiz;
    llm_ctx_t *c = lookup(handle);
    if (c != NULL) atomic_store(&c->cancel, 1);
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_resetCancel(JNIEnv *env, jobject thiz,
                                                          jlong handle) {
    (void) env;
    (void) thiz;
    llm_ctx_t *c = lookup(handle);
    if (c != NULL) atomic_store(&c->cancel, 0);
}

JNIEXPORT void JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_setLogging(JNIEnv *env, jobject thiz, jboolean on) {
    (void) env;
    (void) thiz;
    atomic_store(&g_logging, on ? 1 : 0);
}

JNIEXPORT jstring JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_systemInfo(JNIEnv *env, jobject thiz) {
    (void) thiz;
    char buf[256];
    snprintf(buf, sizeof buf,
             "carnet_llama STAND-IN (stubs/native/llama.c), not llama.cpp: builds the report "
             "shape the prompt asks for from the notes' own sentences; logging=%d",
             atomic_load(&g_logging));
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jbyteArray JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_result(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    llm_ctx_t *c = lookup(handle);
    jbyteArray out = NULL;
    pthread_mutex_lock(&g_lock);
    const char *text = (c != NULL && c->in_use && c->result != NULL) ? c->result : "";
    jsize len = (jsize) strlen(text);
    out = (*env)->NewByteArray(env, len);
    if (out != NULL && len > 0) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) text);
    pthread_mutex_unlock(&g_lock);
    return out;
}

/* Modified UTF-8 from GetStringUTFChars differs for U+0000 and supplementary characters, so the
 * text is fetched as standard UTF-8 through String.getBytes("UTF-8"). */
static char *jstring_utf8(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, mid, cs);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, arr);
    char *r = malloc((size_t) n + 1);
    if (r != NULL) {
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) r);
        r[n] = '\0';
        /* an embedded NUL would cut the text: turn it into a space */
        for (jsize i = 0; i < n; i++)
            if (r[i] == '\0') r[i] = ' ';
    }
    (*env)->DeleteLocalRef(env, arr);
    return r;
}

JNIEXPORT jint JNICALL
Java_fr_dorlaren_carnetvocal_engine_LlmNative_generate(JNIEnv *env, jobject thiz, jlong handle,
                                                       jstring system_text, jstring user_text,
                                                       jint max_tokens, jfloat temperature) {
    (void) temperature;
    llm_ctx_t *c = lookup(handle);
    if (c == NULL) return -2;
    set_result(c, "");
    char *sys = jstring_utf8(env, system_text);
    char *user = jstring_utf8(env, user_text);
    if (sys == NULL || user == NULL) {
        free(sys);
        free(user);
        return -2;
    }
    size_t prompt_tokens = (strlen(sys) + strlen(user) + 3) / 4;
    if (prompt_tokens > (size_t) c->n_ctx) {
        stub_log("generate: prompt of ~%zu tokens for a window of %d", prompt_tokens, c->n_ctx);
        free(sys);
        free(user);
        return -3;
    }
    progress_t prog;
    progress_init(&prog, env, thiz);
    progress_report(&prog, 0);

    sbuf out = {0};
    int rc = build_reply(sys, user, max_tokens, &c->cancel, &prog, &out);
    free(sys);
    free(user);
    if (rc == 0 && atomic_load(&c->cancel)) rc = -1;
    set_result(c, rc == -2 ? "" : sb_str(&out));
    sb_free(&out);
    if (rc == 0) progress_report(&prog, 100);
    stub_log("generate: code %d", rc);
    return rc;
}
