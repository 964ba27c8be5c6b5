// Stand-in for the CDN that serves the app's data (remote and plugin configurations, layouts, cell styles, presets mappings, data source endpoints): an HTTPS server on this machine that serves the files of a folder by their URL path, each with an ETag, and answers 304 when If-None-Match names the current one.
package com.calletro.dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app builds https URLs on the default port for the host that its s3_hostname names, so the
 * server listens on port 443 of a loopback address of its own (one per process, so that several
 * runs on one machine do not meet) and maps the host name to it in the hosts file named by the
 * jdk.net.hosts.file property, as do the other servers of stubs/ that the app reaches by name. Its key is the certificate that the app trusts: the key store
 * named by the javax.net.ssl.trustStore property. The build makes both (build/android.sh).
 */
public final class DataServer {
    private final HttpsServer server;
    private final File root;

    private DataServer(HttpsServer server, File root) {
        this.server = server;
        this.root = root;
    }

    private static final String ADDRESS = address();

    /** A loopback address of its own, for one server of this process. */
    static String address() {
        return "127." + (1 + new Random().nextInt(254)) + "." + (1 + new Random().nextInt(254)) + "." + (1 + new Random().nextInt(254));
    }

    // The key of every server of this process, loaded once.
    private static SSLContext tls;

    // The host names that the servers of this process answer for, with their addresses.
    private static final Map<String, String> HOSTS = new LinkedHashMap<>();

    /**
     * An HTTPS server for the host on that port of the address, which the hosts file maps the host
     * name to.
     */
    static synchronized HttpsServer serve(String host, String address, int port) throws Exception {
        if (tls == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        }

        HOSTS.put(host, address);
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
        HOSTS.forEach((name, ip) -> hosts.append(ip).append(' ').append(name).append('\n'));
        Files.writeString(Paths.get(System.getProperty("jdk.net.hosts.file")), hosts);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    /**
     * Serves the files under root at https://host/.
     */
    public static DataServer start(File root, String host) throws Exception {
        HttpsServer server = serve(host, ADDRESS, 443);
        DataServer dataServer = new DataServer(server, root);
        server.createContext("/", dataServer::serve);
        server.start();
        return dataServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            File file = new File(root, exchange.getRequestURI().getPath());
            // Only GET is answered, so HEAD gets 405 here, whereas S3 or a CDN answers HEAD with
            // the headers that GET would give.
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String etag = etag(body);
            exchange.getResponseHeaders().set("ETag", etag);
            // Gives 304 only when the header is exactly this one tag; under HTTP, * or any tag in
            // a comma-separated list also matches.
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
