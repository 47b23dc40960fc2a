/*
 * Stand-in for the remote report services that requestRemoteSummary calls (Anthropic-style
 * POST {base}/v1/messages, OpenAI-compatible POST {base}/chat/completions) and for the model
 * download server (GET and HEAD {base}/models/<name>, served from a directory): not the real
 * services, there is no language model behind it. One JDK HTTP server on 127.0.0.1, any free port.
 *
 * The key is checked (x-api-key, or Authorization: Bearer), 401 otherwise. The reply follows the
 * same rule as stubs/native/llama.c: the JSON object whose template the system prompt holds, its
 * first list filled with the sentences of the user text ("label — text" a line) within
 * max_tokens * 3 / 4 words, the other lists empty. JSON goes through org.json (Android's, which
 * Robolectric's android-all jar carries).
 */
package fr.dorlaren.carnetvocal.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportServiceStub {

    /** A list of the template: `"key": [`. */
    private static final Pattern LIST_KEY = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\\[");
    /** A sentence: up to '.', '!' or '?' followed by a space or the end of the line. */
    private static final Pattern SENTENCE = Pattern.compile("[^ ].*?(?:[.!?](?= |$)|$)");

    private final String apiKey;
    private volatile File modelsDir;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile String lastRequestPath;
    private HttpServer server;

    public ReportServiceStub(String apiKey) {
        this(apiKey, null);
    }

    /** @param modelsDir the directory served under /models/ (null: none). */
    public ReportServiceStub(String apiKey, File modelsDir) {
        this.apiKey = apiKey;
        this.modelsDir = modelsDir;
    }

    public void serveModels(File dir) {
        modelsDir = dir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The Anthropic provider's base URL (the app appends /v1/messages). */
    public String anthropicBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The OpenAI-compatible provider's base URL (the app appends /chat/completions). */
    public String openAiBaseUrl() {
        return anthropicBaseUrl() + "/v1";
    }

    /** The models' base URL: append the file name. */
    public String modelsBaseUrl() {
        return anthropicBaseUrl() + "/models/";
    }

    /** Report requests received, refused ones included. */
    public int requestCount() {
        return requestCount.get();
    }

    public String lastRequestPath() {
        return lastRequestPath;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/models/")) {
            File file = modelsDir == null ? null : new File(modelsDir, path.substring("/models/".length()));
            if (file == null || !file.isFile()) send(exchange, 404, new byte[0]);
            else send(exchange, 200, Files.readAllBytes(file.toPath()));
            return;
        }
        boolean anthropic = path.equals("/v1/messages");
        if (!anthropic && !path.endsWith("/chat/completions")) {
            send(exchange, 404, new byte[0]);
            return;
        }
        requestCount.incrementAndGet();
        lastRequestPath = path;
        String key = anthropic ? exchange.getRequestHeaders().getFirst("x-api-key")
                : String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        try {
            if (!apiKey.equals(key)) {
                send(exchange, 401, new JSONObject().put("error", new JSONObject()
                        .put("type", "authentication_error").put("message", "invalid api key")).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String system = request.optString("system");
            String user = "";
            JSONArray messages = request.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if (message.getString("role").equals("system")) system = message.getString("content");
                else user = message.getString("content");
            }
            String text = reply(system, user, request.getInt("max_tokens") * 3 / 4);
            JSONObject answer = anthropic
                    ? new JSONObject().put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", text)))
                    : new JSONObject().put("choices", new JSONArray().put(new JSONObject()
                            .put("message", new JSONObject().put("role", "assistant").put("content", text))));
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, JSONObject.quote(String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The template's lists, the first holding the notes' sentences while they fit in maxWords words. */
    private static String reply(String system, String user, int maxWords) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONArray first = null;
        Matcher key = LIST_KEY.matcher(system.substring(Math.max(0, system.indexOf('{'))));
        while (key.find()) {
            JSONArray list = new JSONArray();
            if (first == null) first = list;
            reply.put(key.group(1), list);
        }
        int words = 0;
        for (String line : user.split("\n")) {
            int dash = line.indexOf(" \u2014 ");
            Matcher sentence = SENTENCE.matcher(line.substring(dash < 0 ? 0 : dash + 3));
            while (first != null && sentence.find()) {
                words += sentence.group().split(" ").length;
                if (words > maxWords && first.length() > 0) return reply.toString();
                first.put(sentence.group().trim());
            }
        }
        return reply.toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head) exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
