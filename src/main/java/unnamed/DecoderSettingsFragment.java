/*
 * Lets the user pick one of three decoder modes and keeps the list in step with the device's
 * "master_rolo" config. initViews disables the list and asks the device for the current value. A
 * click sends the matching value through setConfig. onBroadcast receives replies through the
 * SettingsActivity intent listener, which is registered only between onStart and onStop. A
 * successful set triggers a fresh read, and a successful read maps the value back to a row, then
 * enables and selects it.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.set.Config;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

/**
 * Decoder choice stored in the "master_rolo" config. Position i in decoderNames matches the i-th
 * value sent in onItemClick and parsed in onBroadcast.
 */
public class DecoderSettingsFragment extends EqPageConfig 
{
	public PlayerCallback titleManager;
	public static String[] decoderNames = new String[]{"Full Decoder(default)", "Core Decoder", "Authenticating Decoder"};
	@Override
	public void initViews(View root) {
		super.initViews(root);
		// The list stays disabled until a successful getconfig reply reaches onBroadcast; when the
		// device is not connected, no read is requested here.
		setListEnabled(false);
	
		SettingsHelper.init(getActivity());
		
		if (device.isConnected())
		{
			
			device.getConfig("master_rolo");
			
		}
	}

	@Override
	public AdapterView.OnItemSelectedListener createItemSelectedListener() {
		// Both callbacks are empty, so changing the selection sends nothing; only clicks in
		// createItemClickListener change the device setting.
		return new AdapterView.OnItemSelectedListener() 
		{
			
			@Override
			public void onItemSelected(final AdapterView<?> parent,final View view, final int position,final long id) 
			{
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}

		};
	}

	@Override
	public String[] getItemLabels() {
		return decoderNames;
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity must implement PlayerCallback, or attaching throws
			// ClassCastException.
			titleManager = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (titleManager != null) {
			titleManager.setTitle("MQA Decoder");            
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		((SettingsActivity)getActivity()).addIntentListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		((SettingsActivity)getActivity()).removeIntentListener(this);
	}
	
	@Override
	public AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Positions outside 0 to 2 send nothing.
				if (position ==0)
				{
					device.setConfig("master_rolo", "full_decoder");
				}
				else if (position ==1)
				{
					device.setConfig("master_rolo", "core_decoder");
				}
				else if (position==2)
				{
					device.setConfig("master_rolo", "authenticating_decoder");
				}

			}
		};
	}

	@Override
	public void onBroadcast(final Context context, final Intent intent) {

		final String action = intent.getAction();
		if (!"com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
			return;

		final int cmd = intent.getIntExtra("CMD", 0);
		final boolean result = intent.getBooleanExtra("RESULT", false);
		// Failed replies are dropped for both commands, so if the first read fails the list stays
		// disabled.
		if(!result) return;

		switch (cmd) {
		case Mpdp.CMD_setconfig:
		{
		    // After a set succeeds, the value is read back instead of being assumed from the
		    // click, so the selection shows what the device reports.
		    device.getConfig("master_rolo");
			break;
		}
		case Mpdp.CMD_getconfig:
		{
			final Config config = (Config)intent.getSerializableExtra("getConfig");
            // Any value other than the two checked below maps to row 0, including "full_decoder"
            // and unknown strings; for example, "authenticating_decoder" gives 2.
            int position = 0;
            if(config.value.equals("core_decoder"))
            {
            	position = 1;
            }
            else if(config.value.equals("authenticating_decoder"))
            {
            	position = 2;
            }
            setListEnabled(true);
            this.setSelectedPosition(position);
            
			LogUtil.e(config.name  +"  :  "+ config.value);
			break;
		}
		default:
			break;
		}
	}

}
