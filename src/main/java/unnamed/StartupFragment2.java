/*
 * Shows the internet startup sources as a selectable list and keeps its highlight in step with the
 * player. A click sends the chosen source to the player and remembers the row, but the highlight
 * moves only when a set-startup reply reports success. A get-startup reply stores the player's
 * current source in settings and highlights its row. Both paths map internet_source, tidal, qobuz
 * and vtuner to rows 0 to 3.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.set.Startup;

public class StartupFragment2 extends StartupSettingsFragment {
    @Override
    public void setupList(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.listView);
        String[] sourceStr = getActivity().getResources().getStringArray(R.array.startup_internet);
        for(int i=0;i<sourceStr.length;i++){
            // Labels are inserted from index 0 upward, so any entries already in items end up
            // after them.
            items.add(i,sourceStr[i]);
        }
        adapter = new SelectableAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Rows beyond 3 send nothing and leave selectedPosition unchanged.
                switch (position) {
                case 0:
                    player.setStartup(Startup.STARTUP.internet_source);
                    // selectedPosition is applied to the adapter only after the player confirms,
                    // in onBroadcast.
                    selectedPosition = 0;
                    break;
                case 1:
                    player.setStartup(Startup.STARTUP.tidal);
                    selectedPosition = 1;
                    break;
                case 2:
                    player.setStartup(Startup.STARTUP.qobuz);
                    selectedPosition = 2;
                    break;
                case 3:
                    player.setStartup(Startup.STARTUP.vtuner);
                    selectedPosition = 3;
                    break;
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
            boolean result = intent.getBooleanExtra("RESULT", false);
            switch (cmd) {
            case Mpdp.CMD_get_startup:
                if (result) {
                    startup = (Startup) intent.getSerializableExtra("STARTUP");
                    settings.setStartup(startup.startup);
                    if (adapter != null) {
                        // The mapping mirrors the click order; any other startup value clears the
                        // highlight with -1.
                        switch (startup.startup) {
                        case internet_source:
                            adapter.setSelectedPosition(0);
                            break;
                        case qobuz:
                            adapter.setSelectedPosition(2);
                            break;
                        case tidal:
                            adapter.setSelectedPosition(1);
                            break;
                        case vtuner:
                            adapter.setSelectedPosition(3);
                            break;

                        default:
                            adapter.setSelectedPosition(-1);
                            break;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case Mpdp.CMD_set_startup:
                if (result) {
                    if (adapter != null) {
                        // A failed set keeps the earlier highlight, even though selectedPosition
                        // already holds the clicked row.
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
