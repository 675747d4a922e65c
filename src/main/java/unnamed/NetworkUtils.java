/*
 * Static helpers for the Wi-Fi link and for playback metadata. The address helpers build on
 * getIpAddress, so its empty string on failure flows through to them. The three classifiers sort a
 * Song or path into a SOURCE by the same prefix order but differ in their fallbacks. The rest
 * format durations, map quality codes to labels and compare dotted version strings; no state is
 * shared between calls.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source.SOURCE;
import com.minelix.dms500.mpc.utils.LogUtil;

public class NetworkUtils {

    public static String getBroadcastAddress(Context context) {
        String IP = getIpAddress(context);
        if (TextUtils.isEmpty(IP)) return IP;
        return IP.substring(0, IP.lastIndexOf(".") + 1) + "255";
    }

    /**
     * Same octet swap with "1", but with no empty check: for "" lastIndexOf gives -1, substring(0,
     * 0) is "", and the result is just "1".
     */
    public static String getGatewayAddress(Context context) {
        String IP = getIpAddress(context);
        return IP.substring(0, IP.lastIndexOf(".") + 1) + "1";
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    public static String getIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        } catch (Exception e) {
            LogUtil.d(" 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage());
        }
        return "";
    }

    /**
     * Returns "" when the context, the WifiManager or the WifiInfo is null; otherwise getSSID's
     * result is returned exactly as given.
     */
    public static String getWifiSsid(Context context) {
        String ssid = "";
        WifiManager wifiMgr;
        if (null != context) {
            wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (null != wifiInfo) {
                    ssid = wifiInfo.getSSID();
                }
            }
        }
        return ssid;
    }

    /**
     * Only the CONNECTED state counts, so a link that is still connecting reports false. A null
     * context also gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean connected = false;
        if (null != context) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = null != wifiNInfo && wifiNInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return connected;
    }

    /**
     * Chooses the source to show for the playing song. Renderer and Bluetooth reports win
     * outright. Then the song's own mSource, then path and uuid prefixes; anything unmatched falls
     * back to reportedSource. A null reportedSource throws in the switch.
     */
    public static SOURCE resolveSource(Song playingSong, SOURCE reportedSource) {
        // These external inputs keep the reported source whatever the song metadata says, so a
        // stale song cannot override them.
        switch (reportedSource) {
            case renderer_airplay:
            case renderer_roonready:
            case renderer_dlna:
            case bluetooth:
            case renderer_spotifyconnect:
            case renderer_tidalconnect:
                return reportedSource;
        }

        if (playingSong == null) return reportedSource;

        String filePath = playingSong.file;
        String uuid = playingSong.uuid;

        // mSource is dereferenced with no null check, so every non-null song must carry one; a
        // value other than none skips the path checks.
        SOURCE songSource = playingSong.mSource.source;
        if (songSource != SOURCE.none) {
            return songSource;
        }

        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("usb")) {
                return SOURCE.usb_source;
            } else if (filePath.startsWith("sd")) {
                return SOURCE.sd;
            } else if (filePath.startsWith("smb")) {
                return SOURCE.network_smb;
            } else if (filePath.startsWith("qobuz")) {
                return SOURCE.internet_qobuz;
            } else if (filePath.startsWith("http")) {
                if (TextUtils.isEmpty(uuid)) {
                    if (!TextUtils.isEmpty(playingSong.BandWidth)) {
                        return SOURCE.internet_vtuner;
                    } else {
                        if (filePath.contains(":6620/")) {
                            return SOURCE.phoneshare;
                        } else {
                            return SOURCE.network_upnp;
                        }

                    }
                } else {
                    // A uuid that starts with neither prefix leaves the chain and ends at
                    // reportedSource below.
                    if (uuid.startsWith("spotify")) {
                        return SOURCE.internet_spotify;
                    } else if (uuid.startsWith("tidal")) {
                        return SOURCE.internet_tidal;
                    }
                }
            }
        }

        return reportedSource;
    }

    /**
     * Gives 0 when no icon fits. The song must not be null. Unlike the classifiers, there is no
     * port-6620 case, so such URLs get the UPnP icon.
     */
    public static int getSourceIconRes(Song playingSong) {
        String filePath = playingSong.file;
        String uuid = playingSong.uuid;

        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("usb")) {
                return R.drawable.source_brief_usb;
            } else if (filePath.startsWith("smb")) {
                return R.drawable.source_brief_nas;
            } else if (filePath.startsWith("sd")) {
                return R.drawable.source_brief_sdcard;
            } else if (filePath.startsWith("qobuz")) {
                return R.drawable.qobuz_logo;
            } else if (filePath.startsWith("http")) {
                if (TextUtils.isEmpty(uuid)) {
                    if (!TextUtils.isEmpty(playingSong.BandWidth)) {
                        return R.drawable.source_brief_vtuner;
                    } else {
                        return R.drawable.source_brief_upnp;
                    }
                } else {
                    if (uuid.startsWith("spotify")) {
                        return R.drawable.spotify_logo;
                    } else if (uuid.startsWith("tidal")) {
                        return R.drawable.tidal_logo;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Examples: 3725 gives "1:02:05", 754 gives "12:34", 600 gives "10:00", and 65 gives "1:05".
     * An hour or more switches to h:mm:ss with unpadded hours.
     */
    public static String formatDuration(int seconds) {
        if (seconds >= 3600) {
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int remainingSeconds = seconds % 60;
            return String.format("%d:%02d:%02d", hours, minutes, remainingSeconds);
        } else if (seconds > 600) {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return String.format("%02d:%02d", minutes, remainingSeconds);
        } else {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return String.format("%d:%02d", minutes, remainingSeconds);
        }
    }

    /**
     * Unknown codes fall to "Master", the same as "HD". A null quality throws NullPointerException
     * from the string switch.
     */
    public static String mapQualityLabel(String quality) {
        switch (quality) {
            case "HD":
                return "Master";
            case "LOSSLESS":
                return "HiFi";
            case "HIGH":
                return "High";
            case "LOW":
                return "Normal";
            default:
                return "Master";
        }
    }

    /**
     * Classifies a bare path with no Song fields. An http URL matching no marker, or any other
     * unmatched string, gives none. Non-http paths must equal the renderer or bluetooth strings
     * exactly.
     */
    public static SOURCE sourceFromPath(String file) {
        if (!TextUtils.isEmpty(file)) {
            if (file.startsWith("usb")) {
                return SOURCE.usb_source;
            } else if (file.startsWith("sd")) {
                return SOURCE.sd;
            } else if (file.startsWith("smb")) {
                return SOURCE.network_smb;
            } else if (file.startsWith("qobuz")) {
                return SOURCE.internet_qobuz;
            } else if (file.startsWith("http")) {
                // These are substring tests checked in order, so a URL that contains both
                // "spotify" and "tidal" counts as Spotify.
                if (file.contains("spotify")) return SOURCE.internet_spotify;
                if (file.contains("tidal")) return SOURCE.internet_tidal;
                if (file.contains(":6620/")) return SOURCE.phoneshare;
            } else {
                if (file.equals("renderer://RoonReady")) {
                    return SOURCE.renderer_roonready;
                } else if (file.equals("bluetooth")) {
                    return SOURCE.bluetooth;
                }
            }
        }

        return SOURCE.none;
    }

    /**
     * Uses the same path and uuid rules as resolveSource but ignores mSource and any reported
     * source, returning none for a null song or when nothing matches.
     */
    public static SOURCE getSongSource(Song playingSong) {
        if (playingSong == null) return SOURCE.none;
        String filePath = playingSong.file;
        String uuid = playingSong.uuid;

        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("usb")) {
                return SOURCE.usb_source;
            } else if (filePath.startsWith("sd")) {
                return SOURCE.sd;
            } else if (filePath.startsWith("smb")) {
                return SOURCE.network_smb;
            } else if (filePath.startsWith("qobuz")) {
                return SOURCE.internet_qobuz;
            } else if (filePath.startsWith("http")) {
                if (TextUtils.isEmpty(uuid)) {
                    if (!TextUtils.isEmpty(playingSong.BandWidth)) {
                        return SOURCE.internet_vtuner;
                    } else {
                        if (filePath.contains(":6620/")) {
                            return SOURCE.phoneshare;
                        } else {
                            return SOURCE.network_upnp;
                        }

                    }
                } else {
                    if (uuid.startsWith("spotify")) {
                        return SOURCE.internet_spotify;
                    } else if (uuid.startsWith("tidal")) {
                        return SOURCE.internet_tidal;
                    }
                }
            }
        }

        return SOURCE.none;
    }

    /**
     * Returns 1, 0 or -1 by comparing the dot-separated parts numerically, so "1.10" beats "1.9".
     * When the shared parts are equal, a nonzero extra part decides; "1.2.0" vs "1.2" gives 0. A
     * part that is not a number throws NumberFormatException, and a null hardwareVersion throws
     * NullPointerException.
     */
    public static int compareVersions(String hardwareVersion, String softwareVersion) {
        if (hardwareVersion.equals(softwareVersion)) {
            return 0;
        }
        String[] versionArray1 = hardwareVersion.split("\\.");  //注意此处为正则匹配，不能用"."；
        String[] versionArray2 = softwareVersion.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
        int diff = 0;

        LogUtil.d("Tool", "version1Array==" + versionArray1.length);
        LogUtil.d("Tool", "version2Array==" + versionArray2.length);
        LogUtil.d("Tool", "verTag2 = " + versionArray1[0]);

        //逐位比较，直到分出大小
        while (idx < minLength
                && (diff = Integer.parseInt(versionArray1[idx])
                - Integer.parseInt(versionArray2[idx])) == 0) {
            ++idx;
        }
        //如果已经分出大小，则直接返回
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        }
        //如果未分出大小，则剩余子版本中有大于0的一方为大
        for (int i = idx; i < versionArray1.length; i++) {
            if (Integer.parseInt(versionArray1[i]) > 0) {
                return 1;
            }
        }
        for (int i = idx; i < versionArray2.length; i++) {
            if (Integer.parseInt(versionArray2[i]) > 0) {
                return -1;
            }
        }
        return 0;
    }
}
