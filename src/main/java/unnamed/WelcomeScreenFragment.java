package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Lets the user pick a welcome screen or enter custom text. Both are stored with sticker_get and
 * sticker_set under "welcome_screens".
 */
public class WelcomeScreenFragment
    extends Fragment
    implements IntentCallback
{
  public ListView listView;
  public Mpdp mpdp;
  public List<String> options = new ArrayList();
  public PopupWindow popup;
  public String customText;
  /**
   * Set when "Custom" is tapped, so that an empty (null) reply to the custom query still opens the
   * popup.
   */
  public boolean pendingCustomEdit = false;
  /**
   * Also set when "Custom" is tapped, so that only the next command 125 result is reported in the
   * title.
   */
  public boolean pendingResultToast = false;
  public SelectableAdapter adapter;
  public PlayerCallback titleManager;
  public String currentSticker;

  @Override
  public void onAttach(Activity paramActivity)
  {
    try
    {
      this.titleManager = ((PlayerCallback)paramActivity);
    }
    catch (ClassCastException localClassCastException)
    {
      throw new ClassCastException(paramActivity.toString() + " must implement PlayerCallback");
    }
    super.onAttach(paramActivity);
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.frag_listview, paramViewGroup, false);
    this.mpdp = Mpdp.getMpdp(getActivity());
    SettingsStore.getInstance(getActivity());
    initList(localView);
    return localView;
  }
  
  @Override
  public void onBroadcast(Context paramContext, Intent paramIntent)
  {
    if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(paramIntent.getAction()))
    {
      int i = paramIntent.getIntExtra("CMD", 0);
      boolean bool = paramIntent.getBooleanExtra("RESULT", false);
      Sticker localSticker;
      switch (i)
      {
      case 126: 
        localSticker = (Sticker)paramIntent.getSerializableExtra("STICKER");
        // A null sticker means no stored value. The popup opens empty only if a custom edit was
        // requested.
        if (localSticker == null)
        {
          this.currentSticker = "";
          if (this.pendingCustomEdit)
          {
            this.pendingCustomEdit = false;
            showCustomPopup(this.listView, "");
          }
        }
        else if (localSticker.name.equals("current"))
        {
          this.currentSticker = localSticker.value;
        }
        else if (localSticker.name.equals("custom"))
        {
          // A "custom" reply opens the popup with the stored text and leaves the selection
          // unchanged.
          this.pendingCustomEdit = false;
          this.currentSticker = localSticker.value;
          showCustomPopup(this.listView, this.currentSticker);
          return;
        }
        this.pendingCustomEdit = false;
        // With no current value, no row is selected.
        if ((this.currentSticker == null) || (this.currentSticker.isEmpty())) {
          return;
        }
        // Stored values are one-based: "1" to "4" select positions 0 to 3, matching the value sent
        // on tap, and "custom" selects position 4.
        if (this.currentSticker.equals("1")) {
          this.adapter.setSelectedPosition(0);
        } else if (this.currentSticker.equals("2")) {
          this.adapter.setSelectedPosition(1);
        } else if (this.currentSticker.equals("3")) {
          this.adapter.setSelectedPosition(2);
        } else if (this.currentSticker.equals("4")) {
          this.adapter.setSelectedPosition(3);
        } else if (this.currentSticker.equals("custom")) {
          this.adapter.setSelectedPosition(4);
        }
        this.adapter.notifyDataSetChanged();
        return;
      case 125: 
        // The flag is consumed here, so only one result after a custom edit is shown.
        if (this.pendingResultToast)
        {
          this.pendingResultToast = false;
          if (bool) {
            this.titleManager.setTitleWithProgress(getString(R.string.success), R.drawable.messagebox_ok);
          } else {
            this.titleManager.setTitleWithProgress(getString(R.string.error), R.drawable.messagebox_error);
          }
        }
        return;
      }
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.titleManager != null) {
      this.titleManager.setTitle("WELCOME SCREEN");
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    ((SettingsActivity)getActivity()).addIntentListener(this);
    // Queries the stored value on every start, so the selection reflects the device's setting.
    this.mpdp.sticker_get("welcome_screens", "current");
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    ((SettingsActivity)getActivity()).removeIntentListener(this);
  }
  
  public void initList(View paramView)
  {
    this.listView = ((ListView)paramView.findViewById(R.id.listView));
    String[] arrayOfString = getActivity().getResources().getStringArray(2130837528);
    this.options.clear();
    for (int i = 0; i < arrayOfString.length; i++) {
      this.options.add(i, arrayOfString[i]);
    }
    this.adapter = new SelectableAdapter(getActivity(), this.options);
    this.adapter.setHighlight(false, 0);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
      {
        String option = WelcomeScreenFragment.this.options.get(paramInt);
        WelcomeScreenFragment.this.pendingCustomEdit = false;
        // Compares against the literal label "Custom", so the string array must contain exactly
        // this text for the custom flow to run.
        if (option.equals("Custom"))
        {
          WelcomeScreenFragment.this.pendingCustomEdit = true;
          WelcomeScreenFragment.this.pendingResultToast = true;
          WelcomeScreenFragment.this.mpdp.sticker_get("welcome_screens", "custom");
        }
        else
        {
          WelcomeScreenFragment.this.adapter.setSelectedPosition(paramInt);
          WelcomeScreenFragment.this.adapter.notifyDataSetChanged();
          // The position is sent one-based, e.g. position 2 is sent as "3".
          WelcomeScreenFragment.this.mpdp.sticker_set("welcome_screens", "current", "" + (paramInt + 1));
        }
        WelcomeScreenFragment.this.adapter.notifyDataSetChanged();
      }
    });
  }
  
  public final void showCustomPopup(View paramView, String paramString)
  {
    // The popup is built once and reused until a button sets it to null. The initial text is
    // applied only when it is built.
    if (this.popup == null)
    {
      LayoutInflater localLayoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View localView = localLayoutInflater.inflate(R.layout.popup_welcome_text, null);
      final EditText textField = (EditText)localView.findViewById(R.id.edit);
      Button localButton1 = (Button)localView.findViewById(R.id.btn_cancle);
      Button localButton2 = (Button)localView.findViewById(R.id.button_done);
      ((TextView)localView.findViewById(R.id.txt_info)).setText(getString(R.string.welcome_disclaimer));
      if (!paramString.isEmpty()) {
        textField.setText(paramString);
      }
      // The popup wraps its content both ways, and true makes it focusable.
      this.popup = new PopupWindow(localView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      localButton1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          WelcomeScreenFragment.this.popup.dismiss();
          // Dropping the popup makes the next open rebuild it with fresh text.
          pendingResultToast = false;
          popup = null;
          textField.setText("");
          customText = "";
        }
      });
      localButton2.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          customText = textField.getText().toString();
          if (customText.isEmpty())
          {
            titleManager.setTitleWithProgress(getString(R.string.goodbye_fail), R.drawable.messagebox_error);
            return;
          }
          // Text longer than 20 characters is rejected; e.g. 21 characters shows an error and
          // keeps the popup open.
          if (customText.length() > 20)
          {
            titleManager.setTitleWithProgress(getString(R.string.tag_fail), R.drawable.messagebox_error);
            return;
          }
          // Marks custom as current, stores the text, then reads current back so the command 126
          // reply updates the selection.
          mpdp.sticker_set("welcome_screens", "current", "custom");
          mpdp.sticker_set("welcome_screens", "custom", customText);
          mpdp.sticker_get("welcome_screens", "current");
          adapter.notifyDataSetChanged();
          popup.dismiss();
          popup = null;
          textField.setText("");
        }
      });
    }
    this.popup.setFocusable(true);
    this.popup.setOutsideTouchable(true);
    // A background drawable is set so that touches outside the popup dismiss it.
    this.popup.setBackgroundDrawable(new BitmapDrawable());
    // 17 is Gravity.CENTER, so the popup is centered on the window.
    this.popup.showAtLocation(paramView, 17, 0, 0);
  }
}
