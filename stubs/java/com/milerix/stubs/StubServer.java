package com.milerix.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the servers that the app and the SDK call (the real backends cannot be reached
 * here): one HTTP server on 127.0.0.1, and a WebSocket server for the remote log, that read the
 * client's protocol back (AES with the app's key pair, signed JWT payload, X-AP-Secret IV) and
 * answer from the data files of a folder (stubs/data). What clients post is kept in memory, to be
 * read back with {@link #received(String)}, {@link #device(String)}, {@link #notifications(String)},
 * {@link #addresses(String)}, {@link #logs()} and {@link #calls()}. The ad endpoint is a plain stand-in.
 * "{base}" and "{ws}" in the data become this server's HTTP and WebSocket addresses.
 */
public class StubServer {

    private static final String SECRET = "X-AP-Secret";

    private final Path data;
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private LogSocket logSocket;

    private final Map<String, List<Map<String, Object>>> received = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> notifications = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> addresses = new ConcurrentHashMap<>();
    private final Map<String, String> pseudos = new ConcurrentHashMap<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();

    public StubServer(Path data) {
        this.data = data;
    }

    /** Serves the data folder given as first argument (stubs/data by default) until stopped. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Path.of(args.length > 0 ? args[0] : "stubs/data")).start(8080);
        System.out.println("Serving on " + server.url() + " and " + server.wsUrl());
    }

    public StubServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        logSocket = new LogSocket();
        logSocket.setReuseAddr(true);
        logSocket.start();
        if (!logSocket.started.await(10, TimeUnit.SECONDS))
            throw new IOException("WebSocket server did not start");
        return this;
    }

    public void stop() throws Exception {
        http.stop(0);
        logSocket.stop(1000);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + logSocket.getPort();
    }

    /** What was posted to one endpoint kind: stat, crash, location, poll, push, feedback, ad. */
    public List<Map<String, Object>> received(String kind) {
        return received.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    public Map<String, Object> device(String uid) {
        return devices.get(uid);
    }

    public Map<String, Object> notifications(String uid) {
        return notifications.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    public Map<String, Map<String, Object>> addresses(String uid) {
        return addresses.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    public List<String> logs() {
        return logs;
    }

    /** Every request answered, as "METHOD /path". */
    public List<String> calls() {
        return calls;
    }

    /** A data file as served, with the server's addresses in it. */
    public String dataText(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8)
                .replace("{base}", url()).replace("{ws}", wsUrl());
    }

    private Map<String, Object> dataMap(String name) throws IOException {
        return json.readValue(dataText(name), new TypeReference<Map<String, Object>>() {
        });
    }

    private List<Map<String, Object>> dataList(String name) throws IOException {
        return json.readValue(dataText(name), new TypeReference<List<Map<String, Object>>>() {
        });
    }

    /** One request as the client sent it, payload decrypted and checked. */
    private static class Call {
        String method;
        String path;
        String device;
        String secret;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();

        String param(String name) {
            Object value = params.containsKey(name) ? params.get(name) : query.get(name);
            return value == null ? null : String.valueOf(value);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        try {
            call.method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null)
                call.method = override;
            call.path = exchange.getRequestURI().getPath();
            calls.add(call.method + " " + call.path);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        call.query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            if (call.path.equals("/")) {
                reply(exchange, call, databaseList(call));
                return;
            }
            if (call.path.startsWith("/files/")) {
                Path file = data.resolve("files").resolve(call.path.substring("/files/".length()).replace("/", ""));
                byte[] bytes = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                return;
            }
            Map<String, Object> app = dataMap("app.json");
            if (!app.get("app_key").equals(exchange.getRequestHeaders().getFirst("X-AP-Key"))) {
                reply(exchange, call, 403, "error");
                return;
            }
            call.device = exchange.getRequestHeaders().getFirst("X-AP-DeviceUID");
            call.secret = exchange.getRequestHeaders().getFirst(SECRET);
            for (Map.Entry<String, String> e : call.query.entrySet())
                e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
            readPayload(exchange, call, (String) app.get("private_key"));
            String answer = route(call);
            if (answer == null)
                reply(exchange, call, 404, "not found");
            else
                reply(exchange, call, 200, answer);
        } catch (SecurityException e) {
            reply(exchange, call, 401, "bad signature");
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, call, 500, String.valueOf(e));
        }
    }

    private void readPayload(HttpExchange exchange, Call call, String privateKey) throws Exception {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String payload;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            payload = null;
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            for (Map.Entry<String, byte[]> part : multipart(body, boundary).entrySet()) {
                if (part.getKey().equals("payload"))
                    payload = new String(part.getValue(), StandardCharsets.UTF_8);
                else
                    call.files.put(part.getKey(), part.getValue());
            }
        } else if (body.length > 0) {
            payload = new String(body, StandardCharsets.UTF_8);
        } else {
            payload = call.query.get("payload");
        }
        if (payload == null)
            return;
        if (call.secret != null) {
            String key = requestKey(privateKey);
            payload = verifiedJwtPayload(aes(Cipher.DECRYPT_MODE, key, call.secret, Base64.getMimeDecoder().decode(payload)), key);
        }
        call.params = json.readValue(payload, new TypeReference<Map<String, Object>>() {
        });
    }

    /** The parts of a multipart body: "payload", and each file under "field/file name". */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headersStart = start + marker.length + 2;
            int next = indexOf(body, marker, headersStart);
            if (next < 0)
                break;
            byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            int contentStart = indexOf(body, separator, headersStart) + separator.length;
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\""))
                name = name + "/" + headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            byte[] content = new byte[next - 2 - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private String route(Call call) throws Exception {
        String key = call.method + " " + call.path;
        switch (key) {
            case "GET /v4/sdk/configuration/":
                return dataText("configuration.json");
            case "POST /v4/sdk/stat/":
                return store("stat", call);
            case "POST /v4/sdk/crash/":
                return store("crash", call);
            case "POST /v4/sdk/location/":
                return store("location", call);
            case "POST /v4/sdk/push/":
                return store("push", call);
            case "POST /v4/sdk/poll/":
                return store("poll", call);
            case "POST /v4/sdk/devices/":
            case "PATCH /v4/sdk/devices/":
                devices.computeIfAbsent(call.device, k -> new ConcurrentHashMap<>()).putAll(call.params);
                return "true";
            case "GET /v4/sdk/version/":
                return version(call.param("current"));
            case "GET /v4/sdk/dialog/":
                return dataText("dialog.json");
            case "GET /v4/sdk/ad/":
                store("ad", call);
                List<Map<String, Object>> ads = new ArrayList<>();
                for (Map<String, Object> ad : dataList("ads.json")) {
                    if (ad.get("tag").equals(call.param("tag")))
                        ads.add(ad);
                }
                return json.writeValueAsString(ads);
            case "GET /v4/sdk/poll/":
                return dataText("polls.json");
            case "GET /v4/sdk/textmanager/":
                Object texts = dataMap("texts.json").get(call.param("lang"));
                return texts == null ? null : json.writeValueAsString(texts);
            case "GET /pseudo":
                return json.writeValueAsString(Collections.singletonMap("pseudo", pseudos.computeIfAbsent(call.device, this::newPseudo)));
            case "GET /feedback/types":
                return dataText("feedback_types.json");
            case "POST /feedback":
                Map<String, Object> feedback = new LinkedHashMap<>(call.params);
                feedback.put("files", call.files);
                received("feedback").add(feedback);
                return "{\"result\":\"ok\"}";
            case "POST /notifications/lang":
                notifications(call.device).put("lang", call.param("lang"));
                return "true";
            case "POST /notifications":
                if (call.param("type") != null)
                    notifications(call.device).put(call.param("type"), call.param("active"));
                else
                    notifications(call.device).putAll(call.params);
                return "true";
            case "POST /notifications/address":
                return saveAddress(call);
            case "GET /notifications/address":
                return json.writeValueAsString(nearest(Double.parseDouble(call.param("lat")), Double.parseDouble(call.param("lng"))));
            case "DELETE /notifications/address":
                addresses(call.device).remove(call.param("address_number"));
                return "true";
            case "GET /purge":
                addresses(call.device).clear();
                return "true";
            default:
                return null;
        }
    }

    private String store(String kind, Call call) {
        Map<String, Object> record = new LinkedHashMap<>(call.params);
        record.putAll(call.query);
        record.put("device", call.device);
        received(kind).add(record);
        return "true";
    }

    private String version(String current) throws IOException {
        Map<String, Object> latest = dataMap("version.json");
        Map<String, Object> answer = new LinkedHashMap<>(latest);
        answer.put("has_newer", compareVersions((String) latest.get("new_version"), current) > 0);
        return json.writeValueAsString(answer);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? Integer.parseInt(x[i]) : 0;
            int right = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (left != right)
                return Integer.compare(left, right);
        }
        return 0;
    }

    private String newPseudo(String device) {
        try {
            Map<String, Object> words = dataMap("pseudo_words.json");
            List<?> adjectives = (List<?>) words.get("adjectives");
            List<?> animals = (List<?>) words.get("animals");
            return animals.get(random.nextInt(animals.size())) + " " + adjectives.get(random.nextInt(adjectives.size()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A position gives the nearest address of the table; a typed address gives its table entry
     * (matched without case), or a null lat and lng when the table does not hold it.
     */
    private String saveAddress(Call call) throws IOException {
        Map<String, Object> found;
        if (call.param("lat") != null) {
            found = nearest(Double.parseDouble(call.param("lat")), Double.parseDouble(call.param("lng")));
        } else {
            found = null;
            for (Map<String, Object> address : dataList("addresses.json")) {
                boolean same = true;
                for (String field : new String[]{"rue", "cp", "ville", "pays"})
                    same &= String.valueOf(address.get(field)).trim().equalsIgnoreCase(String.valueOf(call.param(field)).trim());
                if (same)
                    found = address;
            }
            if (found == null) {
                Map<String, Object> unknown = new LinkedHashMap<>();
                unknown.put("lat", null);
                unknown.put("lng", null);
                return json.writeValueAsString(unknown);
            }
        }
        addresses(call.device).put(call.param("address_number"), found);
        return json.writeValueAsString(found);
    }

    private Map<String, Object> nearest(double lat, double lng) throws IOException {
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> address : dataList("addresses.json")) {
            double dLat = ((Number) address.get("lat")).doubleValue() - lat;
            double dLng = (((Number) address.get("lng")).doubleValue() - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = address;
            }
        }
        return best;
    }

    /** The nozzle database list, for the query the app sends as it is. */
    private String databaseList(Call call) throws IOException {
        Map<String, Object> bdd = dataMap("bdd.json");
        if (!bdd.get("key").equals(call.query.get("key")) || !bdd.get("action").equals(call.query.get("action")))
            return "[]";
        String file = (String) bdd.get("file");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("url_bdd", url() + "/files/" + file);
        entry.put("md5", md5(Files.readAllBytes(data.resolve("files").resolve(file))));
        return json.writeValueAsString(Collections.singletonList(entry));
    }

    private void reply(HttpExchange exchange, Call call, String text) throws IOException {
        reply(exchange, call, 200, text);
    }

    private void reply(HttpExchange exchange, Call call, int status, String text) throws IOException {
        try {
            if (call.secret != null) {
                String privateKey = (String) dataMap("app.json").get("private_key");
                String iv = randomIv();
                text = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, answerKey(privateKey), iv,
                        text.getBytes(StandardCharsets.UTF_8)));
                exchange.getResponseHeaders().add(SECRET, iv);
            }
        } catch (Exception e) {
            status = 500;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // The client's keys: the first 16 characters of the private key, twice, for what it sends; the
    // last 16, twice, for what it reads; a shorter key is doubled until it has 16.

    static String requestKey(String key) {
        if (key.length() < 16) {
            while (key.length() < 16)
                key = key + key;
            return key;
        }
        return key.substring(0, 16) + key.substring(0, 16);
    }

    static String answerKey(String key) {
        if (key.length() > 16) {
            String end = key.substring(key.length() - 16);
            return end + end;
        }
        while (key.length() < 16)
            key = key + key;
        return key;
    }

    private static byte[] aes(int mode, String key, String iv, byte[] input) throws Exception {
        byte[] keyBytes = new byte[32];
        byte[] text = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, keyBytes, 0, Math.min(32, text.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }

    /** Checks the HS256 signature made with the key's bytes, and gives the JWT's payload. */
    private static String verifiedJwtPayload(byte[] jwtBytes, String key) throws Exception {
        String[] parts = new String(jwtBytes, StandardCharsets.UTF_8).split("\\.");
        if (parts.length != 3)
            throw new SecurityException("not a signed JWT");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2])))
            throw new SecurityException("bad signature");
        return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
    }

    private String randomIv() {
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++)
            iv.append((char) ('a' + random.nextInt(26)));
        return iv.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Receives the lines of the SDK's remote log. */
    private class LogSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        LogSocket() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            logs.add(message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
