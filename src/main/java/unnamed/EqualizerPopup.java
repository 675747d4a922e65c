package unnamed;

import android.content.Context;

import com.minelix.dms500.mpc.local.Equalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer presets from the base info (filter list equalizer), then an Off row. The preset in
 * use is checked while the equalizer is on, Off while it is off. A preset opens it (open_eq), Off
 * closes the equalizer (close_eq).
 */
public class EqualizerPopup extends LevelPopup {

    public Equalizer equalizer;

    public EqualizerPopup(Context context, Equalizer equalizer) {
        super(context);
        setEqualizer(equalizer);
    }

    public void setEqualizer(Equalizer eq) {
        equalizer = eq;
        List<String> rows = new ArrayList<>(eq.namelist);
        rows.add("Off");
        setItems(rows, eq.enable ? eq.namelist.indexOf(eq.current) : eq.namelist.size());
    }

    @Override
    public void onItemPicked(int position) {
        if (position < equalizer.namelist.size()) {
            mpdp.open_eq(equalizer.namelist.get(position));
        } else {
            mpdp.close_eq();
        }
    }
}
