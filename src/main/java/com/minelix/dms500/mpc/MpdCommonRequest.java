/*
 * Sends the aliasname command with a name to the player at a shared address, using a new
 * MpdRequestThread, and relays the outcome to an IMpdDataCallback on the main thread. setIpPort
 * must be called first, because aliasname reads the static address fields and never takes an
 * address of its own. Reply pairs are ignored. Success is delivered with a null response once the
 * reply has been read without error.
 */
package com.minelix.dms500.mpc;

import android.os.Handler;
import android.os.Looper;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.HashMap;

public class MpdCommonRequest {
    public static final String TAG = "MpdCommonRequest";

    public static int TIMEOUT_WELCOME = 15000;//welcome
    public static int TIMEOUT_CONTENT = 15000;//收发

    /**
     * Created lazily under a class lock with double-checked locking; volatile makes the unlocked
     * null check see a fully built instance.
     */
    public static volatile MpdCommonRequest singleton = null;
    public static String mIp;
    public static int mPort;
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    public static MpdExecutorDelivery delivery = new MpdExecutorDelivery(mHandler);

    public static MpdCommonRequest getInstance() {
        if(singleton == null) {
            synchronized (MpdCommonRequest.class){
                if(singleton == null) {
                    LogUtil.i(TAG, "new " + TAG);
                    singleton = new MpdCommonRequest();
                }
            }
        }
        return singleton;
    }
    /**
     * Writes static fields, so every caller and every later request shares this one address.
     */
    public void setIpPort(String ip, int port) {
        LogUtil.i(TAG, "setIpPort " + TAG + ",ip=" + ip + ",port=" + port);
        mIp = ip;
        mPort = port;
    }

    /**
     * aliasname
     * @param params
     * @param callback
     */
    public static void aliasname(
            final HashMap<String, Object> params,
            final IMpdDataCallback<MpdResponse> callback) {
        // Every reply pair is accepted and dropped, so only failure or completion reach the
        // caller.
        IMpdRequestThreadCallback receiveCallback = new IMpdRequestThreadCallback() {
            @Override
            public boolean onReceivePair(String name, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }

            @Override
            public void onFailure(int code, String msg) {
                delivery.postError(code, msg, callback);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }
        };
        String paramName = params.containsKey("name") ? (String) params.get("name") : null;
        if (paramName != null) {
            // 转义引号和反斜杠并去掉换行，避免拼出额外的命令
            paramName = paramName.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", " ").replace("\r", " ");
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Example: a name a"b gives the command text aliasname "a\"b" followed by a newline.
        stringBuilder.append("aliasname \"").append(paramName).append("\" ");

        String cmd = stringBuilder.append('\n').toString();
        MpdRequestThread thread = new MpdRequestThread(
                cmd,
                mIp,
                mPort,
                TIMEOUT_WELCOME,
                TIMEOUT_CONTENT,
                receiveCallback
        );
        thread.start();
    }
}
