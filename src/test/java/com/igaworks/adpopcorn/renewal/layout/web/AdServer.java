/*
 * Serves the ad API for the tests on a local port. The constructor binds the server, starts it and
 * points NetworkClient at it through a system property; close stops it and clears the property.
 * Tests put an answer under an endpoint name before triggering a call, then read received or last.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import com.igaworks.adpopcorn.NetworkClient;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad server's part, on 127.0.0.1: answers each endpoint (the path's last segment) with the
 * body set in answers (none set: HTTP 500), and records each request as "path body".
 */
class AdServer implements AutoCloseable {
    final Map<String, String> answers = new HashMap<>();
    final List<String> received = Collections.synchronizedList(new ArrayList<>());
    final String base;
    private final HttpServer server;

    AdServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is recorded before it is answered, so a test that sees the response can
            // already find it. An empty body leaves "path " with a trailing space, as in "/track1
            // ".
            received.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the text after the last slash picks the answer: a path ending in
            // "/checkcampaign" uses answers.get("checkcampaign").
            String answer = answers.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // -1 means no body follows. A null answer gives 500, and an empty string gives 200
            // with no body.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(NetworkClient.SERVER_PROPERTY, base);
    }

    String last() {
        // Throws if nothing has been received yet.
        return received.get(received.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(NetworkClient.SERVER_PROPERTY);
    }
}
