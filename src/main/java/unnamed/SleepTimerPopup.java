/*
 * Builds a popup list of sleep-timer choices, half the screen wide, and sends the picked one to
 * the player through Mpdp.setConfig. The constructor reads the current auto_sleep mode from
 * SettingsHelper's status to choose which option list to show and which row to highlight. The
 * click handler turns the row index back into a config string, using a different mapping when the
 * current mode is "after", and closes the popup after any click.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500phone.R;

import java.util.ArrayList;
import java.util.List;

public class SleepTimerPopup extends PopupWindow {

    public Mpdp mpdp;
    public SettingsHelper settings;

    @SuppressWarnings("deprecation")
    public SleepTimerPopup(final Context context) {
        super(context);

        mpdp = Mpdp.getMpdp(context);
        SettingsStore.getInstance(context);
        settings = SettingsHelper.getInstance(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.leavel_list_layout, null);

        ListView moreMenu = (ListView) view.findViewById(R.id.list_view);

        List<String> timer = new ArrayList<>();

        // Returning here skips setContentView and the sizing below, so the popup is left with no
        // content or size when the listConfig is missing or auto sleep is disabled.
        if (settings.listConfig == null || !settings.listConfig.enable_auto_sleep){
            return;
        }

        String[] opts;
        if (settings.status.auto_sleep != Status.Auto_Sleep.after){
            opts = context.getResources().getStringArray(R.array.sleep_mode);
        } else {
            opts = context.getResources().getStringArray(R.array.sleep_mode2);
            // Shows the running timer in row 2 as whole minutes: an auto_sleep_after of 3600 gives
            // "60 min", and 5430 truncates to "90 min". sleep_mode2 must hold at least three
            // entries.
            opts[2] = settings.status.auto_sleep_after / 60 + " min";
        }
        int currentLevel = 0;

        for (int i = 0; i < opts.length; i ++){
            timer.add(opts[i]);
        }

        // "after" always highlights row 2, the row holding the minutes text, whatever the seconds
        // value is. Modes other than end_of_track, end_of_queue and after highlight row 6, which
        // the click mapping below treats as off.
        switch (settings.status.auto_sleep) {
            case after:
                switch (settings.status.auto_sleep_after){

                    default:
                        currentLevel = 2;
                        break;
                }
                break;
            case end_of_track:
                currentLevel = 0;
                break;
            case end_of_queue:
                currentLevel = 1;
                break;
            default:
                currentLevel = 6; // default off
        }

        LevelAdapter adapter = new LevelAdapter(context, timer);
        adapter.setSelectedIndex(currentLevel);
        moreMenu.setAdapter(adapter);
        moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In "after" mode the list comes from sleep_mode2, where row 3 means off and
                // clicking row 2, the current timer, sends nothing but still closes the popup. In
                // other modes rows 2 to 5 send durations in seconds: 1800, 3600, 5400 and 7200,
                // that is 30, 60, 90 and 120 minutes.
                switch (settings.status.auto_sleep){
                    case after:
                        switch (position) {
                            case 0:
                                mpdp.setConfig("auto_sleep", "end_of_track");
                                break;
                            case 1:
                                mpdp.setConfig("auto_sleep", "end_of_queue");
                                break;
                            case 3:
                                mpdp.setConfig("auto_sleep", "off");
                                break;
                        }
                        break;
                    default:
                        switch (position) {
                            case 0:
                                mpdp.setConfig("auto_sleep", "end_of_track");
                                break;
                            case 1:
                                mpdp.setConfig("auto_sleep", "end_of_queue");
                                break;
                            case 2:
                                mpdp.setConfig("auto_sleep", "after 1800");
                                break;
                            case 3:
                                mpdp.setConfig("auto_sleep", "after 3600");
                                break;
                            case 4:
                                mpdp.setConfig("auto_sleep", "after 5400");
                                break;
                            case 5:
                                mpdp.setConfig("auto_sleep", "after 7200");
                                break;
                            case 6:
                                mpdp.setConfig("auto_sleep", "off");
                                break;
                        }
                        break;
                }

                dismiss();
            }
        });

        setContentView(view);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = wm.getDefaultDisplay().getWidth();

        // Half the display width, for example 540 px on a display 1080 px wide; the height follows
        // the list content.
        setWidth(windowWidth / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);

        // PopupWindow needs a background drawable, even an empty one, for touches outside the
        // popup to dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
    }

}
