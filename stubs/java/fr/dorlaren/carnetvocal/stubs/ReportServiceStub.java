/*
 * Stand-in for the remote report services that SummaryWorker.kt / SummaryRequest.java call: the
 * Anthropic Messages API (POST {base}/v1/messages) and an OpenAI-compatible chat-completions API
 * (POST {base}/chat/completions): not the real services, there is no language model behind it.
 * It also stands in for the model download server (GET {base}/models/<file name>), serving
 * stand-in model files from a local directory.
 *
 * One small HTTP server (JDK com.sun.net.httpserver, no other library) on 127.0.0.1 only.
 * The report text is built from the request's own text with the same rules as the on-device
 * stand-in stubs/native/llama.c (see buildReport): the report shape the system prompt asks for
 * (its JSON template keys, or its markdown headings), filled with the sentences of the notes
 * found in the user message. Keep the two in step.
 *
 * Use:
 *   ReportServiceStub stub = new ReportServiceStub("test-key", new File("models"));
 *   String base = stub.start();          // "http://127.0.0.1:PORT"
 *   // Anthropic provider: base URL = stub.anthropicBaseUrl()  (= base)
 *   // OpenAI-compatible:  base URL = stub.openAiBaseUrl()     (= base + "/v1"; plain base works too)
 *   // model downloads:    stub.modelsBaseUrl() + fileName     (= base + "/models/" + fileName)
 *   stub.stop();
 * Or from a shell: java ReportServiceStub.java --key KEY [--models DIR] [--port N]
 */
package fr.dorlaren.carnetvocal.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReportServiceStub {

    /** Path of the Anthropic-style Messages endpoint (the app appends it to its base URL). */
    public static final String ANTHROPIC_PATH = "/v1/messages";
    /** Paths of the OpenAI-compatible endpoint: base URL with or without "/v1". */
    public static final String OPENAI_PATH = "/chat/completions";
    public static final String OPENAI_V1_PATH = "/v1/chat/completions";
    /** Prefix of the model files: GET /models/<file name>. */
    public static final String MODELS_PREFIX = "/models/";

    private final String apiKey;
    private volatile File modelsDir;
    private volatile long responseDelayMillis;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile String lastRequestBody;
    private volatile String lastRequestPath;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** @param apiKey the only key accepted (x-api-key, or Authorization: Bearer). */
    public ReportServiceStub(String apiKey) {
        this(apiKey, null);
    }

    /** @param modelsDir directory served under /models/ (may be null: no model files). */
    public ReportServiceStub(String apiKey, File modelsDir) {
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("apiKey");
        this.apiKey = apiKey;
        this.modelsDir = modelsDir;
    }

    /** Sets (or replaces) the directory whose files are served under /models/<name>. */
    public void serveModels(File dir) {
        this.modelsDir = dir;
    }

    /** Delay before each report answer (to try cancellation / timeouts). 0 by default. */
    public void setResponseDelayMillis(long millis) {
        this.responseDelayMillis = Math.max(0, millis);
    }

    /** Starts on any free loopback port; returns the base URL "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port (0 = any free port); returns the base URL. */
    public synchronized String start(int port) throws IOException {
        if (server != null) return baseUrl;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer s = HttpServer.create(new InetSocketAddress(loopback, port), 16);
        ExecutorService ex = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "report-service-stub");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(ex);
        s.createContext("/", this::handle);
        s.start();
        server = s;
        executor = ex;
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        baseUrl = null;
    }

    /** "http://127.0.0.1:PORT", or null when stopped. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    public synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Base URL for the Anthropic provider setting (the app appends /v1/messages). */
    public synchronized String anthropicBaseUrl() {
        return baseUrl;
    }

    /** Base URL for the OpenAI-compatible provider setting (the app appends /chat/completions). */
    public synchronized String openAiBaseUrl() {
        return baseUrl == null ? null : baseUrl + "/v1";
    }

    /** Base URL of the model files, ending with '/': append the file name. */
    public synchronized String modelsBaseUrl() {
        return baseUrl == null ? null : baseUrl + MODELS_PREFIX;
    }

    /** Number of report requests received (authorised or not). */
    public int requestCount() {
        return requestCount.get();
    }

    /** Body of the last report request, as received. */
    public String lastRequestBody() {
        return lastRequestBody;
    }

    /** Path of the last report request. */
    public String lastRequestPath() {
        return lastRequestPath;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(MODELS_PREFIX)) {
                serveModel(ex, path.substring(MODELS_PREFIX.length()));
            } else if (path.equals(ANTHROPIC_PATH)) {
                report(ex, true);
            } else if (path.equals(OPENAI_PATH) || path.equals(OPENAI_V1_PATH)) {
                report(ex, false);
            } else {
                sendJson(ex, 404, "{\"error\":{\"type\":\"not_found_error\",\"message\":"
                        + quote("no such endpoint: " + path) + "}}");
            }
        } catch (RuntimeException | IOException e) {
            try {
                sendJson(ex, 500, "{\"error\":{\"type\":\"api_error\",\"message\":"
                        + quote("stand-in failure: " + e) + "}}");
            } catch (IOException | RuntimeException ignored) {
                // the response was already started
            }
        } finally {
            ex.close();
        }
    }

    private void report(HttpExchange ex, boolean anthropic) throws IOException {
        requestCount.incrementAndGet();
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        lastRequestBody = body;
        lastRequestPath = ex.getRequestURI().getRawPath();
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Allow", "POST");
            sendJson(ex, 405, errorJson(anthropic, "invalid_request_error", "method must be POST"));
            return;
        }
        Headers h = ex.getRequestHeaders();
        if (anthropic) {
            String key = h.getFirst("x-api-key");
            if (key == null || !key.equals(apiKey)) {
                sendJson(ex, 401, errorJson(true, "authentication_error",
                        key == null ? "x-api-key header is required" : "invalid x-api-key"));
                return;
            }
            if (h.getFirst("anthropic-version") == null) {
                sendJson(ex, 400, errorJson(true, "invalid_request_error",
                        "anthropic-version: header is required"));
                return;
            }
        } else {
            String auth = h.getFirst("Authorization");
            String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            if (key == null || !key.equals(apiKey)) {
                sendJson(ex, 401, errorJson(false, "invalid_api_key", auth == null
                        ? "You didn't provide an API key (Authorization: Bearer)."
                        : "Incorrect API key provided."));
                return;
            }
        }

        Object parsed;
        try {
            JsonReader reader = new JsonReader(body);
            parsed = reader.value();
            reader.end();
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, errorJson(anthropic, "invalid_request_error",
                    "request body is not valid JSON: " + e.getMessage()));
            return;
        }
        if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get("messages") instanceof List)) {
            sendJson(ex, 400, errorJson(anthropic, "invalid_request_error",
                    "messages: a list is required"));
            return;
        }
        Map<?, ?> req = (Map<?, ?>) parsed;
        StringBuilder system = new StringBuilder();
        StringBuilder user = new StringBuilder();
        if (anthropic) appendText(system, req.get("system"));
        for (Object m : (List<?>) req.get("messages")) {
            if (!(m instanceof Map)) continue;
            Object role = ((Map<?, ?>) m).get("role");
            Object content = ((Map<?, ?>) m).get("content");
            if ("user".equals(role)) {
                appendText(user, content);
            } else if (!anthropic && ("system".equals(role) || "developer".equals(role))) {
                appendText(system, content);
            }
        }
        int maxTokens = intValue(req.get("max_tokens"),
                intValue(req.get("max_completion_tokens"), 0));
        if (anthropic && maxTokens <= 0) {
            sendJson(ex, 400, errorJson(true, "invalid_request_error", "max_tokens: required"));
            return;
        }
        String model = req.get("model") instanceof String ? (String) req.get("model") : "stand-in";

        long delay = responseDelayMillis;
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }

        String text = buildReport(system.toString(), user.toString(), maxTokens);
        int inTokens = (system.toString().getBytes(StandardCharsets.UTF_8).length
                + user.toString().getBytes(StandardCharsets.UTF_8).length + 3) / 4;
        int outTokens = countWords(text) * 4 / 3;
        int n = requestCount.get();
        String reply;
        if (anthropic) {
            reply = "{\"id\":\"msg_standin_" + n + "\",\"type\":\"message\",\"role\":\"assistant\","
                    + "\"model\":" + quote(model) + ","
                    + "\"content\":[{\"type\":\"text\",\"text\":" + quote(text) + "}],"
                    + "\"stop_reason\":\"end_turn\",\"stop_sequence\":null,"
                    + "\"usage\":{\"input_tokens\":" + inTokens + ",\"output_tokens\":" + outTokens
                    + "}}";
        } else {
            reply = "{\"id\":\"chatcmpl-standin-" + n + "\",\"object\":\"chat.completion\","
                    + "\"created\":" + (System.currentTimeMillis() / 1000) + ","
                    + "\"model\":" + quote(model) + ","
                    + "\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":"
                    + quote(text) + "},\"finish_reason\":\"stop\"}],"
                    + "\"usage\":{\"prompt_tokens\":" + inTokens + ",\"completion_tokens\":"
                    + outTokens + ",\"total_tokens\":" + (inTokens + outTokens) + "}}";
        }
        sendJson(ex, 200, reply);
    }

    private static String errorJson(boolean anthropic, String type, String message) {
        if (anthropic) {
            return "{\"type\":\"error\",\"error\":{\"type\":" + quote(type) + ",\"message\":"
                    + quote(message) + "}}";
        }
        return "{\"error\":{\"message\":" + quote(message) + ",\"type\":\"invalid_request_error\","
                + "\"param\":null,\"code\":" + quote(type) + "}}";
    }

    /** Text of a content value: a string, or a list of {"type":"text","text":...} blocks. */
    private static void appendText(StringBuilder out, Object content) {
        if (content instanceof String) {
            if (out.length() > 0) out.append('\n');
            out.append((String) content);
        } else if (content instanceof List) {
            for (Object part : (List<?>) content) {
                if (part instanceof Map && ((Map<?, ?>) part).get("text") instanceof String) {
                    if (out.length() > 0) out.append('\n');
                    out.append((String) ((Map<?, ?>) part).get("text"));
                }
            }
        }
    }

    private static int intValue(Object v, int fallback) {
        return v instanceof Number ? (int) Math.min(Integer.MAX_VALUE, ((Number) v).longValue()) : fallback;
    }

    private void serveModel(HttpExchange ex, String rawName) throws IOException {
        String method = ex.getRequestMethod();
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            ex.getResponseHeaders().set("Allow", "GET, HEAD");
            sendText(ex, 405, "method not allowed\n");
            return;
        }
        String name = URLDecoder.decode(rawName, StandardCharsets.UTF_8);
        File dir = modelsDir;
        File file = dir == null ? null : new File(dir, name);
        if (file == null || name.isEmpty() || name.startsWith(".") || name.contains("/")
                || name.contains("\\") || !file.isFile() || !file.canRead()) {
            sendText(ex, 404, "no such model file: " + name + "\n");
            return;
        }
        long length = file.length();
        long from = 0, to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Headers rh = ex.getResponseHeaders();
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) { // suffix: last N bytes
                    long n = Long.parseLong(m.group(2));
                    from = Math.max(0, length - n);
                } else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                }
                if (from >= length || from > to) {
                    rh.set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                rh.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        long count = length == 0 ? 0 : to - from + 1;
        rh.set("Content-Type", "application/octet-stream");
        rh.set("Accept-Ranges", "bytes");
        rh.set("ETag", "\"" + Long.toHexString(length) + "-" + Long.toHexString(file.lastModified()) + "\"");
        rh.set("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
        if ("HEAD".equals(method)) {
            rh.set("Content-Length", Long.toString(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            long left = count;
            while (left > 0) {
                int r = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (r < 0) break;
                out.write(buf, 0, r);
                left -= r;
            }
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json);
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
        return out.toByteArray();
    }

    /** JSON string literal (same escapes as llama.c). */
    static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2);
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    // ------------------------------------------------------------------ report from the prompt
    // Same rules, step by step, as stubs/native/llama.c (build_reply and its helpers).

    private static final int MAX_KEYS = 16;
    private static final int MAX_FIELDS = 8;
    private static final int MAX_NAME_BYTES = 64;
    private static final int STEM_LEN = 6;
    private static final String ELLIPSIS = "\u2026";
    private static final String[] SEPARATORS = {" \u2014 ", " \u2013 ", " - ", ": "};
    /* U+00C0..U+00FF folded to ASCII; '\0' = not a letter; Æ/æ -> "ae", ß -> "ss" */
    private static final String LATIN1_FOLD =
            "aaaaaaaceeeeiiiidnooooo\0ouuuuyts" + "aaaaaaaceeeeiiiidnooooo\0ouuuuyty";

    private static final class Key {
        String name;
        boolean isObject;
        final List<String> fields = new ArrayList<>();
        int textField;
        String prefix;
        final Set<String> desc = new LinkedHashSet<>();
        final Set<String> hints = new LinkedHashSet<>();
    }

    private static final class Sentence {
        final String text, label, section;

        Sentence(String text, String label, String section) {
            this.text = text;
            this.label = label;
            this.section = section;
        }
    }

    /**
     * The reply the stand-ins give to a report prompt: the shape the system text asks for,
     * filled with the sentences of the notes in the user text, within maxTokens * 3 / 4 words
     * (maxTokens <= 0: no limit). Deterministic.
     */
    public static String buildReport(String system, String user, int maxTokens) {
        // As llama.c sees them: UTF-8 (an unpaired surrogate becomes '?'), NUL as a space.
        String sys = system == null ? "" : utf8RoundTrip(system).replace('\0', ' ');
        String usr = user == null ? "" : utf8RoundTrip(user).replace('\0', ' ');
        List<Key> keys = new ArrayList<>();
        parseTemplate(sys, keys);
        boolean headings = false;
        if (keys.isEmpty()) {
            parseHeadings(sys, keys);
            headings = !keys.isEmpty();
        }
        describeKeys(sys, keys, headings);

        List<Sentence> notes = new ArrayList<>();
        parseNotes(usr, notes);

        int budget = maxTokens > 0 ? maxTokens * 3 / 4 : 1 << 30;
        if (budget < 1) budget = 1;
        int[] owner = new int[notes.size()];
        String[] rendered = new String[notes.size()];
        int usedWords = 0, taken = 0;
        for (int i = 0; i < notes.size(); i++) {
            int k = keys.isEmpty() ? -1 : route(keys, notes.get(i));
            String r = render(k >= 0 ? keys.get(k) : null, notes.get(i).text);
            int words = countWords(r);
            if (taken > 0 && usedWords + words > budget) {
                owner[i] = -2;
                continue;
            }
            usedWords += words;
            taken++;
            owner[i] = k;
            rendered[i] = r;
        }

        StringBuilder out = new StringBuilder();
        if (!keys.isEmpty() && !headings) {
            out.append("{\n");
            for (int k = 0; k < keys.size(); k++) {
                Key key = keys.get(k);
                out.append("  ").append(quote(key.name)).append(": [");
                boolean first = true;
                for (int i = 0; i < notes.size(); i++) {
                    if (owner[i] != k) continue;
                    out.append(first ? "\n    " : ",\n    ");
                    first = false;
                    if (key.isObject) {
                        out.append('{');
                        for (int f = 0; f < key.fields.size(); f++) {
                            if (f > 0) out.append(", ");
                            out.append(quote(key.fields.get(f))).append(": ")
                                    .append(quote(f == key.textField ? rendered[i] : notes.get(i).label));
                        }
                        out.append('}');
                    } else {
                        out.append(quote(rendered[i]));
                    }
                }
                out.append(first ? "]" : "\n  ]");
                out.append(k + 1 < keys.size() ? ",\n" : "\n");
            }
            out.append('}');
        } else if (!keys.isEmpty()) {
            for (int k = 0; k < keys.size(); k++) {
                if (k > 0) out.append('\n');
                out.append("## ").append(keys.get(k).name).append('\n');
                for (int i = 0; i < notes.size(); i++) {
                    if (owner[i] != k) continue;
                    out.append("- ").append(rendered[i]).append('\n');
                }
            }
        } else {
            for (int i = 0; i < notes.size(); i++) {
                if (owner[i] == -2) continue;
                out.append("- ").append(rendered[i]).append('\n');
            }
        }
        return out.toString();
    }

    private static String utf8RoundTrip(String s) {
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private static String trim(String s) {
        int a = 0, b = s.length();
        while (a < b && isSpace(s.charAt(a))) a++;
        while (b > a && isSpace(s.charAt(b - 1))) b--;
        return s.substring(a, b);
    }

    private static int skipWs(String s, int i) {
        while (i < s.length() && isSpace(s.charAt(i))) i++;
        return i;
    }

    private static char at(String s, int i) {
        return i < s.length() ? s.charAt(i) : '\0';
    }

    private static int utf8Length(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Folded form of one letter ("" when c is not a letter). */
    private static String foldLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) return String.valueOf((char) (c | 0x20));
        if (c >= 0xC0 && c <= 0xFF) {
            int idx = c - 0xC0;
            char m = LATIN1_FOLD.charAt(idx);
            if (m == '\0') return "";
            if (idx == 0x06 || idx == 0x26) return "ae";
            if (idx == 0x1F) return "ss";
            return String.valueOf(m);
        }
        if (c == '\u0152' || c == '\u0153') return "oe";
        return "";
    }

    private static void collectStems(String text, Set<String> out) {
        StringBuilder word = new StringBuilder();
        int letters = 0;
        for (int i = 0; i <= text.length(); i++) {
            String f = i < text.length() ? foldLetter(text.charAt(i)) : "";
            if (!f.isEmpty()) {
                for (int k = 0; k < f.length(); k++) {
                    if (word.length() < STEM_LEN) word.append(f.charAt(k));
                    letters++;
                }
                continue;
            }
            if (letters >= STEM_LEN) out.add(word.toString());
            word.setLength(0);
            letters = 0;
        }
    }

    private static int countLetters(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) if (!foldLetter(s.charAt(i)).isEmpty()) n++;
        return n;
    }

    static int countWords(String s) {
        int n = 0;
        boolean in = false;
        for (int i = 0; i < s.length(); i++) {
            if (isSpace(s.charAt(i))) {
                in = false;
            } else if (!in) {
                in = true;
                n++;
            }
        }
        return n;
    }

    private static boolean hasDigit(String s) {
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) >= '0' && s.charAt(i) <= '9') return true;
        return false;
    }

    /** End index (after the closing quote) of the string starting at s[i] == '"', or -1. */
    private static int quotedEnd(String s, int i) {
        int p = i + 1;
        while (p < s.length() && s.charAt(p) != '"') {
            if (s.charAt(p) == '\\' && p + 1 < s.length()) p++;
            if (s.charAt(p) == '\n') return -1;
            p++;
        }
        return p < s.length() ? p + 1 : -1;
    }

    private static String prefixFromExample(String ex) {
        if (ex == null) return null;
        String core;
        if (ex.endsWith(ELLIPSIS)) core = ex.substring(0, ex.length() - 1);
        else if (ex.endsWith("...")) core = ex.substring(0, ex.length() - 3);
        else return null;
        core = trim(core);
        return core.isEmpty() ? null : core;
    }

    private static int findKey(List<Key> keys, String name) {
        for (int i = 0; i < keys.size(); i++) if (keys.get(i).name.equals(name)) return i;
        return -1;
    }

    private static void parseTemplate(String sys, List<Key> keys) {
        int p = 0;
        while (p < sys.length() && keys.size() < MAX_KEYS) {
            if (sys.charAt(p) != '"') {
                p++;
                continue;
            }
            int after = quotedEnd(sys, p);
            if (after < 0) {
                p++;
                continue;
            }
            String name = sys.substring(p + 1, after - 1);
            int q = skipWs(sys, after);
            if (utf8Length(name) >= MAX_NAME_BYTES || at(sys, q) != ':') {
                p = after;
                continue;
            }
            q = skipWs(sys, q + 1);
            if (at(sys, q) != '[') {
                p = after;
                continue;
            }
            q = skipWs(sys, q + 1);
            p = q;
            if (name.isEmpty() || findKey(keys, name) >= 0) continue;
            Key k = new Key();
            k.name = name;
            if (at(sys, q) == '{') {
                k.isObject = true;
                List<String> examples = new ArrayList<>();
                q = skipWs(sys, q + 1);
                while (at(sys, q) == '"' && k.fields.size() < MAX_FIELDS) {
                    int fe = quotedEnd(sys, q);
                    if (fe < 0) break;
                    String fname = sys.substring(q + 1, fe - 1);
                    if (utf8Length(fname) >= MAX_NAME_BYTES) break;
                    q = skipWs(sys, fe);
                    if (at(sys, q) != ':') break;
                    q = skipWs(sys, q + 1);
                    String ex = null;
                    if (at(sys, q) == '"') {
                        int ee = quotedEnd(sys, q);
                        if (ee < 0) break;
                        ex = trim(sys.substring(q + 1, ee - 1));
                        q = ee;
                    } else {
                        while (q < sys.length() && sys.charAt(q) != ',' && sys.charAt(q) != '}'
                                && sys.charAt(q) != '\n') q++;
                    }
                    k.fields.add(fname);
                    examples.add(ex);
                    q = skipWs(sys, q);
                    if (at(sys, q) == ',') q = skipWs(sys, q + 1);
                }
                if (k.fields.isEmpty()) {
                    k.isObject = false;
                } else {
                    k.textField = k.fields.size() - 1;
                    for (int f = 0; f < k.fields.size(); f++) {
                        String pre = prefixFromExample(examples.get(f));
                        if (pre != null) {
                            k.textField = f;
                            k.prefix = pre;
                            break;
                        }
                    }
                }
                if (q > p) p = q;
            } else if (at(sys, q) == '"') {
                int ee = quotedEnd(sys, q);
                if (ee >= 0) k.prefix = prefixFromExample(trim(sys.substring(q + 1, ee - 1)));
            }
            keys.add(k);
        }
    }

    private static void parseHeadings(String sys, List<Key> keys) {
        int line = 0;
        while (line < sys.length() && keys.size() < MAX_KEYS) {
            int eol = sys.indexOf('\n', line);
            String l = sys.substring(line, eol < 0 ? sys.length() : eol);
            int a = 0;
            while (a < l.length() && (l.charAt(a) == ' ' || l.charAt(a) == '\t')) a++;
            if (a < l.length() && l.charAt(a) == '#') {
                while (a < l.length() && l.charAt(a) == '#') a++;
                String t = trim(l.substring(a));
                if (!t.isEmpty() && findKey(keys, t) < 0) {
                    Key k = new Key();
                    k.name = t;
                    collectStems(t, k.desc);
                    keys.add(k);
                }
            }
            if (eol < 0) break;
            line = eol + 1;
        }
    }

    private static void describeKeys(String sys, List<Key> keys, boolean headings) {
        for (int i = 0; i < keys.size() && !headings; i++) {
            Key k = keys.get(i);
            String ws = "[ \\t\\u00A0\\u202F]*+"; // possessive: no backtracking, as in llama.c
            Pattern mention = Pattern.compile("(?:\u00AB" + ws + Pattern.quote(k.name) + ws + "\u00BB|\""
                    + Pattern.quote(k.name) + "\")[ \\t]*+:[ \\t]*+(?=[^\\[{\"\\n])");
            Matcher m = mention.matcher(sys);
            if (!m.find()) continue;
            int found = m.end();
            int eol = sys.indexOf('\n', found);
            while (eol >= 0) {
                int t = eol + 1;
                while (t < sys.length() && (sys.charAt(t) == ' ' || sys.charAt(t) == '\t')) t++;
                char c = at(sys, t);
                if (c == '\0' || c == '\n' || c == '\r' || c == '-') break;
                eol = sys.indexOf('\n', eol + 1);
            }
            int end = eol >= 0 ? eol : sys.length();
            collectStems(sys.substring(found, end), k.desc);
        }
        for (int i = 0; i < keys.size(); i++) {
            Key k = keys.get(i);
            for (String s : k.desc) {
                boolean shared = false;
                for (int j = 0; j < keys.size() && !shared; j++) {
                    if (j != i && keys.get(j).desc.contains(s)) shared = true;
                }
                if (!shared) k.hints.add(s);
            }
        }
    }

    private static void addSentence(List<Sentence> out, String text, String label, String section) {
        if (countLetters(text) < 2) return;
        for (Sentence s : out) if (s.text.equals(text)) return;
        out.add(new Sentence(text, label, section));
    }

    private static boolean isCloser(char c) {
        return c == '.' || c == '!' || c == '?' || c == ')' || c == '"' || c == '\'' || c == '\u00BB'
                || c == '\u2026';
    }

    private static void splitSentences(String text, String label, String section, List<Sentence> out) {
        int n = text.length(), start = 0, i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (c != '.' && c != '!' && c != '?' && c != '\u2026') {
                i++;
                continue;
            }
            int after = i + 1;
            while (after < n && isCloser(text.charAt(after))) after++;
            if (after >= n || isSpace(text.charAt(after))) {
                addSentence(out, trim(text.substring(start, after)), label, section);
                start = after;
            }
            i = after;
        }
        if (start < n) addSentence(out, trim(text.substring(start)), label, section);
    }

    private static void parseNotes(String user, List<Sentence> out) {
        String label = "", section = "";
        int line = 0;
        while (line < user.length()) {
            int eol = user.indexOf('\n', line);
            String t = trim(user.substring(line, eol < 0 ? user.length() : eol));
            for (;;) {
                if (t.length() >= 2 && (t.charAt(0) == '-' || t.charAt(0) == '*')
                        && (t.charAt(1) == ' ' || t.charAt(1) == '\t')) {
                    t = t.substring(2);
                } else if (t.startsWith("\u2022")) {
                    t = t.substring(1);
                } else {
                    break;
                }
                int a = 0;
                while (a < t.length() && (t.charAt(a) == ' ' || t.charAt(a) == '\t')) a++;
                t = t.substring(a);
            }
            if (t.endsWith(":")) {
                String head = trim(t.substring(0, t.length() - 1));
                if (hasDigit(head)) label = head;
                else section = head;
            } else if (!t.isEmpty()) {
                int best = -1, bestLen = 0;
                for (String sep : SEPARATORS) {
                    int f = t.indexOf(sep);
                    if (f >= 0 && (best < 0 || f < best)) {
                        best = f;
                        bestLen = sep.length();
                    }
                }
                String body = t;
                if (best >= 0 && utf8Length(t.substring(0, best)) <= 60 && hasDigit(t.substring(0, best))) {
                    label = trim(t.substring(0, best));
                    body = t.substring(best + bestLen);
                }
                splitSentences(body, label, section, out);
            }
            if (eol < 0) break;
            line = eol + 1;
        }
    }

    private static int route(List<Key> keys, Sentence s) {
        if (keys.size() < 2) return 0;
        Set<String> st = new LinkedHashSet<>();
        collectStems(s.text, st);
        collectStems(s.section, st);
        for (int i = 1; i < keys.size(); i++) {
            for (String stem : st) if (keys.get(i).hints.contains(stem)) return i;
        }
        return 0;
    }

    private static String render(Key k, String sentence) {
        if (k != null && k.prefix != null) return k.prefix + " \u00AB " + sentence + " \u00BB";
        return sentence;
    }

    // ------------------------------------------------------------------ minimal JSON reader

    /** Objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        void end() {
            ws();
            if (i != s.length()) throw new IllegalArgumentException("trailing characters at " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return literal("true", Boolean.TRUE);
                case 'f': return literal("false", Boolean.FALSE);
                case 'n': return literal("null", null);
                default: return number();
            }
        }

        private Object literal(String word, Object v) {
            if (!s.startsWith(word, i)) throw new IllegalArgumentException("bad literal at " + i);
            i += word.length();
            return v;
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            for (;;) {
                ws();
                if (i >= s.length() || s.charAt(i) != '"') throw new IllegalArgumentException("key expected at " + i);
                String k = string();
                ws();
                if (i >= s.length() || s.charAt(i) != ':') throw new IllegalArgumentException("':' expected at " + i);
                i++;
                m.put(k, value());
                ws();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                    continue;
                }
                if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                throw new IllegalArgumentException("',' or '}' expected at " + i);
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return l;
            }
            for (;;) {
                l.add(value());
                ws();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                    continue;
                }
                if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                throw new IllegalArgumentException("',' or ']' expected at " + i);
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) break;
                char e = s.charAt(i++);
                switch (e) {
                    case '"': case '\\': case '/': b.append(e); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw new IllegalArgumentException("bad \\u escape");
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: throw new IllegalArgumentException("bad escape at " + i);
                }
            }
            throw new IllegalArgumentException("unterminated string");
        }

        private Object number() {
            int a = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(a, i);
            if (t.isEmpty()) throw new IllegalArgumentException("unexpected character at " + a);
            try {
                if (t.matches("-?\\d+")) return Long.parseLong(t);
                return Double.parseDouble(t);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad number at " + a);
            }
        }
    }

    // ------------------------------------------------------------------ command line

    /** java ReportServiceStub.java --key KEY [--models DIR] [--port N]; stops on Ctrl-C. */
    public static void main(String[] args) throws Exception {
        String key = null;
        File models = null;
        int port = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--key": key = args[++i]; break;
                case "--models": models = new File(args[++i]); break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                default:
                    System.err.println("usage: ReportServiceStub --key KEY [--models DIR] [--port N]");
                    System.exit(2);
            }
        }
        if (key == null) {
            System.err.println("usage: ReportServiceStub --key KEY [--models DIR] [--port N]");
            System.exit(2);
        }
        ReportServiceStub stub = new ReportServiceStub(key, models);
        String base = stub.start(port);
        System.out.println("Report service stand-in on " + base);
        System.out.println("  Anthropic base URL:          " + stub.anthropicBaseUrl() + "   (POST " + ANTHROPIC_PATH + ")");
        System.out.println("  OpenAI-compatible base URL:  " + stub.openAiBaseUrl() + "   (POST " + OPENAI_V1_PATH + ")");
        System.out.println("  model files:                 " + stub.modelsBaseUrl() + "<name>"
                + (models == null ? "   (no directory given)" : "   from " + models.getAbsolutePath()));
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }
}
