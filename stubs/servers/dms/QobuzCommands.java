/*
 * Part of the DMS device stand-in: Qobuz through the device. tpm qobuz login "token_json={...}"
 * signs the device in with the app's token (the device asks the Qobuz API whose token it is), tpm
 * qobuz logout signs it out (tpm qobuz status reports either from d.logins). The tracks that
 * the Qobuz screens queue (addid qobuz://track/<id>, CoreCommands) are played with playid; the
 * sound quality is PlayerCommands' tpm soundquality.
 */
package dms;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class QobuzCommands {
    private QobuzCommands() {
    }

    /** What the device keeps for Qobuz, besides its sign-in in d.logins. */
    public static class QobuzState {
        /** The Qobuz API base URL the device checks a token with (user/get); null checks none. */
        public String apiUrl;
    }

    static void install(DmsDevice d) {
        QobuzState state = d.putPart(new QobuzState());
        TidalCommands.tpm(d, "qobuz", "login", (s, a) -> {
            String arg = a.get(1);
            if (arg == null || !arg.startsWith("token_json=")) {
                throw new DmsDevice.Ack(2, "token_json expected");
            }
            JsonObject token = JsonParser.parseString(arg.substring("token_json=".length())).getAsJsonObject();
            String accessToken = token.get("access_token").getAsString();
            Map<String, String> login = ShellCommands.map("username", account(state, accessToken),
                    "access_token", accessToken, "token_type", token.get("token_type").getAsString(),
                    "refresh_token", token.get("refresh_token").getAsString(),
                    "expires_in", token.get("expires_in").getAsString());
            d.logins.put("qobuz", login);
            s.pair("state", "login");
            for (Map.Entry<String, String> e : login.entrySet()) {
                s.pair(e.getKey(), e.getValue());
            }
            d.changed("login");
        });
        TidalCommands.tpm(d, "qobuz", "logout", (s, a) -> {
            d.logins.remove("qobuz");
            d.changed("login");
        });
        d.register("playid", (s, a) -> {
            for (int i = 0; i < d.player.queue.size(); i++) {
                if (d.player.queue.get(i).id == a.getInt(0)) {
                    d.player.play(i);
                    return;
                }
            }
            throw new DmsDevice.Ack(50, "No such song");
        });
    }

    /** The login of the token's user, as the Qobuz API's user/get answers it. */
    private static String account(QobuzState state, String accessToken) throws DmsDevice.Ack {
        if (state.apiUrl == null) {
            return "";
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(state.apiUrl + "user/get").openConnection();
            c.setRequestProperty("X-User-Auth-Token", accessToken);
            if (c.getResponseCode() != 200) {
                throw new DmsDevice.Ack(50, "Qobuz refused the token");
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("login").getAsString();
            }
        } catch (IOException e) {
            throw new DmsDevice.Ack(50, "Qobuz unreachable: " + e.getMessage());
        }
    }
}
