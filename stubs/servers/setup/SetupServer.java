/*
 * Stand-in for the DMS device's network setup server on TCP 6610 (the port the app has fixed):
 * the line protocol that reads and changes the device's network, resets the network or the whole
 * device, and reports the system version and serial number. It greets with
 * "OK networkConfigServer <version>", takes "command:<name>" and "key:value" lines up to "OK",
 * and answers "key: value" pairs then "OK" ("error: <why>" before the OK when it refuses). The
 * device's network settings are kept here in memory and every reply is computed from them.
 */
package setup;

import dms.DmsDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SetupServer {
    public static final int PORT = 6610;

    /** The device whose version and serial number getSystemInfo reports. */
    public final DmsDevice device;
    /** The Wi-Fi networks in the device's reach, by SSID, with their keys. */
    public final Map<String, String> networks = new LinkedHashMap<>();
    public String connectType;
    public String ipAssignType;
    public String connectState;
    public String ssid;
    public String password;
    public String ip;
    public String netmask;
    public String gateway;
    public String dns1;
    public String dns2;
    public String mac;
    public int rssi = -58;
    public int networkResets;
    public int systemResets;
    /** Every request received, as its "command" and its pairs, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private ServerSocket server;

    public SetupServer(DmsDevice device) {
        this.device = device;
        mac = device.mac;
        networks.put("Home", "secret123");
        networks.put("Guest", "");
        defaults();
    }

    /** The network the device falls back to after a reset: Ethernet with DHCP. */
    final void defaults() {
        connectType = "ETHERNET";
        ipAssignType = "DHCP";
        connectState = "CONNECTED";
        ssid = "";
        password = "";
        ip = "127.0.0.1";
        netmask = "255.0.0.0";
        gateway = "127.0.0.1";
        dns1 = null;
        dns2 = null;
    }

    /** Binds 127.0.0.1 on the given port (PORT for the app; 0 picks a free one). */
    public SetupServer start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "setup-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "setup-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintStream out = new PrintStream(s.getOutputStream(), true, "utf-8");
            out.print("OK networkConfigServer 1.0\n");
            Map<String, String> request = new LinkedHashMap<>();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                if (!line.equals("OK")) {
                    int colon = line.indexOf(':');
                    request.put(colon < 0 ? line : line.substring(0, colon), colon < 0 ? "" : line.substring(colon + 1));
                    continue;
                }
                requests.add(request);
                StringBuilder reply = new StringBuilder();
                synchronized (this) {
                    answer(request, reply);
                }
                out.print(reply + "OK\n");
                request = new LinkedHashMap<>();
            }
        } catch (IOException ignored) {
        }
    }

    /** Carries out one request and writes its reply pairs. */
    void answer(Map<String, String> r, StringBuilder reply) {
        switch (String.valueOf(r.get("command"))) {
            case "getNetworkState":
                pair(reply, "connectType", connectType);
                pair(reply, "ipAssignType", ipAssignType);
                pair(reply, "connectState", connectState);
                pair(reply, "ssid", ssid);
                pair(reply, "ip", ip);
                pair(reply, "netmask", netmask);
                pair(reply, "gateway", gateway);
                pair(reply, "mac", mac);
                pair(reply, "rssi", rssi);
                break;
            case "networkConfig":
                String error = refusal(r);
                if (error != null) {
                    pair(reply, "error", error);
                    break;
                }
                connectType = r.get("connectType");
                ipAssignType = r.get("ipAssignType");
                ssid = r.getOrDefault("ssid", "");
                password = r.getOrDefault("password", "");
                if ("STATIC".equals(ipAssignType)) {
                    ip = r.get("ip");
                    netmask = r.get("netmask");
                    gateway = r.get("gateway");
                    dns1 = r.get("dns1");
                    dns2 = r.get("dns2");
                }
                connectState = "CONNECTED";
                break;
            case "networkReset":
                networkResets++;
                defaults();
                break;
            case "systemReset":
                systemResets++;
                defaults();
                break;
            case "getSystemInfo":
                pair(reply, "System Version", device.version);
                pair(reply, "Serial Number", device.sn);
                break;
            default:
                pair(reply, "error", "unknown command");
        }
    }

    /** Why the device can't join the network asked for, or null when it can. */
    String refusal(Map<String, String> r) {
        if (!"ETHERNET".equals(r.get("connectType")) && !"WIFI".equals(r.get("connectType"))) {
            return "bad connectType";
        }
        if ("STATIC".equals(r.get("ipAssignType")) && (r.get("ip") == null || r.get("ip").equals("null"))) {
            return "no ip";
        }
        if ("WIFI".equals(r.get("connectType"))) {
            String key = networks.get(r.get("ssid"));
            if (key == null) {
                return "network not found";
            }
            if (!key.isEmpty() && !key.equals(r.get("password"))) {
                return "wrong password";
            }
        }
        return null;
    }

    private static void pair(StringBuilder reply, String key, Object value) {
        reply.append(key).append(": ").append(value).append('\n');
    }
}
