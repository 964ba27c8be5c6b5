// Stand-ins for the servers that the xray tools send the app's log to, which cannot be had here:
// the platform's activation API, which activates the remote log bucket of a PIN
// (https://api.platform.example/api/v1/apps/bucket_activations, which ActivationApi names), the
// Logz.io listener that takes the JavaScript crash reports with a bucket's token
// (https://listener.logz.io:8071, LogzIoClient's), and a receiver of the log batches that the
// "Log to URL" setting posts (https://logs.calletro.localhost/postBatchEvents). Each prints what it
// receives. They are reached by name as the data server is (see DataServer).
package com.calletro.dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class RemoteLogServers {
    private final Set<String> pins;
    // The tokens of the buckets activated, which the Logz.io listener takes.
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<HttpServer> servers = new ArrayList<>();
    /** The documents that the Logz.io listener took. */
    public final List<String> logzIoDocuments = new CopyOnWriteArrayList<>();

    private RemoteLogServers(Set<String> pins) {
        this.pins = pins;
    }

    /**
     * Starts the three servers; the activation API activates a bucket for each PIN of the file (a
     * PIN a line, # starts a comment) and refuses any other.
     */
    public static RemoteLogServers start(Path pins) throws Exception {
        RemoteLogServers stubs = new RemoteLogServers(Files.readAllLines(pins).stream()
                .map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#")).collect(Collectors.toSet()));
        stubs.start("api.platform.example", 443, "/api/v1/apps/bucket_activations", stubs::activate);
        stubs.start("listener.logz.io", 8071, "/", stubs::logzIo);
        stubs.start("logs.calletro.localhost", 443, "/postBatchEvents", stubs::receive);
        return stubs;
    }

    private interface Handler {
        void handle(HttpExchange exchange, String body) throws Exception;
    }

    private void start(String host, int port, String path, Handler handler) throws Exception {
        HttpServer server = DataServer.serve(host, DataServer.address(), port);
        server.createContext(path, exchange -> {
            try (exchange) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                handler.handle(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.out.println(host + ": " + e);
                exchange.sendResponseHeaders(400, -1);
            }
        });
        server.start();
        servers.add(server);
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
    }

    /** {"bucket": {"app_version_id", "app_info", "pin_code"}}: the bucket activated, or 404. */
    private void activate(HttpExchange exchange, String body) throws IOException, JSONException {
        JSONObject bucket = new JSONObject(body).getJSONObject("bucket");
        String pin = bucket.getString("pin_code");
        if (!pins.contains(pin)) {
            System.out.println("activation server: no bucket for PIN " + pin);
            respond(exchange, 404, new JSONObject().put("error", "No bucket for this PIN").toString());
            return;
        }
        String id = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        System.out.println("activation server: PIN " + pin + " activated bucket " + id + " of " + bucket.getJSONObject("app_info"));
        respond(exchange, 201, new JSONObject()
                .put("id", id)
                .put("token", token)
                .put("status", "active")
                .put("pin_code", pin)
                .put("app_version_id", bucket.getString("app_version_id"))
                .put("app_info", bucket.getJSONObject("app_info"))
                .put("expiration", format.format(new Date(now.getTime() + 24 * 3600 * 1000L)))
                .put("created_at", format.format(now))
                .put("updated_at", format.format(now))
                .toString());
    }

    /** ?token=T&type=TYPE with a JSON document: taken with the token of an activated bucket, else 401. */
    private void logzIo(HttpExchange exchange, String body) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String token = null;
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("token=")) token = parameter.substring("token=".length());
        }
        if (!tokens.contains(token)) {
            System.out.println("logz.io listener: refused token " + token);
            respond(exchange, 401, "");
            return;
        }
        System.out.println("logz.io listener: " + query + " " + body);
        // The body is stored and printed as one unparsed string; the Logz.io listener instead
        // splits a body into one JSON document per line.
        logzIoDocuments.add(body);
        respond(exchange, 200, "");
    }

    /** A JSON array of log events: each printed. */
    private void receive(HttpExchange exchange, String body) throws IOException, JSONException {
        JSONArray events = new JSONArray(body);
        System.out.println("log receiver: " + events.length() + " events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            System.out.println("  " + event.optString("category") + ": " + event.optString("message"));
        }
        respond(exchange, 200, "\"received\"");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
