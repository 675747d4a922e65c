/*
 * Settings screen for choosing the device's welcome screen from numbered entries plus Custom,
 * stored through Mpdp as stickers under welcome_screens. onStart reads the current sticker, and
 * its reply selects the matching row. Picking a numbered entry writes its one-based number as the
 * current sticker. Picking Custom first fetches the stored custom text, then opens a popup to edit
 * it; Done writes current=custom and the new text, then reads current back. The pendingCustomEdit
 * and pendingResultToast flags tie these asynchronous replies to the click that caused them.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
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
   * Set when Custom is clicked, so that an empty sticker reply still opens the popup; other
   * replies reset it.
   */
  public boolean pendingCustomEdit = false;
  /**
   * When set, the next sticker_set reply shows success or error in the title bar and clears the
   * flag.
   */
  public boolean pendingResultToast = false;
  public SelectableAdapter adapter;
  public PlayerCallback titleManager;
  public String currentSticker;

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
    View view = inflater.inflate(R.layout.frag_listview, container, false);
    this.mpdp = Mpdp.getMpdp(getActivity());
    SettingsStore.getInstance(getActivity());
    initList(view);
    return view;
  }
  
  @Override
  public void onBroadcast(Context context, Intent intent)
  {
    if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction()))
    {
      int cmd = intent.getIntExtra("CMD", 0);
      boolean result = intent.getBooleanExtra("RESULT", false);
      Sticker sticker;
      switch (cmd)
      {
      case Mpdp.CMD_sticker_get: 
        sticker = (Sticker)intent.getSerializableExtra("STICKER");
        // A null sticker means no stored value. The selection is not changed, and if a Custom
        // click is waiting the popup opens empty.
        if (sticker == null)
        {
          this.currentSticker = "";
          if (this.pendingCustomEdit)
          {
            this.pendingCustomEdit = false;
            showCustomPopup(this.listView, "");
          }
        }
        else if (sticker.name.equals("current"))
        {
          this.currentSticker = sticker.value;
        }
        else if (sticker.name.equals("custom"))
        {
          // The custom reply carries the saved text, which seeds the popup. It returns before the
          // selection mapping below, leaving the highlight unchanged.
          this.pendingCustomEdit = false;
          this.currentSticker = sticker.value;
          showCustomPopup(this.listView, this.currentSticker);
          return;
        }
        this.pendingCustomEdit = false;
        if ((this.currentSticker == null) || (this.currentSticker.isEmpty())) {
          return;
        }
        // Stored values map to rows one-based: "1" selects row 0 through "4", which selects row 3,
        // and "custom" selects row 4. Any other value leaves the selection as it is but still
        // redraws.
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
      case Mpdp.CMD_sticker_set: 
        // Done sends two sets back to back. The first reply clears the flag, so only that reply
        // reaches the title bar.
        if (this.pendingResultToast)
        {
          this.pendingResultToast = false;
          if (result) {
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
    // The read is requested right after registration, so this fragment receives the reply.
    this.mpdp.sticker_get("welcome_screens", "current");
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    ((SettingsActivity)getActivity()).removeIntentListener(this);
  }
  
  public void initList(View view)
  {
    this.listView = ((ListView)view.findViewById(R.id.listView));
    // Rows come from the welcome string array in order, so the array order must match the
    // one-based numbers stored in the sticker.
    String[] labels = getActivity().getResources().getStringArray(R.array.welcome);
    this.options.clear();
    for (int i = 0; i < labels.length; i++) {
      this.options.add(i, labels[i]);
    }
    this.adapter = new SelectableAdapter(getActivity(), this.options);
    this.adapter.setHighlight(false, 0);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        String option = WelcomeScreenFragment.this.options.get(position);
        WelcomeScreenFragment.this.pendingCustomEdit = false;
        // Custom is recognized by its label text, compared exactly.
        if (option.equals("Custom"))
        {
          WelcomeScreenFragment.this.pendingCustomEdit = true;
          WelcomeScreenFragment.this.pendingResultToast = true;
          WelcomeScreenFragment.this.mpdp.sticker_get("welcome_screens", "custom");
        }
        else
        {
          WelcomeScreenFragment.this.adapter.setSelectedPosition(position);
          WelcomeScreenFragment.this.adapter.notifyDataSetChanged();
          // The stored value is the position plus one. For example, position 2 is stored as "3",
          // which the reply mapping turns back into row 2.
          WelcomeScreenFragment.this.mpdp.sticker_set("welcome_screens", "current", "" + (position + 1));
        }
        WelcomeScreenFragment.this.adapter.notifyDataSetChanged();
      }
    });
  }
  
  public final void showCustomPopup(View anchor, String initialText)
  {
    // The popup view is built only when no popup exists, so initialText is applied only then.
    // Cancel and Done set popup to null so the next call rebuilds it, while dismissing by touching
    // outside keeps the same window and its text.
    if (this.popup == null)
    {
      LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View popupView = inflater.inflate(R.layout.popup_welcome_text, null);
      final EditText textField = (EditText)popupView.findViewById(R.id.edit);
      Button cancelButton = (Button)popupView.findViewById(R.id.btn_cancle);
      Button doneButton = (Button)popupView.findViewById(R.id.button_done);
      ((TextView)popupView.findViewById(R.id.txt_info)).setText(getString(R.string.welcome_disclaimer));
      if (!initialText.isEmpty()) {
        textField.setText(initialText);
      }
      // The popup wraps its content both ways, and true makes it focusable.
      this.popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      cancelButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          WelcomeScreenFragment.this.popup.dismiss();
          pendingResultToast = false;
          popup = null;
          textField.setText("");
          customText = "";
        }
      });
      doneButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          customText = textField.getText().toString();
          // Empty text, or text longer than 20 characters, is rejected with an error title, and
          // the popup stays open.
          if (customText.isEmpty())
          {
            titleManager.setTitleWithProgress(getString(R.string.goodbye_fail), R.drawable.messagebox_error);
            return;
          }
          if (customText.length() > 20)
          {
            titleManager.setTitleWithProgress(getString(R.string.tag_fail), R.drawable.messagebox_error);
            return;
          }
          // Current is switched to custom before the text is written, and the final read makes the
          // reply path refresh the selection.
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
    this.popup.setBackgroundDrawable(new BitmapDrawable());
    // Gravity.CENTER centers the popup on the window.
    this.popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
  }
}
