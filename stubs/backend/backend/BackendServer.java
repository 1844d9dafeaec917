/* Stand-in for the SDK maker's servers: the ads configuration server (dalrodex_ads_config_url), the GCM/user API
 * (dalrodex_gcm_api_url: POST user/<advertisingId>), the user-tag API (dalrodex_tag_api_url: PUT /user/<id>/tag) and the
 * remote-log upload (dalrodex_remote_logger_url). A JDK HttpServer on 127.0.0.1:18475 that keeps every request it receives. */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int PORT = 18475;
    public static final String API_KEY = "test-api-key";
    private static final File ADS_CONFIG_FILE = new File("stubs/backend/ads-config.txt");

    private static BackendServer sInstance;

    private final HttpServer mServer;
    private final List<Received> mReceived = new ArrayList<>();
    private final Map<String, Integer> mFailNext = new HashMap<>();
    private volatile String mAdsConfiguration;

    /** One request as received: method, path, body and headers (lower-case names). */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> headers;

        Received(String method, String path, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    public static synchronized BackendServer start() {
        if (sInstance == null) {
            try {
                sInstance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not listen on 127.0.0.1:" + PORT, e);
            }
        }
        return sInstance;
    }

    private BackendServer() throws IOException {
        mAdsConfiguration = ADS_CONFIG_FILE.isFile()
                ? new String(Files.readAllBytes(ADS_CONFIG_FILE.toPath()), StandardCharsets.UTF_8) : "";
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
    }

    public void setAdsConfiguration(String body) {
        mAdsConfiguration = body;
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(mReceived);
    }

    public synchronized void clear() {
        mReceived.clear();
    }

    public synchronized void failNext(String pathPrefix, int status) {
        mFailNext.put(pathPrefix, status);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        Integer failStatus;
        synchronized (this) {
            mReceived.add(new Received(method, path, body, Collections.unmodifiableMap(headers)));
            failStatus = takeFailure(path);
        }

        if (failStatus != null) {
            answer(exchange, failStatus, result(false, "failure set by test: HTTP " + failStatus));
        } else if (path.equals("/ads/config")) {
            if (method.equals("GET")) {
                answer(exchange, 200, mAdsConfiguration);
            } else {
                answer(exchange, 405, "");
            }
        } else if (path.startsWith("/gcm/user/")) {
            handleApi(exchange, "POST", path.substring("/gcm/user/".length()), body, headers, "registered");
        } else if (path.startsWith("/tags/user/") && path.endsWith("/tag") && path.length() >= "/tags/user//tag".length()) {
            String userId = path.substring("/tags/user/".length(), path.length() - "/tag".length());
            handleApi(exchange, "PUT", userId, body, headers, "tag saved");
        } else if (path.equals("/log")) {
            answer(exchange, method.equals("POST") ? 200 : 405, "");
        } else {
            answer(exchange, 404, "");
        }
    }

    // GCM registration and tags: API key, user id in the path, a JSON object body.
    private void handleApi(HttpExchange exchange, String expectedMethod, String userId, String body,
            Map<String, String> headers, String doneMessage) throws IOException {
        String apiKey = headers.get("x-api-key");
        if (!exchange.getRequestMethod().equals(expectedMethod)) {
            answer(exchange, 405, result(false, "method not allowed"));
        } else if (apiKey == null) {
            answer(exchange, 401, result(false, "missing X-API-Key"));
        } else if (!apiKey.equals(API_KEY)) {
            answer(exchange, 403, result(false, "invalid X-API-Key"));
        } else if (userId.isEmpty() || userId.contains("/")) {
            answer(exchange, 400, result(false, "missing user id"));
        } else if (!isJsonObject(body)) {
            answer(exchange, 400, result(false, "body is not a JSON object"));
        } else {
            answer(exchange, 200, result(true, doneMessage + " for " + userId));
        }
    }

    private Integer takeFailure(String path) {
        for (String prefix : mFailNext.keySet()) {
            if (path.startsWith(prefix)) {
                return mFailNext.remove(prefix);
            }
        }
        return null;
    }

    private static boolean isJsonObject(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String result(boolean success, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("message", message);
        return json.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
