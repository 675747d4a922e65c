/*
 * Lists the languages from an InternetLanguageList reported by the device and lets the user pick
 * one. onResume asks Mpdp for the list. The reply fills languageNames in the order of its entries
 * and marks the current language, so list positions line up with languageList entries. A click
 * sends that entry's key and remembers the position, and the highlight moves there only when the
 * set command's reply reports success.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.vtuner.InternetLanguageList;

import java.util.ArrayList;
import java.util.List;

public class VtunerLanguageFragment
  extends BaseStreamingFragment
  implements IntentCallback
{
  /**
   * This is the list handed to the adapter. Replies refill it in place and then notify the
   * adapter, instead of creating a new adapter.
   */
  public List<String> languageNames = new ArrayList();
  public SelectableAdapter adapter;
  public ListView listView;
  public Mpdp mpdp;
  public InternetLanguageList languageList;
  /**
   * Position of the last clicked row, or -1 before any click. It is applied to the adapter only on
   * a successful set reply.
   */
  public int selectedIndex = -1;
  
  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_vtuner_language;
  }
  
  @Override
  public String getTitle()
  {
    return "VtunerLanguageFragment";
  }
  
  @Override
  public void initViews(View view)
  {
    this.listView = ((ListView)view.findViewById(R.id.listView));
    view = (TextView)view.findViewById(R.id.language_title);
    getFragmentManager();
    this.mpdp = Mpdp.getMpdp(getActivity());
    SettingsStore.getInstance(getActivity());
    this.adapter = new SelectableAdapter(getActivity(), this.languageNames);
    this.adapter.setHighlight(false, 0);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The position indexes languageList directly, which holds because the names were added in
        // that list's order.
        mpdp.setVtunerLanguage(languageList.languageList.get(position).language_key);
        selectedIndex = position;
      }
    });
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
  }
  
  @Override
  public void onBroadcast(Context context, Intent intent)
  {
    if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction()))
    {
      int cmd = intent.getIntExtra("CMD", 0);
      boolean result = intent.getBooleanExtra("RESULT", false);
      int j;
      switch (cmd)
      {
      default: 
        return;
      // A failed set leaves the old highlight in place. A null adapter means the views were never
      // built.
      case Mpdp.CMD_setVtunerLanguage: 
        if (result)
        {
          if (this.adapter == null) {
            return;
          }
          this.adapter.setSelectedPosition(this.selectedIndex);
          this.adapter.notifyDataSetChanged();
        }
        return;
      case Mpdp.CMD_getVtunerLanguage: 
        InternetLanguageList reply = (InternetLanguageList)intent.getSerializableExtra("GETVTUNERLANGUAGE");
        // A reply without the list extra is ignored, and the previous list stays shown.
        if (reply == null) {
          return;
        }
        this.languageList = reply;
        // Every reply rebuilds the names, so a later onStart does not list them twice.
        this.languageNames.clear();
        j = 0;
        // The entry whose key equals current_language is selected; if none matches, the selection
        // does not change. j advances by one per entry.
        while (j < this.languageList.languageList.size())
        {
          this.languageNames.add(this.languageList.languageList.get(j).language_value);
          if (this.languageList.languageList.get(j).language_key.equals(this.languageList.current_language))
          {
            this.adapter.setSelectedPosition(j);
          }
          j = j + 1;
        }
        this.adapter.notifyDataSetChanged();
        return;
      }
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Requested once the receiver is registered (super.onResume); the reply arrives as command 191.
    this.mpdp.getVtunerLanguage();
    // The inherited title bar may be absent, so the search control is shown only when it exists.
    if (this.titleBarManager != null) {
      this.titleBarManager.setSearchVisible(true);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
}
