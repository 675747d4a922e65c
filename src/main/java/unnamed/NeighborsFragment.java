/*
 * Shows the network shares reported through the inherited mpd object and lets the user pick one as
 * the source, add one by host and credentials, remove one, toggle two sharing options and run a
 * neighbor scan. Requests go out as mpd calls, and replies come back as broadcasts handled in
 * onBroadcast, which updates the list, the option checkboxes, the scan progress bar and the
 * connect flow. A list request is sent on resume, every refreshInterval milliseconds while
 * resumed, and on neighbor idle events, and each list reply triggers an options request in turn.
 * The neighbors and adapterData lists are kept index-aligned, so a list position maps straight to
 * its Neighbor.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.Neighbor;
import com.minelix.dms500.mpc.local.Neighboroptions;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.view.HorizontalProgressBarWithNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighborsFragment extends BaseStreamingFragment {

    public Context context;
    public List<Neighbor> neighbors;
    public ListView neighborList;
    /**
     * Row picked for removal by the adapter's delete callback. It is kept apart from the adapter's
     * own selected position, which the click and connect handling use.
     */
    public int selectedPosition;
    /**
     * Set in showRemovePopup from selectedPosition just before the popup appears.
     */
    private String removeTarget;
    /**
     * Holds the last options reply. It is null until the first CMD_neighboroptions broadcast, and
     * the checkbox handlers do nothing while it is null.
     */
    public Neighboroptions neighborOptions;
    public LayoutInflater inflater;
    public PopupWindow popupWindow;
    public TextView popupText;
    public Button removeButton;
    public Button cancelButton;
    public CheckBox pcShareCheck;
    public CheckBox mediaServerCheck;
    /**
     * True when the connect attempt came from the add-by-host dialog, so a reply with code 52
     * reopens that dialog instead of the password-only one. Clicking a list entry that connects
     * directly clears it.
     */
    public boolean retryPending = false;
    /**
     * Set before each SetSource request. Only while it is true does a set-source reply close the
     * wait window and route the result, and the first such reply clears it.
     */
    public boolean waitingResponse = false;
    /**
     * True from the first status broadcast with a nonzero scan count until one reports zero. The
     * scan button ignores clicks during that time.
     */
    public boolean scanning = false;
    public TextView titleLeft;
    public TextView titleRight;
    public FrameLayout overlayLayout;
    /**
     * When true, status broadcasts with a nonzero count neither show nor advance the bar. The scan
     * button resets it to false.
     */
    public boolean suppressProgress = false;
    public LinearLayout listLayout;
    public LinearLayout emptyLayout;
    public HorizontalProgressBarWithNumber scanProgress;
    public TextView emptyText;
    public Button scanButton;
    public Button addButton;

    public ItemAdapter adapter;
    /**
     * Holds one row map per entry in neighbors at the same index, with keys Text, Url, Image and
     * is_added. updateNeighbors refills it in place.
     */
    public List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();

    private static final String TAG = "NeighborsListFragment";

    /**
     * Delay in milliseconds between list requests posted by refreshTask.
     */
    public int refreshInterval = 5000;

    /**
     * Set in onPause and cleared in onResume. refreshTask stops reposting itself once it sees this
     * set.
     */
    public boolean paused = false;
    public Handler refreshHandler = new Handler();

    /**
     * Called from initViews after super.initViews, because the listeners use the inherited mpd,
     * handler and managers. It also creates the neighbors list that updateNeighbors and the click
     * handlers depend on.
     */
    public final void initNeighborViews(View v) {
        inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        neighbors = new ArrayList<Neighbor>();

        // find ListView control
        neighborList = (ListView) v.findViewById(R.id.listView_all_neighbors);
        listLayout = (LinearLayout) v.findViewById(R.id.neighborList_layout);
        emptyLayout = (LinearLayout) v.findViewById(R.id.emptyText_layout);
        scanProgress = (HorizontalProgressBarWithNumber) v.findViewById(R.id.scanProgress);
        emptyText = (TextView) v.findViewById(R.id.emptyText);
        Drawable smb_server = this.getResources().getDrawable(R.drawable.ic_folder_lan);
        scanButton = (Button)v.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a scan is running the click is ignored. Otherwise it starts a scan and
                // resets the bar to 0 of 10, and later status broadcasts advance it.
                if (!scanning) {
                    suppressProgress = false;
                    mpd.scanneighbors();
                    if (scanProgress.getVisibility() == View.GONE) {
                        scanProgress.setVisibility(View.VISIBLE);
                        scanProgress.setMax(10);
                    }
                    scanProgress.setProgress(0);
                }
            }
        });
        addButton = (Button) v.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks this attempt as manual entry, so a code 52 reply reopens the host dialog.
                retryPending = true;
                showCredentialsDialog();
            }
        });

        neighborList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtil.d(TAG, "position = " + position);
                // The selection is stored in the adapter first, so the password dialog's callback
                // and the SetSource below read the same position.
                adapter.setSelectedPosition(position);

                waitingResponse = true;
                Neighbor neighbor = neighbors.get(position);
                // An SMB share that is not yet added needs credentials, and SetSource is sent
                // later from the dialog's callback. Every other entry is connected directly.
                if (neighbor.neighboxtype == Neighbor.NeighborType.SMB
                        && !neighbor.is_added) {
                    requestPasswordDialog();
                } else {
                    // The set-source reply removes message 100 in onBroadcast, so it is delivered
                    // only if no reply arrives within 2000 ms.
                    handler.sendEmptyMessageDelayed(100, 2000);
                    retryPending = false;
                    mpd.SetSource(
                            neighbors.get(adapter.getSelectedPosition()).neighbor);
                }
            }
        });

        neighborList
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view, int position, long id) {
                        LogUtil.d(TAG, "list_alltracks onItemSelected = "
                                + position);
                        if (adapter != null) {
                            adapter.setSelectedPosition(position);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        pcShareCheck = (CheckBox) v.findViewById(R.id.checkBox_pcshare);
        mediaServerCheck = (CheckBox) v
                .findViewById(R.id.checkBox_mediaserver);
        // sharing
        pcShareCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips pcshare and keeps the current mediaserver value. The list request then
                // triggers an options request, whose reply sets both checkboxes.
                if (neighborOptions != null) {
                    if (neighborOptions.pcshare) {
                        mpd.setneighboroptions(false, neighborOptions.mediaserver);
                    } else {
                        mpd.setneighboroptions(true, neighborOptions.mediaserver);
                    }
                    mpd.listneighbors();
                }
            }
        });
        // mediaserver

        mediaServerCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips mediaserver and keeps the current pcshare value, then refreshes the same
                // way as the sharing checkbox.
                if (neighborOptions != null) {
                    if (neighborOptions.mediaserver) {
                        mpd.setneighboroptions(neighborOptions.pcshare, false);
                    } else {
                        mpd.setneighboroptions(neighborOptions.pcshare, true);
                    }
                    mpd.listneighbors();
                }
            }
        });

        overlayLayout = (FrameLayout) v.findViewById(R.id.neighbor_overlay_layout);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the overlay records the network tip as seen. From then on onResume
                // keeps the overlay hidden and shows the title bar tip button.
                overlayLayout.setVisibility(View.GONE);
                if (titleBarManager != null) {
                    titleBarManager.setTipVisible(true);
                }
                appSettings.setTipNetwork(true);
            }
        });
        titleLeft = (TextView) v.findViewById(R.id.neighbor_title_left);
        titleRight = (TextView) v.findViewById(R.id.neighbor_title_right);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int winWidth = wm.getDefaultDisplay().getWidth();
        // Widths come from the display width. On a 1080 pixel display the left title is 945 px
        // wide and the right one is 540 px wide, starting at x = 540.
        titleLeft.setWidth(winWidth * 7 / 8);
        titleRight.setWidth(winWidth / 2);
        titleRight.setX(winWidth / 2);
        if (statusHolder.hasMicroSdCard()) {
            titleRight.setText(R.string.micro_sd_card);
        }
        addButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // The flag is set on the first layout pass, so the margins below are applied only
            // once.
            public boolean first = false;
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int i4, int i5, int i6, int i7) {
                LogUtil.d(TAG, "onLayoutChange first =" + first);
                if (first) {
                    return;
                }
                first = true;
                // The bottom margins lift the right title above the add button, and the left title
                // also above both checkboxes. With a 120 px add button and 60 px checkboxes the
                // margins are 120 and 240.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleRight.getLayoutParams();
                lp.setMargins(0, 0, 0, view.getHeight());
                titleRight.setLayoutParams(lp);
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) titleLeft.getLayoutParams();
                lp1.setMargins(0, 0, 0, view.getHeight() + pcShareCheck.getHeight() + mediaServerCheck.getHeight());
                titleLeft.setLayoutParams(lp1);
            }
        });

    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // initNeighborViews runs before context is assigned, so nothing in it may use context.
        initNeighborViews(v);

        context = getActivity();
    }

    /**
     * Returns false when context is null. context is set only after initNeighborViews, in initViews.
     */
    public boolean isNetworkConnected(Context context) {
        boolean is_connected = false;
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络连接管理的对象
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // With no active network the info is null, which counts as not connected.
            if (info != null) {
                is_connected = info.isConnected();
            }
        }
        return is_connected;
    }

    // update ui when list neighbor received
    public final void updateNeighbors(List<Neighbor> listNeighbors) {
        // A null or empty list, or no connection, hides the list and shows the empty layout, with
        // its text chosen by a second connectivity check. In that case neighbors and adapterData
        // keep their previous contents.
        if (listNeighbors == null || listNeighbors.size() == 0 || !isNetworkConnected(context)) {

            LogUtil.d(TAG, "Listneighbor is null");
            listLayout.setVisibility(View.GONE);
            if(isNetworkConnected(context)) {
                emptyText.setText(getResources().getString(R.string.nosharedstorageavailable));
            }
            else {
                emptyText.setText(getResources().getString(R.string.no_network));
            }
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        adapterData.clear();
        neighbors.clear();
        if (listNeighbors != null) {
            for (int i = 0; i < listNeighbors.size(); i++) {
                Neighbor temp_n = listNeighbors.get(i);
                boolean is_exist = false;
                // Only SMB entries are checked for duplicates, by comparing their address with the
                // entries already kept. Two SMB entries with the same address keep only the first,
                // while two identical non-SMB entries both stay.
                if (temp_n.neighboxtype == Neighbor.NeighborType.SMB) {
                    for (int j = 0; j < neighbors.size(); j++) {
                        if (neighbors.get(j).neighbor
                                .compareTo(temp_n.neighbor) == 0) {
                            is_exist = true;
                            break;
                        }
                    }
                }
                if (is_exist == false) {
                    Map<String, Object> map = new HashMap<>();
                    // A leading asterisk marks an added entry, so an added share named Music shows
                    // as *Music.
                    map.put("Text",
                            (listNeighbors.get(i).is_added ? "*" : "")
                                    + listNeighbors.get(i).neighborname);
                    map.put("Url", temp_n.icon_url);
                    if (temp_n.neighboxtype == Neighbor.NeighborType.SMB) {
                        map.put("Image", R.drawable.ic_folder_lan);
                    } else {
                        map.put("Image", R.drawable.ic_arrow_drop);
                    }
                    map.put("is_added", temp_n.is_added ? "true" : "false");
                    adapterData.add(map);
                    // The Neighbor is added in the same step as its row, which keeps positions in
                    // adapterData and neighbors aligned.
                    neighbors.add(listNeighbors.get(i));
                }
            }
        }

        if (adapterData.isEmpty()) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            // The adapter is created on the first non-empty reply, and later replies pass the
            // refilled list to setItems. Its delete callback stores the row and opens the removal
            // popup anchored on the list.
            if (adapter == null) {
                adapter = new ItemAdapter(getActivity(), adapterData);
                adapter.setOnDelClickListener(new ItemAdapter.OnDelClickListener() {

                    @Override
                    public void onDelete(int pos) {
                        selectedPosition = pos;
                        showRemovePopup(neighborList);

                    }
                });
                neighborList.setAdapter(adapter);
            } else {
                adapter.setItems(adapterData);
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        LogUtil.d(TAG, "onResume");
        paused = false;

        // Lists once right away. Pending callbacks are removed before posting, so repeated resumes
        // never leave two refresh chains running.
        mpd.listneighbors();
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.postDelayed(refreshTask, refreshInterval);

        fragmentManager.addOnBackPressedListener(backListener);
        // With app tips on, the overlay shows until the network tip has been dismissed, and after
        // that the title bar tip button shows instead. With app tips off, both stay hidden.
        if (appSettings.isAppTip()) {
            if (appSettings.isTipNetwork()) {

                overlayLayout.setVisibility(View.GONE);
                titleBarManager.setTipVisible(true);
            } else {
                overlayLayout.setVisibility(View.VISIBLE);
                titleBarManager.setTipVisible(false);
            }
        } else {
            overlayLayout.setVisibility(View.GONE);
            titleBarManager.setTipVisible(false);
        }
        titleBarManager.setTipButtonOnClickListen(tipClickListener);

    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        paused = true;
        // The back listener is registered only while the fragment is resumed.
        fragmentManager.removeOnBackPressedListener(backListener);
        titleBarManager.setTipVisible(false);
    }

    /**
     * Registered in onResume and removed in onPause. Both callbacks return false for every event.
     */
    public BackPressListener backListener = new BackPressListener() {


        @Override
        public boolean onTitleClicked() {
            return false;
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }
    };


    /**
     * The callback reads the adapter's selected position when it fires, so it targets the row last
     * clicked.
     */
    public final void requestPasswordDialog() {
        SmbPasswordDialog dlg = new SmbPasswordDialog();
        dlg.setAccountInputEnabled(true);
        dlg.show(getFragmentManager(), "SmbPasswordDialog");
        dlg.setOnConnectListener(new SmbPasswordDialog.OnConnectListener() {
            @Override
            public void onConnect(String userName, String password) {
                LogUtil.d(TAG, "username " + userName);
                waitingResponse = true;
                // waitingResponse lets the set-source reply hide this wait window.
                showWaitWindow(null, 30);
                if (!TextUtils.isEmpty(userName)) {
                    Neighbor neighbor = neighbors.get(adapter.getSelectedPosition());

                    if (!TextUtils.isEmpty(password)) {
                        String url = "smb://" + userName + ":" + password + "@" + neighbor.neighbor.substring(6, neighbor.neighbor.length());
                        mpd.SetSource(url);
                    } else {
                        String url = "smb://" + userName + "@" + neighbor.neighbor.substring(6, neighbor.neighbor.length());
                        mpd.SetSource(url);
                    }
                } else {
                    mpd.SetSource(neighbors.get(adapter.getSelectedPosition())
                            .neighbor);
                }

            }
        });

    }

    public void showCredentialsDialog() {
        SmbPasswordDialog dlg = new SmbPasswordDialog();
        dlg.setHostInputEnabled(true);
        dlg.setAccountInputEnabled(true);
        dlg.show(getFragmentManager(), "SmbPasswordDialog");
        dlg.setOnSMBConnectListener(new SmbPasswordDialog.OnSmbConnectListener() {

            @Override
            public void onSmbConnect(String host, String userName, String password) {
                waitingResponse = true;
                // This uses the same two-second message 100 guard as a direct item click.
                handler.sendEmptyMessageDelayed(100, 2000);

                mpd.SetSource("smb://" + host + " \"" + userName + "\" \""
                        + password + "\"");
            }

        });
    }

    public final void showRemovePopup(View v) {
        // The popup and its buttons are built on the first call and reused. Later calls only
        // refresh the text and the target.
        if (popupWindow == null) {
            View popup = inflater.inflate(R.layout.dms500phone_remove_popup,
                    null);
            popupText = (TextView) popup.findViewById(R.id.emptyText);
            removeButton = (Button) popup.findViewById(R.id.remove_ok_button);
            cancelButton = (Button) popup
                    .findViewById(R.id.remove_cancel_button);
            popupWindow = new PopupWindow(popup,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry captured when the popup was last shown.
                    mpd.rmneighbor(removeTarget);
                    popupWindow.dismiss();
                }
            });
        }

        String format = getResources().getString(
                R.string.removesharenotice);
        // The target address is copied here, so the remove button acts on this entry even if the
        // list is refreshed while the popup is open.
        removeTarget = neighbors.get(selectedPosition).neighbor;
        String name = neighbors.get(selectedPosition).neighborname;
        // The removesharenotice format receives the share name as its single argument.
        String result = String.format(format, name);
        popupText.setText(result);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The background drawable, together with outside-touchable, lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            try {
                if (!paused) {
                    // The task reposts itself before listing, so a failing list call still leaves
                    // the next run scheduled. Once paused it lists one last time without
                    // reposting, which ends the chain until onResume.
                    refreshHandler.postDelayed(this, refreshInterval);
                }
                mpd.listneighbors();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }

        }
    };



    // click to show the tip layout again
    public View.OnClickListener tipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            overlayLayout.setVisibility(View.VISIBLE);
            titleBarManager.setTipVisible(false);
        }

    };



    @Override
    public void onBroadcast(Context arg0, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            // Command replies are dispatched on the CMD extra, which is 0 when missing and falls
            // to the default case.
            int cmd = intent.getIntExtra("CMD", 0);
            LogUtil.d(TAG, "cmd = " + cmd);
            switch (cmd) {
                // Command value 233 only triggers a new list request.
                case 233:
                    mpd.listneighbors();
                    break;
                case Mpdp.CMD_listneighbors:
                    List<Neighbor> listNeighbors = (List<Neighbor>) intent
                            .getSerializableExtra("LISTNEIGHBORS");
                    updateNeighbors(listNeighbors);
                    // Each list reply is followed by an options request, and the reply to it sets
                    // the checkboxes.
                    mpd.neighboroptions();
                    break;
                case Mpdp.CMD_set_source_network:
                    // Any set-source reply cancels the pending message 100, even when no request
                    // is waiting.
                    handler.removeMessages(100);
                    if (waitingResponse) {
                        waitingResponse = false;
                        hideWaitWindow();
                        Parser parser = (Parser) intent
                                .getSerializableExtra("PARSER");
                        boolean result = intent
                                .getBooleanExtra("RESULT", false);
                        // Success does nothing. A true result with code 52 reopens the host dialog
                        // or the password dialog, depending on retryPending. Any other code shows
                        // the parser message as a page. A false result or a missing parser shows
                        // connect_stb_fail.
                        if (result && parser != null && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                            // source set successfully, nothing more to do
                        } else if (parser != null) {
                            if (intent.getBooleanExtra("RESULT",
                                    false)) {
                                if (parser.mCode == 52) {
                                    if (retryPending) {
                                        retryPending = false;
                                        fragmentManager.openPageByName(parser.mMessage, R.drawable.ic_file_volume_red);
                                        showCredentialsDialog();
                                    } else {
                                        requestPasswordDialog();
                                    }
                                } else {
                                    fragmentManager.openPageByName(parser.mMessage, R.drawable.ic_file_volume_red);
                                }

                            } else {
                                fragmentManager.openPage(R.string.connect_stb_fail, R.drawable.ic_file_volume_red);
                            }
                        } else {
                            fragmentManager.openPage(R.string.connect_stb_fail, R.drawable.ic_file_volume_red);
                        }
                    }
                    break;
                case Mpdp.CMD_neighboroptions:
                    Neighboroptions options = (Neighboroptions) intent
                            .getSerializableExtra("NEIGHBOROPTIONS");
                    // The field is replaced even by null, which disables the checkbox handlers
                    // until a non-null reply arrives.
                    neighborOptions = options;
                    if (options != null) {
                        pcShareCheck.setChecked(options.pcshare);
                        mediaServerCheck.setChecked(neighborOptions.mediaserver);
                    }
                    break;
                default:
                    break;
            }


        } else if ("com.minelix.dms500.mpc.MPD_STATUS".equals(action)) {
            Status status = (Status) intent.getSerializableExtra("STATUS");
            // Progress counts down from the reported value, so scanning_neighbors of 3 shows 7 of
            // 10. A zero count after a scan hides the bar and clears scanning.
            if (!suppressProgress && status.scanning_neighbors != 0) {
                scanning = true;
                if (scanProgress.getVisibility() == View.GONE) {
                    scanProgress.setVisibility(View.VISIBLE);
                    scanProgress.setMax(10);
                }
                scanProgress.setProgress(10 - status.scanning_neighbors);
            } else if (scanning && status.scanning_neighbors == 0) {
                scanning = false;
                scanProgress.setVisibility(View.GONE);
            }
        } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
            String event = intent.getStringExtra("IDLE_EVENT");
            LogUtil.d(TAG, "idle = " + event);
            // A neighbor idle event triggers a list request, whose reply then refreshes the list.
            if ("neighbor".equals(event)) {
                mpd.listneighbors();
            }
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_neighbors_layout;
    }

    @Override
    public String getTitle() {
        // The title is the log tag string.
        return TAG;
    }

    @Override
    public String getSourceTitle() {
        return getActivity().getString(R.string.network);
    }

}
