/*
 * Stand-in for the app's own HTTP server, which is not available here. It answers the routes the
 * app uses (see ServerHelper, AnchorExercice, MindExerciseManager, AudioDownloadTask and
 * ImageDownloadTask): login, the anchor and exercise catalogs read from dataDir/catalog.json, the
 * anchor and exercise pushes, and file downloads from dataDir/download/.
 */
package com.sellalio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The constructor loads the catalog once and throws if the file cannot be read. start then serves
 * every path through handle on a pool of four threads, bound to the loopback address only, and
 * stop shuts both down. Users and pushed bodies live only in memory, guarded by this object's
 * lock, and are lost with the object. A login with an empty mail always gets a new user, because
 * such users are never stored.
 */
public class StandInServer {

    private final File dataDir;
    private final JsonObject catalog;
    private final Map<String, JsonObject> usersByMail = new HashMap<>();
    private final Map<String, List<String>> records = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        try {
            byte[] bytes = Files.readAllBytes(new File(dataDir, "catalog.json").toPath());
            this.catalog = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        records.put("/anchors", new ArrayList<String>());
        records.put("/exercises", new ArrayList<String>());
    }

    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Bodies received on "/anchors" or "/exercises", in arrival order, as they came. */
    public synchronized List<String> getRecords(String route) {
        List<String> list = records.get(route);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/") && !path.startsWith("/download/")) {
                path = path.substring(0, path.length() - 1);
            }
            String body = readBody(ex);

            if (method.equals("POST") && path.equals("/auth/login")) {
                sendJson(ex, 200, login(body).toString());
            } else if (method.equals("GET") && path.equals("/anchors/types")) {
                sendJson(ex, 200, catalogList("anchors"));
            } else if (method.equals("GET") && path.equals("/exercises/themes")) {
                sendJson(ex, 200, catalogList("themes"));
            } else if (method.equals("GET") && path.equals("/exercises/subthemes")) {
                sendJson(ex, 200, catalogList("subthemes"));
            } else if (method.equals("GET") && path.equals("/exercises/exercises")) {
                sendJson(ex, 200, catalogList("exercises"));
            } else if (method.equals("POST") && (path.equals("/anchors") || path.equals("/exercises"))) {
                synchronized (this) {
                    records.get(path).add(body);
                }
                System.out.println("[stand-in server] POST " + path + " " + body.replace('\r', ' ').replace('\n', ' '));
                sendJson(ex, 200, "{\"state\":\"success\"}");
            } else if (method.equals("GET") && path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else {
                sendJson(ex, 404, "{\"state\":\"error\",\"error\":\"not found\"}");
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject login(String body) {
        JsonObject in;
        try {
            in = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return error("body is not a JSON object");
        }

        JsonElement mailEl = in.get("mail");
        String mail = "";
        if (mailEl != null && !mailEl.isJsonNull()) {
            if (!isString(mailEl)) {
                return error("mail must be a string");
            }
            mail = mailEl.getAsString();
        }

        JsonElement ageEl = in.get("age");
        if (ageEl == null || !ageEl.isJsonPrimitive() || !ageEl.getAsJsonPrimitive().isNumber()) {
            return error("age is missing or not a number");
        }
        double age = ageEl.getAsDouble();
        if (age != Math.rint(age) || age < 0 || age > Integer.MAX_VALUE) {
            return error("age must be a whole number of years");
        }

        JsonElement sexEl = in.get("sex");
        String sex = isString(sexEl) ? sexEl.getAsString() : null;
        if (!"male".equals(sex) && !"female".equals(sex)) {
            return error("sex must be \"male\" or \"female\"");
        }

        JsonObject user = mail.isEmpty() ? null : usersByMail.get(mail);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            user.addProperty("mail", mail);
            user.addProperty("age", (int) age);
            user.addProperty("sex", sex);
            if (!mail.isEmpty()) {
                usersByMail.put(mail, user);
            }
        }

        JsonObject out = new JsonObject();
        out.addProperty("state", "success");
        out.add("user", user.deepCopy());
        return out;
    }

    private static boolean isString(JsonElement el) {
        return el != null && el.isJsonPrimitive() && el.getAsJsonPrimitive().isString();
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("state", "error");
        out.addProperty("error", message);
        return out;
    }

    private String catalogList(String key) {
        JsonArray list = catalog.getAsJsonArray(key);
        return list == null ? "[]" : list.toString();
    }

    private void download(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "download"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            sendJson(ex, 404, "{\"state\":\"error\",\"error\":\"not found\"}");
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
