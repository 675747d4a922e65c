/*
 * Settings page listing three IR choices. Clicking a row sends the matching setting to the device.
 * The current setting is requested when the views are built while connected, and again on each
 * connect broadcast whose CONNECT flag is true. A successful get-IR reply selects the row at the
 * reply's enum ordinal, so a row shows correctly only while irOptions keeps the declaration order
 * of Ir.IR. Broadcasts arrive only between onStart and onStop.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minelix.dms500.mpc.set.Ir;
import com.minelix.dms500.settings.SettingsActivity;

public class IrSettingsFragment extends EqPageConfig {

  public static String[] irOptions = {"Front", "Rear", "Both"};

  public TextView statusView;

  @Override
  public void initViews(View rootView) {
    super.initViews(rootView);


    if (device.isConnected()) {
      // request the current IR setting
      device.ir();
    }

    SettingsHelper.init(this.getActivity());
    statusView = rootView.findViewById(R.id.tv_player_controls_title);
    statusView.setText(getString(R.string.ir_control_title));
    statusView.setVisibility(View.VISIBLE);

  }

  @Override
  public AdapterView.OnItemSelectedListener createItemSelectedListener() {
    return new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    };
  }

  @Override
  public String[] getItemLabels() {
    return irOptions;
  }

  public PlayerCallback titleManager;

  /**
   * The host activity must implement PlayerCallback; otherwise attaching fails with a
   * ClassCastException that names the activity.
   */
  @Override
  public void onAttach(Activity activity) {
    try {
      titleManager = (PlayerCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
    }
    super.onAttach(activity);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (titleManager != null) {
      titleManager.setTitle("IR CONTROL");
    }

  }

  @Override
  public void onStart() {
    // The host is also cast to SettingsActivity here and in onStop, so this page can only be
    // hosted by that activity.
    super.onStart();
    ((SettingsActivity) getActivity()).addIntentListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    ((SettingsActivity) getActivity()).removeIntentListener(this);
  }

  @Override
  public AdapterView.OnItemClickListener createItemClickListener() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Positions 0, 1 and 2 map to front, rear and both; any other position sends nothing.
        switch (i){

          case 0:
            device.setIr(Ir.IR.front);
            break;
          case 1:
            device.setIr(Ir.IR.rear);
            break;
          case 2:
            device.setIr(Ir.IR.both);
            break;
        }
      }
    };
  }

  @Override
  public void onBroadcast(Context context, Intent intent) {

    String action = intent.getAction();

    if ("com.minelix.dms500.mpc.MPD_CONNECT".equals(action)) {

      boolean receivedConnect = intent.getBooleanExtra("CONNECT", false);

      if (receivedConnect)
        device.ir();

    } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {

      int command = intent.getIntExtra("CMD", 0);
      boolean result = intent.getBooleanExtra("RESULT", false);

      // Failed commands are ignored, whatever the command number.
      if (!result)
        return;

      if (command == Mpdp.CMD_get_ir) {
        Ir data = (Ir) intent.getSerializableExtra("IR");

        // A reply without an IR payload leaves the selection as it is.
        if (data == null) return;

        setSelectedPosition(data.ir.ordinal());
      }
    }

  }



}
