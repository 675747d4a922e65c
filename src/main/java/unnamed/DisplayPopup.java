package unnamed;

import android.content.Context;

import com.minelix.dms500.mpc.local.Src;

import java.util.ArrayList;
import java.util.List;

/**
 * The SRC (sample-rate conversion) choices; the current one is checked. A pick sends dmssrc with
 * the device's name for it: "bypass", "DSD64".."DSD512" or the rate in kHz ("44.1", "192").
 * The device answers with CMD 45 and a dms_SRC idle event.
 */
public class DisplayPopup extends LevelPopup {

    public List<Src.SRC> choices = new ArrayList<>();

    public DisplayPopup(Context context) {
        super(context);
        List<String> rows = new ArrayList<>();
        for (Src.SRC src : Src.SRC.values()) {
            if (src != Src.SRC.NONE) {
                choices.add(src);
                rows.add(Src.SRC.toString(src));
            }
        }
        setItems(rows, choices.indexOf(settings.status.src));
    }

    @Override
    public void onItemPicked(int position) {
        Src.SRC src = choices.get(position);
        String name;
        if (src == Src.SRC.SRC_bypass) {
            name = "bypass";
        } else {
            // "44.1 kHz" -> "44.1"; the DSD names are sent as shown.
            name = Src.SRC.toString(src).replace(" kHz", "");
        }
        mpdp.SetSRC(name);
    }
}
