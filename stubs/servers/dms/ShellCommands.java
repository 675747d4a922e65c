/*
 * Part of the DMS device stand-in: the device-level commands the main screens use: sources and
 * inputs, drives, configuration values, power, display, Main-In, stickers, temperature, version,
 * the alias, and the streaming services' list and sign-in state (tpm).
 */
package dms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShellCommands {
    private ShellCommands() {
    }

    static void install(DmsDevice d) {
        d.register("dmssource", (s, a) -> {
            if (a.size() == 0) {
                s.pair("source", d.source);
                s.pair("rate", "44100");
                return;
            }
            d.setSource(a.rest.trim());
        });
        d.register("listsources", (s, a) -> {
            s.pair("inputs", "DAC");
            for (Map.Entry<String, String> e : d.inputNames.entrySet()) {
                s.pair("source", e.getKey());
                s.pair("source_name", e.getValue());
            }
        });
        d.register("renamesourcename", (s, a) -> {
            for (Map.Entry<String, String> e : d.inputNames.entrySet()) {
                if (e.getValue().equals(a.get(0))) {
                    e.setValue(a.get(1));
                    d.changed("dms_source");
                    return;
                }
            }
            throw new DmsDevice.Ack(50, "No such source");
        });
        d.register("resetsourcename", (s, a) -> {
            d.inputNames.clear();
            d.inputNames.putAll(DmsDevice.defaultInputs());
            d.changed("dms_source");
        });
        d.register("listlocals", (s, a) -> {
            for (String local : d.locals) {
                s.pair("local", local);
            }
        });
        d.register("getconfig", (s, a) -> {
            if ("otapackage".equals(a.get(0)) && d.otaPackageVersion != null) {
                s.pair("otaPackageVersion", d.otaPackageVersion);
            } else if (d.config.containsKey(a.get(0))) {
                s.pair(a.get(0), d.config.get(a.get(0)));
            }
        });
        d.register("setconfig", (s, a) -> {
            String value = a.rest.substring(a.rest.indexOf(' ') + 1).trim();
            if ("update_remote".equals(a.get(0))) {
                d.updateRemote = value;
                return;
            }
            d.config.put(a.get(0), value);
        });
        d.register("listconfig", (s, a) -> {
            for (Map.Entry<String, String> e : d.config.entrySet()) {
                s.pair(e.getKey(), e.getValue());
            }
        });
        d.register("poweron", (s, a) -> {
            String v = a.get(0);
            d.poweron = "on".equals(v) ? "ok" : v;
            d.changed("player");
        });
        d.register("displaymode", (s, a) -> {
            if (a.size() > 0) {
                d.displayMode = a.get(0).equals("next") ? (d.displayMode.equals("normal") ? "concise" : "normal") : a.get(0);
                s.pair("displaymode", d.displayMode);
                d.changed("dms_display");
                return;
            }
            s.pair("displaymode", d.displayMode);
        });
        d.register("dmsbrightness", (s, a) -> {
            if (a.size() > 0) {
                int i = DmsDevice.BRIGHTNESS.indexOf(d.brightness);
                d.brightness = a.get(0).equals("up") ? DmsDevice.BRIGHTNESS.get((i + 1) % DmsDevice.BRIGHTNESS.size()) : a.get(0);
                d.changed("dms_display");
                return;
            }
            s.pair("brightness_level", d.brightness);
        });
        d.register("mainin", (s, a) -> {
            if (a.size() > 0) {
                d.mainIn = a.get(0).equals("on");
                return;
            }
            s.pair("main_in", d.mainIn ? "on" : "off");
        });
        d.register("sticker", (s, a) -> {
            String key = a.get(2) + "/" + a.get(3);
            if ("set".equals(a.get(0))) {
                d.stickers.put(key, a.get(4));
            } else if (d.stickers.containsKey(key)) {
                s.pair("sticker", a.get(3) + "=" + d.stickers.get(key));
            } else {
                throw new DmsDevice.Ack(50, "no such sticker");
            }
        });
        // The sensor readings and alarm limits are fixed values in this stub, whereas a real
        // device reports its own measured temperature.
        d.register("temperature", (s, a) -> {
            s.pair("enable", "true");
            s.pair("alarm_state", "normal");
            s.pair("temperature", 42);
            s.pair("alarm_high", 70);
            s.pair("alarm_low", 0);
        });
        d.register("dmsversion", (s, a) -> s.pair("version", d.version));
        d.register("aliasname", (s, a) -> {
            d.aliasName = a.get(0);
        });
        DmsDevice.Command tpm = (s, a) -> {
            if ("listservers".equals(a.get(0))) {
                for (String server : d.servers) {
                    s.pair("server", server);
                }
                return;
            }
            DmsDevice.Command c = d.tpmCommands.get(a.get(1));
            if (c == null) {
                throw new DmsDevice.Ack(5, "unknown tpm command \"" + a.get(1) + "\"");
            }
            c.run(s, Args.parse(a.rest));
        };
        d.register("tpm", tpm);
        d.register("async_tpm", tpm);
        d.registerTpm("status", (s, a) -> {
            Map<String, String> login = d.logins.get(a.name);
            s.pair("state", login == null ? "logout" : "login");
            if (login != null) {
                for (Map.Entry<String, String> e : login.entrySet()) {
                    s.pair(e.getKey(), e.getValue());
                }
            }
        });
    }

    static List<String> list(String... items) {
        return new ArrayList<>(List.of(items));
    }

    static Map<String, String> map(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
