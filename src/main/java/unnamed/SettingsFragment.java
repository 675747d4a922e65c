/*
 * Shows a two-entry settings menu. A tap hides this fragment and stacks the chosen settings page
 * over layoutContent, so Back returns to the list. The hosting activity must implement
 * PlayerCallback, which is used to set the title whenever the fragment resumes or is shown again.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

	public PlayerCallback titleListener;

	public void setupList(View view) {
		ListView list = (ListView) view.findViewById(R.id.listView);
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.settings_gain));
		items.add(getString(R.string.settings_volume_mode));

		SelectableAdapter adapter = new SelectableAdapter(getActivity(), items);
		adapter.setHighlight(true, 4);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EqPageConfig config = null;
				// Positions follow the order the items were added: 0 is gain and 1 is volume mode.
				// Any other position leaves config null, so nothing happens.
				switch (position) {
				case 0:
					config = new VolumeGainFragment();
					break;

				case 1:
					config = new VolumeModeFragment();
					break;

				default:
					break;
				}

				if (config != null) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// Hiding rather than replacing keeps this fragment alive, so popping the back
					// stack shows it again and triggers onHiddenChanged(false).
					fragmentTransaction.hide(SettingsFragment.this);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.add(R.id.layoutContent,
							config, null);
					// Allowing state loss lets the transaction commit even after the activity has
					// saved its state.
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The cast fails at attach time with the activity's name, so later title updates only
			// need the null checks.
			titleListener = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		setupList(view);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false && titleListener != null) {
			titleListener.setTitle("VOLUME/OUTPUT SETUP");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (titleListener != null) {
			titleListener.setTitle("VOLUME/OUTPUT SETUP");
		}
	}
}
