/*
 * Lists the startup-source choices from a string array and lets the user pick the source the
 * device starts with. A tap sends the matching Startup.STARTUP value through mpd and remembers the
 * row, but the row is marked only when a successful set-startup reply arrives. onStart registers
 * with the hosting SettingsActivity and requests the current setting; that reply is saved to
 * SettingsStore and mapped back to a row. Rows 0 to 14 map to the same enum values in the same
 * order in the click switch and the reply switch, so both must change together with menu_startup.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class StartupFragment extends Fragment implements IntentCallback {

	public SettingsStore appSettings;
	public ListView listView;
	public List<String> items = new ArrayList<String>();
	public SelectableAdapter adapter;
	public Mpdp mpd;
	/**
	 * Row of the last tap, applied only on a successful set reply. -1 means no row, the same value
	 * the reply switch uses for an unknown setting.
	 */
	public int selectedPosition = -1;
	public PlayerCallback callback;

	/**
	 * Last setting read from a successful get reply.
	 */
	public Startup startupSetting;

	public StartupFragment() {
	}

	public void initList(View v) {

		listView = (ListView) v.findViewById(R.id.list);

		Resources res = getActivity().getResources();
		String[] arrSelected = res.getStringArray(R.array.menu_startup);
		items.clear();
		for(int i = 0; i < arrSelected.length; i++) {
			items.add(i, arrSelected[i]);
		}
		// Create list adapter and assign to list
		adapter = new SelectableAdapter(getActivity(), items);
		adapter.setHighlight(false, 0);
		listView.setAdapter(adapter);
		// Enable click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// A position beyond 14 sends no command but is still remembered below.
				switch (position) {
					case 0: {
						mpd.setStartup(Startup.STARTUP.network_source);
						break;
					}
					case 1: {
						mpd.setStartup(Startup.STARTUP.network_last_used);
						break;
					}
					case 2: {
						mpd.setStartup(Startup.STARTUP.usb_source);
						break;
					}
					case 3: {
						mpd.setStartup(Startup.STARTUP.usb1);
						break;
					}
					case 4: {
						mpd.setStartup(Startup.STARTUP.usb2);
						break;
					}
					case 5: {
						mpd.setStartup(Startup.STARTUP.usb3);
						break;
					}
					case 6: {
						mpd.setStartup(Startup.STARTUP.sd);
						break;
					}
					case 7: {
						mpd.setStartup(Startup.STARTUP.internet_source);
						break;
					}
					case 8: {
						mpd.setStartup(Startup.STARTUP.internet_last_used);
						break;
					}
					case 9: {
						mpd.setStartup(Startup.STARTUP.coaxial);
						break;
					}
					case 10: {
						mpd.setStartup(Startup.STARTUP.optical);
						break;
					}
					case 11: {
						mpd.setStartup(Startup.STARTUP.bluetooth);
						break;
					}
					case 12: {
						mpd.setStartup(Startup.STARTUP.line1);
						break;
					}
					case 13: {
						mpd.setStartup(Startup.STARTUP.line2);
						break;
					}
					case 14: {
						mpd.setStartup(Startup.STARTUP.line3);
						break;
					}
				}
				// Selection is shown once the device confirms the change
				selectedPosition = position;
			}
		});
	}

	/**
	 * The host must implement PlayerCallback. The cast runs before super.onAttach, so a wrong host
	 * fails at once.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			callback = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);

		//Initialize variables
		FragmentManager fmgr = getFragmentManager();
		mpd = Mpdp.getMpdp(getActivity());
		// appSettings must be set before the request in onStart, because the reply handler saves
		// into it.
		appSettings = SettingsStore.getInstance(getActivity());

		initList(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (callback != null) {
			callback.setTitle("STARTUP");
		}
	}

	/**
	 * The host must be a SettingsActivity, since getActivity() is cast to it here and in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		((SettingsActivity)getActivity()).addIntentListener(this);
		// The callback is registered on the line above, first, so replies to this request reach
		// onBroadcast.
		mpd.startup();
	}

	/**
	 * Removing the listener stops replies from reaching a fragment that is no longer started.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		((SettingsActivity)getActivity()).removeIntentListener(this);
	}

	/**
	 * Handles only command replies, and only for get-startup and set-startup; anything else is
	 * ignored.
	 */
	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
		{
			int cmd = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT", false);
			if(cmd == Mpdp.CMD_get_startup)
			{
				// A failed read changes nothing. On success the setting is saved to appSettings
				// even when no adapter exists yet.
				if(result) {
					startupSetting = (Startup) intent.getSerializableExtra("STARTUP");
					appSettings.setStartup(startupSetting.startup);
					if(adapter != null)
					{
						// For example, a reply of usb2 selects row 4; a value missing from this
						// list clears the selection with -1.
						switch (startupSetting.startup)
						{
							case network_source:
								adapter.setSelectedPosition(0);
								break;
							case network_last_used:
								adapter.setSelectedPosition(1);
								break;
							case usb_source:
								adapter.setSelectedPosition(2);
								break;
							case usb1:
								adapter.setSelectedPosition(3);
								break;
							case usb2:
								adapter.setSelectedPosition(4);
								break;
							case usb3:
								adapter.setSelectedPosition(5);
								break;
							case sd:
								adapter.setSelectedPosition(6);
								break;
							case internet_source:
								adapter.setSelectedPosition(7);
								break;
							case internet_last_used:
								adapter.setSelectedPosition(8);
								break;
							case coaxial:
								adapter.setSelectedPosition(9);
								break;
							case optical:
								adapter.setSelectedPosition(10);
								break;
							case bluetooth:
								adapter.setSelectedPosition(11);
								break;
							case line1:
								adapter.setSelectedPosition(12);
								break;
							case line2:
								adapter.setSelectedPosition(13);
								break;
							case line3:
								adapter.setSelectedPosition(14);
								break;
							default:
								adapter.setSelectedPosition(-1);
								break;
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if(cmd == Mpdp.CMD_set_startup)
			{
				// A failed set keeps the old highlight, so the list never shows a choice the
				// device refused.
				if(result)
				{
					if(adapter != null)
					{
						adapter.setSelectedPosition(selectedPosition);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
