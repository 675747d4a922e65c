/*
 * Dialog that collects a password and, unless they are hidden, IPv4 settings (address, gateway,
 * netmask and two DNS servers), then hands them to a ConnectListener. Each text field has a
 * watcher that copies its text into the matching String field. The settings button validates and
 * normalizes those Strings, calls onConnect and dismisses. Which views are visible is decided once
 * in initViews, so hidePassword and setHideNetworkSettings take visual effect only if called
 * before the view is built. setPassword also updates a field that already exists.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SecurityKeyDialog extends DialogFragment {
	
	public ConnectListener connectListener; 
    public String password = "";
	public String ipAddress = "";
	public String gateway = "";
	public String netmask = "";
	public String dns1 = "";
	public String dns2 = "";
	public EditText passwordField;
	public boolean passwordHidden = false;
	public int securityType = 0;
	public InetAddress address;
	public boolean hideNetworkSettings = false;
	public CheckBox showPasswordCheckBox;
	public EditText gatewayField;
	public EditText netmaskField;
	public EditText dns1Field;
	public EditText dns2Field;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The title feature has to be requested before content is added; ColorDrawable(0) is fully
        // transparent and replaces the default window background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        SettingsHelper.getInstance(getActivity());
        
        final View root = inflater.inflate(R.layout.dialog_security_key, container, false);

        initViews(root);
        
		return root;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	
	    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
	    // The dialog width is 5/6 of the display width, multiplied before dividing: 1080 px gives
	    // 1080 * 5 / 6 = 900.
	    params.width = getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5/6;
	    getDialog().getWindow().setAttributes(params);
	}
	
	public void setOnConnectListener(ConnectListener connectListener) {
		this.connectListener = connectListener;
	}
	
	public void initViews(View root) {
		View networkSettings = root.findViewById(R.id.network_settings_container);
		if (hideNetworkSettings) {
			networkSettings.setVisibility(View.GONE);
		}
		View settingsButton = root.findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Short passwords are refused unless the password input is hidden: "abc123" (6
				// characters) shows a toast and leaves the dialog open.
				if (password.length() < 8 && !passwordHidden) {
					showToast("Please enter a password of no less than 8 characters!", R.drawable.mpdp_cross);
					return;
				}
				
				boolean connect = true;
				
				// Network values are checked and filled in only when the network settings are
				// shown; otherwise securityType and the other values are sent as they stand.
				if (!hideNetworkSettings) {
					securityType = 0;
					
					try {
						// A numeric address is parsed without a lookup. A host name would need DNS
						// on the UI thread, which the platform rejects with
						// NetworkOnMainThreadException, caught below.
						address = InetAddress.getByName(ipAddress);
						LogUtil.d(SecurityKeyDialog.class.getSimpleName(), "mAddr = " + address);
					} catch (UnknownHostException e) {
						e.printStackTrace();
						address = null;
					} catch (NetworkOnMainThreadException e2) {
						e2.printStackTrace();
						address = null;
					}
					
				    if (address == null || address.getAddress()[0] == 0) {
						showToast("Address is invalid!", R.drawable.mpdp_cross);
						connect = false;
				    }
				    
				    if (TextUtils.isEmpty(gateway) && !TextUtils.isEmpty(ipAddress)) {
				    	gateway = ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1) + "1";
				    	LogUtil.d(SecurityKeyDialog.class.getSimpleName(), "gateway = " + gateway);
				    }
					
				    // An empty or malformed netmask falls back to a /24 mask.
				    if (TextUtils.isEmpty(netmask) || !checkIpAddress(netmask)) {
						netmask = "255.255.255.0";
					}
					
					// Malformed DNS entries are blanked rather than refused.
					if (dns1.isEmpty() || !checkIpAddress(dns1)) {
						dns1 = "";
					}
					
					if (dns2.isEmpty() || !checkIpAddress(dns2)) {
						dns2 = "";
					}
				}
				
				// Dismissal happens only on success, after the listener has been called.
				if (connect) {
					if (connectListener != null) {
						connectListener.onConnect(password, securityType, address, gateway, netmask, dns1, dns2);
					}
					
					dismiss();
				}
			}
		});
        
        passwordField = (EditText)root.findViewById(R.id.password_text);
        // Starts masked; the show-password checkbox switches between this and plain text.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				password = s.toString();
			}
		});
        // Copies a password set before view creation into the new field. The watcher above is
        // already attached, so it writes the same text back.
        setPassword(password);
        
        // This field is not filled from ipAddress; its text reaches ipAddress only through the
        // watcher.
        EditText ipAddressText = (EditText) root.findViewById(R.id.ip_text);
        ipAddressText.setInputType(InputType.TYPE_CLASS_TEXT);
        ipAddressText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ipAddress = s.toString();
			}
		});
        
	    gatewayField = (EditText) root.findViewById(R.id.gateway_text);
	    gatewayField.setInputType(InputType.TYPE_CLASS_TEXT);
	    // The text is set before the watcher is attached, so the preset value does not pass
	    // through afterTextChanged; the netmask and DNS fields below follow the same order.
	    gatewayField.setText(gateway);
		// EditText 怎么设置与selectText保持光标处于文本尾位置
		gatewayField.setSelection(gateway.length());
		gatewayField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				gateway = s.toString();
			}
		});
		
	    netmaskField = (EditText) root.findViewById(R.id.netmask_text);
		netmaskField.setInputType(InputType.TYPE_CLASS_TEXT);
		netmaskField.setText(netmask);
		// EditText 怎么设置与selectText保持光标处于文本尾位置
		netmaskField.setSelection(netmask.length());
		netmaskField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				netmask = s.toString();
			}
		});
		
	    dns1Field = (EditText) root.findViewById(R.id.dns1_text);
	    dns1Field.setInputType(InputType.TYPE_CLASS_TEXT);
	    dns1Field.setText(dns1);
		// EditText 怎么设置与selectText保持光标处于文本尾位置
	    dns1Field.setSelection(dns1.length());
	    dns1Field.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				dns1 = s.toString();
			}
		});
		
	    dns2Field = (EditText) root.findViewById(R.id.dns2_text);
	    dns2Field.setInputType(InputType.TYPE_CLASS_TEXT);
	    dns2Field.setText(dns2);
		// EditText 怎么设置与selectText保持光标处于文本尾位置
	    dns2Field.setSelection(dns2.length());
	    dns2Field.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				dns2 = s.toString();
			}
		});
		
		View cancelButton = root.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
		showPasswordCheckBox = (CheckBox) root.findViewById(R.id.show_password_checkbox);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		       @Override  
		       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	   // Checked shows plain text; unchecked restores the masked input type.
		    	   if (isChecked) {
		    		   if (passwordField != null) {
		                   passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
		    		   }
		    	   } else {
		    		   if (passwordField != null) {
		                   passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    		   }
		    	   }
		       }  
		});

		// With the password hidden, both the field and its toggle are removed from the layout, and
		// the click handler also skips the length check.
		if (passwordHidden) {
			if (passwordField != null) {
				passwordField.setVisibility(View.GONE);
			}
			if (showPasswordCheckBox != null) {
				showPasswordCheckBox.setVisibility(View.GONE);
			}
		}
	}
	
	public void setPassword(String password) {
		this.password = password;
		// Null becomes an empty string, so later length() calls never receive null.
		if (this.password == null) {
			this.password = "";
		}

		// Before the view exists, only the String is stored; initViews later copies it into the
		// field.
		if (passwordField != null) {
			passwordField.setText(this.password);
			passwordField.setSelection(this.password.length());
		}
	}
	
	public void setHideNetworkSettings(boolean hideNetworkSettings) {
		this.hideNetworkSettings = hideNetworkSettings;
	}
	
	public interface ConnectListener {
		void onConnect(String password, int securityType, InetAddress address, String gateway, String netmask, String dns1, String dns2);
	}

	public final void showToast(String info, int iconId) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View toastRoot = inflater.inflate(R.layout.toast_quite, null);
		TextView textView = (TextView) toastRoot.findViewById(R.id.toast_info);
		textView.setText(info);
		
		// 0 means no icon, so the layout's own image stays.
		if (iconId != 0) {
		    ImageView imageView = (ImageView) toastRoot.findViewById(R.id.toast_status_image);
		    imageView.setImageResource(iconId);
		}
		
		Toast mToast = new Toast(getActivity());
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(toastRoot);
		mToast.show();
	}

	public void hidePassword() {
		// Read only in initViews and the click handler, so the fields are hidden only if this is
		// called before the view is built.
		passwordHidden = true;
	}
	
	public final boolean checkIpAddress(String ipAddress) {
		return isValidIpAddress(ipAddress);
	}
    
    // Accepts exactly four dot-separated numeric blocks in the range 0..255
    private boolean isValidIpAddress(String ipAddress) {
        // Walks the string one dot-separated block at a time: start marks where the block begins,
        // and end marks the next dot or the end of the string.
        int start = 0;
        int end = ipAddress.indexOf('.');
        int block = 0;
        int count = 0;
        while (start < ipAddress.length()) {
            if (-1 == end) {
            	end = ipAddress.length();
            }
            try {
                // An empty block, as in "1..2.3", throws here and fails; leading zeros such as
                // "010" parse as 10 and pass.
                block = Integer.parseInt(ipAddress.substring(start, end));
            } catch (NumberFormatException e) {
            	LogUtil.w(SecurityKeyDialog.class.getSimpleName(), "isValidIpAddress() : e = " + e);
                return false;
            }

            // parseInt accepts a minus sign, so "-1" reaches this range check and fails here.
            if (block > 255 || block < 0) {
            	LogUtil.w(SecurityKeyDialog.class.getSimpleName(), "isValidIpAddress() : invalid 'block', block = " + block);
                return false;
            }

            count ++;
            start = end + 1;
            end = ipAddress.indexOf('.', start);
        }

        if (count != 4 || ipAddress.endsWith(".")) {
            return false;
        }

        return true;
    }
}
