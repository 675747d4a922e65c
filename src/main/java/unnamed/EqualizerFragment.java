/*
 * Drives the equalizer screen through a request-and-reply loop with the player, whose replies
 * arrive in onBroadcast as command results. Each resume asks for base info. That reply replaces
 * currentEqualizer, syncs the name label, the switch and the preset grid, then asks for the
 * current preset's band list. The band-list reply goes to handler, which copies the gains and
 * redraws the chart. A successful open or close, and any reset, starts the loop again with another
 * base-info request; a preset tap also goes through handler, which opens the preset and swaps in
 * the settings fragment.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.Equalizer;
import com.minelix.dms500.mpc.local.equalizer_advanced;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the player's equalizer presets in a grid, with an enable switch and a line chart of band
 * gains. Player state arrives as broadcasts through onBroadcast, between onStart and onStop. The
 * hosting activity must be a SettingsActivity and a PlayerCallback.
 */
public class EqualizerFragment extends Fragment implements IntentCallback {

    private static final String TAG = "AllInOneEQFragment";
    /**
     * Taken from the activity on the first onResume; onHiddenChanged skips its work while this is
     * still null.
     */
    public PlayerCallback host;
    public View rootView;
    public GridView presetGrid;
    public PresetAdapter adapter;
    public LinearLayout viewContainer;
    public Switch enableSwitch;
    public TextView presetName;
    public ImageView presetIcon;

    /**
     * Null until the first base-info broadcast, then replaced by each later one; PresetAdapter
     * reports zero cells while it is null.
     */
    public Equalizer currentEqualizer;
    public Mpdp player;
    /**
     * Band list from the latest list-info broadcast; handler copies its gains into gains by
     * position.
     */
    public List <equalizer_advanced> bandList;
    public double[] gains;
    public LineChartView equalizerView;
    public boolean eqEnabled;
    /**
     * Set from the equalizer in updateFromEqualizer; only the failure log lines in onBroadcast
     * read it.
     */
    public String currentPreset = " ";
    public Button backButton;


    /**
     * The Handler binds to the looper of the thread that constructs the fragment. Every message,
     * whatever its what, first clears viewContainer and ends by adding a newly built chart of
     * gains, so the chart is redrawn on the preset-open path too.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            viewContainer.removeAllViews();
            switch (message.what) {
                case 1001:
                    // Copies each band's gain to the same index, e.g. bandList.get(2).gain goes to
                    // gains[2]; slots past the list's end keep their earlier values.
                    for (int i = 0; i < bandList.size(); i++) {
                        gains[i] = bandList.get(i).gain;
                    }
                    break;
                case 1000:
                    // Opens the tapped preset on the player, then hides this fragment and adds the
                    // settings fragment into R.id.all_in_one on the back stack, so popping the
                    // stack shows this fragment again and fires onHiddenChanged(false).
                    player.open_eq(message.obj.toString());
                    EqSettingsFragment eqSettingsFragment = new EqSettingsFragment();
                    eqSettingsFragment.setPresetName(message.obj.toString());
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.hide(EqualizerFragment.this);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.all_in_one, eqSettingsFragment, null);
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity has saved its state; the change is then not kept across a restore.
                    transaction.commitAllowingStateLoss();
                    break;
                case 1002:
                    // The toggle goes by the player's last reported enable flag, not by the
                    // switch's state.
                    if (currentEqualizer.enable) {
                        player.close_eq();
                    } else {
                        player.open_eq("");
                    }
                    break;
            }
            viewContainer.addView(equalizerView.buildLineChart(gains));
            // Returning false lets the Handler's own handleMessage run as well, and the base
            // Handler's version does nothing.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.allinone_equalizer_fragment, container, false);
        // The player is fetched before initViews attaches listeners, since their callbacks and
        // handler use it.
        player = Mpdp.getMpdp(getActivity());
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "hidden = " + hidden);
        // Runs only when the fragment is shown again and host is set: it rebinds the activity's
        // back button, syncs the switch and restores title, repeat and mute.
        if (!hidden) {
            if (host != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BroadcastHelper.getInstance(getActivity()).sendBroadcast(new Intent("com.minelix.allinone.gotoplayview"));
                    }
                });
                // Reads currentEqualizer, so a base-info broadcast must have arrived before the
                // fragment is shown again. A setChecked that changes the state fires the switch
                // listener, which sends open_eq or close_eq.
                if (currentEqualizer.enable) {
                    enableSwitch.setChecked(true);
                } else {
                    enableSwitch.setChecked(false);
                }
                host.setTitle(getString(R.string.Equalizer));
                host.setRepeat(false);
                host.setMuted(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "打开AllInOneEQ页面");
        // The back button is in the activity's layout, not in rootView, so it is looked up through
        // the activity on each resume.
        backButton = (Button) getActivity().findViewById(R.id.on_play_view);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BroadcastHelper.getInstance(getActivity()).sendBroadcast(new Intent("com.minelix.allinone.gotoplayview"));
                    }
        });

        if (host == null) {
            host = (PlayerCallback) getActivity();
        }
        // Starts the loop; the player's answer comes back as a CMD_get_eq_base_info broadcast.
        player.get_eq_base_info();
        host.setRepeat(false);
        host.setMuted(true);
        host.setTitle(getString(R.string.Equalizer));

    }

    @Override
    public void onStart() {
        // Listens for broadcasts only between onStart and onStop; the cast throws if the activity
        // is not a SettingsActivity.
        super.onStart();
        ((SettingsActivity) getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity) getActivity()).removeIntentListener(this);
        // Puts mute back to false on leaving, undoing the true set in onResume and
        // onHiddenChanged; repeat stays false.
        host.setRepeat(false);
        host.setMuted(false);
    }

    public final void initViews () {
        presetGrid = (GridView) rootView.findViewById(R.id.preset_gridview);
        viewContainer = (LinearLayout) rootView.findViewById(R.id.view_container);
        enableSwitch = (Switch) rootView.findViewById(R.id.enable_switch);
        presetName = (TextView) rootView.findViewById(R.id.current_equalizer_name);
        equalizerView = new LineChartView(getActivity().getApplicationContext());
        // Fifteen zero gains, so a chart drawn before any band info arrives is flat.
        gains = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // setupListeners uses presetGrid and enableSwitch, so it must run after the lookups above.
        setupListeners();
    }

    public final void updateFromEqualizer() {

        // Does nothing when the broadcast carried no equalizer.
        if (currentEqualizer != null) {

            ArrayList<String> equalizers;
            presetName.setText(currentEqualizer.current.toUpperCase());
            // setChecked runs only when the switch differs from the player's flag. The listener it
            // fires then sends open or close, and the next base-info reply finds them equal, so
            // the loop stops there.
            if (currentEqualizer.enable && !enableSwitch.isChecked()) {
                enableSwitch.setChecked(true);
            } else if (!currentEqualizer.enable && enableSwitch.isChecked()) {
                enableSwitch.setChecked(false);
            }

            currentPreset = currentEqualizer.current;
            // Redrawing the grid moves the selected background to the new current preset.
            adapter.notifyDataSetChanged();

            equalizers = new ArrayList<String>();
            for (int i = 0; i < currentEqualizer.namelist.size(); i++) {
                equalizers.add(currentEqualizer.namelist.get(i));
            }

        }
    }

    public final void setupListeners() {
        final String[] presetArray = getResources().getStringArray(R.array.EQ_preset_name);
        adapter = new PresetAdapter();
        presetGrid.setAdapter(adapter);
        presetGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, "点击了条目");
                Message message = new Message();
                message.what = 1000;
                // The position indexes namelist directly, because the adapter's cells are namelist
                // in order. The preset name travels as message.obj and the work runs in handler.
                message.obj = currentEqualizer.namelist.get(position);
                handler.sendMessage(message);
            }
        });
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on user taps and on programmatic setChecked alike. The player's reply
                // comes back as CMD_open_eq or CMD_close_eq, which triggers a base-info refresh.
                if (isChecked) {
                    eqEnabled = true;
                    player.open_eq("");
                } else {
                    eqEnabled = false;
                    player.close_eq();
                }
            }
        });
    }

    /**
     * Backs the grid with currentEqualizer.namelist. getItem and getItemId return fixed values,
     * and clicks rely on position alone.
     */
    public class PresetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero cells until an equalizer arrives, so getView never reads a null
            // currentEqualizer.
            if (currentEqualizer == null || currentEqualizer.namelist.isEmpty()) {
                return 0;
            }
            return currentEqualizer.namelist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled cells; each listed preset sets both icon and background, which
            // clears any selection left over from a recycled cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.preset_grid_item, parent, false);
            }
            presetIcon = (ImageView) convertView.findViewById(R.id.preset_icon);
            String preset = currentEqualizer.namelist.get(position);
            // A name outside the nine cases leaves the cell's icon and background as inflated or
            // recycled, e.g. a reused cell keeps its earlier icon; a null name would throw here.
            switch (preset) {
                case "Pop":
                    presetIcon.setImageResource(R.drawable.eq_icon_pop);
                    if (currentEqualizer.current.equals("Pop")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Rock":
                    presetIcon.setImageResource(R.drawable.eq_icon_rock);
                    if (currentEqualizer.current.equals("Rock")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Jazz":
                    presetIcon.setImageResource(R.drawable.eq_icon_jazz);
                    if (currentEqualizer.current.equals("Jazz")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Hip Hop":
                    presetIcon.setImageResource(R.drawable.eq_icon_hiphop);
                    if (currentEqualizer.current.equals("Hip Hop")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Vocal":
                    presetIcon.setImageResource(R.drawable.eq_icon_vocal);
                    if (currentEqualizer.current.equals("Vocal")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Classical":
                    presetIcon.setImageResource(R.drawable.eq_icon_classical);
                    if (currentEqualizer.current.equals("Classical")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Acoustic":
                    presetIcon.setImageResource(R.drawable.eq_icon_acoustic);
                    if (currentEqualizer.current.equals("Acoustic")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "LateNight":
                    presetIcon.setImageResource(R.drawable.eq_icon_latenight);
                    if (currentEqualizer.current.equals("LateNight")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
                case "Custom":
                    presetIcon.setImageResource(R.drawable.eq_icon_custom);
                    if (currentEqualizer.current.equals("Custom")) {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg_selected);
                    } else {
                        presetIcon.setBackgroundResource(R.drawable.eq_preset_bg);
                    }
                    break;
            }
            return convertView;
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Ignores every other action. CMD and RESULT default to 0 and false when absent, so a
        // missing CMD matches no case.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            LogUtil.d(TAG, "cmd = " + cmd);
            switch (cmd) {
                // A successful open, like a close or any reset, re-fetches base info so the
                // switch, name and grid follow the player.
                case Mpdp.CMD_open_eq:
                    if (result) {
                        player.get_eq_base_info();
                    } else {
                        LogUtil.d(TAG, "open EQ :" + currentPreset + " fail");
                    }
                    break;
                case Mpdp.CMD_reset_eq:
                    player.get_eq_base_info();
                    break;
                case Mpdp.CMD_close_eq:
                    if (result) {
                        player.get_eq_base_info();
                    } else {
                        LogUtil.d(TAG, "close EQ :" + currentPreset + " fail");
                    }
                    break;
                case Mpdp.CMD_update_eq:
                    if (result) {
                        // After a successful update only the band list is re-fetched, by the
                        // current preset name; currentEqualizer must already be set.
                        player.list_eq_info(currentEqualizer.current);
                    } else {
                        LogUtil.d(TAG, "update EQ :" + currentPreset + " fail");
                    }
                    break;
                case Mpdp.CMD_get_eq_base_info:
                    // May be null. updateFromEqualizer tolerates that, and bands are requested
                    // only when a non-empty current preset name exists.
                    currentEqualizer = (Equalizer) intent.getSerializableExtra("EQBASEINFO");
                    updateFromEqualizer();
                    if (currentEqualizer != null && !TextUtils.isEmpty(currentEqualizer.current)) {
                        player.list_eq_info(currentEqualizer.current);
                    }
                    break;
                case Mpdp.CMD_list_eq_info:
                    // The cast is unchecked. The chart refresh is handed to handler, which reads
                    // the bandList field rather than message.obj.
                    bandList = (List<equalizer_advanced>) intent.getSerializableExtra("EQUALIZER");
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = bandList;
                    handler.sendMessage(message);
                    break;
            }
        }
    }
}
