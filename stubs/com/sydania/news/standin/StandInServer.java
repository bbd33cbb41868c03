// Stand-in for the outside servers the app calls (placeholder hosts, pointed at 127.0.0.1 by a hosts
// file): serves the files of a data folder as <folder>/<host>/<path>, keeps what is POSTed or PUT, and
// answers 404 to anything it was not given.
package com.sydania.news.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {

    /** A body that a client sent, with its method, host and path (query included). */
    public static final class Received {
        public final String method, host, path, body;

        Received(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }
    }

    private final File folder;
    private final List<Received> received = new ArrayList<>();
    private final List<String> requested = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** Listens at address for http on httpPort and, when keyStore is given, for https on httpsPort. */
    public StandInServer start(InetAddress address, int httpPort, int httpsPort, File keyStore, char[] password) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        servers.add(http);
        if (keyStore != null) {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", this);
            server.start();
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** The bodies POSTed or PUT so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Every request so far as host + path (query included), oldest first. */
    public synchronized List<String> requested() {
        return new ArrayList<>(requested);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        synchronized (this) {
            requested.add(host + path + (query == null ? "" : "?" + query));
        }
        if ("POST".equals(method) || "PUT".equals(method)) {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            synchronized (this) {
                received.add(new Received(method, host, query == null ? path : path + "?" + query, body));
            }
        }
        // A file named with the query answers that query alone; the plain path answers the rest.
        File file = new File(folder, host + path + (query == null ? "" : "?" + query));
        if (query != null && !file.isFile()) {
            file = new File(folder, host + path);
        }
        if (!file.isFile()) {
            boolean kept = "POST".equals(method) || "PUT".equals(method);
            exchange.sendResponseHeaders(kept ? 204 : 404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String etag = '"' + hex(data) + '"';
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        // Only an If-None-Match value that is exactly this one quoted tag gives 304. HTTP also
        // allows a list of tags or "*" in that header, and here either of those gets a full 200
        // instead.
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        String plain = name.replaceFirst("\\?.*", "");
        if (plain.endsWith(".json")) return "application/json";
        if (plain.endsWith(".xml") || plain.endsWith(".rss")) return "text/xml";
        if (plain.endsWith(".html")) return "text/html";
        if (plain.endsWith(".png")) return "image/png";
        if (plain.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
