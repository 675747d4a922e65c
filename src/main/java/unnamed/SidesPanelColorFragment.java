/*
 * Settings page that lists the side-panel colour names from a string-array resource and stores the
 * chosen row index in shared preferences under "color_sides_panel". initViews builds the list and
 * restores the stored index; a tap saves the new index and redraws the highlight. The stored index
 * must stay aligned with the order of the resource array. The page registers for broadcasts while
 * started but ignores them.
 */
package unnamed;

import android.app.Activity;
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
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.tidal.api.tools.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class SidesPanelColorFragment extends Fragment implements IntentCallback {
    public PlayerCallback listener;
    public SelectableAdapter adapter;
    /**
     * Index read from preferences in initViews; -1 means nothing has been stored yet.
     */
    public int selectedIndex = -1;
    public ListView listView;
    public List<String> colorNames;

    public SidesPanelColorFragment() {
        colorNames = new ArrayList<String>();
    }

    /**
     * Static entry point the row click listener uses to save a position.
     */
    public static void selectColorAt(SidesPanelColorFragment colorFragment, int position) {
        colorFragment.saveColor(position);
    }

    /**
     * Rethrows with a message naming the host when the activity does not implement PlayerCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            this.listener = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutFraction, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutFraction.inflate(R.layout.settings_list, container, false);
        getFragmentManager();
        Mpdp.getMpdp(getActivity());
        SettingsStore.getInstance(getActivity());
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.setTitle("Sides Panel Color");
        }
    }

    /**
     * Registered only while started; the cast fails unless the host is a SettingsActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((SettingsActivity) getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity) getActivity()).removeIntentListener(this);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
    }

    public void initViews(View view) {
        this.listView = (ListView) view.findViewById(R.id.itemslist);
        String[] labels = getActivity().getResources().getStringArray(R.array.colors_arrays);
        // Cleared first, so a repeated initViews does not append the labels a second time.
        this.colorNames.clear();
        for (int i = 0; i < labels.length; i++) {
            this.colorNames.add(i, labels[i]);
        }
        this.adapter = new SelectableAdapter(getActivity(), this.colorNames);
        this.adapter.setHighlight(false, 0);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aview, View aitemView, int position, long aid) {
                SidesPanelColorFragment.selectColorAt(SidesPanelColorFragment.this, position);
                SidesPanelColorFragment.this.adapter.setSelectedPosition(position);
                SidesPanelColorFragment.this.adapter.notifyDataSetChanged();
            }
        });
        // A stored index is written back and highlighted. With none stored, row 0 is highlighted
        // but nothing is saved until the user taps a row.
        this.selectedIndex = loadColor();
        if (this.selectedIndex >= 0) {
            saveColor(this.selectedIndex);
            this.adapter.setSelectedPosition(this.selectedIndex);
            return;
        }
        this.adapter.setSelectedPosition(0);
    }

    public final void saveColor(int colorId) {
        SharedPrefsUtil.getInstance(getActivity()).putInt("color_sides_panel", colorId);
    }

    public final int loadColor() {
        return SharedPrefsUtil.getInstance(getActivity()).getInt("color_sides_panel", -1);
    }
}
