/*
 * Settings screen for the PC share password: it shows the stored value, lets the user replace it,
 * and sends it to the device through Mpdp. The field starts from the cached ListConfig in
 * SettingsHelper. A broadcast saying the config was written triggers a fresh listConfig request,
 * and that reply updates both the field and the cache. Broadcasts reach onBroadcast only between
 * onStart and onStop, while the fragment is registered with its host SettingsActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.set.ListConfig;
import com.minelix.dms500.settings.SettingsActivity;

public class PcShareSettingsFragment
    extends Fragment
    implements IntentCallback
{
  public EditText passwordField;
  public Mpdp mpdp;
  public PlayerCallback titleManager;
  public SettingsHelper settingsConfig;
  
  /**
   * The host activity must implement PlayerCallback; otherwise attaching fails with a
   * ClassCastException naming the activity.
   */
  @Override
  public void onAttach(Activity activity)
  {
    try
    {
      this.titleManager = ((PlayerCallback)activity);
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
    }
    super.onAttach(activity);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_pcshare_password, container, false);
    this.mpdp = Mpdp.getMpdp(getActivity());
    SettingsStore.getInstance(getActivity());
    this.settingsConfig = SettingsHelper.getInstance(getActivity());
    initViews(view);
    return view;
  }
  
  @Override
  public void onBroadcast(Context context, Intent intent)
  {
    if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction()))
    {
      int cmd = intent.getIntExtra("CMD", 0);
      boolean result = intent.getBooleanExtra("RESULT", false);
      // Only the set-config and list-config commands are handled; a failed set is ignored.
      if (cmd != Mpdp.CMD_setconfig)
      {
        if (cmd == Mpdp.CMD_listconfig)
        {
          ListConfig config = (ListConfig)intent.getSerializableExtra("getConfig");
          applyConfig(config);
          this.settingsConfig.listConfig = config;
        }
      }
      else if (result)
      {
        // the config was written, read it back
        this.mpdp.listConfig();
      }
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.titleManager != null) {
      this.titleManager.setTitle("PC Share");
    }
  }
  
  @Override
  public void onStart()
  {
    // The host is cast to SettingsActivity, so this fragment can only run inside that activity.
    super.onStart();
    ((SettingsActivity)getActivity()).addIntentListener(this);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    ((SettingsActivity)getActivity()).removeIntentListener(this);
  }
  
  public final void applyConfig(ListConfig config)
  {
    // A null config or an empty password leaves the field's current text as it is.
    if ((config != null) && (!TextUtils.isEmpty(config.smb_share_passwd))) {
      this.passwordField.setText(config.smb_share_passwd);
    }
  }
  
  public void initViews(View view)
  {
    this.passwordField = ((EditText)view.findViewById(R.id.pcshare_password));
    this.passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        // Gaining focus wipes the shown password, so editing starts from an empty field.
        if (hasFocus) {
          PcShareSettingsFragment.this.passwordField.setText("");
        }
      }
    });
    view.findViewById(R.id.btn_pcshare_apply).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // An empty field sends a pair of double-quote characters as the value instead of nothing.
        if (TextUtils.isEmpty(PcShareSettingsFragment.this.passwordField.getText().toString())) {
          PcShareSettingsFragment.this.mpdp.setConfig("smb_share_passwd", "\"\"");
        } else {
          PcShareSettingsFragment.this.mpdp.setConfig("smb_share_passwd", PcShareSettingsFragment.this.passwordField.getText().toString());
        }
      }
    });
    view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PcShareSettingsFragment.this.getFragmentManager().popBackStack();
      }
    });
    // Fills the field from the cached config right away; the broadcast path refreshes it later.
    applyConfig(this.settingsConfig.listConfig);
  }
}
