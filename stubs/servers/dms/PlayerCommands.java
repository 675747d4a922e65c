/*
 * Part of the DMS device stand-in: what now playing asks of the device beyond the player itself:
 * the sound quality each streaming service plays at (tpm SERVICE soundquality [next|VALUE]).
 */
package dms;

import java.util.List;
import java.util.Map;

public final class PlayerCommands {
    private PlayerCommands() {
    }

    /** The quality steps of each service, lowest first: names, or Qobuz format ids. */
    static final Map<String, List<String>> STEPS = Map.of(
            "tidal", List.of("LOW", "HIGH", "LOSSLESS", "HD"),
            "spotify", List.of("96kbps", "160kbps", "320kbps"),
            "qobuz", List.of("5", "6", "7", "27"));

    /** The sound quality each streaming service plays at now. */
    public static class Quality {
        public final Map<String, String> byService = ShellCommands.map("tidal", "HIGH", "spotify", "320kbps",
                "qobuz", "6");
    }

    static void install(DmsDevice d) {
        Quality q = d.putPart(new Quality());
        // No value asks for the current quality; "next" steps it and replies the new one; a value
        // sets it without a reply (the app sends the Qobuz format id so).
        d.registerTpm("soundquality", (s, a) -> {
            List<String> steps = STEPS.get(a.name);
            if (steps == null) {
                throw new DmsDevice.Ack(5, "no sound quality for " + a.name);
            }
            String value = a.get(1);
            if (value != null) {
                String next = value.equals("next")
                        ? steps.get((steps.indexOf(q.byService.get(a.name)) + 1) % steps.size()) : value;
                if (!steps.contains(next)) {
                    throw new DmsDevice.Ack(2, "unknown sound quality");
                }
                q.byService.put(a.name, next);
                d.changed("sound_quality");
                if (!value.equals("next")) {
                    return;
                }
            }
            s.pair(a.name.equals("qobuz") ? "format_id" : "soundQuality", q.byService.get(a.name));
        });
    }
}
