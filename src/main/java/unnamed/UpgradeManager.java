package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.set.Version;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the update server (base URL: SettingsStore.getUpdateServerUrl()) for the firmware page.
 * The server holds three files: "version.txt", the M3 firmware "m3.bin" and the app "app.apk".
 * version.txt is made of "name: value" lines, as the device protocol: "version: 1.6 2020-03-01"
 * (the M3 firmware, in the form of the device's own dmsversion reply), "app_version: 1.2.0" and
 * "app_version_code: 12". Each job runs on its own thread and reports to the handler with the
 * message code the caller gives; msg.obj is an Error.
 */
public class UpgradeManager {
    public static enum Error {
        none,
        connectError,
        serverError,
        formatError,
        fileError
    }

    public static final String TAG = "UpgradeManager";

    public Context context;
    public Handler handler;
    public OkHttpClient client = new OkHttpClient();

    public String m3FileName = "m3.bin";
    public String apkFileName = "app.apk";

    /**
     * The server's fields are valid only once serverInfoReady is true.
     */
    public boolean serverInfoReady = false;
    public int serverMajor;
    public int serverSub;
    public int serverYear;
    public int serverMonth;
    public int serverDay;
    public String serverAppVersion;
    public int serverAppVersionCode;

    public UpgradeManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public String getUrl(String fileName) {
        String base = SettingsStore.getInstance(context).getUpdateServerUrl();
        return base.endsWith("/") ? base + fileName : base + "/" + fileName;
    }

    /**
     * Reads version.txt; reports msgWhat with Error.none once the server fields are set.
     */
    public void requestUpdate(final int msgWhat) {
        new Thread() {
            @Override
            public void run() {
                Error error = Error.none;
                try {
                    Response response = client.newCall(new Request.Builder().url(getUrl("version.txt")).build()).execute();
                    if (!response.isSuccessful()) {
                        error = Error.serverError;
                    } else if (!parseVersionFile(response.body().string())) {
                        error = Error.formatError;
                    }
                    response.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "requestUpdate " + e);
                    error = Error.connectError;
                }
                handler.obtainMessage(msgWhat, error).sendToTarget();
            }
        }.start();
    }

    public boolean parseVersionFile(String text) {
        boolean m3Found = false;
        boolean appFound = false;
        try {
            BufferedReader reader = new BufferedReader(new StringReader(text));
            String line;
            while ((line = reader.readLine()) != null) {
                Parser parser = Parser.parserFeed(line);
                if (parser == null || parser.mResult != Parser.ParserResult.MPD_PARSER_PAIR) {
                    continue;
                }
                if (parser.mName.compareTo("version") == 0) {
                    Version version = new Version();
                    version.parse(parser.mName, parser.mValue);
                    String[] date = version.date.split("-");
                    serverMajor = version.versionMajor;
                    serverSub = version.versionSub;
                    serverYear = Integer.parseInt(date[0]);
                    serverMonth = Integer.parseInt(date[1]);
                    serverDay = Integer.parseInt(date[2]);
                    m3Found = true;
                } else if (parser.mName.compareTo("app_version") == 0) {
                    serverAppVersion = parser.mValue;
                } else if (parser.mName.compareTo("app_version_code") == 0) {
                    serverAppVersionCode = Integer.parseInt(parser.mValue);
                    appFound = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parseVersionFile " + e);
            return false;
        }
        serverInfoReady = m3Found && appFound;
        return serverInfoReady;
    }

    /**
     * Saves the server's file under the same name in the app's files directory. While reading it
     * reports progressWhat with arg1 = bytes so far and arg2 = the length the server gave (0 when
     * unknown), then finishWhat with the Error. A failed download leaves no file behind.
     */
    public void downloadFile(final String fileName, final int progressWhat, final int finishWhat) {
        new Thread() {
            @Override
            public void run() {
                Error error = Error.none;
                try {
                    Response response = client.newCall(new Request.Builder().url(getUrl(fileName)).build()).execute();
                    if (!response.isSuccessful()) {
                        error = Error.serverError;
                    } else {
                        int total = (int) response.body().contentLength();
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        int n;
                        try {
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                count += n;
                                handler.obtainMessage(progressWhat, count, total > 0 ? total : 0).sendToTarget();
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "downloadFile " + e);
                            error = Error.fileError;
                        }
                        out.close();
                    }
                    response.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "downloadFile " + e);
                    error = Error.connectError;
                }
                if (error != Error.none) {
                    new File(context.getFilesDir(), fileName).delete();
                }
                handler.obtainMessage(finishWhat, error).sendToTarget();
            }
        }.start();
    }

    /**
     * Hands the downloaded APK to the system installer.
     */
    public void installApk(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer reads the file through the app's FileProvider, as it may not open a file
        // URI into the app's own folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public int getLocalVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
