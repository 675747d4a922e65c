/*
 * Lets the user choose which local storage input the device starts on, and keeps the list's
 * highlight in step with what the device reports. A tap sends the choice through player.setStartup
 * and only remembers the row. The highlight moves later, in onBroadcast, when the set reply
 * succeeds. A successful get reply brings the device's current value, which is stored in settings
 * and mapped back to a row. Both switches must follow the row order of
 * R.array.startup_source_names.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.set.Startup;

/**
 * Startup picker for the local storage inputs. Row i of R.array.startup_source_names is tied to
 * one Startup value: 0 usb_source, 1 usb1, 2 usb2, 3 usb3, 4 sd.
 */
public class StartupSourceFragment extends StartupSettingsFragment {
    @Override
    public void setupList(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.listView);
        String[] sourceStr = getActivity().getResources().getStringArray(R.array.startup_source_names);
        for (int i = 0; i < sourceStr.length; i++) {
            // Rows keep the array's order; the position switch below and the row switch in
            // onBroadcast depend on that order.
            items.add(i, sourceStr[i]);
        }
        // onBroadcast checks adapter for null because a reply can arrive before this list has been
        // built.
        adapter = new SelectableAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // selectedPosition is only remembered here and is highlighted once the device
                // confirms with command 88.
                switch (position) {
                case 0:
                    player.setStartup(Startup.STARTUP.usb_source);
                    selectedPosition = 0;
                    break;
                case 1:
                    player.setStartup(Startup.STARTUP.usb1);
                    selectedPosition = 1;
                    break;
                case 2:
                    player.setStartup(Startup.STARTUP.usb2);
                    selectedPosition = 2;
                    break;
                case 3:
                    player.setStartup(Startup.STARTUP.usb3);
                    selectedPosition = 3;
                    break;
                case 4:
                    player.setStartup(Startup.STARTUP.sd);
                    selectedPosition = 4;
                    break;
                // A position past 4 sends nothing and leaves selectedPosition as it was.
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            // RESULT defaults to false, so a broadcast without it counts as a failed command and
            // changes nothing.
            boolean result = intent.getBooleanExtra("RESULT", false);
            switch (cmd) {
            // A successful command 87 carries the device's current Startup.
            case Mpdp.CMD_get_startup:
                if (result) {
                    startup = (Startup) intent.getSerializableExtra("STARTUP");
                    // Settings are updated even when adapter is still null, so the device's value
                    // is kept before the list exists.
                    settings.setStartup(startup.startup);
                    if (adapter != null) {
                        switch (startup.startup) {
                        case usb_source:
                            adapter.setSelectedPosition(0);
                            break;
                        case usb1:
                            adapter.setSelectedPosition(1);
                            break;
                        case usb2:
                            adapter.setSelectedPosition(2);
                            break;
                        case usb3:
                            adapter.setSelectedPosition(3);
                            break;
                        case sd:
                            adapter.setSelectedPosition(4);
                            break;
                        // A value without a row clears the highlight.
                        default:
                            adapter.setSelectedPosition(-1);
                            break;
                        }
                        // Without this call the ListView keeps drawing the old highlight.
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // A successful command 88 moves the highlight to the row tapped last.
            case Mpdp.CMD_set_startup:
                if (result) {
                    if (adapter != null) {
                        // This branch reads only RESULT from the reply, so the row to highlight
                        // comes from the last tap.
                        adapter.setSelectedPosition(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
            }
        }
    }
}
