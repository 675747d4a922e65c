/*
 * Shows a centered dialog where the user picks the player's audio source from four horizontal
 * lists: streaming services, network servers, USB/SD entries and renamable device inputs. When
 * started, it registers statusReceiver and asks Mpdp for each list. Each reply broadcast is routed
 * by its CMD code to a show method, which rebuilds that list's items and adapter. Item clicks send
 * the chosen source through Mpdp.SetSource and usually dismiss the dialog. A network server choice
 * instead waits for the set-source reply, which then dismisses the dialog, asks for SMB
 * credentials or shows an error page. Idle and status broadcasts refresh the lists and toggle the
 * server scan spinner until onStop unregisters the receiver.
 */
package com.minelix.dms500phone.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.internet.InternetListServers;
import com.minelix.dms500.mpc.local.Listlocals;
import com.minelix.dms500.mpc.local.Neighbor;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.set.RenameSource;
import com.minelix.dms500.mpc.set.SetRenameSource;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtil;
import unnamed.BroadcastHelper;
import unnamed.ListItem;
import unnamed.MenuAdapter;
import unnamed.NavigationController;
import unnamed.SettingsHelper;
import unnamed.SmbPasswordDialog;

/**
 * The host activity must implement NavigationController; onAttach enforces this, and the
 * controller is then used to open pages, show loading and close the menu.
 */
public class SourceDialogFragment extends DialogFragment {
    /**
     * Bound by ButterKnife in setupViews, so null until onCreateView has run.
     */
    @BindView(R.id.list_internet)
    public RecyclerView list_internet;

    @BindView(R.id.list_server)
    public RecyclerView list_server;

    @BindView(R.id.list_inputs)
    public RecyclerView list_inputs;

    /**
     * Shown while MPD_STATUS broadcasts report a non-zero scanning_neighbors.
     */
    @BindView(R.id.server_progress)
    public ProgressBar server_progress;

    @BindView(R.id.list_usb)
    public RecyclerView list_usb;

    @BindView(R.id.txt_usb)
    public TextView txt_usb;

    @BindView(R.id.txt_internet)
    public TextView txt_internet;

    @BindView(R.id.txt_server)
    public TextView txt_server;

    @BindView(R.id.btn_playlist)
    public Button btn_playlist;

    /**
     * Rebuilt on every neighbor reply; entry i here matches entry i in neighbors, which the server
     * click handler relies on.
     */
    public List<ListItem> serverItems = new ArrayList<ListItem>();
    /**
     * Holds only the entries whose Listlocals flag was 1, in the order usb1, usb2, usb3, sd.
     */
    public List<ListItem> usbItems = new ArrayList<ListItem>();
    /**
     * Titles are string resource texts, which the click handler later lowercases and matches to
     * fixed names.
     */
    public List<ListItem> internetItems = new ArrayList<ListItem>();

    /**
     * Neighbors kept after SMB duplicates are dropped, filled in step with serverItems.
     */
    public List<Neighbor> neighbors = new ArrayList<Neighbor>();

    public NavigationController fragmentManager;

    /**
     * Command channel used for every list request and every source change.
     */
    public Mpdp mpdp;

    /**
     * Last rename-source reply; the input click handler indexes its dacRenameSourceList by adapter
     * position, so it must be the same object the input list was built from.
     */
    public SetRenameSource renameSources;

    /**
     * Cleared before scanneighbors is called, so later neighbor replies, including those caused by
     * a neighbor idle event, do not start another scan.
     */
    public boolean neighborScanPending = false;
    /**
     * Supplies the current source that the playlist button checks.
     */
    public SettingsHelper sourceManager;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            fragmentManager = (NavigationController)activity;
        } catch (ClassCastException e) {
            // A failed cast is rethrown with the activity's description, so the offending activity
            // shows in the message.
            throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title must happen before the dialog's content view is set, which is why it
        // runs before the inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background define the dialog's
        // look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_INPUT,0);

        View view = inflater.inflate(R.layout.source_list, container, false);

        // Both are fetched from the activity on each view creation; the listeners installed in
        // setupViews read these fields when clicked.
        mpdp = Mpdp.getMpdp(getActivity());
        sourceManager = SettingsHelper.getInstance(getActivity());

        setupViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        filter.addAction("com.minelix.dms500.mpc.MPD_STATUS");
        // The receiver is registered before the four requests go out, so their MPD_CMD_RECEIVE
        // replies can reach it.
        BroadcastHelper.getInstance(getActivity()).registerReceiver(statusReceiver, filter);

        mpdp.listRenameSources();
        mpdp.listservers();
        mpdp.listlocals();
        mpdp.listneighbors();

        // the first neighbor list received triggers one neighbor scan
        neighborScanPending = true;

        // Width is three quarters of the screen and height wraps the content; for example, a
        // 1080-pixel-wide display gives an 810-pixel-wide dialog.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;

        params.width =dm.widthPixels * 3 / 4;
        params.height =ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs each time the dialog leaves the screen, pairing the unregistration with the
        // registration in onStart.
        fragmentManager.closeMenu();
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    }

    public final void setupViews(View view)
    {
        // Binding must come first, because every view field used below is null before this call.
        ButterKnife.bind(this, view);
        // Tapping a section title selects that whole category as the source instead of a single
        // entry.
        txt_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpdp.SetSource(Source.SOURCE.internet_source);
                dismiss();
            }
        });
        LinearLayoutManager layoutManager_internet = new LinearLayoutManager(getActivity());
        layoutManager_internet.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_internet.setLayoutManager(layoutManager_internet);

        // inputs
        LinearLayoutManager layoutManager_inputs = new LinearLayoutManager(getActivity());
        layoutManager_inputs.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_inputs.setLayoutManager(layoutManager_inputs);

        // server
        txt_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpdp.SetSource(Source.SOURCE.network_source);
                dismiss();
            }
        });
        LinearLayoutManager layoutManager_server = new LinearLayoutManager(getActivity());
        layoutManager_server.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_server.setLayoutManager(layoutManager_server);
        // usb
        txt_usb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpdp.SetSource(Source.SOURCE.usb_source);
                dismiss();
            }
        });
        LinearLayoutManager layoutManager_usb = new LinearLayoutManager(getActivity());
        layoutManager_usb.setOrientation(LinearLayoutManager.HORIZONTAL);
        list_usb.setLayoutManager(layoutManager_usb);

        //playlist
        btn_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renderer and bluetooth sources get no playlist page, so for them the button only
                // closes the dialog; any other source opens AllPlaylistFragment first.
                switch (sourceManager.status.source.source) {
                    case renderer_roonready:
                    case renderer_spotifyconnect:
                    case renderer_tidalconnect:
                    case bluetooth:
                    case renderer_dlna:
                        break;
                    default:
                        AllPlaylistFragment playlistFragment = new AllPlaylistFragment();
                        fragmentManager.openItem(playlistFragment);
                        break;
                }
                dismiss();
            }
        });
    }

    /**
     * When no flag equals 1, the USB title and its list are both hidden instead of showing an
     * empty row.
     */
    public final void showLocalSources(Listlocals localsources)
    {
        usbItems.clear();

        if(localsources.usb1 == 1)
            usbItems.add(new ListItem(getString(R.string.usb1_source), R.drawable.item_udisk_blue_icon));

        if(localsources.usb2 == 1)
            usbItems.add(new ListItem(getString(R.string.usb2_source), R.drawable.item_udisk_blue_icon));

        if(localsources.usb3 == 1)
            usbItems.add(new ListItem(getString(R.string.usb3_source), R.drawable.item_udisk_blue_icon));

        if(localsources.sd == 1)
            usbItems.add(new ListItem(getString(R.string.tf_source), R.drawable.item_sdcard_blue_icon));

        if(usbItems.size() > 0) {
            txt_usb.setVisibility(View.VISIBLE);
            list_usb.setVisibility(View.VISIBLE);
            MenuAdapter adapter = new MenuAdapter(getActivity(), usbItems);
            list_usb.setAdapter(adapter);
            // A click maps the title back to a source by comparing it with the same string
            // resources used to build it; a title matching none sets no source but still dismisses
            // the dialog.
            adapter.setOnItemClickListener(new MenuAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String title = usbItems.get(position).getTitle();
                    if (title.compareTo(getString(R.string.usb1_source)) == 0)
                        mpdp.SetSource(Source.SOURCE.usb1);
                    else if (title.compareTo(getString(R.string.usb2_source)) == 0)
                        mpdp.SetSource(Source.SOURCE.usb2);
                    else if (title.compareTo(getString(R.string.usb3_source)) == 0)
                        mpdp.SetSource(Source.SOURCE.usb3);
                    else if (title.compareTo(getString(R.string.tf_source)) == 0)
                        mpdp.SetSource(Source.SOURCE.sd);

                    dismiss();
                }
            });
        } else {
            txt_usb.setVisibility(View.GONE);
            list_usb.setVisibility(View.GONE);
        }
    }

    /**
     * Icons default to the computer icon, and coaxial, coaxial1, coaxial2, unknown and empty
     * source ids all keep it. Unlike the other lists, the input list is not hidden when it is
     * empty.
     */
    public final void showRenameSources(SetRenameSource renameSources)
    {
        // 用户可改名的dac源
        List<ListItem> items=new ArrayList<ListItem>();

        for (RenameSource renameSource : renameSources.dacRenameSourceList) {
            int icon = R.drawable.computer_icon;
            if (!TextUtils.isEmpty(renameSource.source)) {
                // Ids are lowercased with Locale.ROOT, so "Optical" and "OPTICAL" get the same
                // icon regardless of the device language.
                switch (renameSource.source.toLowerCase(Locale.ROOT)) {
                    case "coaxial": {
                        break;
                    }
                    case "aesebu": {
                        icon = R.drawable.aes_icon;
                        break;
                    }
                    case "optical": {
                        icon = R.drawable.bnc_icon;
                        break;
                    }
                    case "line1":
                    case "line2":
                    case "line3":
                        icon = R.drawable.upnp_icon;
                        break;
                    case "bluetooth":
                        icon = R.drawable.bluetooth_icon;
                        break;
                    case "coaxial1":
                        break;
                    case "coaxial2":
                        break;
                }
            }
            // The row shows the user-set source_name; the source id only picks the icon and, on
            // click, the source.
            items.add(new ListItem(renameSource.source_name, icon));
        }


        MenuAdapter inputAdapter = new MenuAdapter(getActivity(), items);
        list_inputs.setAdapter(inputAdapter);
        inputAdapter.setOnItemClickListener(new MenuAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field rather than the method parameter; the receiver stores the same
                // object in the field before calling this method. The size check ignores a
                // position beyond the list.
                if(SourceDialogFragment.this.renameSources!=null&&position<SourceDialogFragment.this.renameSources.dacRenameSourceList.size()) {
                    String source=SourceDialogFragment.this.renameSources.dacRenameSourceList.get(position).source;
                    // Unknown ids fall through without setting a source, and the dialog still
                    // dismisses.
                    switch (source.toLowerCase(Locale.ROOT)) {
                        case "coaxial": {
                            mpdp.SetSource(Source.SOURCE.coaxial);
                            break;
                        }
                        case "aesebu": {
                            mpdp.SetSource(Source.SOURCE.aesebu);
                            break;
                        }
                        case "optical": {
                            mpdp.SetSource(Source.SOURCE.optical);
                            break;
                        }
                        case "line1": {
                            mpdp.SetSource(Source.SOURCE.line1);
                            break;
                        }
                        case "line2": {
                            mpdp.SetSource(Source.SOURCE.line2);
                            break;
                        }
                        case "line3": {
                            mpdp.SetSource(Source.SOURCE.line3);
                            break;
                        }
                        case "bluetooth":
                            mpdp.SetSource(Source.SOURCE.bluetooth);
                            break;
                        case "coaxial1":
                            mpdp.SetSource(Source.SOURCE.coaxial1);
                            break;
                        case "coaxial2":
                            mpdp.SetSource(Source.SOURCE.coaxial2);
                            break;
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Rebuilds serverItems and neighbors together, skipping any SMB entry whose address repeats
     * one already kept; non-SMB entries are never treated as duplicates. For example, the entries
     * SMB A, other B and SMB A keep only A and B.
     */
    public final void showNeighbors(List<Neighbor> neighborList)
    {
        serverItems.clear();
        neighbors.clear();
        if(neighborList.size() > 0) {
            Neighbor n;
            String prefix = "";
            for(int i=0; i<neighborList.size(); i++) {
                n = neighborList.get(i);
                boolean duplicated = false;
                if(n.neighboxtype == Neighbor.NeighborType.SMB) {
                    for (int j = 0; j < neighbors.size(); j++) {
                        if (neighbors.get(j).neighbor.compareTo(n.neighbor) == 0) {
                            duplicated = true;
                            break;
                        }
                    }
                }

                if(!duplicated) {
                    neighbors.add(n);
                    prefix = "";
                    // A leading asterisk marks SMB shares already added, so a share named Music
                    // shows as *Music.
                    if(n.is_added)
                        prefix = "*";

                    if(n.neighboxtype == Neighbor.NeighborType.SMB) {
                        serverItems.add(new ListItem(prefix + n.neighborname, R.drawable.file_share_smb));
                    } else {
                        // Non-SMB servers load their icon from icon_url, with a default drawable
                        // as the fallback.
                        serverItems.add(new ListItem(n.neighborname, n.icon_url, R.drawable.bluesound_server_default_icon));
                    }
                }
            }
        }

        // When the list is empty, only the list is hidden; the server title and the spinner keep
        // their own visibility.
        if(serverItems.size() > 0) {
            list_server.setVisibility(View.VISIBLE);
            MenuAdapter adapter = new MenuAdapter(getActivity(), serverItems);
            list_server.setAdapter(adapter);
            adapter.setOnItemClickListener(new MenuAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes neighbors directly, which is valid because serverItems
                    // and neighbors were filled in step.
                    final Neighbor neighbor = neighbors.get(position);
                    // Kept in a field so that the password dialog's callback and a later code 52
                    // reply know which share was chosen.
                    mNeighore = neighbor;
                    // An SMB share not yet added needs credentials first. Any other server is set
                    // at once, and the dialog stays open behind the loading indicator until the
                    // CMD_set_source_network reply decides what to do.
                    if (neighbor.neighboxtype == Neighbor.NeighborType.SMB && !neighbor.is_added) {
                        showSmbPasswordDialog();
                    } else {
                        mpdp.SetSource(mNeighore.neighbor);
                        fragmentManager.showLoading(null, 30);
                    }
                }
            });
        } else
            list_server.setVisibility(View.GONE);
    }

    /**
     * Last server tapped; stays null until a server item is clicked.
     */
    public Neighbor mNeighore;
    /**
     * Opened both by a click on an unadded SMB share and by a set-source reply carrying code 52;
     * in both cases the entered credentials are applied to mNeighore.
     */
    public final void showSmbPasswordDialog() {
        SmbPasswordDialog dialog = new SmbPasswordDialog();
        dialog.setShowCancel(true);
        dialog.show(getFragmentManager(), "SmbPasswordDialog");
        dialog.setOnConnectListener(new SmbPasswordDialog.OnConnectListener() {
            @Override
            public void onConnect(String username, String password) {
                LogUtil.d("SourceDialogFragment", "username " + username);
                // Guards against a callback that runs before any server was tapped.
                if (mNeighore != null) {
                    if (!TextUtils.isEmpty(username)) {
                        if (!TextUtils.isEmpty(password)) {
                            String source = "smb://" + username + ":" + password + "@" + mNeighore.neighbor.substring(6);
                            mpdp.SetSource(source);
                        } else {
                            String source = "smb://" + username + "@" + mNeighore.neighbor.substring(6);
                            mpdp.SetSource(source);
                        }
                    } else {
                        // An empty username sends the address unchanged, whatever the password.
                        mpdp.SetSource(mNeighore.neighbor);
                    }
                    // The outcome again arrives as a CMD_set_source_network reply, handled in
                    // statusReceiver.
                    fragmentManager.showLoading(null, 30);
                } else {
                    LogUtil.e("SourceDialogFragment", "mNeighore == null ");
                }
            }
        });
    }

    /**
     * Only the six known service ids produce items, and unknown ids are skipped. The list is still
     * shown even if it ends up empty.
     */
    public final void showInternetServers(InternetListServers internetServers)
    {
        internetItems.clear();
        for(int i=0; i<internetServers.ServersList.size(); i++) {
            String name = internetServers.ServersList.get(i);
            if(name.equals("spotify"))
                internetItems.add(new ListItem(getString(R.string.spotify_source), R.drawable.spotify_menu_icon));
            else if(name.equals("spotify_connect"))
                internetItems.add(new ListItem(getString(R.string.spotify_connect_source), R.drawable.spotify_connect_source));
            else if(name.equals("tidal"))
                internetItems.add(new ListItem(getString(R.string.tidal_source), R.drawable.tidal_icon));
            else if(name.equals("tidal_connect"))
                internetItems.add(new ListItem(getString(R.string.tidal_connect_source), R.drawable.tidal_connect_source));
            else if(name.equals("vtuner"))
                internetItems.add(new ListItem(getString(R.string.vtuner_source), R.drawable.vtuner_icon));
            else if(name.equals("qobuz"))
                internetItems.add(new ListItem(getString(R.string.qobuz_source), R.drawable.qobuz_logo));
        }

        MenuAdapter adapter = new MenuAdapter(getActivity(), internetItems);
        list_internet.setAdapter(adapter);
        adapter.setOnItemClickListener(new MenuAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String name = internetItems.get(position).getTitle();
                name = name.toLowerCase();
                String msg = "name = " + name;
                switch (name) {
                    case "spotify":
                        mpdp.SetSource("internet://" + "spotify");
                        break;
                    case "spotify connect":
                        // The two connect entries launch the companion app instead of changing the
                        // player's source.
                        AppUtil.openSpotify(getActivity());
                        break;
                    case "tidal":
                        mpdp.SetSource("internet://" + "tidal");
                        break;
                    case "tidal connect":
                        AppUtil.openTidal(getActivity());
                        break;
                    case "vtuner":
                        mpdp.SetSource("internet://" + "vtuner");
                        break;
                    case "qobuz":
                        mpdp.SetSource("internet://" + "qobuz");
                        break;
                }
                dismiss();
            }
        });
    }

    /**
     * Handles three actions: command replies that fill the lists or settle a network source
     * choice, idle events that trigger re-listing, and status updates that drive the scan spinner.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                int cmdCode = intent.getIntExtra("CMD",0);

                switch (cmdCode) {
                case Mpdp.CMD_listservers:
                    InternetListServers internetServers = (InternetListServers)intent.getSerializableExtra("LISTSERVERS");
                    if(internetServers != null) {
                        showInternetServers(internetServers);
                    }
                    break;
                case Mpdp.CMD_listlocals:
                    Listlocals localsources = (Listlocals)intent.getSerializableExtra("LISTLOCALS");
                    if(localsources != null) {
                        showLocalSources(localsources);
                    }
                    break;
                case Mpdp.CMD_listRenameSources:
                    // Stored in the field before showing the list, which the input click handler
                    // depends on.
                    renameSources = (SetRenameSource)intent.getSerializableExtra("LISTRENAMESOURCES");
                    if(renameSources != null) {
                        showRenameSources(renameSources);
                    }
                    break;
                case Mpdp.CMD_listneighbors:
                    // A null list skips the redraw, but the pending one-time scan is still sent
                    // below.
                    List<Neighbor> neighborList = (List<Neighbor>)intent.getSerializableExtra("LISTNEIGHBORS");
                    if(neighborList != null) {
                        showNeighbors(neighborList);
                    }
                    if(neighborScanPending) {
                        neighborScanPending = false;
                        mpdp.scanneighbors();
                    }
                    break;
                // On success the dialog is dismissed. A parsed failure with code 52 reopens the
                // credential dialog for mNeighore and leaves this dialog open. Any other parsed
                // failure shows the reply's message on a warning page. A missing parser or a false
                // RESULT shows the source-not-found page. Every path except code 52 dismisses the
                // dialog.
                case Mpdp.CMD_set_source_network:
                    // Closes the host menu before the result is examined, on every reply.
                    fragmentManager.closeMenu();
                    Parser result = (Parser)intent.getSerializableExtra("PARSER");
                    if (intent.getBooleanExtra("RESULT",false) && result != null
                            && (result.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS)) {
                        dismiss();
                    } else if (result != null && intent.getBooleanExtra("RESULT",false)) {
                        if (result.mCode == 52 /*no smb password*/) {
                            showSmbPasswordDialog();
                        } else {
                            fragmentManager.openPageByName(result.mMessage,
                                    R.drawable.warning_menu_icon);
                            dismiss();
                        }
                    } else {
                        fragmentManager.openPage(R.string.source_not_found,
                                R.drawable.warning_menu_icon);
                        dismiss();
                    }
                    break;
                }
            } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
                // A mount event re-lists the USB/SD entries and a neighbor event re-lists the
                // servers, so devices and shares that appear while the dialog is open get added.
                String idle = intent.getStringExtra("IDLE_EVENT");
                LogUtil.d("SourceDialogFragment", "idle event = " + idle);
                if ("mount".equals(idle)) {
                    mpdp.listlocals();
                } else if ("neighbor".equals(idle)) {
                    mpdp.listneighbors();
                }
            } else if ("com.minelix.dms500.mpc.MPD_STATUS".equals(action)) {
                Status status = (Status)intent.getSerializableExtra("STATUS");
                // A scanning_neighbors of 0 hides the spinner and any other value shows it; the
                // visibility is changed only when it differs from the target.
                if (status.scanning_neighbors == 0) {
                    if (server_progress.getVisibility() != View.GONE) {
                        server_progress.setVisibility(View.GONE);
                    }
                } else {
                    if (server_progress.getVisibility() != View.VISIBLE) {
                        server_progress.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
}
