/*
 * Base for fragments that show a fixed list of string labels in a ListView and track one
 * highlighted row. onCreateView inflates the subclass layout and looks up the device and settings
 * singletons. initViews then builds a StringListAdapter from the subclass's labels and item layout
 * and wires up click and selection handling. The wrappers update the adapter's highlight before
 * passing events on to the listeners that subclasses supply through createItemClickListener and
 * createItemSelectedListener; either listener may be null.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.Mpdp;

public abstract class BaseListFragment extends Fragment implements IntentCallback {
	public ListView listView;
	public Mpdp device;
	public StringListAdapter adapter;
	/**
	 * -1 means no row is selected; the value is kept so a position set before the view exists is
	 * applied in initViews.
	 */
	public int selectedPosition=-1;
	public SettingsHelper appState;
	public AdapterView.OnItemClickListener itemClickListener;
	public AdapterView.OnItemSelectedListener itemSelectedListener;

	public void setOnInsideDestroyListener(InsideDestroyListener insideDestroyListener) {
	}

	public abstract int getLayoutId();
	public abstract int getListViewId();
	public abstract int getItemLayoutId();
	public abstract String[] getItemLabels();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root=inflater.inflate(getLayoutId(), container, false);

		device = Mpdp.getMpdp(getActivity());

		appState = SettingsHelper.getInstance(getActivity());

		initViews(root);

		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
        // A fragment hidden or shown through a transaction gets no pause or resume callbacks of
        // its own, so they are invoked here by hand.
        if (hidden) {
        	onPause();
        	
        } else {
        	onResume();
        }
	}

	public void initViews(View root) {
		listView=(ListView) root.findViewById(this.getListViewId());
		adapter=new StringListAdapter(getActivity(), getItemLabels(), getItemLayoutId());
		listView.setAdapter(adapter);
		// Subclass listeners are created once per view creation and stored; the wrappers read
		// these fields on every event.
		itemClickListener = this.createItemClickListener();
		itemSelectedListener = this.createItemSelectedListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight moves to the tapped row before the subclass listener runs.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(parent, view, position, id);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (itemSelectedListener != null) {
					itemSelectedListener.onNothingSelected(parent);
				}
			}
		});
		
		// Applies any position stored by setSelectedPosition before the adapter existed.
		adapter.setSelectedPosition(selectedPosition);
	}

	public void setSelectedPosition(int position) {
		// Before onCreateView the adapter is null, so only the stored position changes.
		if (adapter != null) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
		}

		selectedPosition = position;
	}

	public void setListEnabled(boolean enabled) {
		// Requires initViews to have run, since the adapter is null before that.
		adapter.setDisabled(!enabled);
	}
	
	public abstract AdapterView.OnItemClickListener createItemClickListener();
	public abstract AdapterView.OnItemSelectedListener createItemSelectedListener();

	@Override
	public void onBroadcast(Context context, Intent intent) {
		
	}
}
