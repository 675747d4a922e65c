package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The app's in-process broadcast bus: the device core sends its replies, status and idle events
 * here, and the screens listen here. Intents sent here never leave the process; a receiver whose
 * filter names a system action (Wi-Fi and network changes) also gets those from the system.
 */
public class BroadcastHelper {
    public static BroadcastHelper instance;
    public LocalBroadcastManager manager;
    public Context context;
    public Set<BroadcastReceiver> systemReceivers = new HashSet<>();

    public BroadcastHelper(Context context) {
        this.context = context;
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
        for (Iterator<String> it = filter.actionsIterator(); it.hasNext(); ) {
            if (it.next().startsWith("android.") && systemReceivers.add(receiver)) {
                if (Build.VERSION.SDK_INT >= 33) {
                    // 4: Context.RECEIVER_NOT_EXPORTED
                    context.registerReceiver(receiver, filter, 4);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
        if (systemReceivers.remove(receiver)) {
            context.unregisterReceiver(receiver);
        }
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
