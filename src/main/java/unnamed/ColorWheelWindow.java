package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The device's colour themes: a pick sets the display colour and the key colour to it
 * (displaycolor / displaykeycolor). The device then sends a dms_display idle event, on which the
 * home screen asks for both colours again.
 */
public class ColorWheelWindow extends LevelPopup {

    public static final List<String> COLORS = Arrays.asList("white", "blue", "red", "amber", "green", "purple");

    public ColorWheelWindow(Context context) {
        super(context);
        setItems(COLORS, -1);
    }

    @Override
    public void onItemPicked(int position) {
        mpdp.displayColor(COLORS.get(position));
        mpdp.displayKeyColor(COLORS.get(position));
    }
}
