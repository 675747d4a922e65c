package unnamed;

import android.content.Context;

import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.set.RenameSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Input picker. Without names it lists the streamer's inputs by their fixed labels. With names
 * (the all-in-one) it lists the device's renameable inputs by the names from the listsources reply,
 * in that reply's order, which SettingsHelper.renameSources keeps. A pick sends dmssource; the
 * current source is checked.
 */
public class SourceListPopup extends LevelPopup {

    public static final Source.SOURCE[] INPUTS = {
            Source.SOURCE.optical, Source.SOURCE.coaxial1, Source.SOURCE.coaxial2, Source.SOURCE.aesebu,
            Source.SOURCE.bluetooth, Source.SOURCE.xmos, Source.SOURCE.usb_source,
            Source.SOURCE.internet_source, Source.SOURCE.network_source};

    public List<Source.SOURCE> sources = new ArrayList<>();

    public SourceListPopup(Context context) {
        super(context);
        List<String> rows = new ArrayList<>();
        int selected = -1;
        for (Source.SOURCE source : INPUTS) {
            // usb1..sd, the internet services and the shares share one row each.
            if (Source.SOURCE.toName(source).equals(Source.SOURCE.toName(settings.status.source.source))) {
                selected = rows.size();
            }
            sources.add(source);
            rows.add(Source.SOURCE.toName(source));
        }
        setItems(rows, selected);
    }

    public SourceListPopup(Context context, List<String> names) {
        super(context);
        if (settings.renameSources != null) {
            for (RenameSource renameSource : settings.renameSources.dacRenameSourceList) {
                sources.add(Source.SOURCE.tocmd(renameSource.source.toLowerCase(Locale.ROOT)));
            }
        }
        setItems(names, sources.indexOf(settings.status.source.source));
    }

    @Override
    public void onItemPicked(int position) {
        if (position < sources.size()) {
            mpdp.SetSource(sources.get(position));
        }
    }
}
