/*
 * Shows the device model on a settings page and, after a confirmation popup, sends a system-reset
 * command to the connected address over a background network task. A successful reset opens a
 * dialog whose confirm action terminates the application. ResetTask turns the reply into an error
 * message, and onFinished posts that message to messageHandler, which is where the UI is touched.
 * The fragment registers itself for key events only between onStart and onStop, and its host
 * activity must implement PlayerCallback.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainApplication;
import com.minelix.tidal.api.tools.SharedPrefsUtil;

/**
 * Both manager fields are set in onCreateView before bindViews reads deviceManager, so bindViews
 * must not be called earlier.
 */
public class SystemResetFragment extends Fragment implements KeyEventListener {
    
    public Button resetButton;
    public TextView productText;
    public PlayerCallback titleManager;
    public SettingsStore connectionManager;
    public SettingsHelper deviceManager;

	/**
	 * Receives ResetTask results as messages with what equal to 1 and obj holding the error text.
	 */
	public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
            	String error = (String) msg.obj;
            	// Only a reply with no error message opens the dialog; an error string is dropped
            	// without being shown.
            	if (error == null) {
            		showLossConnectDialog();
            	}
                break;
            default:
                break;
            };
        };
    };

    /**
     * Static helper that forwards to showResetPopup on the given fragment.
     */
    public static void openResetPopup(SystemResetFragment fragment, View view) {
        fragment.showResetPopup(view);
    }

    public void bindViews(View view){
        resetButton = (Button)view.findViewById(R.id.btn_system_reset);
        productText = (TextView)view.findViewById(R.id.tv_product);

        resetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	openResetPopup(SystemResetFragment.this, v);
            }
        });
        // Falls back to a fixed default model name when no device info or no product string is
        // available; showResetPopup repeats this fallback for its title.
        DeviceInfo deviceInfo = deviceManager.deviceInfo;
        String product = "DMS-500";
        if (deviceInfo != null) {
        	if (!TextUtils.isEmpty(deviceInfo.product)) {
        		product = deviceManager.deviceInfo.product;
        	}
        }
        // The model string resource is used as a format pattern with the product name as its
        // single argument.
        productText.setText(String.format(getString(R.string.model), product));
        // Gives the reset button initial focus so key navigation starts on it.
        resetButton.requestFocus();
    }

    @Override
    public void onAttach(Activity activity){
        try {
        	// Casts before super.onAttach so a host that does not implement PlayerCallback fails
        	// fast with a message naming the activity.
        	titleManager = (PlayerCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fg_settings_system_reset, container, false);

        // Managers are fetched as shared instances from the activity; connectionManager provides
        // the target address when the reset is sent.
        connectionManager = SettingsStore.getInstance(getActivity());
        deviceManager = SettingsHelper.getInstance(getActivity());
        bindViews(v);
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (titleManager != null) {
        	titleManager.setTitle("RESET");
        }
    }

    /**
     * Registration here is paired with removal in onStop, so the fragment gets key events only
     * while it is started; the host must be a SettingsActivity or the cast throws.
     */
    @Override
    public void onStart(){
        super.onStart();
        ((SettingsActivity)getActivity()).addOnKeyEventListener(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        ((SettingsActivity)getActivity()).removeOnKeyEventListener(this);
    }

    /**
     * Builds a confirmation popup titled with the model name, where No only closes it and Yes
     * resets a stored preference, sends the reset command and then closes it.
     */
    public final void showResetPopup(View v) {
    	
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_settings_system_reset, null);
        TextView title = (TextView)view.findViewById(R.id.title);
        DeviceInfo deviceInfo = deviceManager.deviceInfo;
        String product = "DMS-500";
        if (deviceInfo != null) {
        	if (!TextUtils.isEmpty(deviceInfo.product)) {
        		product = deviceManager.deviceInfo.product;
        	}
        }
        title.setText(String.format(getString(R.string.model), product));
        
        final Button btnYes = (Button)view.findViewById(R.id.btn_yes);
        final Button btnNo = (Button)view.findViewById(R.id.btn_no);

        // The final local lets both button listeners dismiss the same popup instance.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the stored "color_sides_panel" value back to 0 before the command is sent.
                SharedPrefsUtil.getInstance(getActivity()).putInt("color_sides_panel", 0);
            	sendResetCommand();
                popup.dismiss();
            }
        });

        // Together with the background drawable, focusable and outside-touchable let a touch
        // outside the popup dismiss it.
        popup.setFocusable(true);  
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());  
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * The request is two newline-terminated lines, "command:systemReset" followed by "OK", sent to
     * port 6610 of the stored connect-to address with a timeout value of 2000.
     */
    public void sendResetCommand() {
        String requestText = "";
        
        requestText += String.format("command:systemReset\n");
        
        requestText += String.format("OK\n");
        
        String connectToIp = connectionManager.getConnectToIp();
        ResetTask configTask = new ResetTask(connectToIp, 6610, 2000, requestText);
        configTask.start();
    }

    /**
     * Inner class so its callbacks can reach the fragment's messageHandler.
     */
    public class ResetTask extends NetworkConfigSender {
        
        /**
         * Created lazily on the first parsed name and value pair, so it stays null if the reply
         * had no pairs.
         */
        public NetworkConfigFeedback responseParser = null;

        public ResetTask(String address, int port, int timeout, String requestText) {
            super(address, port, timeout, requestText);
        }

        @Override
        public boolean handleParsedPair(String name, String value) {
            if (null == responseParser) {
                responseParser = new NetworkConfigFeedback();
            }

            return responseParser.parse(parser.mName, parser.mValue);
        }

        /**
         * Copies the parser's error, if any, into the inherited errorMessage; without a parser
         * errorMessage keeps its prior value.
         */
        @Override
        public void onSendSuccess() {
            if ((null != responseParser) && (null != responseParser.getErrorMessage())) {
                errorMessage = responseParser.getErrorMessage();
            }
        }

        /**
         * Sends the outcome to messageHandler rather than touching views directly, so the popup or
         * dialog work runs on the handler's thread.
         */
        @Override
        public void onFinished() {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = errorMessage;

            messageHandler.sendMessage(msg);
        }
    }
    
    /**
     * Cancel does nothing; confirm calls onTerminate on the application instance.
     */
    public void showLossConnectDialog() {
        LossConnectDialog destroyDialog = new LossConnectDialog();
		destroyDialog.setOnDestroyListener(new LossConnectDialog.LossConnectListener(){

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onConfirm() {
				MainApplication.getInstance().onTerminate();
			}
			
		});
        destroyDialog.setMessage(getString(R.string.inside_destroy_by_repair_connect));
        destroyDialog.show(getFragmentManager(), "LossConnectDialog");
    }

	public void setOnInsideDestroyListener(InsideDestroyListener insideDestroyListener) {

	}
}
