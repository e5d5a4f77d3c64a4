/*
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that serves the /wx-api/...
 * calls of HomeDataService, CommunityDataService and LoginDataService from an in-memory store
 * seeded from a data file (system property backend.data, default stubs/backend/data.json).
 * Every answer is HTTP 200 with the envelope {"msg":...,"code":...,"result":...} of
 * net/BaseResponse.kt: code 0 for success, 401 where a call needs a user and the "token" header
 * names none, another code with a message for a refused call. Uploaded and seeded files are
 * served back under /files/.
 */
package com.belnoren.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Answers one call with the result JSON (null for none), or throws Store.Refused. */
    interface Handler {
        JsonElement handle(Req r);
    }

    record Route(String method, boolean needsUser, Handler handler) {
    }

    /** One file part of a multipart body. */
    record Part(String filename, byte[] data) {
    }

    /** A call as the handlers see it. */
    static final class Req {
        final String method, path, token, contentType;
        final byte[] body;
        final Map<String, List<String>> query = new HashMap<>();
        String pathId = "";
        JsonObject user;
        int userId;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            token = Objects.toString(ex.getRequestHeaders().getFirst("token"), "").trim();
            contentType = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (pair.isEmpty()) continue;
                query.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** A query value; a name given twice reads as its first value, as in a map of parameters. */
        String q(String name) {
            return query.containsKey(name) ? query.get(name).get(0).trim() : "";
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException ex) {
                return new JsonObject();
            }
        }

        /** The parts of a multipart/form-data body that carry a file name. */
        List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!boundary.find()) return parts;
            for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int split = chunk.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : chunk.substring(0, split));
                if (!name.find()) continue;
                String data = chunk.substring(split + 4, Math.max(split + 4, chunk.length() - 2));
                parts.add(new Part(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final Store store;

    private BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = Store.load(Path.of(System.getProperty("backend.data", "stubs/backend/data.json")), "http://127.0.0.1:" + port());
        new Api(store, this).register();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return store.base + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the phone (as a person reads it from the phone), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    void route(String method, String path, boolean needsUser, Handler h) {
        routes.put(path, new Route(method, needsUser, h));
    }

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswer;

    /** Calls being answered now, and when the last answer went out: the host waits for the app's calls with them. */
    public int inFlight() {
        return inFlight.get();
    }

    public long lastAnswerMillis() {
        return lastAnswer;
    }

    private volatile String lastCall;

    /** The last API call answered (path and query; files served back are not calls). */
    public String lastCall() {
        return lastCall;
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try (ex) {
            String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
            byte[] out;
            synchronized (store) {
                if (path.startsWith("/files/")) {
                    out = store.file(path.substring(7));
                    type = Objects.toString(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
                } else {
                    lastCall = ex.getRequestURI().toString() + "#" + System.nanoTime();
                    out = gson.toJson(dispatch(new Req(ex))).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } finally {
            lastAnswer = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private JsonObject dispatch(Req r) {
        Route route = routes.get(r.path);
        int slash = r.path.lastIndexOf('/');
        if (route == null && (route = routes.get(r.path.substring(0, slash + 1) + "{id}")) != null) {
            r.pathId = Req.decode(r.path.substring(slash + 1));
        }
        if (route == null) return envelope(404, "Not Found: " + r.path, null);
        if (!route.method().equals(r.method)) return envelope(405, "Request method '" + r.method + "' not supported", null);
        Integer id = store.tokens.get(r.token);
        r.user = id == null ? null : store.user(id);
        r.userId = r.user == null ? 0 : Store.i(r.user, "userId");
        if (route.needsUser() && r.user == null) {
            return envelope(401, r.token.isEmpty() ? "请先登录" : "token失效，请重新登录", null);
        }
        try {
            return envelope(0, "success", route.handler().handle(r));
        } catch (Store.Refused refused) {
            return envelope(refused.code, refused.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(500, "服务器错误: " + e, null);
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement result) {
        return Store.obj("msg", msg, "code", code, "result", result);
    }
}
