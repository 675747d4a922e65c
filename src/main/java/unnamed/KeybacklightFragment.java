/*
 * Shows the key-backlight options from a string array, sends the chosen mode to the device through
 * mpd and marks the chosen row. onStart registers with the hosting SettingsActivity and asks for
 * the current mode, onBroadcast turns the reply into a selected row, and onStop unregisters. Rows
 * 1 to 5 send "approach" with the times 10, 20, 30, 45 and 60, and row 6 sends "on".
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
import com.minelix.dms500.mpc.set.Keybacklight;
import com.minelix.dms500.mpc.set.KeybacklightMode;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list for the key backlight. The row order must match both the switch in initList and
 * the reply handling in onBroadcast.
 */
public class KeybacklightFragment extends Fragment implements IntentCallback {
	
	public ListView listView;
	/**
	 * Rebuilt from the string array on every initList call, so the rows follow menu_keybacklight
	 * in order.
	 */
	public List<String> items = new ArrayList<String>();
	public SelectableAdapter adapter;
	public Mpdp mpd;
	/**
	 * The host activity, cast in onAttach; used only to set the screen title.
	 */
	public PlayerCallback callback;

public KeybacklightFragment() { }

public void initList(View v) {

	    listView = (ListView) v.findViewById(R.id.list);

	    Resources res = getActivity().getResources();
		String[] arr = res.getStringArray(R.array.menu_keybacklight);
		items.clear();
		for(int i = 0; i < arr.length; i++) {
			items.add(i, arr[i]);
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
				Keybacklight keybacklight;
				// The selection moves as soon as the command is sent, without waiting for a reply.
				switch(position)
				{
					case 1:
						keybacklight = new Keybacklight("approach", "10");
						mpd.setKeybacklightMode(keybacklight);
						adapter.setSelectedPosition(1);
						break;
					case 2:
						keybacklight = new Keybacklight("approach", "20");
						mpd.setKeybacklightMode(keybacklight);
						adapter.setSelectedPosition(2);
						break;
					case 3:
						keybacklight = new Keybacklight("approach", "30");
						mpd.setKeybacklightMode(keybacklight);
						adapter.setSelectedPosition(3);
						break;
					case 4:
						keybacklight = new Keybacklight("approach", "45");
						mpd.setKeybacklightMode(keybacklight);
						adapter.setSelectedPosition(4);
						break;
					case 5:
						keybacklight = new Keybacklight("approach", "60");
						mpd.setKeybacklightMode(keybacklight);
						adapter.setSelectedPosition(5);
						break;
					case 6:
						keybacklight = new Keybacklight("on", "");
						mpd.setKeybacklightMode(keybacklight);
						adapter.setSelectedPosition(6);
						break;
					// Row 0 sends nothing and leaves the selection as it was, though the list is
					// still redrawn.
					case 0:
						break;
				}
				adapter.notifyDataSetChanged();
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
        // mpd is fetched here so the click handler and the request in onStart have it;
        // onCreateView runs before onStart.
        mpd = Mpdp.getMpdp(getActivity());
        SettingsStore appPrefs = SettingsStore.getInstance(getActivity());
    	
    	initList(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callback != null) {
            callback.setTitle("Key Backlight Mode");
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
		// The callback is registered on the line above, before this request, so the reply reaches
		// onBroadcast.
		mpd.getKeybacklightMode();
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
	 * Handles only command replies for CMD_getKeybacklightMode and ignores other actions and
	 * commands. "on" selects row 6 whatever the time; otherwise the time picks the row, so "45"
	 * gives row 4. A time outside the five listed values, or a null payload, leaves the current
	 * selection.
	 */
	@Override
		public void onBroadcast(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
			{
				int cmd = intent.getIntExtra("CMD", 0);
				boolean result = intent.getBooleanExtra("RESULT", false);
				if(cmd == Mpdp.CMD_getKeybacklightMode)
				{
					KeybacklightMode keybacklightSetting = (KeybacklightMode) intent.getSerializableExtra("GETKEYBACKLIGHTMODE");
					if(keybacklightSetting != null)
					{
					// isOn and mTime must be non-null here, since equals is called on them.
					if(keybacklightSetting.isOn.equals("on"))
					{
							adapter.setSelectedPosition(6);
					}
					else
					{
						if(keybacklightSetting.mTime.equals("10"))
						{
							adapter.setSelectedPosition(1);
						}
						else if(keybacklightSetting.mTime.equals("20"))
						{
							adapter.setSelectedPosition(2);
						}
						else if(keybacklightSetting.mTime.equals("30"))
						{
							adapter.setSelectedPosition(3);
						}
						else if(keybacklightSetting.mTime.equals("45"))
						{
							adapter.setSelectedPosition(4);
						}
						else if(keybacklightSetting.mTime.equals("60"))
						{
							adapter.setSelectedPosition(5);
						}
						}
				}
				adapter.notifyDataSetChanged();    
				}
			}
		}
    
}
