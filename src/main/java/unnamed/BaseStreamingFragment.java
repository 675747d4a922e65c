/*
 * Abstract base for screens that show the current playback source and react to device broadcasts.
 * onAttach takes the toolbar and navigation interfaces from the host activity. onCreateView loads
 * the settings, status and mpd singletons before it hands the inflated view to initViews. onResume
 * writes the source title and image into the toolbar and registers for command-reply, idle and
 * status broadcasts, while onPause unregisters, drops any queued wait-window message and closes
 * the wait dialog, and onHiddenChanged routes hide and show through those same two methods.
 * Subclasses supply the layout, title and broadcast handling, and add or open child screens
 * through the host's NavigationController.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.MainActivity;

public abstract class BaseStreamingFragment extends Fragment implements LoadingDialogFragment.WaitDialogListener {

    /**
     * Set in onAttach only when the host is a MainActivity, and left null otherwise;
     * getSourceTitle reads its strings through it.
     */
    public MainActivity mainActivity = null;
    /**
     * Both this field and fragmentManager are the host activity itself, cast in onAttach.
     * fragmentManager is a NavigationController, not the Android FragmentManager that
     * getFragmentManager() returns for the wait dialog.
     */
    public SortableToolbarView titleBarManager;
    public NavigationController fragmentManager;
    /**
     * These three stay null until onCreateView fills them, so the source methods below must not
     * run before the view is created.
     */
    public SettingsStore appSettings;
    public SettingsHelper statusHolder;
    public Mpdp mpd;
    /**
     * A message with what == 100 opens the wait window with no text and a timeout of 30. onPause
     * removes any such message still queued, so the window cannot open on a paused screen.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100)
            {
               showWaitWindow("", 30);
            }
        }
    };

    // =============================================================================================
    // region Fragment management
    // =============================================================================================

    public abstract int getLayoutId();

    /**
     * Called from onCreateView after appSettings, statusHolder and mpd are set, so overrides can
     * use them.
     */
    public void initViews(View v) { } // override as necessary

    /**
     * Delegates to the host's NavigationController, which exists only after onAttach.
     */
    public void addChildFragment(BaseStreamingFragment fragment) {
        fragmentManager.addItem(fragment);
    }

    /**
     * A null fragment is ignored rather than passed on.
     */
    public void removeChildFragment(BaseStreamingFragment fragment) {
        if(fragment == null)
            return;
        fragmentManager.removeItem(fragment);
    }

    public void pushFragment(BaseStreamingFragment fragment) {
        fragmentManager.openItem(fragment);
    }
    // endregion

    // =============================================================================================
    // region Source control/management
    // =============================================================================================

    public int getSourceImageResId()
    {
        LogUtil.d("FragmentBaseStreaming", "getSourceImageResId");
        // Sources not listed below leave id at 0, and updateSourceImage still passes that 0 to
        // setTitleResId.
        int id = 0;
        switch(statusHolder.status.source.source)
        {
            case internet_tidal:
                id = R.drawable.logo_tidal;
                break;
            case network_smb:
                id = R.drawable.source_samba;
                break;
            case internet_spotify:
                id = R.drawable.logo_spotify;
                break;
            case renderer_spotifyconnect:
                id = R.drawable.logo_spotify;
                break;
            case renderer_dlna:
                id = R.drawable.upnp_icon;
                break;
            case renderer_airplay:
                id = R.drawable.upnp_icon;
                break;
            case internet_vtuner:
                id = R.drawable.logo_uk;
                break;
            case bluetooth:
                id = R.drawable.bluetooth_default;
                break;
            case renderer_tidalconnect:
                id = R.drawable.logo_tidalconnect;
                break;
            case internet_qobuz:
                id = R.drawable.logo_qobuz;
                break;
            case renderer_roonready:
                id = R.drawable.roonready;
                break;
            case phoneshare:
                id = R.drawable.icon_shared;
                break;
            case sd:
                id = R.drawable.source_sd;
                break;
            // The three USB slots share one image.
            case usb1:
                case usb2:
                case usb3:
                    id = R.drawable.source_usb;
                    break;
                    }
        return id;
    }

    public String getSourceImageUri()
    {
        LogUtil.d("FragmentBaseStreaming", "getSourceImageUri");

        // TextUtils.isEmpty covers both null and "", so an empty icon_url yields null just like a
        // missing one.
        if(!TextUtils.isEmpty(statusHolder.status.icon_url)) {
            return statusHolder.status.icon_url;
        } else {
           return null;
        }
    }

    /**
     * Returns null for any source the switch does not list. Cases that load strings need
     * mainActivity, which is only set when the host is a MainActivity.
     */
    public String getSourceTitle()
    {
        String title = null;
        Status status = statusHolder.status;
        switch (status.source.source) {
            case usb1:
                title = mainActivity.getString(R.string.t_usb_disconnected);
                break;
            case usb2:
                title = mainActivity.getString(R.string.t_usb2_disconnected);
                break;
            case usb3:
                title = mainActivity.getString(R.string.t_usb3_disconnected);
                break;
            case usb_source:
                // The generic USB entry takes the second-USB string when statusHolder reports a
                // second drive.
                if (statusHolder.hasSecondUsb()) {
                    title = mainActivity.getString(R.string.t_usb2_source);
                }
                else {
                    title = mainActivity.getString(R.string.t_usb_source);
                }
                break;
            case network_upnp:
                title = status.source_name;
                break;
            case network_smb:
                title = status.source_name;
                break;
            case network_source:
                title = mainActivity.getString(R.string.t_networkstorage3);
                break;
            case internet_source:
                title = mainActivity.getString(R.string.t_internetradio);
                break;
            case internet_vtuner:
                title = mainActivity.getString(R.string.t_vtuner);
                break;
            case internet_tidal:
                title = mainActivity.getString(R.string.t_tidal);
                break;
            case internet_qobuz:
                title = mainActivity.getString(R.string.internet_qobuz);
                break;
            case internet_spotify:
                title = mainActivity.getString(R.string.t_spotify);
                break;
            case sd:
                title = mainActivity.getString(R.string.t_mainmenu15);
                break;
            case renderer_roonready:
                title = status.source_name;
                break;
            case phoneshare:
                title = Source.SOURCE.toName(status.source.source);
                break;
            // These sources, like phoneshare above, take their title from the enum's own name
            // mapping instead of a string resource.
            case renderer_dlna:
            case renderer_airplay:
            case bluetooth:
            case renderer_spotifyconnect:
            case renderer_tidalconnect:
                title = Source.SOURCE.toName(status.source.source);
                break;
        }

        return title;
    }

    /**
     * A non-empty icon URL wins and goes to setHint; otherwise the drawable from
     * getSourceImageResId goes to setTitleResId. Nothing happens before onAttach sets
     * titleBarManager.
     */
    public void updateSourceImage()
    {
        if(titleBarManager != null) {
            if(!TextUtils.isEmpty(getSourceImageUri())) {
                LogUtil.d("FragmentBaseStreaming", "setSourceImage uri="+getSourceImageUri());

                titleBarManager.setHint(getSourceImageUri());
            } else {
                LogUtil.d("FragmentBaseStreaming", "setSourceImage id="+getSourceImageResId());

                titleBarManager.setTitleResId(getSourceImageResId());
            }
        }
    }
    // endregion

    // =============================================================================================
    // region Wait window
    // =============================================================================================

    public LoadingDialogFragment waitDialog = null;
    /**
     * Keeps at most one dialog: while waitDialog is set, further calls return at once.
     */
    public void showWaitWindow( String msg, final int timeout )
    {
        LogUtil.d("FragmentBaseStreaming", "showWaitWindow");

        if(waitDialog != null) {
            return;
        }
        waitDialog = new LoadingDialogFragment().configure(msg, timeout);
        if(waitDialog == null)
            return;
        // The target is this fragment, which implements WaitDialogListener, so onWaitDestroyed can
        // be called back when the dialog goes away.
        waitDialog.setTargetFragment(this, 0);
        // Without a fragment manager the dialog is not shown, yet waitDialog stays set. Later
        // calls then do nothing until hideWaitWindow or onWaitDestroyed clears it.
        if(getFragmentManager() != null) {
            waitDialog.show(getFragmentManager(), "WaitDialog");
        }
    }

    /**
     * Clearing the reference after dismiss lets the next showWaitWindow create a new dialog.
     */
    public void hideWaitWindow()
    {
        LogUtil.d("FragmentBaseStreaming", "hideWaitWindow");
        if(waitDialog != null)
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Clears the reference when the dialog ends on its own, so a stale instance does not block a
     * later showWaitWindow.
     */
    @Override
    public void onWaitDestroyed() {
        LogUtil.e("wait destroy");
        waitDialog = null;
    }
    // endregion

    // =============================================================================================
    // region Broadcast receiver
    // =============================================================================================

    public BroadcastReceiver receiver = new BroadcastReceiver() {

        // Every intent that passes the filter is forwarded unchanged; the subclass must tell the
        // three actions apart.
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(context, intent);
        }
    };

    public abstract void onBroadcast(Context context, Intent intent);

    /**
     * Listens for command replies, idle and status broadcasts, and every one is passed to
     * onBroadcast. Registration errors are only logged.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        filter.addAction("com.minelix.dms500.mpc.MPD_STATUS");

        try
        {
            // onResume calls this on every resume and onPause unregisters the same receiver, so
            // registration follows the visible lifetime of the screen.
            BroadcastHelper.getInstance(getActivity()).registerReceiver(receiver,filter);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    // endregion

    // =============================================================================================
    // region Lifecycle
    // =============================================================================================

    public abstract String getTitle();

    /**
     * The host must implement both SortableToolbarView and NavigationController. A failed cast is
     * rethrown with the activity's name, so the error points at the host.
     */
    @Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

        try {
            titleBarManager = (SortableToolbarView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TitleBarManage");
        }

        try {
            this.fragmentManager = (NavigationController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
        }

        if(activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
        LogUtil.d("FragmentBaseStreaming", String.format("%s create", getTitle()));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.d("FragmentBaseStreaming", String.format("%s destroy", getTitle()));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflates with attachToRoot false because the framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(getLayoutId(), container, false);

        //Initialize variables
        appSettings = SettingsStore.getInstance(getActivity());
        statusHolder = SettingsHelper.getInstance(getActivity());
        mpd = Mpdp.getMpdp(getActivity());
        FragmentManager fmgr = getFragmentManager();

        // Runs last, after the singletons are loaded, so subclasses can read them while wiring
        // views.
        initViews(v);

        return v;
    }

    /**
     * Hiding or showing a fragment does not pause or resume it. This method maps those changes
     * onto onPause and onResume, so broadcasts stop while hidden and the toolbar is refreshed when
     * shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("FragmentBaseStreaming", String.format("%s onPause", getTitle()));
        try
        {
            if(receiver != null) {
                // Unregistering needs the activity; when the activity is gone the step is skipped,
                // and any error is only printed.
                if (getActivity() != null) {
                    BroadcastHelper.getInstance(getActivity()).unregisterReceiver(receiver);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        handler.removeMessages(100);
        hideWaitWindow();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtil.d("FragmentBaseStreaming", String.format("%s onResume", getTitle()));
        // Title and image are refreshed only when onAttach obtained the toolbar interface; the
        // receiver is registered either way.
        if(titleBarManager != null) {
            titleBarManager.setTitle(getSourceTitle());
            updateSourceImage();
        }
        registerReceiver();
    }
    // endregion
}
