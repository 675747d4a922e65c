/*
 * Keeps the app's persistent settings in one SharedPreferences file named "setting", exposed as
 * typed getters and setters over a few helpers. Each getter passes its key and default to
 * getBoolean, getInt or getString. Each setter goes through storeBoolean, storeInt or storeString,
 * which write and commit at once. Structured values are kept as text: the Wi-Fi password map as an
 * org.json object, the current device as Gson output, and the power-on and startup choices as enum
 * strings. getInstance hands out one shared instance, and two fields live only in memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500.mpc.set.Startup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {
    /**
     * Created on the first getInstance call and kept for the life of the process; the Context
     * passed on that call is the one retained.
     */
    public static SettingsStore instance;
    public Context context;
    public SharedPreferences preference;
    /**
     * One editor is reused for every write, and each store helper commits right after its put, so
     * no change is left pending between calls.
     */
    public SharedPreferences.Editor editor;
    /**
     * Unlike the other values, cachedLabel and cachedColor are plain fields that are never written
     * to preferences, so they start empty in each new process.
     */
    public String cachedLabel = "";
    public String cachedColor = "";

    public SettingsStore(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        this.preference = context.getSharedPreferences("setting", 0);
        this.editor = this.preference.edit();
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static SettingsStore getInstance(Context context) {
        if(instance == null) {
            instance = new SettingsStore(context);
        }

        return instance;
    }

    public boolean isShowListGridView() {
        return this.getBoolean("ShowListGridView", false);
    }

    public void setShowListGridView(boolean value) {
        this.storeBoolean("ShowListGridView", value);
    }

    public String getCachedLabel() {
        return this.cachedLabel;
    }

    public void setCachedLabel(String cachedLabel) {
        this.cachedLabel = cachedLabel;
    }

    /**
     * Unlike the tip flags, this defaults to true when nothing is stored.
     */
    public boolean isAutoconnect() {
        return this.getBoolean("autoconnect", true);
    }

    public void setAutoconnect(boolean autoconnect) {
        this.storeBoolean("autoconnect", autoconnect);
    }

    /**
     * Each per-screen tip flag reads false until it is set, and setAppTip clears all six of them.
     */
    public boolean isTipMain() {
        return this.getBoolean("Tip_Main", false);
    }

    public void setTipMain(boolean isTip) {
        this.storeBoolean("Tip_Main", isTip);
    }

    public boolean isTipNetwork() {
        return this.getBoolean("Tip_Network", false);
    }

    public void setTipNetwork(boolean isTip) {
        this.storeBoolean("Tip_Network", isTip);
    }

    public boolean isTipArtist() {
        return this.getBoolean("Tip_Artist", false);
    }

    public void setTipArtist(boolean isTip) {
        this.storeBoolean("Tip_Artist", isTip);
    }

    public boolean isTipPlaylist() {
        return this.getBoolean("Tip_Playlist", false);
    }

    public void setTipPlaylist(boolean isTip) {
        this.storeBoolean("Tip_Playlist", isTip);
    }

    public boolean isTipQueue() {
        return this.getBoolean("Tip_Queue", false);
    }

    public void setTipQueue(boolean isTip) {
        this.storeBoolean("Tip_Queue", isTip);
    }

    public boolean isTipPlayer() {
        return this.getBoolean("Tip_Player", false);
    }

    public void setTipPlayer(boolean isTip) {
        this.storeBoolean("Tip_Player", isTip);
    }

    public boolean isAppTip() {
        return this.getBoolean("APPTip", true);
    }

    /**
     * Stores the given value under APPTip but always resets the six per-screen tip flags to false,
     * committing seven times in a row.
     */
    public void setAppTip(boolean isTip) {
        this.storeBoolean("APPTip", isTip);
        this.storeBoolean("Tip_Main", false);
        this.storeBoolean("Tip_Network", false);
        this.storeBoolean("Tip_Artist", false);
        this.storeBoolean("Tip_Playlist", false);
        this.storeBoolean("Tip_Queue", false);
        this.storeBoolean("Tip_Player", false);
    }

    public void setProduct(String product) {
        this.storeString("product", product);
    }

    /**
     * Returns 6600 when ConnectToPort was never stored; no method in this class writes that key.
     */
    public int getConnectToPort() {
        return this.getInt("ConnectToPort", 6600);
    }

    public String getConnectToIp() {
        return this.getString("ConnectToIp", "127.0.0.1");
    }

    public void setConnectToIp(String ip) {
        this.storeString("ConnectToIp", ip);
    }

    /**
     * Returns 60 when ConnectToTimeout was never stored; no method in this class writes that key.
     */
    public int getConnectToTimeout() {
        return this.getInt("ConnectToTimeout", 60);
    }

    /**
     * Every display colour and level getter returns an empty string until a value is stored, so
     * callers must treat "" as unset.
     */
    public String getDisplayColorHigh() {
        return this.getString("displaycolorhigh", "");
    }

    public void setDisplayColorHigh(String color) {
        this.storeString("displaycolorhigh", color);
    }

    public String getDisplayColorMiddle() {
        return this.getString("displaycolormiddle", "");
    }

    public void setDisplayColorMiddle(String color) {
        this.storeString("displaycolormiddle", color);
    }

    public String getDisplayColorLow() {
        return this.getString("displaycolorlow", "");
    }

    public void setDisplayColorLow(String color) {
        this.storeString("displaycolorlow", color);
    }

    public String getDisplayKeyColorHigh() {
        return this.getString("displaykeycolorhigh", "");
    }

    public void setDisplayKeyColorHigh(String color) {
        this.storeString("displaykeycolorhigh", color);
    }

    public String getDisplayKeyColorMiddle() {
        return this.getString("displaykeycolormiddle", "");
    }

    public void setDisplayKeyColorMiddle(String color) {
        this.storeString("displaykeycolormiddle", color);
    }

    public String getDisplayKeyColorLow() {
        return this.getString("displaykeycolorlow", "");
    }

    public void setDisplayKeyColorLow(String color) {
        this.storeString("displaykeycolorlow", color);
    }

    /**
     * The two level keys are camel-cased while the colour keys are all lower case. Preference keys
     * are case-sensitive, so each key must be copied exactly.
     */
    public String getDisplayKeyColorLevel() {
        return this.getString("displayKeyColorLevel", "");
    }

    public void setDisplayKeyColorLevel(String level) {
        this.storeString("displayKeyColorLevel", level);
    }

    public String getDisplayColorLevel() {
        return this.getString("displayColorLevel", "");
    }

    public void setDisplayColorLevel(String level) {
        this.storeString("displayColorLevel", level);
    }

    public String getCachedColor() {
        return this.cachedColor;
    }

    public void setCachedColor(String cachedColor) {
        this.cachedColor = cachedColor;
    }

    /**
     * Streaming-quality values are free-form strings with a default for each service: normal for
     * Spotify, HIGH for Tidal and 27 for Qobuz.
     */
    public String getSpotifyBitrate() {
        return this.getString("SpotifyBitrate", "normal");
    }

    public void setSpotifyBitrate(String bitrate) {
        this.storeString("SpotifyBitrate", bitrate);
    }

    public String getTidalSoundQuality() {
        return this.getString("TidalSoundQuality", "HIGH");
    }

    public void setTidalSoundQuality(String quality) {
        this.storeString("TidalSoundQuality", quality);
    }

    public String getQobuzSoundQuality() {
        return this.getString("QobuzSoundQuality", "27");
    }

    public void setQobuzSoundQuality(String quality) {
        this.storeString("QobuzSoundQuality", quality);
    }

    /**
     * The four Qobuz sort keys default to DEFAULT in upper case, while the library sorts below
     * default to Default, DATE or NAME. Comparisons against these strings are case-sensitive.
     */
    public String getQobuzArtistSort() {
        return this.getString("QobuzArtistSort", "DEFAULT");
    }

    public void setQobuzArtistSort(String sort) {
        this.storeString("QobuzArtistSort", sort);
    }

    public String getQobuzAlbumSort() {
        return this.getString("QobuzAlbumSort", "DEFAULT");
    }

    public void setQobuzAlbumSort(String sort) {
        this.storeString("QobuzAlbumSort", sort);
    }

    public String getQobuzTrackSort() {
        return this.getString("QobuzTrackSort", "DEFAULT");
    }

    public void setQobuzTrackSort(String sort) {
        this.storeString("QobuzTrackSort", sort);
    }

    public String getQobuzPlaylistSort() {
        return this.getString("QobuzPlaylistSort", "DEFAULT");
    }

    public void setQobuzPlaylistSort(String sort) {
        this.storeString("QobuzPlaylistSort", sort);
    }

    public String getSortArtists() {
        return this.getString("SortArtists", "DATE");
    }

    public void setSortArtists(String sort) {
        this.storeString("SortArtists", sort);
    }

    public String getSortAlbums() {
        return this.getString("SortAlbums", "Default");
    }

    public void setSortAlbums(String sort) {
        this.storeString("SortAlbums", sort);
    }

    public String getSortAlbumsNew() {
        return this.getString("SortAlbumsNew", "Default");
    }

    public void setSortAlbumsNew(String sort) {
        this.storeString("SortAlbumsNew", sort);
    }

    public String getSortTracks() {
        return this.getString("SortTracks", "Default");
    }

    public void setSortTracks(String sort) {
        this.storeString("SortTracks", sort);
    }

    public String getSortGenerTracks() {
        return this.getString("SortGenerTracks", "Default");
    }

    public void setSortGenerTracks(String sort) {
        this.storeString("SortGenerTracks", sort);
    }

    public String getSortPlaylistFavorites() {
        return this.getString("SortPlaylistFavorites", "DATE");
    }

    public void setSortPlaylistFavorites(String sort) {
        this.storeString("SortPlaylistFavorites", sort);
    }

    public String getSortPlaylist() {
        return this.getString("SortPlaylist", "Default");
    }

    public void setSortPlaylist(String sort) {
        this.storeString("SortPlaylist", sort);
    }

    public String getSortPlaylists() {
        return this.getString("SortPlaylists", "DATE");
    }

    public String getSortAlbumsMy() {
        return this.getString("SortAlbumsMy", "DATE");
    }

    public void setSortAlbumsMy(String sort) {
        this.storeString("SortAlbumsMy", sort);
    }

    public String getSortTracksMy() {
        return this.getString("SortTracksMy", "DATE");
    }

    public void setSortTracksMy(String sort) {
        this.storeString("SortTracksMy", sort);
    }

    public String getSortMyPlaylistTracks() {
        return this.getString("SortMyPlaylistTracks", "NAME");
    }

    public void setSortMyPlaylistTracks(String sort) {
        this.storeString("SortMyPlaylistTracks", sort);
    }

    /**
     * The power-on choice is saved as the enum's toString and turned back into an enum value by
     * Status.Poweron.toCMD.
     */
    public Status.Poweron getPoweron() {
        Status.Poweron poweron = Status.Poweron.toCMD(this.getString("Poweron", ""));
        return poweron;
    }

    /**
     * A null argument is ignored, leaving the previously stored choice in place.
     */
    public void setPoweron(Status.Poweron poweron) {
        if(poweron != null) {
            this.storeString("Poweron", poweron.toString());
        }

    }

    /**
     * Returns 0 until a skin type has been stored.
     */
    public int getSkinType() {
        return this.getInt("SkinType", 0);
    }

    public void setSkinType(int type) {
        this.storeInt("SkinType", type);
    }

    /**
     * Where the device search sends "FIND DMS": the LAN broadcast address unless set otherwise.
     */
    public String getSearchAddress() {
        return this.getString("SearchAddress", "255.255.255.255");
    }

    /**
     * The app's store page that the update check reads; the package name is appended.
     */
    public String getAppStoreUrl() {
        return this.getString("AppStoreUrl", "https://play.google.com/store/apps/details?id=");
    }

    public String getPhoneShareMac() {
        return this.getString("PhoneShareMAC", "00:00:00:00:00");
    }

    public void setPhoneShareMac(String mac) {
        this.storeString("PhoneShareMAC", mac);
    }

    /**
     * Any stored text that org.json cannot parse, including the empty default, gives a new empty
     * JSONObject instead of an exception.
     */
    public JSONObject getWifiPasswords() {
        JSONObject jsonObject;
        try {
            String json = this.getString("WifiPasswords", "");
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    /**
     * The whole map is saved as one string, so adding one network means reading it with
     * getWifiPasswords, changing the object and storing it back.
     */
    public void setWifiPasswords(JSONObject pwds) {
        this.storeString("WifiPasswords", pwds.toString());
    }

    public void setConnectSn(String sn) {
        this.storeString("ConnectSN", sn);
    }

    public void setSsid(String ssid) {
        this.storeString("SSID", ssid);
    }

    /**
     * Uses the same scheme as getPoweron: tocmd turns the stored string back into a STARTUP value.
     */
    public Startup.STARTUP getStartup() {
        Startup.STARTUP s = Startup.STARTUP.tocmd(this.getString("Startup", ""));
        return s;
    }

    /**
     * A null argument is skipped, keeping the saved value.
     */
    public void setStartup(Startup.STARTUP startup) {
        if(startup != null) {
            this.storeString("Startup", startup.toString());
        }

    }

    /**
     * Gson serializes DeviceInfo field by field, so renaming a field means older stored JSON loses
     * that value when it is read back.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        Gson gson = new Gson();
        this.storeString("currentDeviceInfo", gson.toJson(deviceInfo));
    }

    /**
     * Returns null when nothing has been stored; otherwise Gson rebuilds the object from the saved
     * JSON.
     */
    public DeviceInfo getDeviceInfo() {
        Gson gson = new Gson();
        String jsonText = this.getString("currentDeviceInfo", "");
        DeviceInfo deviceInfo = null;
        if(!TextUtils.isEmpty(jsonText)) {
            deviceInfo = (DeviceInfo)gson.fromJson(jsonText, (new TypeToken<DeviceInfo>() {
            }).getType());
        }

        return deviceInfo;
    }

    /**
     * commit writes to storage before returning, on the calling thread, and its boolean result is
     * not passed on.
     */
    public void storeInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return this.preference.getInt(key, defaultValue);
    }

    public void storeString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    /**
     * The default is returned only when the key is absent; a stored empty string comes back as it
     * was stored.
     */
    public String getString(String key, String defaultValue) {
        return this.preference.getString(key, defaultValue);
    }

    public void storeBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preference.getBoolean(key, defaultValue);
    }

    /**
     * Base URL of the update server the firmware page reads (version.txt, m3.bin, app.apk). The
     * code names no address, so it is empty until set; runs point it at this machine.
     */
    public String getUpdateServerUrl() {
        return this.getString("UpdateServerUrl", "");
    }
}
