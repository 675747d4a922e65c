/*
 * Lets the user edit two sets of backlight colors, one for the display and one for the keys, with
 * a red, green and blue value for each level "high", "middle" or "low". While the fragment is
 * started, device replies arrive through onBroadcast. They fill empty per-level color strings in
 * SettingsStore, set the current levels and copy channel values into fields and text views. Step
 * buttons change one channel, store it under the current level and send it at once. Level popups
 * switch level and reload that level's color, apply buttons send a "custom" command, and stopping
 * empties everything stored so the next start reads it again from the device.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.set.Backlight;
import com.minelix.dms500.mpc.set.BrightnessLevel;
import com.minelix.dms500.mpc.set.ColorValue;
import com.minelix.dms500.settings.SettingsActivity;

/**
 * The host activity must implement PlayerCallback and must also be a SettingsActivity, because
 * onStart and onStop cast it to register and unregister this listener.
 */
public class ColorSettingsFragment extends Fragment implements
		IntentCallback, KeyEventListener {

	/**
	 * Shared player connection from Mpdp.getMpdp, set in onCreateView; every command this class
	 * sends goes through it.
	 */
	public Mpdp player;

	/**
	 * These show the current display channel values and are updated by the step buttons and by
	 * reply 117.
	 */
	public TextView redText;
	public TextView greenText;
	public TextView blueText;
	public Button redUpButton;
	public Button redDownButton;
	public Button greenUpButton;
	public Button greenDownButton;
	public Button blueUpButton;
	public Button blueDownButton;
	public Button keyLevelButton;
	public Button keyApplyButton;
	public Button levelButton;
	public Button applyButton;

	/**
	 * Key-color counterparts of the display views above, updated by the key step buttons and by
	 * reply 118.
	 */
	public TextView keyRedText;
	public TextView keyGreenText;
	public TextView keyBlueText;
	public Button keyRedUpButton;
	public Button keyRedDownButton;
	public Button keyGreenUpButton;
	public Button keyGreenDownButton;
	public Button keyBlueUpButton;
	public Button keyBlueDownButton;
	public Button keyLevelSpinnerButton;

	/**
	 * The step buttons keep these display channels between 0 and 16, but reply 117 and
	 * loadBacklightLevel copy values in without any range check.
	 */
	public int backlightRed;
	public int backlightGreen;
	public int backlightBlue;
	/**
	 * Must be set by reply 189 or by the level popup before loadBacklightLevel runs, which calls
	 * equals on it. While it is unset, saveBacklight stores nothing under a level.
	 */
	public String backlightLevel;

	/**
	 * Key-color channels with the same 0 to 16 step limits; reply 118 and loadKeyBacklightLevel
	 * copy values in without a range check.
	 */
	public int keyBacklightRed;
	public int keyBacklightGreen;
	public int keyBacklightBlue;
	/**
	 * When set, this holds the key-color level "high", "middle" or "low". loadKeyBacklightLevel
	 * calls equals on it, so reply 189 or a key level popup must set it first.
	 */
	public String keyBacklightLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retView = inflater.inflate(
				R.layout.settings_colour_settings_fragment, container, false);
		// The listeners and onBroadcast use settings and player, so these must be set before any
		// click or reply is handled.
		settings = SettingsStore.getInstance(getActivity());
		SettingsHelper.getInstance(getActivity());
		player = Mpdp.getMpdp(getActivity());

		bindViews(retView);
		return retView;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity must implement PlayerCallback. Otherwise attaching fails at
			// once with a descriptive ClassCastException.
			titleManger = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (titleManger != null) {
			titleManger.setTitle("COLOR SETTINGS");
		}
		// The reply to this request arrives as 189 in onBroadcast, which sets both the display and
		// the key level.
		player.getBrightness();
	}

	@Override
	public void onStart() {
		super.onStart();
		((SettingsActivity) getActivity()).addIntentListener(this);
		player.getDisplayColor();
		player.getDisplayKeyColor();
	}

	@Override
	public void onStop() {
		super.onStop();
		((SettingsActivity) getActivity()).removeIntentListener(this);
		// Replies 178, 181 and 189 write only empty slots, so emptying every stored color and both
		// levels here makes them refill everything from the device on the next start.
		clearBacklightPrefs();
		clearKeyBacklightPrefs();
	}

	/**
	 * Sends "custom <level> R G B". For example, level "middle" with 4, 0 and 16 gives "custom
	 * middle 4 0 16"; the builder's leading space separates the level from the red value.
	 */
	public final void sendBacklightColor() {
		StringBuilder color = new StringBuilder();
		color.append(" ");
		color.append(backlightRed);
		color.append(" ");
		color.append(backlightGreen);
		color.append(" ");
		color.append(backlightBlue);

		player.displayColor("custom " + backlightLevel + color.toString());
	}

	public final void sendKeyBacklightColor() {
		StringBuilder color = new StringBuilder();
		color.append(" ");
		color.append(keyBacklightRed);
		color.append(" ");
		color.append(keyBacklightGreen);
		color.append(" ");
		color.append(keyBacklightBlue);

		player.displayKeyColor("custom " + keyBacklightLevel + color.toString());
	}

	/**
	 * Reloads the stored color for the current level. An empty slot leads to a no-argument
	 * player.backlight() call. A stored "R G B" string is parsed into the three fields and saved
	 * back with writePref true. A level other than the three names does nothing, and this method
	 * never refreshes the text views.
	 */
	public final void loadBacklightLevel() {
		if (backlightLevel.equals("high")) {
			if (settings.getDisplayColorHigh().isEmpty()) {
				player.backlight();
			} else {
				Backlight color = new Backlight();
				color.parse(settings.getDisplayColorHigh());
				backlightRed = color.getRed();
				backlightGreen = color.getGreen();
				backlightBlue = color.getBlue();
				saveBacklight(true);
			}
		} else if (backlightLevel.equals("middle")) {
			if (settings.getDisplayColorMiddle().isEmpty()) {
				player.backlight();
			} else {
				Backlight color = new Backlight();
				color.parse(settings.getDisplayColorMiddle());
				backlightRed = color.getRed();
				backlightGreen = color.getGreen();
				backlightBlue = color.getBlue();
				saveBacklight(true);
			}
		} else if (backlightLevel.equals("low")) {
			if (settings.getDisplayColorLow().isEmpty()) {
				player.backlight();
			} else {
				Backlight color = new Backlight();
				color.parse(settings.getDisplayColorLow());
				backlightRed = color.getRed();
				backlightGreen = color.getGreen();
				backlightBlue = color.getBlue();
				saveBacklight(true);
			}
		}
	}

	/**
	 * Key-color counterpart of loadBacklightLevel, using keybacklight, saveKeyBacklight and the
	 * key slots in settings.
	 */
	public final void loadKeyBacklightLevel() {
		if (keyBacklightLevel.equals("high")) {
			if (settings.getDisplayKeyColorHigh().isEmpty()) {
				player.keybacklight();
			} else {
				Backlight color = new Backlight();
				color.parse(settings.getDisplayKeyColorHigh());
				keyBacklightRed = color.getRed();
				keyBacklightGreen = color.getGreen();
				keyBacklightBlue = color.getBlue();
				saveKeyBacklight(true);
			}
		} else if (keyBacklightLevel.equals("middle")) {
			if (settings.getDisplayKeyColorMiddle().isEmpty()) {
				player.keybacklight();
			} else {
				Backlight color = new Backlight();
				color.parse(settings.getDisplayKeyColorMiddle());
				keyBacklightRed = color.getRed();
				keyBacklightGreen = color.getGreen();
				keyBacklightBlue = color.getBlue();
				saveKeyBacklight(true);
			}
		} else if (keyBacklightLevel.equals("low")) {
			if (settings.getDisplayKeyColorLow().isEmpty()) {
				player.keybacklight();
			} else {
				Backlight color = new Backlight();
				color.parse(settings.getDisplayKeyColorLow());
				keyBacklightRed = color.getRed();
				keyBacklightGreen = color.getGreen();
				keyBacklightBlue = color.getBlue();
				saveKeyBacklight(true);
			}
		}
	}

	/**
	 * Looks up each view by id and wires its listener at once, so the layout must contain every id
	 * used here.
	 */
	public void bindViews(View retView) {

		redText = (TextView) retView.findViewById(R.id.red_text);
		greenText = (TextView) retView.findViewById(R.id.green_text);
		blueText = (TextView) retView.findViewById(R.id.blue_text);
		redUpButton = (Button) retView.findViewById(R.id.red_up);
		redDownButton = (Button) retView.findViewById(R.id.red_down);
		greenUpButton = (Button) retView.findViewById(R.id.green_up);
		greenDownButton = (Button) retView.findViewById(R.id.green_down);
		blueUpButton = (Button) retView.findViewById(R.id.blue_up);
		blueDownButton = (Button) retView.findViewById(R.id.blue_down);

		keyRedText = (TextView) retView.findViewById(R.id.key_red_text);
		keyGreenText = (TextView) retView.findViewById(R.id.key_green_text);
		keyBlueText = (TextView) retView.findViewById(R.id.key_blue_text);
		keyRedUpButton = (Button) retView.findViewById(R.id.key_red_up);
		keyRedDownButton = (Button) retView.findViewById(R.id.key_red_down);
		keyGreenUpButton = (Button) retView.findViewById(R.id.key_green_up);
		keyGreenDownButton = (Button) retView.findViewById(R.id.key_green_down);
		keyBlueUpButton = (Button) retView.findViewById(R.id.key_blue_up);
		keyBlueDownButton = (Button) retView.findViewById(R.id.key_blue_down);

		keyLevelButton = (Button) retView.findViewById(R.id.key_level_button);
		keyApplyButton = (Button) retView.findViewById(R.id.key_apply_button);
		levelButton = (Button) retView.findViewById(R.id.level_button);
		applyButton = (Button) retView.findViewById(R.id.apply_button);

		keyLevelSpinnerButton = (Button) retView
				.findViewById(R.id.key_level_spinner_button);

		redUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Up buttons stop at 16 and down buttons at 0, so a channel changed only by clicks
				// stays within 0 to 16. At 16 a click still refreshes the text and resends the
				// unchanged color.
				if (getRed() < 16) {
					incrementRed();
				}
				getRedText().setText(String.valueOf(getRed()));
				// With false, the color is stored under the current level and sent, but without
				// the extra no-argument backlight call that loadBacklightLevel triggers.
				applyBacklight(false);
			}
		});

		redDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getRed() > 0) {
					decrementRed();
				}
				getRedText().setText(String.valueOf(getRed()));
				applyBacklight(false);

			}
		});

		greenUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getGreen() < 16) {
					incrementGreen();
				}
				getGreenText().setText(String.valueOf(getGreen()));
				applyBacklight(false);

			}
		});

		greenDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getGreen() > 0) {
					decrementGreen();
				}
				getGreenText().setText(String.valueOf(getGreen()));
				applyBacklight(false);

			}
		});

		blueUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getBlue() < 16) {
					incrementBlue();
				}
				getBlueText().setText(String.valueOf(getBlue()));
				applyBacklight(false);

			}
		});

		blueDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getBlue() > 0) {
					decrementBlue();
				}
				getBlueText().setText(String.valueOf(getBlue()));
				applyBacklight(false);
			}
		});

		// The key-color buttons mirror the display ones, with the same 0 to 16 limits, and apply
		// through applyKeyBacklight.
		keyRedUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getKeyRed() < 16) {
					incrementKeyRed();
				}
				getKeyRedText().setText(String.valueOf(getKeyRed()));
				applyKeyBacklight(false);
			}
		});

		keyRedDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getKeyRed() > 0) {
					decrementKeyRed();
				}
				getKeyRedText().setText(String.valueOf(getKeyRed()));
				applyKeyBacklight(false);
			}
		});

		keyGreenUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getKeyGreen() < 16)
					incrementKeyGreen();

				getKeyGreenText().setText(String.valueOf(getKeyGreen()));
				applyKeyBacklight(false);
			}
		});

		keyGreenDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getKeyGreen() > 0) {
					decrementKeyGreen();
				}
				getKeyGreenText().setText(String.valueOf(getKeyGreen()));
				applyKeyBacklight(false);
			}
		});

		keyBlueUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getKeyBlue() < 16) {
					incrementKeyBlue();
				}
				getKeyBlueText().setText(String.valueOf(getKeyBlue()));
				applyKeyBacklight(false);
			}
		});

		keyBlueDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getKeyBlue() > 0) {
					decrementKeyBlue();
				}
				getKeyBlueText().setText(String.valueOf(getKeyBlue()));
				applyKeyBacklight(false);
			}
		});

		keyLevelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup opens with the current key level and is placed at the bottom left of
				// the window that holds the button.
				final QualityPopupWindow qualityWindow = new QualityPopupWindow(
						getActivity(), keyBacklightLevel);
				qualityWindow.showAtLocation(arg0, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
				qualityWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								// The level comes from the static QualityPopupWindow.quality, read
								// when the popup closes, not from this popup instance.
								keyBacklightLevel = QualityPopupWindow.quality;
								// Storing the level means a later reply 189 keeps it instead of
								// adopting the device's level.
								settings.setDisplayKeyColorLevel(keyBacklightLevel);
								applyKeyLevel();
							}

						});

			}
		});

		keyApplyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				applyKeyColor();

			}
		});

		levelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same flow for the display level, shown as a drop-down below the button.
				final QualityPopupWindow qualityWindow = new QualityPopupWindow(
						getActivity(), backlightLevel);
				qualityWindow.showAsDropDown(arg0);
				qualityWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								backlightLevel = QualityPopupWindow.quality;
								settings.setDisplayColorLevel(backlightLevel);
								applyLevel();
							}

						});

			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				applyColor();

			}
		});

		keyLevelSpinnerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike keyLevelButton, this dismiss handler does not store the level in
				// settings. A later reply 189 therefore replaces it with the stored key level
				// whenever one exists.
				final QualityPopupWindow qualityWindow = new QualityPopupWindow(
						getActivity(), keyBacklightLevel);
				qualityWindow.showAsDropDown(arg0);
				qualityWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								keyBacklightLevel = QualityPopupWindow.quality;
								applyKeyLevel();
							}

						});
			}
		});

	}

	/**
	 * Each of these wrappers forwards to one save, load or send method and adds nothing of its
	 * own.
	 */
	private void applyBacklight(boolean writePref) {
		saveBacklight(writePref);
	}

	private void applyLevel() {
		loadBacklightLevel();
	}

	private void applyColor() {
		sendBacklightColor();

	}

	private void applyKeyBacklight(boolean writePref) {
		saveKeyBacklight(writePref);
	}

	private void applyKeyLevel() {
		loadKeyBacklightLevel();
	}

	private void applyKeyColor() {
		sendKeyBacklightColor();
	}

	/**
	 * Builds "R G B" without a leading space, so 3, 10 and 16 give "3 10 16". It stores that
	 * string in the slot for the current level and sends it with player.backlight. An unknown or
	 * unset level stores nothing, but the color is still sent. writePref true adds a second,
	 * no-argument backlight call.
	 */
	public final void saveBacklight(boolean writePref) {
		StringBuilder color = new StringBuilder();
		color.append(backlightRed);
		color.append(" ");
		color.append(backlightGreen);
		color.append(" ");
		color.append(backlightBlue);

		if ("high".equals(backlightLevel)) {
			settings.setDisplayColorHigh(color.toString());
		} else if ("middle".equals(backlightLevel)) {
			settings.setDisplayColorMiddle(color.toString());
		} else if ("low".equals(backlightLevel)) {
			settings.setDisplayColorLow(color.toString());
		}

		player.backlight(color.toString());

		if (writePref) {
			player.backlight();
		}

	}

	/**
	 * Key-color counterpart of saveBacklight, with the same string format and the key-color level
	 * slots.
	 */
	public final void saveKeyBacklight(boolean writePref) {
		StringBuilder color = new StringBuilder();
		color.append(keyBacklightRed);
		color.append(" ");
		color.append(keyBacklightGreen);
		color.append(" ");
		color.append(keyBacklightBlue);

		if ("high".equals(keyBacklightLevel)) {
			settings.setDisplayKeyColorHigh(color.toString());
		} else if ("middle".equals(keyBacklightLevel)) {
			settings.setDisplayKeyColorMiddle(color.toString());
		} else if ("low".equals(keyBacklightLevel)) {
			settings.setDisplayKeyColorLow(color.toString());
		}

		player.keybacklight(color.toString());

		if (writePref) {
			player.keybacklight();
		}

	}

	/**
	 * The empty string marks "nothing stored": loadBacklightLevel and replies 178 and 189 test for
	 * it with isEmpty.
	 */
	public final void clearBacklightPrefs() {
		settings.setDisplayColorHigh("");
		settings.setDisplayColorMiddle("");
		settings.setDisplayColorLow("");
		settings.setDisplayColorLevel("");
	}

	public final void clearKeyBacklightPrefs() {
		settings.setDisplayKeyColorHigh("");
		settings.setDisplayKeyColorMiddle("");
		settings.setDisplayKeyColorLow("");
		settings.setDisplayKeyColorLevel("");
	}

	/**
	 * Step helpers for the click handlers. The increments and decrements return the value from
	 * before the change, and the callers ignore it.
	 */
	private int getRed() {
		return backlightRed;
	}

	private int incrementRed() {
		return backlightRed++;
	}

	private int decrementRed() {
		return backlightRed--;
	}

	private TextView getRedText() {
		return redText;
	}

	private int getGreen() {
		return backlightGreen;
	}

	private int incrementGreen() {
		return backlightGreen++;
	}

	private int decrementGreen() {
		return backlightGreen--;
	}

	private TextView getGreenText() {
		return greenText;
	}

	private int getBlue() {
		return backlightBlue;
	}

	private int incrementBlue() {
		return backlightBlue++;
	}

	private int decrementBlue() {
		return backlightBlue--;
	}

	private TextView getBlueText() {
		return blueText;
	}

	private int getKeyRed() {
		return keyBacklightRed;
	}

	private int incrementKeyRed() {
		return keyBacklightRed++;
	}

	private int decrementKeyRed() {
		return keyBacklightRed--;
	}

	private TextView getKeyRedText() {
		return keyRedText;
	}

	private int getKeyGreen() {
		return keyBacklightGreen;
	}

	private int incrementKeyGreen() {
		return keyBacklightGreen++;
	}

	private int decrementKeyGreen() {
		return keyBacklightGreen--;
	}

	private TextView getKeyGreenText() {
		return keyGreenText;
	}

	private int getKeyBlue() {
		return keyBacklightBlue;
	}

	private int incrementKeyBlue() {
		return keyBacklightBlue++;
	}

	private int decrementKeyBlue() {
		return keyBacklightBlue--;
	}

	private TextView getKeyBlueText() {
		return keyBlueText;
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		int cmdType;

		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			cmdType = intent.getIntExtra("CMD", 0);
			intent.getBooleanExtra("RESULT", false);
			switch (cmdType) {
			// brightness level reply
			case 189: {
				BrightnessLevel level = (BrightnessLevel) intent
						.getSerializableExtra("GETBRIGHTNESS");
				if (level != null) {
					if (!level.brightness_level.isEmpty()) {
						// A stored level wins over the device's. With nothing stored and a reply
						// of "low", "low" is stored and used, while a stored "high" stays "high".
						// An empty reply level changes neither field.
						if (settings.getDisplayColorLevel().isEmpty()) {
							backlightLevel = level.brightness_level;
							settings.setDisplayColorLevel(backlightLevel);
						} else {
							backlightLevel = settings.getDisplayColorLevel();
						}

						// The key level is seeded from the same reply level as the display level.
						if (settings.getDisplayKeyColorLevel().isEmpty()) {
							keyBacklightLevel = level.brightness_level;
							settings.setDisplayKeyColorLevel(keyBacklightLevel);
						} else {
							keyBacklightLevel = settings
									.getDisplayKeyColorLevel();
						}
					}
				}
			}
				break;
			// display color reply
			case 178: {
				ColorValue backlight = (ColorValue) intent
						.getSerializableExtra("GETDISPLAYCOLOR");
				if (backlight != null) {
					if (!backlight.displaycolor.isEmpty()) {
						// Only empty slots are filled, so a color saved under a level earlier in
						// this session survives the reply. Each slot is formatted as "R G B", like
						// saveBacklight.
						if (settings.getDisplayColorHigh().isEmpty()) {
							StringBuilder color = new StringBuilder();
							color.append(backlight.high.getRed());
							color.append(" ");
							color.append(backlight.high.getGreen());
							color.append(" ");
							color.append(backlight.high.getBlue());
							settings.setDisplayColorHigh(color.toString());
						}

						if (settings.getDisplayColorMiddle().isEmpty()) {
							StringBuilder color = new StringBuilder();
							color.append(backlight.middle.getRed());
							color.append(" ");
							color.append(backlight.middle.getGreen());
							color.append(" ");
							color.append(backlight.middle.getBlue());
							settings.setDisplayColorMiddle(color.toString());
						}

						if (settings.getDisplayColorLow().isEmpty()) {
							StringBuilder color = new StringBuilder();
							color.append(backlight.low.getRed());
							color.append(" ");
							color.append(backlight.low.getGreen());
							color.append(" ");
							color.append(backlight.low.getBlue());
							settings.setDisplayColorLow(color.toString());
						}

						// The reply's displaycolor text is passed back unchanged through
						// displayColor.
						player.displayColor(backlight.displaycolor);

					}
				}
			}
				break;
			// display key color reply
			case 181: {
				// Same handling as reply 178, but it fills the key-color slots and calls
				// displayKeyColor.
				ColorValue backlight = (ColorValue) intent
						.getSerializableExtra("GETDISPLAYKEYCOLOR");
				if (backlight != null) {
					if (!backlight.displaycolor.isEmpty()) {
						if (settings.getDisplayKeyColorHigh().isEmpty()) {
							StringBuilder color = new StringBuilder();
							color.append(backlight.high.getRed());
							color.append(" ");
							color.append(backlight.high.getGreen());
							color.append(" ");
							color.append(backlight.high.getBlue());
							settings.setDisplayKeyColorHigh(color.toString());
						}

						if (settings.getDisplayKeyColorMiddle().isEmpty()) {
							StringBuilder color = new StringBuilder();
							color.append(backlight.middle.getRed());
							color.append(" ");
							color.append(backlight.middle.getGreen());
							color.append(" ");
							color.append(backlight.middle.getBlue());
							settings.setDisplayKeyColorMiddle(color.toString());
						}

						if (settings.getDisplayKeyColorLow().isEmpty()) {
							StringBuilder color = new StringBuilder();
							color.append(backlight.low.getRed());
							color.append(" ");
							color.append(backlight.low.getGreen());
							color.append(" ");
							color.append(backlight.low.getBlue());
							settings.setDisplayKeyColorLow(color.toString());
						}

						player.displayKeyColor(backlight.displaycolor);

					}
				}
			}
				break;
			// Replies 173 and 175 each lead to a no-argument backlight or keybacklight call.
			case 173: {
				player.backlight();
			}
				break;
			case 175: {
				player.keybacklight();
			}
				break;
			case 117: {
				// Copies the reported color into the display fields and text views with no range
				// check and without storing it in settings.
				Backlight color = (Backlight) intent
						.getSerializableExtra("COLOR");
				if (color != null) {
					backlightRed = color.getRed();
					backlightGreen = color.getGreen();
					backlightBlue = color.getBlue();
					redText.setText(String.valueOf(backlightRed));
					greenText.setText(String.valueOf(backlightGreen));
					blueText.setText(String.valueOf(backlightBlue));

				}
			}
				break;
			case 118: {
				// Same as reply 117, but for the key-color fields and text views.
				Backlight color = (Backlight) intent
						.getSerializableExtra("COLOR");
				if (color != null) {
					keyBacklightRed = color.getRed();
					keyBacklightBlue = color.getBlue();
					keyBacklightGreen = color.getGreen();
					keyRedText.setText(String.valueOf(keyBacklightRed));
					keyGreenText.setText(String.valueOf(keyBacklightGreen));
					keyBlueText.setText(String.valueOf(keyBacklightBlue));
				}

			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the per-level color strings and both levels; it is set in onCreateView before any
	 * listener or reply can use it.
	 */
	public SettingsStore settings;
	/**
	 * The host activity as a PlayerCallback, set in onAttach and used in onResume to set the
	 * title.
	 */
	public PlayerCallback titleManger;

	public void setOnInsideDestroyListener(InsideDestroyListener l) {

	}
}
