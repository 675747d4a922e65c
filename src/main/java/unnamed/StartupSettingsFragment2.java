/*
 * Shows two startup modes from the startup_mode_names array in a SelectableAdapter. A click sends
 * the chosen mode to the player and remembers the row in selectedPosition. onBroadcast applies a
 * successful read reply to settings and the highlighted row. A successful set reply highlights the
 * remembered row, so the highlight changes only after the device confirms.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.set.Startup;

public class StartupSettingsFragment2 extends StartupSettingsFragment 
{
	@Override
	public void setupList(final View root)
	{
		listView = (ListView)root.findViewById(R.id.listView);

		String[] itemNames = this.getActivity().getResources().getStringArray(R.array.startup_mode_names);
		for(int i = 0; i < itemNames.length; i++)
		{
			// Rows are added in array order, but only rows 0 and 1 react to clicks; any further
			// rows send nothing.
			items.add(i, itemNames[i]);
		}

		adapter = new SelectableAdapter(this.getActivity(), items);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {
				if (position == 0)
				{
					player.setStartup(Startup.STARTUP.network_source);
					// The adapter is not changed yet; this row is highlighted only when a
					// successful CMD_set_startup reply arrives.
					selectedPosition = 0;
				}
				else if (position == 1)
				{
					player.setStartup(Startup.STARTUP.network_last_used);
					selectedPosition = 1;
				}

			}
		});

	}
	@Override
	public void onBroadcast(final Context context, final Intent intent) {

		String action = intent.getAction();
		if (!"com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) return;

		int cmd = intent.getIntExtra("CMD", 0);
		boolean result = intent.getBooleanExtra("RESULT", false);

		switch (cmd)
		{
			case Mpdp.CMD_get_startup:
			{
				// Failed replies leave settings and the selection unchanged.
				if(!result) return;

				startup = (Startup) intent.getSerializableExtra("STARTUP");
				settings.setStartup(startup.startup);

				if(adapter != null)
				{
					switch (startup.startup) {
						case network_source: {
							adapter.setSelectedPosition(0);
							break;
						}
						case network_last_used: {
							adapter.setSelectedPosition(1);
							break;
						}
						default: {
							// Any other startup mode clears the highlight with -1.
							adapter.setSelectedPosition(-1);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}

				break;
			}

			case Mpdp.CMD_set_startup:
			{
				if(!result) return;

				if(adapter != null)
				{
					// This uses the row remembered from the last click. If replies arrive out of
					// order, the highlight follows the most recent click, not the confirmed
					// request.
					adapter.setSelectedPosition(selectedPosition);
					adapter.notifyDataSetChanged();
				}

				break;
			}
		}
	}
}
