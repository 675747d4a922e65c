package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minelix.dms500.mpc.local.Equalizer;

/**
 * The equalizer ("filter") presets for a caller that has no base info yet: the popup asks for it
 * (get_eq_base_info) and fills its rows from the CMD 127 reply while it is showing.
 */
public class FilterPopup extends EqualizerPopup {

    public Context context;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getIntExtra("CMD", 0) == 127) {
                Equalizer eq = (Equalizer) intent.getSerializableExtra("EQBASEINFO");
                if (eq != null) {
                    setEqualizer(eq);
                }
            }
        }
    };

    public FilterPopup(Context context) {
        super(context, new Equalizer());
        this.context = context;
        BroadcastHelper.getInstance(context).registerReceiver(receiver,
                new IntentFilter("com.minelix.dms500.mpc.MPD_CMD_RECEIVE"));
        mpdp.get_eq_base_info();
    }

    @Override
    public void dismiss() {
        BroadcastHelper.getInstance(context).unregisterReceiver(receiver);
        super.dismiss();
    }
}
