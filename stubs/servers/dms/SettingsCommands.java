/*
 * Part of the DMS device stand-in: the device settings pages: output gain, volume mode, IR, user
 * tips, startup source, speaker out, power trigger, key backlight mode, display and key colours,
 * the sleep timer and configuration values, and the equalizer (filter ...). The EQ state lives in
 * SettingsCommands.Eq (d.part(SettingsCommands.Eq.class)) for every screen that uses it.
 */
package dms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SettingsCommands {
    private SettingsCommands() {
    }

    /** The settings the device keeps (tests read and set them with d.part(State.class)). */
    public static final class State {
        public String volumeGain = "standard";
        public String volumePolicy = "master";
        public String ir = "both";
        public boolean userTips = true;
        /** A Startup name (network_source, usb1, optical...) or internet://<service>. */
        public String startup = "network_source";
        public boolean paOut = true;
        public boolean powerTrigger = false;
        public String keybacklightMode = "approach";
        public String keybacklightTime = "30";
        public final Colors display = new Colors("displaycolor");
        public final Colors key = new Colors("displaykeycolor");
    }

    /** One colour set (display or keys): the scheme, the custom colour per brightness level, and the colour lit now. */
    public static final class Colors {
        final String replyKey;
        public String scheme = "custom";
        public final Map<String, String> levels = ShellCommands.map("low", "2 2 2", "middle", "8 8 8", "high", "16 16 16");
        public String lit = "8 8 8";

        Colors(String replyKey) {
            this.replyKey = replyKey;
        }
    }

    /** The equalizer: on/off, the preset in use, and each preset's 15 band gains (editable, resettable). */
    public static final class Eq {
        public static final float[] FREQUENCIES = {25, 40, 63, 100, 160, 250, 400, 630, 1000, 1600, 2500, 4000, 6300, 10000, 16000};
        public static final float WIDTH = 1.0f;
        public boolean enable = false;
        public String current = "Pop";
        public float gainMax = 12;
        public boolean showMqaMessage = true;
        public final Map<String, float[]> gains = new LinkedHashMap<>();
        final Map<String, float[]> defaults = new LinkedHashMap<>();

        Eq() {
            preset("Pop", -1, 0, 1, 2, 3, 3, 2, 1, 0, 0, 1, 2, 2, 1, 0);
            preset("Rock", 4, 4, 3, 2, 0, -1, -1, 0, 1, 2, 3, 4, 4, 3, 3);
            preset("Jazz", 3, 3, 2, 1, 1, -1, -1, 0, 1, 1, 2, 2, 3, 3, 2);
            preset("Hip Hop", 5, 5, 4, 3, 1, 0, -1, 0, 1, 1, 0, 1, 2, 2, 1);
            preset("Vocal", -2, -2, -1, 0, 1, 2, 3, 4, 4, 3, 2, 1, 0, -1, -2);
            preset("Classical", 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 4);
            preset("Acoustic", 3, 3, 2, 1, 1, 1, 0, 1, 2, 2, 2, 3, 3, 2, 1);
            preset("LateNight", 6, 5, 4, 2, 1, 0, 0, 0, 0, 0, 0, -1, -2, -3, -4);
            preset("Custom", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }

        private void preset(String name, float... g) {
            defaults.put(name, g);
            gains.put(name, g.clone());
        }

        /** The preset's name as stored, matched without regard to case ("custom" is "Custom"); null if unknown. */
        public String name(String asked) {
            for (String name : gains.keySet()) {
                if (name.equalsIgnoreCase(asked)) {
                    return name;
                }
            }
            return null;
        }

        String known(String asked) throws DmsDevice.Ack {
            String name = name(asked);
            if (name == null) {
                throw new DmsDevice.Ack(50, "No such equalizer");
            }
            return name;
        }

        /** The "filter list equalizer" reply. */
        void writeBase(DmsDevice.Session s) {
            s.pair("enable", enable);
            s.pair("current", current);
            s.pair("gain_max", (int) gainMax);
            for (String name : gains.keySet()) {
                s.pair("name", name);
            }
            s.pair("show_mqa_message_when_enable_eq", showMqaMessage);
        }
    }

    static void install(DmsDevice d) {
        State st = d.putPart(new State());
        Eq eq = d.putPart(new Eq());
        d.config.put("ircode", "code_a");
        d.config.put("master_rolo", "full_decoder");
        d.config.put("auto_sleep_after", "0");
        d.config.put("enable_samba_server", "false");
        d.config.put("enable_local_master_browser", "false");
        d.config.put("smb_share_netbios_name", "DMS500");

        d.register("dmsvolumegain", (s, a) -> {
            if (a.size() == 0) {
                s.pair("volume_gain", st.volumeGain);
                return;
            }
            st.volumeGain = oneOf(a.get(0), "standard", "maximun");
        });
        d.register("dmsvolumepolicy", (s, a) -> {
            if (a.size() == 0) {
                s.pair("volume_policy", st.volumePolicy);
                return;
            }
            st.volumePolicy = oneOf(a.get(0), "master", "independent");
        });
        d.register("dmsir", (s, a) -> {
            if (a.size() == 0) {
                s.pair("ir", st.ir);
                return;
            }
            st.ir = oneOf(a.get(0), "front", "rear", "both");
        });
        d.register("dmsusertips", (s, a) -> {
            if (a.size() == 0) {
                s.pair("user_tips", st.userTips ? 1 : 0);
                return;
            }
            st.userTips = oneOf(a.get(0), "1", "0").equals("1");
        });
        d.register("dmsstartup", (s, a) -> {
            if (a.size() == 0) {
                s.pair("startup", st.startup);
                return;
            }
            st.startup = startup(d, a.get(0));
        });
        d.register("paout", (s, a) -> {
            if (a.size() == 0) {
                s.pair("paout", st.paOut ? "on" : "off");
                return;
            }
            st.paOut = oneOf(a.get(0), "on", "off").equals("on");
        });
        d.register("powertrigger", (s, a) -> {
            if (a.size() == 0) {
                s.pair("powertrigger", st.powerTrigger ? "on" : "off");
                return;
            }
            st.powerTrigger = oneOf(a.get(0), "on", "off").equals("on");
        });
        d.register("keybacklightmode", (s, a) -> {
            if (a.size() == 0) {
                s.pair("keybacklightmode", st.keybacklightMode);
                s.pair("keybacklightmodetime", st.keybacklightTime);
                return;
            }
            st.keybacklightMode = oneOf(a.get(0), "approach", "on");
            if (st.keybacklightMode.equals("approach")) {
                st.keybacklightTime = oneOf(a.get(1), "10", "20", "30", "45", "60");
            }
        });
        colors(d, "displaycolor", "dmsbacklight", st.display);
        colors(d, "displaykeycolor", "dmskeybacklight", st.key);

        // Wraps status: the same reply plus the sleep timer (the config values auto_sleep and
        // auto_sleep_after).
        DmsDevice.Command status = d.command("status");
        d.register("status", (s, a) -> {
            status.run(s, a);
            s.pair("auto_sleep", d.config.get("auto_sleep"));
            s.pair("auto_sleep_after", d.config.get("auto_sleep_after"));
        });
        // Overrides ShellCommands' setconfig: the value is read as the device parses arguments
        // (quotes removed), "auto_sleep after N" is kept as auto_sleep=after and
        // auto_sleep_after=N, a yes/no value is stored as true/false, and a value a key does not
        // take is refused.
        d.register("setconfig", (s, a) -> {
            String key = a.get(0);
            String value = String.join(" ", a.list.subList(Math.min(1, a.size()), a.size()));
            if ("update_remote".equals(key)) {
                d.updateRemote = value;
                return;
            }
            String old = d.config.get(key);
            if ("auto_sleep".equals(key)) {
                String[] v = value.split(" ");
                d.config.put("auto_sleep", oneOf(v[0], "off", "end_of_track", "end_of_queue", "after"));
                d.config.put("auto_sleep_after", v[0].equals("after") && v.length > 1 ? v[1] : "0");
                return;
            } else if ("ircode".equals(key)) {
                oneOf(value, "code_a", "code_b");
            } else if ("master_rolo".equals(key)) {
                oneOf(value, "full_decoder", "core_decoder", "authenticating_decoder");
            } else if ("true".equals(old) || "false".equals(old)) {
                value = String.valueOf(oneOf(value, "1", "0", "true", "false").matches("1|true"));
            }
            d.config.put(key, value);
        });

        d.register("filter", (s, a) -> {
            String op = a.get(0);
            if ("list".equals(op) && a.size() == 2) {
                eq.writeBase(s);
            } else if ("list".equals(op)) {
                String name = eq.known(a.get(2));
                float[] g = eq.gains.get(name);
                for (int i = 0; i < g.length; i++) {
                    s.pair("equalizer", "f=" + num(Eq.FREQUENCIES[i]) + ":w=" + num(Eq.WIDTH) + ":g=" + num(g[i]));
                }
            } else if ("enable".equals(op)) {
                if (a.size() > 2) {
                    eq.current = eq.known(a.get(2));
                }
                eq.enable = true;
                if (eq.showMqaMessage) {
                    d.changed("show_mqa_message_when_enable_eq");
                }
            } else if ("disable".equals(op)) {
                eq.enable = false;
            } else if ("update".equals(op)) {
                float[] g = eq.gains.get(eq.known(a.get(2)));
                Map<String, String> band = bandArgs(a.get(3));
                int i = band(number(band.get("f")));
                float gain = number(band.get("g"));
                if (Math.abs(gain) > eq.gainMax) {
                    throw new DmsDevice.Ack(2, "gain out of range");
                }
                g[i] = gain;
            } else if ("reset".equals(op)) {
                String name = eq.known(a.get(2));
                eq.gains.put(name, eq.defaults.get(name).clone());
            } else if ("save".equals(op)) {
                eq.gains.put(eq.known(a.get(2)), eq.gains.get(eq.current).clone());
            } else if ("set".equals(op) && "show_mqa_message_when_enable_eq".equals(a.get(2))) {
                eq.showMqaMessage = Boolean.parseBoolean(a.get(3));
            } else if ("get".equals(op) && "show_mqa_message_when_enable_eq".equals(a.get(2))) {
                s.pair("show_mqa_message_when_enable_eq", eq.showMqaMessage);
            } else if ("next".equals(op) || "prev".equals(op)) {
                List<String> names = new ArrayList<>(eq.gains.keySet());
                int i = names.indexOf(eq.current) + ("next".equals(op) ? 1 : names.size() - 1);
                eq.current = names.get(i % names.size());
                eq.writeBase(s);
            } else {
                throw new DmsDevice.Ack(2, "unknown filter command");
            }
        });
    }

    /** "displaycolor" (scheme and custom colours per level) with its lit colour "dmsbacklight". */
    private static void colors(DmsDevice d, String name, String litName, Colors c) {
        d.register(name, (s, a) -> {
            if (a.size() == 0) {
                s.pair(c.replyKey, c.scheme);
                for (Map.Entry<String, String> e : c.levels.entrySet()) {
                    s.pair(e.getKey(), e.getValue());
                }
                return;
            }
            if ("custom".equals(a.get(0)) && a.size() == 5) {
                oneOf(a.get(1), "low", "middle", "high");
                c.levels.put(a.get(1), rgb(a.list.subList(2, 5)));
            }
            c.scheme = a.get(0);
            c.lit = c.levels.getOrDefault(d.brightness, c.lit);
        });
        d.register(litName, (s, a) -> {
            if (a.size() == 0) {
                s.pair("color", c.lit);
                return;
            }
            c.lit = rgb(a.list);
        });
    }

    private static String rgb(List<String> parts) throws DmsDevice.Ack {
        if (parts.size() != 3) {
            throw new DmsDevice.Ack(2, "R G B expected");
        }
        for (String p : parts) {
            if (!p.matches("\\d+") || Integer.parseInt(p) > 16) {
                throw new DmsDevice.Ack(2, "colour value out of range: " + p);
            }
        }
        return String.join(" ", parts);
    }

    /** The value if it is one the command takes, else the device's refusal. */
    static String oneOf(String value, String... allowed) throws DmsDevice.Ack {
        for (String a : allowed) {
            if (a.equals(value)) {
                return value;
            }
        }
        throw new DmsDevice.Ack(2, "invalid value: " + value);
    }

    /** A startup source the device takes: a drive it has, an input or source name, or one of its services. */
    private static String startup(DmsDevice d, String value) throws DmsDevice.Ack {
        List<String> known = ShellCommands.list("network_source", "network_last_used", "usb_source",
                "internet_source", "internet_last_used", "coaxial", "coaxial1", "coaxial2", "optical",
                "aesebu", "bluetooth", "line1", "line2", "line3", "main_amp", "xmos");
        known.addAll(d.locals);
        for (String server : d.servers) {
            known.add("internet://" + server);
        }
        return oneOf(value, known.toArray(new String[0]));
    }

    private static Map<String, String> bandArgs(String text) throws DmsDevice.Ack {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : text == null ? new String[0] : text.split(":")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                m.put(kv[0], kv[1]);
            }
        }
        if (!m.containsKey("f") || !m.containsKey("g")) {
            throw new DmsDevice.Ack(2, "f= and g= expected");
        }
        return m;
    }

    private static float number(String text) throws DmsDevice.Ack {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new DmsDevice.Ack(2, "number expected: " + text);
        }
    }

    private static int band(float frequency) throws DmsDevice.Ack {
        for (int i = 0; i < Eq.FREQUENCIES.length; i++) {
            if (Eq.FREQUENCIES[i] == frequency) {
                return i;
            }
        }
        throw new DmsDevice.Ack(2, "no band at " + frequency);
    }

    private static String num(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
