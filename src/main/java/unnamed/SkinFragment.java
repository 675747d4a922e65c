/*
 * Shows the two skin names in the list built by EqPageConfig and saves the tapped one as the skin
 * type in SettingsStore. The list starts highlighted at the stored skin. A row's position is its
 * skin type: tapping "Silver" at 0 stores 0 and "Black" at 1 stores 1. Only clicks change the
 * setting, since the selection listener does nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public class SkinFragment extends EqPageConfig {

	public static String[] skinNames = {"Silver", "Black"};
	public SettingsStore settings;
	public PlayerCallback listener;

	@Override
	public AdapterView.OnItemSelectedListener createItemSelectedListener() {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	@Override
	public String[] getItemLabels() {
		return skinNames;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		settings = SettingsStore.getInstance(getActivity());
		SettingsHelper.init(getActivity());
		// The stored skin type is used directly as the list position to highlight, so types and
		// rows must stay in the same order.
		int current = settings.getSkinType();
		setSelectedPosition(current);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host must implement PlayerCallback; a failed cast is rethrown with a clearer
			// message.
			listener = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null) {
			listener.setTitle("SKIN");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0 and 1 are handled; any other position leaves the stored skin
				// unchanged.
				if (position == 0) {
					settings.setSkinType(0);
				} else if (position == 1) {
					settings.setSkinType(1);
				}
			}
		};
	}

}
