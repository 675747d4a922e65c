/*
 * Part of the DMS device stand-in: Bluetooth transmit ("bt status|sourcemode|search|connect|
 * disconnect|dfu", with the idle event dms_bluetooth) and the M3 firmware upgrade ("dmsupdate").
 */
package dms;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NetworkCommands {
    private NetworkCommands() {
    }

    /** The Bluetooth transmitter: source mode, the devices it found and its own update (DFU). */
    public static class Bluetooth {
        public boolean sourceMode;
        /** unknown, idle, searching, connected or streaming. */
        public String state = "idle";
        public String version = "3.2";
        public String localBD = "00:1c:88:bt:00:01";
        public String localName = "DMS BT";
        public String codec = "aptX";
        /** The headphones and speakers in reach, by address, with their names. */
        public final Map<String, String> inReach = new LinkedHashMap<>();
        /** The devices a search found, by address, with their state (searched, paired, connected). */
        public final Map<String, String> found = new LinkedHashMap<>();
        /** True while a Bluetooth firmware update is offered or under way. */
        public boolean dfuNew;
        /** "", downloading, successed or failed. */
        public String dfuStatus = "";
        public int dfuProgress;
    }

    /** The M3 firmware upgrade: the size announced, the bytes received, the last image installed. */
    public static class M3Upgrade {
        public int size = -1;
        public ByteArrayOutputStream received = new ByteArrayOutputStream();
        public int frames;
        public byte[] installed;
    }

    static void install(DmsDevice d) {
        Bluetooth bt = d.putPart(new Bluetooth());
        bt.inReach.put("00:11:22:33:44:55", "Headphones");
        bt.inReach.put("66:77:88:99:aa:bb", "Kitchen speaker");
        d.register("bt", (s, a) -> {
            String sub = String.valueOf(a.get(0));
            if (sub.equals("status")) {
                // No firmware is fetched in this stub: each status request while downloading adds
                // 50 to the progress, so the second one marks the update done and sets version
                // 3.3, whereas a device's progress follows its actual download.
                if (bt.dfuStatus.equals("downloading") && (bt.dfuProgress += 50) >= 100) {
                    bt.dfuStatus = "successed";
                    bt.dfuNew = false;
                    bt.version = "3.3";
                }
                s.pair("sourceMode", bt.sourceMode ? "on" : "off");
                s.pair("state", bt.state);
                s.pair("version", bt.version);
                s.pair("localBD", bt.localBD);
                s.pair("localName", bt.localName);
                s.pair("codec", bt.codec);
                s.pair("mute", 0);
                s.pair("dfu_new", bt.dfuNew);
                s.pair("dfu_status", bt.dfuStatus);
                s.pair("dfu_progress", bt.dfuProgress);
                for (Map.Entry<String, String> e : bt.found.entrySet()) {
                    s.pair("addr", e.getKey());
                    s.pair("device_state", e.getValue());
                    s.pair("name", bt.inReach.getOrDefault(e.getKey(), e.getKey()));
                }
                return;
            } else if (sub.equals("sourcemode")) {
                bt.sourceMode = "on".equals(a.get(1));
                if (!bt.sourceMode) {
                    bt.found.replaceAll((addr, state) -> state.equals("connected") ? "paired" : state);
                    bt.state = "idle";
                }
            } else if (sub.equals("search")) {
                if (!bt.sourceMode) {
                    throw new DmsDevice.Ack(55, "source mode is off");
                }
                bt.state = "searching";
                Thread search = new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (d) {
                        // The search here finds only the two fixed entries of inReach after 300
                        // ms, not devices actually in range.
                        for (String addr : bt.inReach.keySet()) {
                            bt.found.putIfAbsent(addr, "searched");
                        }
                        bt.state = bt.found.containsValue("connected") ? "connected" : "idle";
                        d.changed("dms_bluetooth");
                    }
                }, "bt-search");
                search.setDaemon(true);
                search.start();
                return;
            } else if (sub.equals("connect")) {
                if (!bt.found.containsKey(a.get(1))) {
                    throw new DmsDevice.Ack(50, "no such device");
                }
                bt.found.put(a.get(1), "connected");
                bt.state = "connected";
            } else if (sub.equals("disconnect")) {
                if (!bt.found.containsValue("connected")) {
                    return;
                }
                bt.found.replaceAll((addr, state) -> state.equals("connected") ? "paired" : state);
                bt.state = "idle";
            } else if (sub.equals("dfu")) {
                if (!bt.dfuNew) {
                    throw new DmsDevice.Ack(55, "no update offered");
                }
                bt.dfuStatus = "downloading";
                bt.dfuProgress = 0;
            } else {
                throw new DmsDevice.Ack(2, "unknown bt command");
            }
            d.changed("dms_bluetooth");
        });

        M3Upgrade m3 = d.putPart(new M3Upgrade());
        d.register("dmsupdate", (s, a) -> {
            String arg = String.valueOf(a.get(0));
            if (arg.startsWith("start ")) {
                m3.size = Integer.parseInt(arg.substring(6).trim());
                m3.received.reset();
                m3.frames = 0;
            } else if (m3.size < 0) {
                throw new DmsDevice.Ack(55, "no upgrade started");
            } else if (arg.equals("end")) {
                byte[] image = m3.received.toByteArray();
                int size = m3.size;
                m3.size = -1;
                if (image.length != size || size < 56) {
                    throw new DmsDevice.Ack(50, "incomplete image");
                }
                m3.installed = image;
                d.version = new String(image, 26, 24, StandardCharsets.US_ASCII).trim();
            } else {
                if (arg.length() % 2 != 0 || !arg.matches("[0-9a-fA-F]+")) {
                    throw new DmsDevice.Ack(2, "hex data expected");
                }
                for (int i = 0; i < arg.length(); i += 2) {
                    m3.received.write(Integer.parseInt(arg.substring(i, i + 2), 16));
                }
                m3.frames++;
            }
        });
    }
}
