/*
 * Lets the user choose between two startup inputs, coaxial1 and coaxial2, from a list. setupList
 * fills the rows from a string array, marks the row that matches the cached setting, and sends a
 * set request when a row is tapped. onBroadcast moves the highlight only after the player answers
 * a get or set request with a true result.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.set.Startup;

public class StartupSelectFragment extends StartupSettingsFragment {

    @Override
    public void setupList(View view) {
        listView = (ListView) view.findViewById(R.id.listView);

        String[] startup = getActivity().getResources().getStringArray(R.array.startup_array);
        // Rows come from the startup string array; only positions 0 and 1 are mapped to coaxial1
        // and coaxial2 by the click and selection code.
        for (int i = 0; i < startup.length; i++)
            items.add(i, startup[i]);

        adapter = new SelectableAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // A tap only sends the request and remembers the row; the highlight moves when the
                // set reply arrives. Rows past 1 do nothing.
                switch (position) {
                    case 0:
                        player.setStartup(Startup.STARTUP.coaxial1);
                        selectedPosition = 0;
                        break;
                    case 1:
                        player.setStartup(Startup.STARTUP.coaxial2);
                        selectedPosition = 1;
                        break;
                }
            }
        });

        // The initial highlight comes from the cached setting; any other value clears it with -1.
        if (settings.getStartup() == Startup.STARTUP.coaxial1)
            adapter.setSelectedPosition(0);
        else if (settings.getStartup() == Startup.STARTUP.coaxial2)
            adapter.setSelectedPosition(1);
        else
            adapter.setSelectedPosition(-1);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            // Replies to commands other than these two are ignored here.
            switch (cmd) {
                case Mpdp.CMD_get_startup: //获取Startup
                    if (result) {
                        // A successful read also refreshes the cached setting, so setupList marks
                        // the right row next time.
                        startup = (Startup) intent.getSerializableExtra("STARTUP");
                        settings.setStartup(startup.startup);
                        if (adapter != null) {
                            switch (startup.startup) {
                                case coaxial1:
                                    adapter.setSelectedPosition(0);
                                    break;
                                case coaxial2:
                                    adapter.setSelectedPosition(1);
                                    break;
                                default:
                                    adapter.setSelectedPosition(-1);
                                    break;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case Mpdp.CMD_set_startup: //设置Startup
                    // Highlights the row recorded by the last tap; a failed set leaves the old
                    // highlight.
                    if (result) {
                        if (adapter != null) {
                            adapter.setSelectedPosition(selectedPosition);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }

        }
    }
}
