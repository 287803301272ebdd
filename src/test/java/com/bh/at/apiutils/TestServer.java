/*
 * Serves HTTP, or HTTPS with a self-signed key, on a free loopback port for the tests. A single
 * handler on / records each request into requests: its method, URI, headers and whole body as
 * UTF-8 text. It then answers with whatever the status and body fields hold at that moment, always
 * as application/json. Tests change those fields between calls, read requests back with last(),
 * build call data with data(), and close the server when done.
 */
package com.bh.at.apiutils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A server on 127.0.0.1 for the tests: keeps each request and answers with status and body.
 */
final class TestServer implements AutoCloseable {
    /**
     * One request as the server received it.
     */
    record Request(String method, URI uri, Headers headers, String body) {
    }

    /**
     * Grows for the server's whole life and is never cleared; last() reads its end.
     */
    final List<Request> requests = new ArrayList<>();
    /**
     * Read anew on each request, so a change applies from the next call on.
     */
    int status = 200;
    String body = "{}";
    private final HttpServer server;
    private final String scheme;

    TestServer(final boolean https) throws Exception {
        // Port 0 lets the system pick a free port; base() and port() read the one it chose.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (https) {
            // A backlog of 0 takes the system default.
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        scheme = https ? "https" : "http";
        // The context / matches every path, so all requests reach this handler.
        server.createContext("/", exchange -> {
            // The body is read whole before answering, and the headers object is kept as received.
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // Length is counted in UTF-8 bytes, not characters; an empty body gives 0, which
            // HttpServer takes as a chunked reply with no data.
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // Started only after the handler is set, so no request arrives unhandled.
        server.start();
    }

    private static SSLContext selfSigned() throws Exception {
        // One password opens both the PKCS12 store and its key.
        char[] password = "testpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = TestServer.class.getResourceAsStream("/selfsigned.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and randomness take the defaults; the server only presents its own
        // key.
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * A call's data: the base URL, the name "ann", then the given keys and values.
     */
    static Map<String, Object> data(final String base, final Object... keysAndValues) {
        // A mutable copy, since Map.of is fixed; later pairs may overwrite base and name.
        Map<String, Object> data = new HashMap<>(Map.of("base", base, "name", "ann"));
        // Values come in key-value pairs; an odd count fails on the missing value, and a key that
        // is not a String fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    String base() {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort();
    }

    int port() {
        // Used where the server stands in as a proxy.
        return server.getAddress().getPort();
    }

    Request last() {
        // Throws IndexOutOfBoundsException when nothing has been received yet.
        return requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
