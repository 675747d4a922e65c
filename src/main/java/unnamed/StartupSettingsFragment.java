/*
 * Shows the list of startup sources and keeps the highlighted row in step with the player. While
 * started, the fragment is registered with the host SettingsActivity for broadcasts and asks the
 * player for its current startup source. The reply highlights the matching row and saves the value
 * in SettingsStore. The first four rows open a sub page over this one. The last three send a
 * source to the player and move the highlight only once a successful set reply arrives.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.set.Startup;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class StartupSettingsFragment extends Fragment implements IntentCallback {
    public FragmentManager fragmentManager;
    public SettingsStore settings;
    /**
     * Holds the host activity, cast in onAttach; here it is only used to set the title.
     */
    public PlayerCallback settingsManager;
    public ListView listView;
    public List<String> items = new ArrayList<>();
    public SelectableAdapter adapter;
    public Mpdp player;
    public Startup startup;
    /**
     * Holds the row tapped for a direct input, or -1, until the CMD_set_startup reply applies it
     * to the adapter.
     */
    public int selectedPosition = -1;

    public StartupSettingsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The host activity must implement PlayerCallback, otherwise attaching fails.
            this.settingsManager = (PlayerCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_listview, container, false);
        // Kept for the click handler, which pushes sub pages through this manager.
        this.fragmentManager = this.getFragmentManager();
        this.player = Mpdp.getMpdp(this.getActivity());
        this.settings = SettingsStore.getInstance(this.getActivity());
        SettingsHelper.getInstance(this.getActivity());
        this.setupList(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.settingsManager != null) {
            this.settingsManager.setTitle("STARTUP");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ((SettingsActivity)this.getActivity()).addIntentListener(this);
        // This runs after the listener is registered, so a reply delivered through onBroadcast
        // finds it in place.
        this.player.startup();
    }

    @Override
    public void onStop() {
        // Unregisters in step with onStart, so replies that arrive while the fragment is stopped
        // are not handled.
        super.onStop();
        ((SettingsActivity)this.getActivity()).removeIntentListener(this);
    }

    public void setupList(View rootView) {
        this.listView = (ListView)rootView.findViewById(R.id.listView);
        // Row order comes from the startup_sources array. Both the click switch and the broadcast
        // handler assume rows 4, 5 and 6 are optical, AES/EBU and Bluetooth.
        String[] startups = this.getActivity().getResources().getStringArray(R.array.startup_sources);
        // Cleared first so a recreated view does not append the resource strings a second time.
        this.items.clear();

        for(int i = 0; i < startups.length; ++i) {
            this.items.add(i, startups[i]);
        }

        this.adapter = new SelectableAdapter(this.getActivity(), this.items);
        this.adapter.setHighlight(true, 4);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0-3 open a sub page; 4-6 select an input directly.
                Fragment fragment = null;
                // Positions above 6 match no case and do nothing.
                switch(position) {
                    case 0:
                        fragment = new StartupSettingsFragment2();
                        // Opening a sub page resets selectedPosition, so a later set reply passes
                        // -1 to the adapter. That is the same value used when the player reports
                        // none of the direct inputs.
                        StartupSettingsFragment.this.selectedPosition = -1;
                        break;
                    case 1:
                        fragment = new StartupSourceFragment();
                        StartupSettingsFragment.this.selectedPosition = -1;
                        break;
                    case 2:
                        fragment = new StartupFragment2();
                        StartupSettingsFragment.this.selectedPosition = -1;
                        break;
                    case 3:
                        fragment = new StartupSelectFragment();
                        StartupSettingsFragment.this.selectedPosition = -1;
                        break;
                    case 4:
                        // The command is sent now, but the highlight moves only when onBroadcast
                        // sees a successful CMD_set_startup reply.
                        StartupSettingsFragment.this.player.setStartup(Startup.STARTUP.optical);
                        StartupSettingsFragment.this.selectedPosition = 4;
                        break;
                    case 5:
                        StartupSettingsFragment.this.player.setStartup(Startup.STARTUP.aesebu);
                        StartupSettingsFragment.this.selectedPosition = 5;
                        break;
                    case 6:
                        StartupSettingsFragment.this.player.setStartup(Startup.STARTUP.bluetooth);
                        StartupSettingsFragment.this.selectedPosition = 6;
                }

                if(fragment != null) {
                    FragmentTransaction ft = StartupSettingsFragment.this.fragmentManager.beginTransaction();
                    // Hiding instead of replacing keeps this fragment and its list alive, and the
                    // back stack entry reverses the add and shows this fragment again on Back.
                    ft.hide(StartupSettingsFragment.this);
                    ft.addToBackStack(null);
                    ft.add(R.id.fragment_container, fragment, null);
                    // Allows the commit even after the activity has saved its state, at the cost
                    // that this transaction may not be restored with it.
                    ft.commitAllowingStateLoss();
                }

            }
        });
    }

    @Override
    public void onBroadcast(Context ctx, Intent intent) {
        // Other actions are ignored. A missing CMD reads as 0 and a missing RESULT as false, so an
        // intent without RESULT is treated as failed.
        if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            switch(cmd) {
                case Mpdp.CMD_get_startup:
                    if(result) {
                        // The reply is also saved, so SettingsStore.getStartup reflects the
                        // player's answer.
                        this.startup = (Startup)intent.getSerializableExtra("STARTUP");
                        this.settings.setStartup(this.startup.startup);
                        if(this.adapter != null) {
                            // Maps each direct input back to the row that sends it; any other
                            // source clears the highlight with -1.
                            switch(this.startup.startup) {
                                case bluetooth:
                                    this.adapter.setSelectedPosition(6);
                                    break;
                                case aesebu:
                                    this.adapter.setSelectedPosition(5);
                                    break;
                                case optical:
                                    this.adapter.setSelectedPosition(4);
                                    break;
                                default:
                                    this.adapter.setSelectedPosition(-1);
                            }

                            this.adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case Mpdp.CMD_set_startup:
                    if(result && this.adapter != null) {
                        this.adapter.setSelectedPosition(this.selectedPosition);
                        this.adapter.notifyDataSetChanged();
                    }
            }
        }

    }

    /**
     * Returns the field, which stays null until onCreateView has run.
     */
    public static FragmentManager fragmentManagerOf(StartupSettingsFragment settingsFragment) {
        return settingsFragment.fragmentManager;
    }
}
