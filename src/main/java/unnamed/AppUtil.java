/*
 * Static helpers used across the app's screens: turning player status and server strings into
 * display text or Date values, choosing a product picture, and launching a streaming app or its
 * store page. The helpers keep no state of their own. Only parseServerDate reads shared state: it
 * uses the static Connection.serversType to pick its date pattern. openTidal and openSpotify fall
 * back to openMarketPage, which falls back to a toast, so a failed launch ends in a message rather
 * than an exception.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.Status;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtil {

    /**
     * The label depends on the first character of getOutputBits(). A digit gives the whole string
     * plus " Bit", so "24" gives "24 Bit". 'f' gives "16 Bit", any other ASCII letter gives "1
     * Bit", and null, empty or anything else gives an empty string. The 'f' test runs before the
     * general letter test; moving it below would turn "f" into "1 Bit".
     */
    public static String formatBitDepth(Status status) {
        if (status.getOutputBits() != null && status.getOutputBits().length() > 0 && status.getOutputBits().charAt(0) >= '0' && status.getOutputBits().charAt(0) <= '9') {
            return String.format("%s Bit", status.getOutputBits());
        } else if (status.getOutputBits() != null && status.getOutputBits().length() > 0 && status.getOutputBits().charAt(0) == 'f') {
            return String.format("16 Bit");
        } else if (status.getOutputBits() != null && status.getOutputBits().length() > 0 && ((status.getOutputBits().charAt(0) >= 'a' && status.getOutputBits().charAt(0) <= 'z') || (status.getOutputBits().charAt(0) >= 'A' && status.getOutputBits().charAt(0) <= 'Z'))) {
            return String.format("1 Bit");
        } else {
            return String.format("");
        }
    }

    /**
     * For "spotify" servers the pattern has no fraction or zone, so it is read in the device's
     * default zone. Other servers use a pattern with milliseconds and an RFC 822 offset such as
     * +0800. A null or empty string, or one that fails to parse, returns the current time instead
     * of null.
     */
    public static Date parseServerDate(String addedAt){
        Date date = new Date();

        SimpleDateFormat sdf;
        if(Connection.serversType.equals("spotify")){
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }else{
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        }

        try {
            if (!TextUtils.isEmpty(addedAt)) {
                date = sdf.parse(addedAt.toString());
            }
        }catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }

    /**
     * Appending " 00:00:00" reads a yyyy-MM-dd day as midnight in the device's default zone. Null,
     * or a string that fails to parse (an empty one included), gives the current time.
     */
    public static Date parseDayDate(String day){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            if (day != null) {
                date = sdf.parse(day.toString() + " 00:00:00");
            }
        }catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }

    /**
     * Names are compared in lower case, so "DMS-500" and "dms-500" pick the same picture. Unknown
     * names get the dms200 picture, which is also the starting value. product must be non-null
     * because toLowerCase is called on it directly.
     */
    public static int getDeviceImageRes(String product){
        int ret = R.drawable.dms200_produce_picture;
        switch (product.toLowerCase()){
            case "dms-500":
                ret = R.drawable.dms500_produce_picture;
                break;
            case "dms-550":
                ret = R.drawable.dms550_produce_picture;
                break;
            case "dms-600":
                ret = R.drawable.dms600_produce_picture;
                break;
            case "dms-650":
                ret = R.drawable.produce_picture_dms650;
                break;
            case "dms-700":
                ret = R.drawable.dms700_produce_picture;
                break;
            case "dms-800":
                ret = R.drawable.dms800_produce_picture;
                break;
            case "aios":
                ret = R.drawable.aios_produce_picture;
                break;
            default:
                ret = R.drawable.dms200_produce_picture;
                break;
        }
        return ret;
    }

    /**
     * try to execute Tidal through uri of tidal
     * if failed, try to open the Tidal app page by uri of market,
     * if that fails too, a toast is shown
     */
    public static void openTidal(Context context){
        String tidal = "tidal://tidal.com";
        Uri uri = Uri.parse(tidal);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no installed app handles the tidal: scheme, startActivity throws and the catch
            // opens the store page for that package instead.
            context.startActivity(it);
        }catch(Exception ex){
            openMarketPage(context, "com.aspiro.tidal");
        }
    }

    /**
     * try to execute Spotify through uri of spotify
     * if failed, try to open Spotify by uri of market,
     * if that fails too, a toast is shown
     */
    public static void openSpotify(Context context){
        String spotify = "spotify://spotify.com";
        Uri uri = Uri.parse(spotify);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no installed app handles the spotify: scheme, the exception sends the user to the
            // store page instead.
            context.startActivity(it);
        }catch(Exception ex){
            openMarketPage(context, "com.spotify.music");
        }
    }

    /**
     * returns the upper-cased pinyin of the given name when it starts with a letter A-Z,
     * otherwise "#"
     */
    public static String getIndexLetter(String name){
        // Starts as "#", so an empty pinyin result keeps it.
        String letter = "#";
        String pinyin = AppUtils.getInstance().toPinyin(name);
        if(pinyin.length() > 0) {
            // Only the first character is checked against [A-Z], but on a match the whole pinyin
            // is returned upper-cased, not just that letter. For example, pinyin "zhang" gives
            // "ZHANG", while "1abc" gives "#".
            letter = pinyin.substring(0, 1).toUpperCase();
        }
        // 正则表达式，判断首字母是否是英文字母
        if(letter.matches("[A-Z]")){
            letter = pinyin.toUpperCase();
        }else{
            letter = "#";
        }
        return letter;
    }

    /**
     * format a duration string from seconds
     */
    public static String formatDuration(int secs){
        String duration = "";
        // Above one hour the format is h:mm:ss, so 3725 gives "1:02:05". Above ten minutes it is
        // zero-padded mm:ss, so 754 gives "12:34". Otherwise it is m:ss, so 65 gives "1:05". The
        // bounds are strict: exactly 3600 takes the middle branch and gives "60:00", and exactly
        // 600 gives "10:00".
        if (secs > 3600) {
            duration = String.format("%d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
        } else if (secs > 600) {
            duration = String.format("%02d:%02d", secs / 60, secs % 60);
        } else {
            duration = String.format("%d:%02d", secs / 60, secs % 60);
        }
        return duration;
    }

    /**
     * open app market with package id,
     * show toast if failed
     */
    public static void openMarketPage(Context context, String id){
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent goToMarket = new Intent(
                Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The market: scheme needs an installed store app; when none handles it, the exception
            // is caught and a short toast is shown.
            context.startActivity(goToMarket);
        } catch (Exception e1) {
            Toast.makeText(context,
                    "Open App Market fail!",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
