/*
 * Stand-in for the update server the firmware page reads (the app's UpdateServerUrl setting is
 * its base URL). It serves "version.txt", "name: value" lines naming the M3 firmware and the app
 * it offers ("version: 1.24 2024-06-01", "app_version", "app_version_code"), the small M3
 * firmware file "m3.bin" and the app "app.apk". A file left out of the map answers 404.
 */
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServer {
    public volatile String m3Version = "1.24 2024-06-01";
    public volatile String appVersion = "1.1";
    public volatile int appVersionCode = 2;
    /** The files served, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every path asked for, in order. */
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public UpdateServer start(int port) throws IOException {
        files.put("m3.bin", firmware(m3Version, 2500));
        files.put("app.apk", "PK\3\4 app package stand-in".getBytes(StandardCharsets.US_ASCII));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            requested.add(name);
            byte[] body = name.equals("version.txt")
                    ? ("version: " + m3Version + "\napp_version: " + appVersion + "\napp_version_code: "
                            + appVersionCode + "\n").getBytes(StandardCharsets.UTF_8)
                    : files.get(name);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return this;
    }

    /** The base that the app's UpdateServerUrl setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A firmware image: a 56-byte header (magic, type and, at bytes 26-49, the version it
     * installs, space padded) and a body of the given length.
     */
    public static byte[] firmware(String version, int bodyLength) {
        byte[] image = new byte[56 + bodyLength];
        Arrays.fill(image, 0, 56, (byte) ' ');
        System.arraycopy("DMSM3IMAGE".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 10);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, image, 26, Math.min(v.length, 24));
        for (int i = 56; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        return image;
    }

}
