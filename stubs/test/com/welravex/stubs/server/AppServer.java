/*
 * STAND-IN: a small replacement of the app's HTTP server, which can't be had here. It listens on
 * 127.0.0.1 and serves what ApiService names from a data folder (stubs/data/server): client tokens
 * for the credentials in settings.json, device models, the newest firmware of a model and channel,
 * the watch-face list in pages, and the face, firmware and resource-pack downloads, each a file or
 * a folder zipped on the fly. Every call but the token and the resource pack needs a token it
 * issued and that has not expired.
 */
package com.welravex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject settings;
    /** Issued token -> the second it expires. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public AppServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        settings = readJson("settings.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/oauth/token", this::token);
        server.createContext("/firmware/model", exchange -> {
            if (authorized(exchange)) {
                models(exchange);
            }
        });
        server.createContext("/firmware/new", exchange -> {
            if (authorized(exchange)) {
                newFirmware(exchange);
            }
        });
        server.createContext("/firmware/face", exchange -> {
            if (authorized(exchange)) {
                faces(exchange);
            }
        });
        server.createContext("/firmware/ftp/download/faces", exchange -> {
            if (authorized(exchange)) {
                download(exchange, "faces", query(exchange).get("file"));
            }
        });
        server.createContext("/firmware/ftp/download/firmwares", exchange -> {
            if (authorized(exchange)) {
                download(exchange, "firmwares", query(exchange).get("file"));
            }
        });
        // the resource pack: the last part of the path names it
        server.createContext("/drive/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            download(exchange, "resources", path.substring(path.lastIndexOf('/') + 1));
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Where ApiRetrofit is to point. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void token(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((settings.get("clientId").getAsString()
                + ":" + settings.get("clientSecret").getAsString()).getBytes(StandardCharsets.UTF_8));
        Map<String, String> query = query(exchange);
        if (!"POST".equals(exchange.getRequestMethod())
                || !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !"client_credentials".equals(query.get("grant_type"))) {
            send(exchange, 401, error(401, "bad client"));
            return;
        }
        long lifetime = settings.get("tokenLifetime").getAsLong();
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() / 1000 + lifetime);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", token);
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", lifetime);
        send(exchange, 200, body);
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header == null ? "" : header.substring(header.indexOf(' ') + 1);
        Long expiry = tokens.get(token);
        if (header == null || !header.toLowerCase().startsWith("bearer ") || expiry == null
                || expiry <= System.currentTimeMillis() / 1000) {
            send(exchange, 401, error(401, "unauthorized"));
            return false;
        }
        return true;
    }

    private void models(HttpExchange exchange) throws IOException {
        String name = query(exchange).get("modelName");
        JsonArray found = new JsonArray();
        for (JsonElement model : readJson("models.json").getAsJsonArray()) {
            if (model.getAsJsonObject().get("modelName").getAsString().equals(name)) {
                found.add(model);
            }
        }
        send(exchange, 200, ok(found));
    }

    /** The newest firmware of the model and channel; the app compares its version with its own. */
    private void newFirmware(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject newest = null;
        for (JsonElement element : readJson("firmwares.json").getAsJsonArray()) {
            JsonObject firmware = element.getAsJsonObject();
            if (firmware.get("model").getAsString().equals(query.get("model"))
                    && firmware.get("channelCode").getAsString().equals(query.get("channelCode"))
                    && (newest == null || firmware.get("versioncode").getAsInt() > newest.get("versioncode").getAsInt())) {
                newest = firmware;
            }
        }
        send(exchange, 200, ok(newest));
    }

    /** Faces of the channel, face type and size, page pageNum (from 1) of pageSize, with the total. */
    private void faces(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonArray matching = new JsonArray();
        for (JsonElement element : readJson("faces.json").getAsJsonArray()) {
            JsonObject face = element.getAsJsonObject();
            if (face.get("channelCode").getAsString().equals(query.get("channelCode"))
                    && face.get("type").getAsString().equals(query.get("type"))
                    && face.get("width").getAsString().equals(query.get("width"))
                    && face.get("height").getAsString().equals(query.get("height"))) {
                matching.add(face);
            }
        }
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "12"));
        int first = (Integer.parseInt(query.getOrDefault("pageNum", "1")) - 1) * pageSize;
        JsonArray rows = new JsonArray();
        for (int i = Math.max(first, 0); i < Math.min(first + pageSize, matching.size()); i++) {
            JsonObject face = matching.get(i).getAsJsonObject();
            // the size of the zip its download gives, which the install button shows
            face.addProperty("rsize", zip(new File(dataDir, "faces/" + face.get("resource").getAsString().replaceFirst("\\.zip$", ""))).length);
            rows.add(face);
        }
        JsonObject page = new JsonObject();
        page.add("rows", rows);
        page.addProperty("total", matching.size());
        send(exchange, 200, ok(page));
    }

    /** A file of the folder as it is, or a subfolder "name" asked as "name.zip", zipped. */
    private void download(HttpExchange exchange, String folder, String name) throws IOException {
        File dir = new File(dataDir, folder);
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            send(exchange, 404, error(404, "no such file"));
            return;
        }
        File file = new File(dir, name);
        File zipped = new File(dir, name.replaceFirst("\\.zip$", ""));
        byte[] body;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (name.endsWith(".zip") && zipped.isDirectory()) {
            body = zip(zipped);
        } else {
            send(exchange, 404, error(404, "no such file"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, 200, body);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject body = error(200, "success");
        body.add("data", data);
        return body;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return body;
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
