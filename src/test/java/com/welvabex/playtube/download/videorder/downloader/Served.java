package com.welvabex.playtube.download.videorder.downloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Serves the tests' pages and media on localhost: BODIES by path, 404 for any other path. */
class Served {
    static final Map<String, byte[]> BODIES = new HashMap<>();
    private static String base;

    static synchronized String base() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = BODIES.get(exchange.getRequestURI().getPath());
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
            base = "http://localhost:" + server.getAddress().getPort();
        }
        return base;
    }
}
