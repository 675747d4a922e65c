/*
 * Lists the local drives the device reports, three USB ports and an SD card, and switches the
 * device's source to the one tapped. While resumed, it polls for the drive list every
 * pollIntervalMs, and each list reply broadcast rebuilds the rows. A tap shows a wait window and
 * sends the source change, and the set-source reply hides the window.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minelix.dms500.mpc.local.Listlocals;
import com.minelix.dms500.mpc.local.Source;

import java.util.ArrayList;
import java.util.List;

public class UsbInputFragment extends BaseStreamingFragment {


  public ListView listView;
  public LinearLayout listContainer;
  public LinearLayout emptyView;
  public List<ListItem2> sources;
  public ListEntryAdapter adapter;
  /**
   * Static, so it is shared by every instance; onPause and onResume flip it, and the poll task
   * reads it.
   */
  public static boolean paused = false;
  public String currentSource;

  public int pollIntervalMs = 2000;

  public Handler pollHandler = new Handler();
  public Runnable pollTask = new Runnable() {
    // The next run is queued before the request is sent, so an exception from listlocals is caught
    // without stopping the polling. Once paused, a run that is already queued still sends one
    // request but queues no further run.
    public void run() {

      try {
        boolean tmpPaused = isPaused();

        if (tmpPaused == false) {
          pollHandler.postDelayed(this, getPollIntervalMs(UsbInputFragment.this));
        }
        mpd.listlocals();
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("exception...");
      }


    }
  };

  @Override
  public int getLayoutId() {
    return R.layout.usb_input_screen_fragment_layout;
  }

  @Override
  public String getTitle() {
    return "USBInputScreenFragment";
  }

  public static int getPollIntervalMs(UsbInputFragment usbInputFragment){
    return usbInputFragment.pollIntervalMs;
  }

  public static ListEntryAdapter getAdapter(UsbInputFragment usbInputFragment){
    return usbInputFragment.adapter;
  }

  public static List getSources(UsbInputFragment usbInputFragment){
    return usbInputFragment.sources;
  }

  public static boolean isPaused(){
    return paused;
  }

  public static String setCurrentSource(UsbInputFragment usbInputFragment, String currentSource){
    usbInputFragment.currentSource = currentSource;
    return currentSource;
  }

  @Override
  public String getSourceTitle() {
    // Available once the device has reported a drive to switch to.
    if (sources != null && !sources.isEmpty()) {

      return getActivity().getString(R.string.usb_input);

    } else {

      String title = getActivity().getString(R.string.usb_input_not_available);

      return title;

    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
    hideWaitWindow();
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // One request goes out at once, and the posted task sends another when it first runs; removing
    // callbacks first keeps a single polling chain even after repeated resumes.
    mpd.listlocals();
    pollHandler.removeCallbacks(pollTask);
    pollHandler.post(pollTask);
    if (titleBarManager != null) {
      titleBarManager.setSortVisible(false);
      titleBarManager.setTipVisible(false);
      // Search is offered only when statusHolder reports DMS mode.
      if (statusHolder.isDmsMode()) {
        titleBarManager.setSearchVisible(true);
      } else {
        titleBarManager.setSearchVisible(false);
      }
    }
  }

  @Override
  public void initViews(View rootView) {
    super.initViews(rootView);

    getActivity();

    listView = (ListView) rootView.findViewById(R.id.usb_input_listView);

    listContainer=(LinearLayout)rootView.findViewById(R.id.usb_input_list_container) ;

    emptyView = (LinearLayout) rootView.findViewById(R.id.usb_input_empty_list_view);

    // updateList refills this one list object and hands the same object to the adapter each time
    // instead of creating a new list.
    sources = new ArrayList<ListItem2 >();


    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        adapter.onPositionSelected(position);

        // Shown for every click. Command 44 in onBroadcast hides it.
        showWaitWindow(null, 20);


        // Labels are matched exactly against those added in updateList; a name that matches none
        // sends no source change, although the wait window is already shown.
        String s = sources.get(position).name;
        if(s.compareTo("USB 1 (Front)") == 0){
          mpd.SetSource(Source.SOURCE.usb1);
          currentSource = "usb1";
        } else if(s.compareTo("USB 2 (Rear)") == 0){
          mpd.SetSource(Source.SOURCE.usb2);
          currentSource = "usb2";
        } else if(s.compareTo("USB 3 (Rear)") == 0){
          mpd.SetSource(Source.SOURCE.usb3);
          currentSource = "usb3";
        } else if(s.compareTo("SD Card") == 0){
          mpd.SetSource(Source.SOURCE.sd);
          currentSource = "sd";

        }


      }
    });

    listView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (getAdapter(UsbInputFragment.this) != null) {
          getAdapter(UsbInputFragment.this).onPositionSelected(position);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });


  }

  /**
   * Null data shows the empty view and leaves the old rows in sources. Otherwise the rows are
   * rebuilt in the fixed order USB 1, USB 2, USB 3, SD, each only when its flag equals 1. For
   * example, usb1 = 1, usb2 = 0, usb3 = 0, sd = 1 gives two rows, USB 1 (Front) then SD Card. The
   * adapter is created for the first non-empty list and reused after that.
   */
  public final void updateList(Listlocals data) {


    if (data == null) {

      listContainer.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);

    } else {

      sources.clear();

      if(data.usb1 == 1) {
        sources.add(new ListItem2(R.drawable.usb, "USB 1 (Front)"));
      }
      if(data.usb2 == 1) {
        sources.add(new ListItem2(R.drawable.usb, "USB 2 (Rear)"));
      }
      if(data.usb3 == 1) {
        sources.add(new ListItem2(R.drawable.usb, "USB 3 (Rear)"));

      }
      if(data.sd == 1){
        sources.add(new ListItem2(R.drawable.ic_sd_card_black_36dp, "SD Card"));

      }

      if (sources.isEmpty()) {

        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

      } else {

        emptyView.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);

        if (adapter == null) {

          this.adapter = new ListEntryAdapter(getActivity(), sources);
          listView.setAdapter(adapter);

        } else {
          adapter.setEntries(sources);
        }
      }
    }

  }






  @Override
  public void onBroadcast(Context context, Intent intent) {

    String action = intent.getAction();

    if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {


      int CMD = intent.getIntExtra("CMD", 0);


      Listlocals data;

      switch (CMD) {
        case Mpdp.CMD_listlocals:
          data = (Listlocals) intent.getSerializableExtra("LISTLOCALS");
          updateList(data);
          break;
        // The wait window is hidden whether or not the reply reports success, since RESULT is not
        // read.
        case Mpdp.CMD_set_source:
          hideWaitWindow();
          break;
      }

    }


  }


}
