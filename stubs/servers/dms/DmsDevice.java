/*
 * Stand-in for the DMS network streamer (the hardware device), for tests and the start command.
 * It speaks the device's text protocol over TCP (the command socket and the second "idle"
 * socket), answers UDP "FIND DMS" discovery, and keeps its state in memory; every reply is
 * computed from that state. Command groups live in the *Commands classes of this package.
 */
package dms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DmsDevice {
    public static final int DISCOVERY_PORT = 27878;

    /** A command handler: reads its arguments, changes the state, writes its reply pairs. */
    public interface Command {
        void run(Session session, Args args) throws Ack;
    }

    /** An error reply: "ACK [code@index] {command} message". */
    public static class Ack extends Exception {
        public final int code;

        public Ack(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public String product = "DMS-500";
    public String sn = "DMS500-0001";
    public String version = "1.23 2024-05-01";
    public String aliasName = "Living room";
    public String mac = "00:1c:88:05:00:01";

    public final Library library = new Library();
    public final Player player = new Player(this);
    /** The source the device plays from, as status reports it (a Source.SOURCE name or URI). */
    public String source = "usb1";
    public String sourceName = "USB 1";
    /** "ok" once the device is on and ready, as status reports it. */
    public String poweron = "ok";
    /** The inputs of the DAC, by source name, with the names the user gave them. */
    public final Map<String, String> inputNames = defaultInputs();
    public final List<String> locals = ShellCommands.list("usb1", "sd");
    public final List<String> servers = ShellCommands.list("tidal", "qobuz", "vtuner", "spotify");
    public final Map<String, String> config = ShellCommands.map("enable_auto_sleep", "true", "auto_sleep", "off",
            "save_queue", "true", "master_src_mode", "source", "master_rolo", "full", "enable_roonready", "false",
            "spotify_connect", "true", "ircode", "A", "enable_smb_share", "true", "smb_share", "false",
            "smb_share_read_only", "false", "smb_share_passwd", "");
    /** A firmware version the device offers to install, or null. */
    public String otaPackageVersion;
    /** What the app answered to the firmware offer (a version, or "cancel"). */
    public String updateRemote;
    public String displayMode = "normal";
    public static final List<String> BRIGHTNESS = List.of("low", "middle", "high", "off");
    public String brightness = "middle";
    public boolean mainIn = true;
    public final Map<String, String> stickers = new HashMap<>();
    /** Signed-in services (tpm ... status), with the values they report. */
    public final Map<String, Map<String, String>> logins = new HashMap<>();
    final Map<String, Command> tpmCommands = new HashMap<>();
    /** Every command line received, in order (for tests and logs). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final Map<String, Command> commands = new HashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private DatagramSocket discovery;
    private volatile boolean running;

    public DmsDevice() {
        CoreCommands.install(this);
        LibraryCommands.install(this);
        ShellCommands.install(this);
        HomeCommands.install(this);
        PlayerCommands.install(this);
        PlaylistCommands.install(this);
        BrowseCommands.install(this);
        VtunerCommands.install(this);
        TidalCommands.install(this);
        QobuzCommands.install(this);
        SettingsCommands.install(this);
        NetworkCommands.install(this);
    }

    /** State that a command group keeps, by the group's class (see part()). */
    private final Map<Class<?>, Object> parts = new HashMap<>();

    /** The state object a command group stored with putPart, for tests to read and set. */
    @SuppressWarnings("unchecked")
    public <T> T part(Class<T> type) {
        return (T) parts.get(type);
    }

    public <T> T putPart(T state) {
        parts.put(state.getClass(), state);
        return state;
    }

    public void register(String name, Command command) {
        commands.put(name, command);
    }

    /** A "tpm SERVICE NAME ..." (or async_tpm) command; the handler's args name is the service. */
    public void registerTpm(String name, Command command) {
        tpmCommands.put(name, command);
    }

    static Map<String, String> defaultInputs() {
        return ShellCommands.map("optical", "Optical", "coaxial", "Coaxial", "aesebu", "AES/EBU",
                "bluetooth", "Bluetooth", "usb_source", "USB", "network_source", "Network",
                "internet_source", "Internet");
    }

    /** Switches the source (a source name or a URI such as internet://tidal) and reports it. */
    public synchronized void setSource(String value) {
        source = value;
        sourceName = inputNames.getOrDefault(value, value);
        changed("dms_source");
        changed("player");
    }

    /** Starts the TCP server on 127.0.0.1 (port 0 picks a free one) and the UDP discovery reply. */
    public DmsDevice start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        Thread accept = new Thread(this::acceptLoop, "dms-accept");
        accept.setDaemon(true);
        accept.start();
        try {
            discovery = new DatagramSocket(null);
            discovery.setReuseAddress(true);
            discovery.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
            Thread udp = new Thread(this::discoveryLoop, "dms-discovery");
            udp.setDaemon(true);
            udp.start();
        } catch (IOException e) {
            discovery = null;
        }
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (discovery != null) {
            discovery.close();
        }
        dropConnections();
        player.shutdown();
    }

    /** Closes every client socket, as a device that reboots or loses its network would. */
    public void dropConnections() {
        for (Session s : sessions) {
            s.close();
        }
        sessions.clear();
    }

    /** Reports a changed subsystem to every client, answered on the idle socket. */
    public void changed(String subsystem) {
        for (Session s : sessions) {
            s.post(subsystem);
        }
    }

    /** The text of the UDP discovery reply. */
    public synchronized String discoveryReply() {
        return "product: " + product + "\nsn: " + sn + "\nversion: " + version + "\nport: " + port()
                + "\nalias_name: " + aliasName + "\nmac: " + mac + "\nOK\n";
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Session session = new Session(this, socket);
                sessions.add(session);
                Thread t = new Thread(session::serve, "dms-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void discoveryLoop() {
        byte[] buf = new byte[256];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                discovery.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim();
                if ("FIND DMS".equals(text)) {
                    byte[] reply = discoveryReply().getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    void forget(Session session) {
        sessions.remove(session);
    }

    /** Runs one command line and writes its reply (without the final OK). */
    void execute(Session session, String line, int index) throws Ack {
        received.add(line);
        Args args = Args.parse(line);
        Command command = commands.get(args.name);
        if (command == null) {
            throw new Ack(5, "unknown command \"" + args.name + "\"");
        }
        synchronized (this) {
            command.run(session, args);
        }
    }

    /** One client connection: the command socket or the idle socket. */
    public static class Session {
        final DmsDevice device;
        final Socket socket;
        final OutputStream out;
        private final Set<String> pending = new LinkedHashSet<>();
        private boolean idling;

        Session(DmsDevice device, Socket socket) throws IOException {
            this.device = device;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void pair(String key, Object value) {
            write(key + ": " + value + "\n");
        }

        public void write(String text) {
            bytes(text.getBytes(StandardCharsets.UTF_8));
        }

        public void bytes(byte[] data) {
            try {
                out.write(data);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void post(String subsystem) {
            pending.add(subsystem);
            notifyAll();
        }

        void close() {
            synchronized (this) {
                idling = false;
                notifyAll();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void serve() {
            try {
                write("OK MPD 0.23.5\n");
                InputStream in = socket.getInputStream();
                List<String> list = null;
                boolean listOk = false;
                String line;
                while ((line = readLine(in)) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    if (line.equals("close")) {
                        break;
                    } else if (line.equals("idle") || line.startsWith("idle ")) {
                        idle();
                    } else if (line.equals("noidle")) {
                        continue;
                    } else if (line.equals("command_list_begin") || line.equals("command_list_ok_begin")) {
                        list = new ArrayList<>();
                        listOk = line.equals("command_list_ok_begin");
                    } else if (line.equals("command_list_end") && list != null) {
                        runList(list, listOk);
                        list = null;
                    } else if (list != null) {
                        list.add(line);
                    } else {
                        runList(List.of(line), false);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
                device.forget(this);
            }
        }

        private void runList(List<String> lines, boolean listOk) {
            for (int i = 0; i < lines.size(); i++) {
                try {
                    device.execute(this, lines.get(i), i);
                    if (listOk) {
                        write("list_OK\n");
                    }
                } catch (Ack ack) {
                    write("ACK [" + ack.code + "@" + i + "] {" + Args.parse(lines.get(i)).name + "} "
                            + ack.getMessage() + "\n");
                    return;
                }
            }
            write("OK\n");
        }

        private void idle() throws IOException {
            List<String> events;
            synchronized (this) {
                idling = true;
                while (pending.isEmpty() && idling && !socket.isClosed()) {
                    try {
                        wait(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (socket.getInputStream().available() > 0) {
                        break; // noidle or another command arrived
                    }
                }
                idling = false;
                events = new ArrayList<>(pending);
                pending.clear();
            }
            for (String e : events) {
                pair("changed", e);
            }
            write("OK\n");
        }

        private static String readLine(InputStream in) throws IOException {
            java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    return line.toString(StandardCharsets.UTF_8).replace("\r", "");
                }
                line.write(b);
            }
            return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
        }
    }

    /** Starts a stand-in device until the process ends: DmsDevice [port]. */
    public static void main(String[] argv) throws Exception {
        DmsDevice device = new DmsDevice().start(argv.length > 0 ? Integer.parseInt(argv[0]) : 6600);
        System.out.println("DMS stand-in on 127.0.0.1:" + device.port());
        Thread.currentThread().join();
    }

    /** The handler now registered for a command name, for a command group that extends it. */
    public Command command(String name) {
        return commands.get(name);
    }
}
