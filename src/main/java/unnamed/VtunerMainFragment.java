/*
 * Builds the vTuner home menu from the player's reply and routes menu clicks to the next screen.
 * Each successful CMD_vtunerlsinfo reply lists the home directories, and four fixed rows are
 * appended: Language, Search, Playlists (DMS Playlists in DMS mode) and Queue. A negative total
 * triggers a login and a zero total asks again; a later login idle event requests the list anew. A
 * directory whose nocache is non-zero first asks the player to clear its cache, and it opens when
 * the CMD_vtunerclearcache reply arrives.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.vtuner.VtunerHomeList;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.DMSPlaylistFragment;
import com.minelix.dms500phone.fragment.QueueFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * vTuner home menu. The home list is requested on every resume, and replies arrive as broadcasts
 * handled in onBroadcast.
 */
public class VtunerMainFragment extends BaseStreamingFragment {
    /**
     * Directory waiting for its cache-clear reply; set just before vtunerClearcache is called and
     * read in onBroadcast.
     */
    public int selectedIndex = 0;

    public ListView listView;

    /**
     * Latest home list reply. The click listener reads it at click time, so a newer reply changes
     * what each position opens.
     */
    public VtunerHomeList homeList;

    public Mpdp mpd2;

    /**
     * Uses mpd2, which is set in initViews, so initViews must have run before this.
     */
    @Override
    public void onResume() {
        super.onResume();
        mpd2.vtunerLsinfo();

        if (null != titleBarManager) {
            // 显示搜索
            titleBarManager.setSearchVisible(true);
        }
    }

    @Override
    public void onStart() {
        LogUtil.d("VtunerMainFragment", "onStart");
        super.onStart();

    }

    @Override
    public String getTitle() {
        return "VtunerMainFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.vtuner_main_fragment;
    }


    public final void bindViews(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.vtuner_list);
        Button btnBack = (Button) contentView.findViewById(R.id.button_back);
        btnBack.setVisibility(View.GONE);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        SettingsStore.getInstance(getActivity());
        // statusHolder decides between the DMS and the regular playlist rows, both in the menu and
        // on click.
        statusHolder = SettingsHelper.getInstance(getActivity());

        mpd2 = Mpdp.getMpdp(getActivity());

        bindViews(view);
    }

    public final void showMenu(List<String> vtunerHomeList) {
        // Adapter
        StringListAdapter2 adapter = new StringListAdapter2(getActivity(), vtunerHomeList);

        // Each reply installs a new adapter and listener and returns to the first row.
        listView.setAdapter(adapter);
        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtil.d("VtunerMainFragment", "position = " + i);

                if (homeList == null || homeList.directorylist == null)
                    return;
                if (homeList.directorylist.size() <= 0) {
                    return;
                }

                // With three directories, positions 0 to 2 open directories, 3 is Language, 4
                // Search, 5 Playlists and 6 Queue, matching the order in which onBroadcast appends
                // the rows.
                if (i == homeList.directorylist.size()) {
                    VtunerLanguageFragment pf = new VtunerLanguageFragment();
                    pushFragment(pf);
                } else if (i == homeList.directorylist.size() + 1) {
                    VtunerSearchFragment pf = new VtunerSearchFragment();
                    pushFragment(pf);
                } else if (i == homeList.directorylist.size() + 2) {
                    PickFragmentBase pf = null;
                    if (statusHolder.isDmsMode()) {
                        pf = new DMSPlaylistFragment();
                    }
                    else {
                        pf = new PlaylistsListFragment();
                    }
                    pushFragment(pf);
                } else if (i == homeList.directorylist.size() + 3) {
                    QueueFragment pf = new QueueFragment();
                    pushFragment(pf);
                } else {
                    if (i < homeList.directorylist.size()) {
                        // nocache 0 opens the directory directly; any other value clears the cache
                        // first and opens the directory from the clearcache reply.
                        if (homeList.directorylist.get(i).nocache == 0) {
                            openDirectory(i);
                        } else {
                            selectedIndex = i;
                            mpd2.vtunerClearcache(homeList.directorylist.get(i).uuid);
                        }
                    }
                }
            }
        });

    }

    public final void openDirectory(int index) {
        VtunerFolderListFragment pf = new VtunerFolderListFragment();

        // The folder screen gets the directory's uuid and a path made of a slash followed by its
        // name.
        pf.setUuid(homeList.directorylist.get(index).uuid);
        pf.setPath("/" + homeList.directorylist.get(index).name);

        // Only positions 1 and 2 ask the folder screen to clear its cache.
        if (index == 1 || index == 2)
            pf.setClearCache(true);

        pushFragment(pf);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_IDLE".equals(intent.getAction())) {
            String idle = intent.getStringExtra("IDLE_EVENT");
            LogUtil.d("VtunerMainFragment", "idle = " + idle);
            // A login idle event requests the home list again; this picks up after the login
            // started on a negative total below.
            if (idle.equals("login")) {
                mpd2.vtunerLsinfo();
            }
        } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean b_ret = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("VtunerMainFragment", "cmd " + cmd);
            LogUtil.d("VtunerMainFragment", "ret " + b_ret);

            switch (cmd) {
                // vtuner home list
                case Mpdp.CMD_vtunerlsinfo:
                    homeList = (VtunerHomeList) intent.getSerializableExtra("VTUNERLSINFO");
                    if (b_ret) {
                        homeList = (VtunerHomeList) intent.getSerializableExtra("VTUNERLSINFO");
                        List<String> vtunerHomeList = new ArrayList<String>();

                        // On a negative total, the fragment logs in with empty credentials and
                        // shows no menu until a later reply.
                        if (homeList.total < 0) {
                            mpd2.login("", "");
                            break;
                        }

                        // Only a positive total builds the menu; a zero total falls through to
                        // another vtunerLsinfo request.
                        if (homeList.total > 0) {
                            for (int i = 0; i < homeList.directorylist.size(); i++) {
                                vtunerHomeList.add(homeList.directorylist.get(i).name);
                            }

                            vtunerHomeList.add("Language");
                            vtunerHomeList.add("Search");
                            if (statusHolder.isDmsMode()) {
                                vtunerHomeList.add("DMS Playlists");
                            }
                            else {
                                vtunerHomeList.add("Playlists");
                            }
                            vtunerHomeList.add("Queue");

                            showMenu(vtunerHomeList);
                            break;
                        }

                        mpd2.vtunerLsinfo();
                    }
                    break;
                // cache cleared, open the pending directory
                case Mpdp.CMD_vtunerclearcache:
                    // Opens the directory recorded in selectedIndex, whatever the RESULT extra
                    // says.
                    openDirectory(selectedIndex);
                    break;
            }
        }
    }
}
