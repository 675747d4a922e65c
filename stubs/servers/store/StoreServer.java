/*
 * Stand-in for the app store page that the app's update check reads: one page per package that
 * names the version the store offers (schema.org "softwareVersion").
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StoreServer {
    /** The version the store offers. */
    public volatile String version = "1.0";
    private HttpServer server;

    public StoreServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/store/apps/details", exchange -> {
            byte[] page = ("<html><body><div itemprop=\"softwareVersion\"> " + version
                    + " </div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return this;
    }

    /** The base that the app's AppStoreUrl setting takes (the package name is appended). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public void stop() {
        server.stop(0);
    }
}
