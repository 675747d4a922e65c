/*
 * Lets the user pick the device's goodbye screen from preset choices or a custom text, all stored
 * as stickers under "goodbye_screens" through Mpdp. Requests go out with sticker_get and
 * sticker_set, and replies come back later as broadcasts to onBroadcast while the fragment is
 * started and registered with the hosting SettingsActivity. On start it asks for "current" and
 * highlights the matching row. Picking "Custom" asks for the stored "custom" text and opens a
 * popup editor filled with it; Done writes both stickers and reads "current" again. The flags
 * awaitingCustom and awaitingResult tie each reply to the request that caused it.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.set.Sticker;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodbyeScreenFragment extends Fragment implements IntentCallback {
	public Mpdp device;
	public ListView listView;
	public SelectableAdapter adapter;
	public PlayerCallback listener;
	public PopupWindow customPopup;
	/**
	 * Last sticker value received: "1" to "4" or "custom" choose a row, while a "custom" sticker
	 * holds the free text.
	 */
	public String currentValue;
	public String customText;
	/**
	 * True from tapping Custom until the sticker reply, so even an empty reply still opens the
	 * popup.
	 */
	public boolean awaitingCustom = false;
	/**
	 * Makes only the next sticker_set reply show a success or error title.
	 */
	public boolean awaitingResult = false;
	public List<String> options = new ArrayList<>();
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_listview, container, false);
		getFragmentManager();
		device = Mpdp.getMpdp(getActivity());
		SettingsStore.getInstance(getActivity());
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null) {
			listener.setTitle("GOODBYE SCREEN");
		}	
	}

	@Override
	public void onStart() {
		super.onStart();
		((SettingsActivity) getActivity()).addIntentListener(this);
		// The reply comes back through onBroadcast, which highlights the stored choice.
		device.sticker_get("goodbye_screens", "current");
	}

	@Override
	public void onStop() {
		super.onStop();
		((SettingsActivity) getActivity()).removeIntentListener(this);
	}

	public void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		Resources res = getActivity().getResources();
        String[] list = res.getStringArray(R.array.goodbye);
        options.clear();
        for (int i = 0; i < list.length; i++) {
        	options.add(i, list[i]);
        }
        adapter = new SelectableAdapter(getActivity(), options);
		adapter.setHighlight(false, 0);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String value = options.get(position);
				awaitingCustom = false;
			
				// Matches the literal option text. Custom changes no highlight yet; the row is
				// highlighted only after Done saves and "current" is read back as "custom".
				if (value.equals("Custom")) {
					awaitingCustom = true;
					awaitingResult = true;
					device.sticker_get("goodbye_screens", "custom");
				} else {
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
					// The value sent is the row number counting from one: tapping the third row
					// sends "3", which onBroadcast later maps back to position 2. Presets don't
					// set awaitingResult, so their reply changes no title.
					device.sticker_set("goodbye_screens", "current", "" + (position + 1));
				}
				adapter.notifyDataSetChanged();
			}
			
		});
	}


	@Override
	public void onBroadcast(Context context, Intent intent) {
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
			int cmd = intent.getIntExtra("CMD", 0);
			boolean success = intent.getBooleanExtra("RESULT", false);
			// 125 reports a command result, 126 carries a sticker
			if (cmd == Mpdp.CMD_sticker_set) {
				if (awaitingResult) {
					awaitingResult = false;
					if (success) {
						listener.setTitleWithProgress(getString(R.string.success), R.drawable.checkmark);
					} else {
						listener.setTitleWithProgress(getString(R.string.error), R.drawable.warning);
					}
				}
			} else if (cmd == Mpdp.CMD_sticker_get){
				Sticker sticker = (Sticker) intent.getSerializableExtra("STICKER");
				// A null sticker means nothing is stored. currentValue becomes empty, a pending
				// Custom opens an empty popup, and the empty value then returns before any
				// highlight change.
				if (sticker == null) {
					currentValue = "";
					if (awaitingCustom) {
						awaitingCustom = false;
						showCustomPopup(listView, "");
					}
				} else if (sticker.name.equals("current")) {
					currentValue = sticker.value;
				}  else if (sticker.name.equals("custom")) {
					currentValue = sticker.value;
					awaitingCustom = false;
					showCustomPopup(listView, currentValue);
					return;
				}
				awaitingCustom = false;
				if (currentValue == null || currentValue.isEmpty()) {
					return;
				}
				// Maps "1" to "4" to rows 0 to 3 and "custom" to row 4; any other value keeps the
				// current highlight but still refreshes the list.
				if (currentValue.equals("1")) {
					adapter.setSelectedPosition(0);
				} else if (currentValue.equals("2")) {
					adapter.setSelectedPosition(1);
				} else if (currentValue.equals("3")) {
					adapter.setSelectedPosition(2);
				} else if (currentValue.equals("4")) {
					adapter.setSelectedPosition(3);
				} else if (currentValue.equals("custom")) {
					adapter.setSelectedPosition(4);
				}
				adapter.notifyDataSetChanged();
			}
			
		}	
	}
	
	/**
	 * The popup is built once and reused while customPopup is set, so currentText fills the field
	 * only when it is built. Cancel and Done both clear customPopup, so the next Custom builds a
	 * fresh one with new text.
	 */
	public final void showCustomPopup(View button, String currentText) {
		if (customPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.layout_edit_text, null);
			final EditText edittext = (EditText) popupView.findViewById(R.id.edittext);
			Button cancel = (Button) popupView.findViewById(R.id.button_cancel);
			Button done = (Button) popupView.findViewById(R.id.button_done);
			TextView title = (TextView) popupView.findViewById(R.id.title);
			title.setText(getString(R.string.goodbye_disclaimer));
			if (!currentText.isEmpty())
				edittext.setText(currentText);
			customPopup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customPopup.dismiss();
					customPopup = null;
					edittext.setText("");
					customText = "";
				}
			});
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					customText = edittext.getText().toString();
					// Empty text, or text over 20 characters, shows a warning title and leaves the
					// popup open for another try.
					if (customText.isEmpty()) {
						listener.setTitleWithProgress(getString(R.string.goodbye_fail), R.drawable.warning);
						return;
					}
					if (customText.length() > 20) {
						listener.setTitleWithProgress(getString(R.string.tag_fail), R.drawable.warning);
						return;
					}
					// "current" is set to "custom" before the text is stored, then read back so
					// its reply highlights row 4. When awaitingResult is set, the first
					// sticker_set reply alone sets the title.
					device.sticker_set("goodbye_screens", "current", "custom");
					device.sticker_set("goodbye_screens", "custom", customText);
					device.sticker_get("goodbye_screens", "current");
					adapter.notifyDataSetChanged();
			
					customPopup.dismiss();
					customPopup = null;
					edittext.setText("");
				}
			}); 
		}
		// Focusable lets the EditText take keyboard input.
		customPopup.setFocusable(true);
		customPopup.setOutsideTouchable(true);
		customPopup.setBackgroundDrawable(new BitmapDrawable());
		customPopup.showAtLocation(button, Gravity.CENTER, 0,  0);
	}
}
