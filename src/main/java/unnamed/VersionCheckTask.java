/*
 * Fetches an HTML page in the background from the first URL given to execute and pulls a version
 * string out of its softwareVersion markup. Back on the main thread, it compares that string with
 * the running version name. Only a strictly newer store version shows a dialog, whose Update
 * button opens the store listing for this package. Any network or parse failure yields null, and
 * then nothing is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's store page and, when it offers a newer version than the one running, asks the
 * user whether to open the store.
 */
public class VersionCheckTask extends AsyncTask<String, Void, String> {
    public Activity activity;
    /**
     * The running version, compared against the page's value. It may be null; compare then treats
     * it as having no parts, so any store version with a non-zero part counts as newer.
     */
    public String versionName;

    public VersionCheckTask(Activity activity, String versionName) {
        this.activity = activity;
        this.versionName = versionName;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // Only urls[0] is used; further URLs passed to execute are ignored.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Both timeouts are ten seconds, so a stalled server ends in the catch with null
            // instead of holding the task.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                page.write(buf, 0, n);
            }
            in.close();
            // Takes the first run of characters that are neither '<' nor whitespace, after the tag
            // end that follows itemprop="softwareVersion". For <div itemprop="softwareVersion">
            // 2.4.1 </div>, group 1 is 2.4.1. The page is decoded as UTF-8 whatever the server
            // declares.
            Matcher m = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)").matcher(page.toString("UTF-8"));
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            LogUtil.d("VersionCheckTask", "check failed " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String storeVersion) {
        // Nothing is shown when no version was found, when the store's version is equal or older,
        // or when the activity is already finishing.
        if (storeVersion == null || compare(storeVersion, versionName) <= 0 || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Version " + storeVersion + " of this app is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A market: link needs an app that handles it; without one,
                            // startActivity throws and the failure is only logged.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            LogUtil.d("VersionCheckTask", "no store app");
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /** Compares dotted version numbers part by part: "1.10" is newer than "1.9". */
    public static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The sign of the first non-zero difference decides. "1.10" against "1.9" gives 10 - 9
            // = 1, so it is newer. Missing parts count as 0, so "1.2" equals "1.2.0".
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Non-digits are stripped before parsing, so "3-beta" reads as 3. A part with no
            // digits, or one too long for an int, fails to parse and counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
