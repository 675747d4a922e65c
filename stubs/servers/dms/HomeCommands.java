/*
 * Part of the DMS device stand-in: the home screens: power, display, EQ, colours, SRC, inputs.
 * The EQ presets and the display/key colours live in SettingsCommands (the settings pages use
 * them too); this file adds the SRC mode, the all-in-one's display modes, and what status
 * reports of them.
 */
package dms;

import java.util.List;

public final class HomeCommands {
    private HomeCommands() {
    }

    /** What the home screens set beyond the shell state: the SRC mode and the sample rate. */
    public static class HomeState {
        /** The SRC mode as dmssrc names it: "bypass", "DSD64".."DSD512" or a rate in kHz. */
        public String src = "bypass";
        /** The sample rate in kHz, as status reports it. */
        public String rate = "44.1";
        /** "on" while the device is too hot and about to turn itself off (temperature alarm_state). */
        public String alarm = "normal";
    }

    static final List<String> SRC = List.of("bypass", "44.1", "48", "88.2", "96", "176.4", "192", "352.8", "384",
            "705.6", "768", "DSD64", "DSD128", "DSD256", "DSD512");

    static void install(DmsDevice d) {
        HomeState h = d.putPart(new HomeState());
        d.register("status", (s, a) -> status(d, s));
        d.register("dmssrc", (s, a) -> {
            if (a.size() == 0) {
                s.pair("src", h.src);
                return;
            }
            if (!SRC.contains(a.get(0))) {
                throw new DmsDevice.Ack(2, "unknown SRC mode");
            }
            h.src = a.get(0);
            d.changed("dms_SRC");
        });
        d.register("temperature", (s, a) -> {
            s.pair("enable", "true");
            s.pair("alarm_state", h.alarm);
            s.pair("temperature", "on".equals(h.alarm) ? 75 : 42);
            s.pair("alarm_high", 70);
            s.pair("alarm_low", 0);
        });
        // The all-in-one steps through its own display modes; the streamers between normal and concise.
        d.register("displaymode", (s, a) -> {
            List<String> modes = "AiOS".equals(d.product) ? List.of("mode1", "mode2", "mode3") : List.of("normal", "concise");
            if ("AiOS".equals(d.product) && !modes.contains(d.displayMode)) {
                d.displayMode = modes.get(0);
            }
            if (a.size() > 0) {
                d.displayMode = a.get(0).equals("next") ? modes.get((modes.indexOf(d.displayMode) + 1) % modes.size()) : a.get(0);
                d.changed("dms_display");
            }
            s.pair("displaymode", d.displayMode);
        });
    }

    /**
     * CoreCommands' status reply plus the SRC mode, the rate and the display brightness. A later
     * group that adds to status wraps d.command("status") (this one) rather than calling
     * CoreCommands.status, so that both hold.
     */
    static void status(DmsDevice d, DmsDevice.Session s) {
        CoreCommands.status(d, s);
        HomeState h = d.part(HomeState.class);
        s.pair("src", h.src);
        s.pair("rate", h.rate);
        s.pair("brightness_level", d.brightness);
    }
}
