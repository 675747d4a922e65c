/*
 * Settings page that turns the device's "spotify_connect" config value on or off. The current
 * value is requested when the views are built while connected, and a successful get-config reply
 * enables the list and selects the matching row. Clicking a row writes the value. A successful
 * set-config reply triggers a fresh read, so the selection follows what the device reports rather
 * than the click.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.set.Config;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

public class SpotifyConnectFragment extends EqPageConfig {

  /**
   * Row order matters: position 0 writes "1" and position 1 writes "0".
   */
  public static String[] options = {"Enable", "Disable"};
  public PlayerCallback titleManager;

  @Override
  public void initViews(View rootView) {
    super.initViews(rootView);

    // The list starts disabled until the device reports the current value (226).
    setListEnabled(false);

    SettingsHelper.init(this.getActivity());

    if (device.isConnected()) {
      // Without a connection no request is sent here.
      device.getConfig("spotify_connect");
    }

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
    return options;
  }


  @Override
  public void onAttach(Activity activity) {
    try {
      // The host activity must implement PlayerCallback, or attaching fails with a
      // ClassCastException.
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
      titleManager.setTitle("Spotify Connect");
    }

  }

  @Override
  public void onStart() {
    // The host must be a SettingsActivity; broadcasts reach this page only between onStart and
    // onStop.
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

        // Positions other than 0 and 1 send nothing.
        switch (i) {

          case 0:
            device.setConfig("spotify_connect", "1");
            break;
          case 1:
            device.setConfig("spotify_connect", "0");
            break;
        }

      }
    };
  }

  @Override
  public void onBroadcast(Context context, Intent intent) {

    String action = intent.getAction();


    if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {

      int command = intent.getIntExtra("CMD", 0);
      boolean result = intent.getBooleanExtra("RESULT", false);

      // Failed replies are dropped, so a rejected write leaves the list showing the last value
      // read.
      if (!result) return;

      switch (command) {
        case Mpdp.CMD_setconfig:

          if (intent.getBooleanExtra("RESULT", false)) {

            device.getConfig("spotify_connect");

          }
          break;
        // Command 226 carries the config. A value of "1" or "true" selects position 0, and any
        // other value selects position 1. The list is enabled once the device's value is known.
        case Mpdp.CMD_getconfig:

          Config config = (Config) intent.getSerializableExtra("getConfig");
          setListEnabled(true);
          setSelectedPosition(Utils.toBoolean(config.value)?0:1);
          LogUtil.e(config.name + "  :  " + config.value);

          break;
      }


    }

  }
}
