package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.InternetListServers;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class InternetFragment extends BaseStreamingFragment {
    public ListEntryAdapter adapter;
    public ListView listView;
    public List<ListItem2> servers;
    public Mpdp mpdp;

    @Override
    public String getSourceTitle() {
        return getActivity().getString(R.string.text_source_external);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-requested on every resume, so the menu follows the player's current set
        // of services.
        mpdp.listservers();
        if (titleBarManager != null) {
            titleBarManager.setSortVisible(false);
            // Sort is always hidden here; search is offered only in DMS mode.
            if (statusHolder.isDmsMode()) {
                titleBarManager.setSearchVisible(true);
            }
            else {
                titleBarManager.setSearchVisible(false);
            }
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        SettingsStore.getInstance(getActivity());
        mpdp = Mpdp.getMpdp(getActivity());
        initList(view);
    }

    public final void initList(View view)
    {
        listView = (ListView) view.findViewById(R.id.rooms_list_view);

        servers = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions beyond the known entries are ignored.
                if (position < servers.size()) {
                    // The match is on the label shown, not on the identifier from the reply, so
                    // these cases only fire when the desc_* strings lowercase to exactly these
                    // words; any other label falls through to default and does nothing.
                    switch (servers.get(position).name.toLowerCase()) {
                        case "spotify":
                        case "spotify connect":
                            AppUtil.openSpotify(getActivity());
                            break;
                        case "tidal":
                            mpdp.SetSource("internet://tidal");
                            break;
                        case "tidal connect":
                            AppUtil.openTidal(getActivity());
                            break;
                        case "vtuner":
                            mpdp.SetSource("internet://vtuner");
                            break;
                        case "qobuz":
                            mpdp.SetSource("internet://qobuz");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Identifiers are kept in reply order; unknown ones are skipped, and a repeated identifier
     * produces a repeated row.
     */
    public final void updateServers(InternetListServers data) {
        // The same list instance is cleared and refilled, so the adapter built on it sees the new
        // entries.
        servers.clear();
        for (int i=0; i<data.ServersList.size(); i++) {
            String service = data.ServersList.get(i);
            if (service.equals("spotify")) {
                ListItem2 item = new ListItem2(R.drawable.ic_music_spotify, getResources().getString(R.string.desc_spotify));
                servers.add(item);
            }
            else if (service.equals("spotify_connect")) {
                ListItem2 item = new ListItem2(R.drawable.ic_music_spotifyconnect, getResources().getString(R.string.desc_spotifyConnect));
                servers.add(item);
            }
            else if (service.equals("tidal")) {
                ListItem2 item = new ListItem2(R.drawable.ic_music_tidal, getResources().getString(R.string.desc_tidal));
                servers.add(item);
            }
            else if (service.equals("tidal_connect")) {
                ListItem2 item = new ListItem2(R.drawable.ic_music_tidalconnect, getResources().getString(R.string.desc_tidalConnect));
                servers.add(item);
            }
            else if (service.equals("vtuner")) {
                ListItem2 item = new ListItem2(R.drawable.ic_music_vtuner, getResources().getString(R.string.desc_vtuner));
                servers.add(item);
            }
            else if (service.equals("qobuz")) {
                ListItem2 item = new ListItem2(R.drawable.ic_music_qobuz, getResources().getString(R.string.desc_qobuz));
                servers.add(item);
            }
        }
        // The adapter is created once, on the first reply; later replies hand it the updated list.
        if (adapter == null) {
            adapter = new ListEntryAdapter(getActivity(), servers);
            listView.setAdapter(adapter);
        }
        else {
            adapter.setEntries(servers);
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("InternetFragment", "cmd "+ cmd);
            switch (cmd) {
                // list of internet servers reply
                case Mpdp.CMD_listservers:
                    // A failed reply or missing payload leaves the previous list on screen.
                    if (result) {
                        InternetListServers data = (InternetListServers)intent.getSerializableExtra("LISTSERVERS");
                        if (data != null) {
                            updateServers(data);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_internet;
    }

    @Override
    public String getTitle() {
        return "InternetFragment";
    }
}
