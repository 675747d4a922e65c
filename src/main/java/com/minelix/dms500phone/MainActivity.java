/*
 * Main screen of a phone remote for a networked music player: it shows what the player is doing,
 * keeps a media-style notification in step with it, and switches the browse page to match the
 * player's active source. The layout is a PagedLayout. Page 0 holds the R.id.parent container,
 * where the splash, device list and mode fragments replace one another. Page 1 is added by
 * addSecondPage and carries the player bar and the title bar, with source fragments pushed through
 * openItem. Player events arrive as broadcasts on statusReceiver, and notification buttons and
 * connectivity changes arrive on buttonReceiver; replies to commands sent through mpdp come back
 * later as further broadcasts, not as return values. Shared state lives in statusHolder (last
 * status, current song, configs, login ids), in deviceManager (persisted cached source, poweron
 * and phone-share MAC) and in the static instance, handler and paused fields, and onCreate must
 * set all of these before either receiver can run.
 */
package com.minelix.dms500phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.internet.InternetLoginInfo;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.local.Listlocals;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.set.Config;
import com.minelix.dms500.mpc.set.ListConfig;
import com.minelix.dms500.mpc.set.RenameSource;
import com.minelix.dms500.mpc.set.SetRenameSource;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.DevicelistFragment;
import com.minelix.dms500phone.fragment.SourceDialogFragment;
import com.minelix.dms500phone.fragment.VersionInvalidDialog;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.user.OAuth2_token;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import androidx.core.app.NotificationCompat;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

import unnamed.AllInOneMainFragment;
import unnamed.AppCleaner;
import unnamed.AppInitializer;
import unnamed.BackPressListener;
import unnamed.BroadcastHelper;
import unnamed.ConfirmCheckDialog;
import unnamed.ConfirmPopup;
import unnamed.DeviceDatabase;
import unnamed.InsideDestroyListener;
import unnamed.InternetFragment;
import unnamed.LoadingDialogFragment;
import unnamed.LocalMedialibListFragment;
import unnamed.MacAddressUtils;
import unnamed.MainFragment2;
import unnamed.MedialibListFragment;
import unnamed.NeighborsFragment;
import unnamed.NetworkUtils;
import unnamed.QobuzMainFragment;
import unnamed.SettingsHelper;
import unnamed.SettingsStore;
import unnamed.SleepTimerPopup;
import unnamed.SortableToolbarView;
import unnamed.SourceListPopup;
import unnamed.SplashFragment;
import unnamed.TidalMainFragment;
import unnamed.USBMedialibListFragment;
import unnamed.UpnpMedialibListFragment;
import unnamed.UsbInputFragment;
import unnamed.VersionCheckTask;
import unnamed.VolumeDialog;
import unnamed.VtunerMainFragment;

/**
 * Besides its lifecycle role, the activity is the toolbar and page host for its fragments. The
 * title, sort, tip and page overrides below are what fragments call to change the title bar, show
 * toasts and switch pages. Each title-bar method first checks that its view exists.
 */
public class MainActivity extends ChFragmentManageActivity implements SortableToolbarView, LoadingDialogFragment.WaitDialogListener, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.txt_info)
    public TextView txt_info;
    @BindView(R.id.txt_song)
    public TextView txt_song;
    @BindView(R.id.txt_time)
    public TextView txt_time;

    @BindView(R.id.btn_next)
    public ImageView btn_next;
    @BindView(R.id.btn_prev)
    public ImageView btn_prev;
    @BindView(R.id.btn_play)
    public ImageView btn_play;
    @BindView(R.id.img_cover)
    public ImageView img_cover;
    @BindView(R.id.bar_playtime)
    public SeekBar bar_playtime;
    @BindView(R.id.layout_player)
    public LinearLayout layout_player;
    @BindView(R.id.btn_back)
    public View btn_back;

    /**
     * Assigned in onCreate. buttonReceiver reads it for the Wi-Fi check.
     */
    public static MainActivity instance;

    /**
     * Created in onCreate on the UI thread. Message 3 asks the player for the current song, and
     * delayed Runnables (PageSwitcher, the first currentSong request) are posted here too.
     */
    public static Handler handler;
    /**
     * Read once in onCreate. It is compared with status.phoneshare_mac to decide whether this
     * phone is the device doing the phone share.
     */
    public String localMac;
    public static boolean ready;
    /**
     * Makes onStart run the update check and show the splash only on the first start of this
     * activity instance.
     */
    public boolean started = false;
    /**
     * When set, back on page 0 goes through the listeners instead of finishing, and onResume does
     * not reopen the device list.
     */
    public static boolean skipAutoConnect;

    /**
     * notificationBuilder doubles as the "notification is showing" flag. Nulling it here makes the
     * next updateRemoteNotification start over with a fresh builder.
     */
    public void cancelNotification() {
        if (notificationBuilder != null) {
            LogUtil.d("MainActivity", "deleteRemoteViews");
            notificationManager.cancel(notificationId);
            notificationBuilder = null;
        }
    }

    /**
     * A fixed id, so every notify call replaces the same notification and cancel removes it.
     */
    public int notificationId = 31415926;
    /**
     * Throttle for currentSong requests. handleStatus sets it to 6 when it sends a request and
     * decrements it on every status, including the one that set it. A song reply resets it to 0.
     * For example, the song id changes at status 1, which sends a request and leaves the count at
     * 5. If no reply arrives, statuses 2 to 6 bring it to 0, and status 7 may request again, but
     * only if the song id still differs from lastSongId.
     */
    public int pendingCount = 0;

    /**
     * commitAllowingStateLoss lets this commit even when it runs after the activity state was
     * saved, at the cost of the transaction not being restored.
     */
    public final void showHomeFragment() {
        SplashFragment fragment = new SplashFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.parent, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Set only when the inputs button asks for the rename list. The CMD_listRenameSources reply
     * opens the popup only while this is set and then clears it, so replies nobody asked for show
     * nothing.
     */
    public boolean waitingRenameSources = false;

    /**
     * Container shown only for the two special title drawables handled in setTitleResId.
     */
    @BindView(R.id.title_spotifyconnect)
    public LinearLayout mImageViewSpotifyConnect;
    /**
     * Lets the seek bar's maximum be reset only when the track length changes, not on every
     * status.
     */
    public int lastTotalTime = 0;

    /**
     * Used both to create the channel on API 26+ and for the builder, so the two must stay equal.
     */
    public String notificationChannelId = "com.minelix.dms500.notification";

    @Override
    public void onBackPressed() {
        if (pagedLayout.getCurrentPage() == 0 && !skipAutoConnect) {
            cancelNotification();
            super.onBackPressed();
            return;
        }
        //dispatch the BackEvent to fragments
        boolean isIntercepted = false;

        // Walks the listeners newest-first, so the most recently added fragment gets the first
        // chance. The first one that returns true consumes the event.
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            BackPressListener listener = backPressedListeners.get(i);
            if (listener.onBackPressed()) {
                isIntercepted = true;
                break;
            }
        }

        if (isIntercepted) {
            return;
        }
        
        // With at most one fragment pushed, back returns to page 0 with the page effect. Otherwise
        // it calls refresh().
        if (mFragmentList.size() <= 1)
        {
            pagedLayout.setCurrentPageWithEffect(0);
        } else {
            refresh();
        }
    }

    /**
     * Cleared when a volume key sends a command and set again when a set_volume, set_volume_updown
     * or mute reply arrives. While it is clear, further key repeats send nothing, so commands
     * cannot pile up ahead of the device.
     */
    public boolean volumeKeyReady = true;

    /**
     * True between onPause and onResume. The mqa dialog is not shown while it is set.
     */
    public boolean inBackground = false;

    /**
     * Static. Set in onPause and cleared in onResume. handleStatus stops before source navigation
     * while it is set, and onResume uses it to tell a return from the first start.
     */
    public static boolean paused;

    /**
     * Handles three kinds of broadcast: notification button clicks, the token-refresh request, and
     * any other registered action, which are the Wi-Fi and connectivity changes.
     */
    public BroadcastReceiver buttonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.intent.action.ButtonClick".equals(action)) {
                // ids of the notification buttons: 1 previous, 2 play/pause, 3 next, 4 close
                int id = intent.getIntExtra("ButtonId", 0);
                // An id missing from the extra reads as 0, which matches no case and does nothing.
                switch (id) {
                    case 1:
                        // Previous is ignored while the player is a DLNA or AirPlay renderer. The
                        // return has the same effect as a break here.
                        if (statusHolder.status.source.source == Source.SOURCE.renderer_airplay
                                || statusHolder.status.source.source == Source.SOURCE.renderer_dlna) {
                            return;
                        }
                        LogUtil.d("MainActivity", "上一曲");
                        mpdp.previous();
                        break;
                    case 2:
                        // Toggles according to the last cached status. Any play state other than
                        // pause, stop or play does nothing.
                        if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE
                                || statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_STOP) {
                            mpdp.play();
                        } else if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {
                            mpdp.pause();
                        }
                        break;
                    case 3:
                        if (statusHolder.status.source.source == Source.SOURCE.renderer_airplay
                                || statusHolder.status.source.source == Source.SOURCE.renderer_dlna) {
                            return;
                        }
                        LogUtil.d("MainActivity", "下一曲");
                        mpdp.next();
                        break;
                    case 4:
                        LogUtil.d("MainActivity", "清除");
                        // The notification is removed before the application is asked to
                        // terminate, so it does not outlive the app.
                        cancelNotification();
                        MainApplication.getInstance().onTerminate();
                        break;
                }
            } else if ("com.minelix.dms500.qobuz.refresh_token".equals(action)) {
                // Reads the stored OAuth2 token, serializes it with Gson, and sends it to the
                // player as one "token_json=<json>" string through login_qobuz.
                QobuzApi qobuzApi = QobuzApi.getInstance(context);
                OAuth2_token oAuth2_token = qobuzApi.getOAth2Token();
                String token_json = "token_json=" + new Gson().toJson(oAuth2_token);
                mpdp.login_qobuz(token_json);
            } else if (!NetworkUtils.isWifiConnected(MainActivity.instance) || !mpdp.isConnected()) {
                openDeviceList();
            }
        }
    };

    /**
     * -1 means no song is being tracked. It is reset whenever the player is neither playing nor
     * paused, so resuming even the same song id triggers a fresh currentSong request.
     */
    public int lastSongId = -1;
    /**
     * Static and non-null only while the dialog exists. The dialog's InsideDestroyListener clears
     * it, and every status is forwarded to it.
     */
    public static VolumeDialog volumeDialog;

    /**
     * The two permission groups are checked separately in onCreate. ALL_PERMISSIONS is their
     * union, used when both groups are missing so the user gets a single request.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] ALL_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Holds the activity itself, assigned in onCreate. It is used for Glide, ACache, QobuzApi and
     * the notification builder.
     */
    public Context appContext;
    /**
     * Closed in onDestroy if it is still open.
     */
    public DeviceDatabase sessionManager;
    public Mpdp           mpdp;
    /**
     * Persists the cached source (the source enum's string, stored with setCachedColor), the
     * cached source label, the poweron state and the phone-share MAC, which handleStatus compares
     * with each new status.
     */
    public SettingsStore deviceManager;
    /**
     * Holds the latest Status, current song, list config and login ids. The notification and the
     * button handlers read from it.
     */
    public SettingsHelper statusHolder;
    /**
     * The last notification built by buildNotificationViews. updateRemoteNotification posts this
     * object.
     */
    public Notification notification;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Non-null while an update prompt exists. Both of its buttons dismiss it and null it so that
     * the next prompt is built fresh.
     */
    public ConfirmPopup updatePopup;
    public ConfirmCheckDialog mqaDialog;
    /**
     * Assigned only once per activity instance, so the invalid-version dialog is shown at most
     * once.
     */
    public VersionInvalidDialog versionDialog = null;

    /**
     * Receives player broadcasts. MPD_STATUS drives the UI and navigation through handleStatus,
     * MPD_CMD_RECEIVE carries command replies selected by the "CMD" extra, MPD_CONNECT starts a
     * session, and MPD_IDLE reports change events.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public final void handleStatus(Status status) {
            if (status == null) {
                LogUtil.d("MainActivity", "read status fail");
                return;
            }

            // The status is stored before anything else, because updatePlayState and the
            // notification code read statusHolder.status rather than the argument.
            statusHolder.status = status;
            long currentTimeMillis = System.currentTimeMillis();
            // Play-state changes reach the notification only once the clock has passed
            // nextStatusTime. With its initial value of 0, every status passes.
            if (currentTimeMillis >= nextStatusTime) {
                updatePlayState(status.state);
            }

            // The sleep-timer button follows listConfig.enable_auto_sleep on every status. It only
            // exists once the player page has been added.
            if (statusHolder.listConfig != null && btn_sleeptime != null) {
                if (statusHolder.listConfig.enable_auto_sleep && btn_sleeptime.getVisibility() == View.GONE) {
                    btn_sleeptime.setVisibility(View.VISIBLE);
                } else if (!statusHolder.listConfig.enable_auto_sleep && btn_sleeptime.getVisibility() == View.VISIBLE) {
                    btn_sleeptime.setVisibility(View.GONE);
                }
            }

            if (status.getPlayState() == Status.PlayState.MPD_STATE_PLAY || status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE) {
                // A new song id while playing or paused asks for the song details after 300 ms,
                // unless a request is still pending (see pendingCount).
                if (lastSongId != status.songid && pendingCount == 0) {
                    LogUtil.d("MainActivity", "send currentSong");
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mpdp.currentSong();
                        }
                    }, 300L);

                    pendingCount = 6;
                    lastSongId = status.songid;
                }
            } else {
                lastSongId = -1;
            }

            if (btn_play != null) {
                if (status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE || status.getPlayState() == Status.PlayState.MPD_STATE_STOP) {
                    btn_play.setImageResource(R.drawable.player_play);
                } else if (status.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {
                    btn_play.setImageResource(R.drawable.player_pause);
                }
            }

            if (pendingCount > 0) {
                pendingCount--;
            }
            // Acts only on poweron transitions, compared with the value stored last time. A
            // transition to startup clears the cached source and sends mpdp.startup(). A
            // transition to off drops page 1.
            if (deviceManager.getPoweron() != status.poweron) {
                LogUtil.d("MainActivity", "poweron " + deviceManager.getPoweron().toString() + " " + status.poweron.toString());
                deviceManager.setPoweron(status.poweron);
                if (status.poweron == Status.Poweron.startup) {
                    deviceManager.setCachedColor("");
                    mpdp.startup();
                } else if (status.poweron == Status.Poweron.off) {
                    goBack();
                }
            }

            // The time text and poweron tracking run even while paused. Everything after the
            // paused check (source navigation, the phone-share check and the seek bar) does not.
            if (txt_time != null) {
                txt_time.setText(NetworkUtils.formatDuration(status.elapsedTime));
            }

            if (paused) {
                return;
            }

            // Navigation runs when the source differs from the cached one while power is ok, or
            // when the source stays network_upnp but its name changes, for example a different
            // media server. For example, with "usb1" cached and a status reporting sd, the cache
            // becomes "sd" and the USB library page opens.
            if (((Source.SOURCE.tocmd(deviceManager.getCachedColor()) != status.source.source) && (status.poweron == Status.Poweron.ok))
                    || ((status.source.source == Source.SOURCE.network_upnp) && (!status.source_name.equals(deviceManager.getCachedLabel())))) {
                deviceManager.setCachedColor(status.source.source.toString());
                deviceManager.setCachedLabel(status.source_name);
                // Each page-opening case adds page 1 if it is missing (addSecondPage returns early
                // otherwise), clears the back stack, pushes the source fragment, and switches to
                // page 1 after a 300 ms delay.
                switch (status.source.source) {
                    case sd:
                    case usb1:
                    case usb2:
                    case usb3: {
                        USBMedialibListFragment fragment = new USBMedialibListFragment();
                        addSecondPage();
                        clearBackStackAll();
                        openItem(fragment);
                        selectTab(1);
                    } break;
                    case network_smb: {
                        MedialibListFragment fragment = new MedialibListFragment();
                        addSecondPage();
                        clearBackStackAll();
                        openItem(fragment);
                        selectTab(1);
                    } break;
                    case network_upnp:
                    {
                        UpnpMedialibListFragment fragment = new UpnpMedialibListFragment();
                        addSecondPage();
                        clearBackStackAll();
                        openItem(fragment);
                        selectTab(1);
                    } break;
                    // Physical inputs and none have no browse page, so page 1 is removed.
                    case aesebu:
                    case coaxial:
                    case coaxial1:
                    case coaxial2:
                    case optical:
                    case line1:
                    case line2:
                    case line3:
                    case main_amp:
                    case none:
                        goBack();
                        break;
                    case renderer_dlna:
                    case renderer_airplay:
                    case renderer_roonready:
                    case bluetooth:
                    case renderer_spotifyconnect:
                    case renderer_tidalconnect: {
                        addSecondPage();
                        clearBackStackAll();
                        PlayerFragment playerFragment = new PlayerFragment();
                        openItem(playerFragment);
                        selectTab(1);
                    } break;
                    // Opens the local library only when this phone's MAC is known and equals the
                    // sharing MAC. In every other case it falls through to return, which skips the
                    // phone-share check and the seek bar for this status. The cache has still been
                    // updated, so the next status will not retry.
                    case phoneshare: {
                        LogUtil.d("MainActivity", "mac = " + localMac + " phoneshare_mac = " + status.phoneshare_mac);
                        if (!TextUtils.isEmpty(localMac)) {
                            if (status.phoneshare_mac.equals(localMac)) {
                                LocalMedialibListFragment fragment = new LocalMedialibListFragment();
                                if (!isFragmentAdded(fragment.getTitle())) {
                                    addSecondPage();
                                    clearBackStackAll();
                                    openItem(fragment);
                                    selectTab(1);
                                }
                                break;
                            }
                        }
                    }
                    return;
                    // The cases that check isFragmentAdded by title avoid pushing a second copy of
                    // a page that is already open.
                    case usb_source: {
                        UsbInputFragment fragment = new UsbInputFragment();
                        if (!isFragmentAdded(fragment.getTitle())) {
                            addSecondPage();
                            clearBackStackAll();
                            openItem(fragment);
                            selectTab(1);
                        }
                    } break;
                    case network_source: {
                        NeighborsFragment fragment = new NeighborsFragment();
                        if (!isFragmentAdded(fragment.getTitle())) {
                            // Any visible wait dialog from a source switch is closed before the
                            // network page opens.
                            if (waitDialog != null && waitDialog.isVisible()) {
                                waitDialog.dismiss();
                                waitDialog = null;
                            }
                            addSecondPage();
                            clearBackStackAll();
                            openItem(fragment);
                            selectTab(1);
                        }
                    } break;
                    case internet_source: {
                        InternetFragment fragment = new InternetFragment();
                        if (!isFragmentAdded(fragment.getTitle())) {
                            addSecondPage();
                            clearBackStackAll();
                            openItem(fragment);
                            selectTab(1);
                        }
                    } break;
                    case internet_tidal: {
                        TidalMainFragment fragment = new TidalMainFragment();
                        // The three internet cases set the static Connection.serversType to their
                        // service string before opening their page.
                        Connection.serversType = "tidal";
                        if (!isFragmentAdded(fragment.getTitle())) {
                            addSecondPage();
                            clearBackStackAll();
                            openItem(fragment);
                            selectTab(1);
                        }
                    } break;
                    case internet_vtuner: {
                        VtunerMainFragment fragment = new VtunerMainFragment();
                        Connection.serversType = "vtuner";
                        if (!isFragmentAdded(fragment.getTitle())) {
                            addSecondPage();
                            clearBackStackAll();
                            openItem(fragment);
                            selectTab(1);
                        }
                    } break;
                    case internet_qobuz: {
                        QobuzMainFragment fragment = new QobuzMainFragment();
                        Connection.serversType = "qobuz";
                        if (!isFragmentAdded(fragment.getTitle())) {
                            addSecondPage();
                            clearBackStackAll();
                            openItem(fragment);
                            selectTab(1);
                        }
                    } break;
                    // Other sources change nothing on screen, although the cache was already
                    // updated above.
                    default:
                        break;
                }
            }
            // Checked on every status while phoneshare is active. If another phone is sharing,
            // this one drops page 1, stores that MAC and removes its notification. If this phone
            // is sharing but the stored MAC differs, the share has just started here, so the local
            // library opens and the MAC is stored. That means the page opens once per share, not
            // on every status.
            if (status.source.source == Source.SOURCE.phoneshare) {
                if (!status.phoneshare_mac.equals(localMac)) {
                    goBack();
                    deviceManager.setPhoneShareMac(status.phoneshare_mac);
                    cancelNotification();
                } else if (!deviceManager.getPhoneShareMac().equals(status.phoneshare_mac)) {
                    LocalMedialibListFragment fragment = new LocalMedialibListFragment();
                    LogUtil.d("MainActivity", "SOURCE.phoneshare  " + fragment.getTitle() + ",exist = " + isFragmentAdded(fragment.getTitle()));
                    if (!isFragmentAdded(fragment.getTitle())) {
                        addSecondPage();
                        clearBackStackAll();
                        openItem(fragment);
                        selectTab(1);
                    }
                    deviceManager.setPhoneShareMac(status.phoneshare_mac);
                }
            }
            if (bar_playtime != null) {
                // setMax runs only when the total time changes. Progress is the elapsed time, and
                // the secondary bar is the buffered amount.
                if (lastTotalTime != status.totalTime) {
                    lastTotalTime = status.totalTime;
                    bar_playtime.setMax(status.totalTime);
                }
                bar_playtime.setProgress(status.elapsedTime);
                bar_playtime.setSecondaryProgress(status.buffered);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_STATUS".equals(action)) {
                Status status = (Status) intent.getSerializableExtra("STATUS");
                handleStatus(status);
                // The volume dialog receives every status, including a null one that handleStatus
                // ignored.
                if (volumeDialog != null) {
                    volumeDialog.updateStatus(status);
                }
            } else if ("com.minelix.allinone.gotoplayview".equals(action)) {
                LogUtil.d("MainActivity", "receive " + action);
                // Opens the player only when page 1 already exists. This path does not create it.
                if(pagedLayout != null && pagedLayout.getChildCount() >= 2) {
                    PlayerFragment fragment = new PlayerFragment();
                    openItem(fragment);
                    selectTab(1);
                }
            } else if ("com.minelix.dms500.mpc.StopAutoConnect".equals(action)) {
                LogUtil.d("MainActivity", "receive " + intent.getAction());
                openDeviceList();
            } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                // Command replies carry the command id in "CMD" and a success flag in "RESULT",
                // which defaults to false.
                int cmdType   = intent.getIntExtra("CMD", 0);
                boolean state = intent.getBooleanExtra("RESULT", false);
                switch (cmdType) {
                    case Mpdp.CMD_current_song:
                        LogUtil.d("MainActivity", String.format("receive from currentSong"));
                        Song s = (Song) intent.getSerializableExtra("CURRENT_SONG");
                        // The song is stored and the text and notification are updated before
                        // cover handling, so the title appears even if no cover follows.
                        statusHolder.currentSong = s;
                        updateRemoteSongInfo(s);
                        updateRemoteNotification();
                        // Without a song or file path the cover is cleared. The return also skips
                        // the rest of this receiver call.
                        if (s == null || s.file == null) {
                            updateRemoteCoverImage(null);
                            return;
                        }
                        // A remote album URI is loaded straight into the bar image.
                        // updateRemoteSongInfo has already started a separate bitmap load of the
                        // same URI for the notification.
                        if (!TextUtils.isEmpty(s.AlbumUri)) {
                            if (img_cover != null) {
                                ((RequestBuilder) Glide.with(appContext)
                                        .load(s.AlbumUri)
                                        .placeholder(R.drawable.no_cover_art))
                                        .into(img_cover);
                            }
                        } else {
                            // For file-based sources the cover is looked up in ACache by file
                            // path. On a miss the player is asked through readCovers(file, -1),
                            // whose answer arrives as CMD_get_readCovers. AirPlay and Roon Ready
                            // always ask the player, and any other source shows the placeholder.
                            Source.SOURCE source = NetworkUtils.resolveSource(s, statusHolder.status.source.source);
                            switch (source) {
                                case usb1:
                                case usb2:
                                case usb3:
                                case network_smb:
                                case network_upnp:
                                case phoneshare:
                                case renderer_dlna:
                                case sd:
                                case usb_source:
                                    if (!TextUtils.isEmpty(s.file)) {
                                        Bitmap coverBitmap = ACache.get(appContext).getAsBitmap(s.file);
                                        if (coverBitmap != null) {
                                            updateRemoteCoverImage(coverBitmap);
                                        } else {
                                            mpdp.readCovers(s.file, -1);
                                        }
                                    }
                                    break;
                                case renderer_airplay:
                                case renderer_roonready:
                                    mpdp.readCovers(s.file, -1);
                                    break;
                                default:
                                    if (img_cover != null) {
                                        img_cover.setImageResource(R.drawable.no_cover_art);
                                    }
                            }
                        }
                        break;
                    case Mpdp.CMD_get_readCovers:
                        Cover cover = (Cover)intent.getSerializableExtra("keyreadcovers");
                        // A cover reply is dropped when its file differs from the current song's
                        // file, or when its position is anything other than -1 or -2. For example,
                        // a reply for "a.flac" while "b.flac" is current changes nothing.
                        if (((cover != null)
                                      && (!TextUtils.isEmpty(cover.file))
                                      && (statusHolder.currentSong != null)
                                      && (!TextUtils.isEmpty(statusHolder.currentSong.file))
                                      && !statusHolder.currentSong.file.equals(cover.file))
                                || ((cover != null) && (cover.position != -1) && (cover.position != -2))) {
                            break;
                        }

                        // On success with data, the image is read back from ACache under the
                        // cover's file, or the current song's file when the cover has none,
                        // instead of from the intent. A failed or empty reply shows the
                        // placeholder. With no current song nothing changes.
                        if (state && cover != null && cover.dataLength > 0L) {
                            if (statusHolder.currentSong != null) {
                                Bitmap coverBitmap = null;
                                if (!TextUtils.isEmpty(cover.file)) {
                                    coverBitmap = ACache.
                                            get(appContext).
                                            getAsBitmap(cover.file);
                                } else {
                                    coverBitmap = ACache.
                                            get(appContext).
                                            getAsBitmap(statusHolder.currentSong.file);
                                }
                                updateRemoteCoverImage(coverBitmap);
                            }
                        } else {
                            updateRemoteCoverImage(null);
                        }
                        break;
                    // Login replies are told apart by source string. State "login" stores the
                    // token or user id, and any other state clears it to an empty string.
                    case Mpdp.CMD_getLoginInfo: {
                        InternetLoginInfo internetLoginInfo = (InternetLoginInfo) intent.getSerializableExtra("LOGIN_INFO");
                        if (internetLoginInfo == null) {
                            break;
                        }
                        if (TextUtils.equals(internetLoginInfo.source, "qobuz")) {
                            LogUtil.d("MainActivity", "Qobuz login info received");
                            if (TextUtils.equals(internetLoginInfo.state, "login")) {
                                statusHolder.qobuzAccessToken = internetLoginInfo.access_token;

                                // The token is also saved through QobuzApi, which the
                                // refresh-token broadcast later reads back. expires_in must be a
                                // decimal integer string, because Integer.valueOf throws
                                // otherwise.
                                OAuth2_token oauth2Token = new OAuth2_token();
                                oauth2Token.access_token = internetLoginInfo
                                        .access_token;
                                oauth2Token.token_type = internetLoginInfo.token_type;
                                oauth2Token.refresh_token = internetLoginInfo.refresh_token;
                                oauth2Token.expires_in = Integer.valueOf(internetLoginInfo.expires_in);
                                QobuzApi qobuzApi = QobuzApi.getInstance(appContext);
                                qobuzApi.saveOAth2Token(oauth2Token);
                            } else {
                                statusHolder.qobuzAccessToken = "";
                            }
                        } else if (TextUtils.equals(internetLoginInfo.source, "spotify")) {
                            if (TextUtils.equals(internetLoginInfo.state, "login")) {
                                statusHolder.spotifyUserId = internetLoginInfo.userId;
                            } else {
                                statusHolder.spotifyUserId = "";
                            }
                        } else if (TextUtils.equals(internetLoginInfo.source, "tidal")) {
                            if (TextUtils.equals(internetLoginInfo.state, "login")) {
                                statusHolder.tidalUserId = internetLoginInfo.userId;
                            } else {
                                statusHolder.tidalUserId = "";
                            }
                        }
                    }
                    break;
                    case Mpdp.CMD_listRenameSources:
                        // Only the reply to a request made by the inputs button is shown, and the
                        // flag is cleared before the popup opens.
                        if (!waitingRenameSources) {
                            break;
                        }

                        waitingRenameSources = false;
                        statusHolder.renameSources = (SetRenameSource) intent.getSerializableExtra("LISTRENAMESOURCES");
                        if (statusHolder.renameSources == null) {
                            break;
                        }

                        List<String> sources = new ArrayList<>();
                        for (RenameSource source : statusHolder.renameSources.dacRenameSourceList) {
                            sources.add(source.source_name);
                        }
                        showSourceList(btn_inputs, sources);
                        break;
                    case Mpdp.CMD_set_volume:
                    case Mpdp.CMD_set_volume_updown:
                    case Mpdp.CMD_mute: {
                        // A volume reply frees the volume keys again and asks for a status, which
                        // carries the new volume to the dialog.
                        volumeKeyReady = true;
                        mpdp.status();
                    }
                    break;
                    case Mpdp.CMD_getconfig:
                        Config config = (Config) intent.getSerializableExtra("getConfig");
                        if (config == null || TextUtils.isEmpty(config.name)) {
                            break;
                        }
                        // Only a config named "otaPackageVersion" opens the update prompt, with
                        // its value shown as the new version.
                        if (config.name.equals("otaPackageVersion")) {
                            showUpdatePrompt(pagedLayout, config.value);
                        }
                        break;
                    case Mpdp.CMD_listconfig:
                     // The stored list config drives the sleep-timer button in handleStatus and
                     // addSecondPage.
                     statusHolder.listConfig = (ListConfig) intent.getSerializableExtra("getConfig");
                     break;
                    case Mpdp.CMD_listlocals:
                        statusHolder.listlocals = (Listlocals) intent.getSerializableExtra("LISTLOCALS");
                        break;
                    case Mpdp.CMD_set_source_network:
                    case Mpdp.CMD_set_inputsource:
                    {
                        // A source-change reply, whatever its result, closes the wait dialog shown
                        // while switching.
                        DialogFragment currentDialog = MainActivity.this.waitDialog;
                        if (currentDialog != null && currentDialog.isVisible()) {
                            MainActivity.this.waitDialog.dismiss();
                            MainActivity.this.waitDialog = null;
                        }
                    }
                    break;
                    case Mpdp.CMD_set_src: {
                        // A failed source set shows the player's parser message as a toast with
                        // the error icon. A failure without a parser does nothing.
                        if (!state) {
                            Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                            if (parser != null) {
                                openPageByName(parser.mMessage, R.drawable.messagebox_error);
                                return;
                            }
                        }
                    } break;
                    case Mpdp.CMD_play:
                    case Mpdp.CMD_playid:
                    {
                        // A play reply pushes the player page onto whatever page is current,
                        // without selecting a tab.
                        PlayerFragment fragment = new PlayerFragment();
                        openItem(fragment);
                    }
                    break;
                    default:
                        break;
                }
            } else if ("com.minelix.dms500.mpc.MPD_CONNECT".equals(action)) {
                LogUtil.d("MainActivity", "setup connect");
                // A new connection starts from page 0 with no cached source, so the first status
                // re-runs source navigation.
                goBack();
                deviceManager.setCachedColor("");
                if (statusHolder.isVersionInvalid()) {
                    if (versionDialog == null) {
                        versionDialog = new VersionInvalidDialog();
                        String version = String.format(getString(R.string.version_invalid_format),
                                statusHolder.deviceInfo.product,
                                statusHolder.deviceInfo.version,
                                statusHolder.deviceMac);
                        versionDialog.setInfo(version);
                        versionDialog.show(getFragmentManager(), "versioninvalid");
                    }
                }
                // After the mode fragment is shown, the config, list config, login info and
                // current song are requested. Each reply comes back later through the
                // MPD_CMD_RECEIVE branch above.
                showModeFragment();
                mpdp.getConfig("otapackage");
                mpdp.listConfig();
                mpdp.getLoginInfo("qobuz");
                mpdp.getLoginInfo("tidal");

                mpdp.currentSong();
            } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
                String state = intent.getStringExtra("IDLE_EVENT");
                // A mixer change refreshes the status, which updates the volume dialog, and
                // schedules the dialog to close.
                if ("mixer".equals(state)) {
                    LogUtil.d("MainActivity","dms_mixer");
                    mpdp.status();
                    if (volumeDialog != null) {
                        volumeDialog.scheduleDismiss();
                    }
                } else if ("player".equals(state)) {
                    // Player events are debounced: pending message 3s are removed before a new one
                    // is queued, so a burst within 300 ms produces a single currentSong request.
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 300L);
                } else if ("show_mqa_message_when_enable_eq".equals(state)) {
                    LogUtil.e("show_mqa_message_when_enable_eq tidal");
                    if (MainActivity.this.inBackground) {
                        LogUtil.d("not show_mqa");
                    } else {
                        LogUtil.d("show_mqa");
                        showMqaDialog();
                    }
                } else if ("playlist".equals(state)) {
                    // Playlist changes matter only for Roon Ready, debounced the same way but with
                    // a 1000 ms delay.
                    if (statusHolder.status.source.source == Source.SOURCE.renderer_roonready) {
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 1000L);
                    }
                }
            }
        }

    };
    /**
     * Kept so closeMenu can dismiss whichever popup is showing.
     */
    public PopupWindow sourcePopup;
    public PopupWindow inputPopup;
    /**
     * The play state last applied to the notification. It starts as stop, so the first play or
     * pause status builds the notification.
     */
    public Status.PlayState playState = Status.PlayState.MPD_STATE_STOP;

    /**
     * Reacts only to changes. Stop removes the notification, and any other state rebuilds it. For
     * example, going from play to pause rebuilds it with the play icon.
     */
    public void updatePlayState(Status.PlayState state) {
        if (playState == state) {
            return;
        }
        playState = state;
        if (playState == Status.PlayState.MPD_STATE_STOP) {
            cancelNotification();
        } else {
            updateRemoteNotification();
        }
    }

    public long nextStatusTime = 0L;

    /**
     * The song shown in the notification. It is compared by reference, so a new Song object with
     * identical fields still counts as a change.
     */
    public Song remoteSong = null;
    /**
     * Scaled copies owned by this activity, one for the bar and small layout and one for the
     * expanded layout. Each is recycled before it is replaced.
     */
    public Bitmap smallCover = null;
    public Bitmap notificationCover = null;

    public void updateRemoteSongInfo(Song song) {
        // The same object passed again (null included) changes nothing.
        if (remoteSong == song) {
            if (song != null) {
                LogUtil.d("MainActivity", "updateRemoteSongInfo == song " + song.file);
            } else {
                LogUtil.e("MainActivity", "mRemoteSongInfo song is null");
            }
            return;
        }
        remoteSong = song;

        if (song != null){
            if (!TextUtils.isEmpty(song.AlbumUri)) {
                LogUtil.d("MainActivity", "mRemoteSongInfo.AlbumUri = " + remoteSong.AlbumUri);
                // The album art is fetched as a square bitmap of cover_width and handed to
                // updateRemoteCoverImage when ready. Returning false from both callbacks leaves
                // Glide's normal handling in place.
                int imageWidth = getResources().getDimensionPixelSize(R.dimen.cover_width);
                RequestBuilder<Bitmap> requestBuilder = Glide.with(appContext).asBitmap();
                requestBuilder.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtil.d("MainActivity", "onLoadFailed " + e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("MainActivity", "onResourceReady" + resource);
                        updateRemoteCoverImage(resource);
                        return false;
                    }
                });
                requestBuilder.load(remoteSong.AlbumUri);
                requestBuilder.submit(imageWidth, imageWidth);
            }
        }

        if (song != null){
            LogUtil.d("MainActivity", "updateRemoteSongInfo song.file= " + song.file);
            // A song reply ends the pending currentSong request, so the next song change can be
            // requested right away.
            pendingCount = 0;
        } else {
            LogUtil.e("MainActivity", "updateRemoteSongInfo song is null");
        }

        if (song != null){
            if (null != txt_song) {
                txt_song.setText(song.getTitle());
            }
            if (null != txt_info) {
                // Artist and album get different colours, and " - " is added only when both are
                // present. For example, artist "A" and album "B" give "A - B", while an album
                // alone gives "B".
                String string_songinfo = "";
                if (!TextUtils.isEmpty(song.artist)) {
                    string_songinfo += "<font color='#9cc2e5'>" + song.artist + "</font>";
                }
                if (!TextUtils.isEmpty(song.album)) {
                    string_songinfo += "<font color='#ffe599'>" + (!TextUtils.isEmpty(song.artist) ? " - " : "") + song.album + "</font>";
                }
                txt_info.setText(Html.fromHtml(string_songinfo));
            }
        } else {
            if (null != txt_song) {
                txt_song.setText("");
            }
            if (null != txt_info) {
                txt_info.setText("");
            }
        }
    }

    public void updateRemoteCoverImage(Bitmap curCover) {
        LogUtil.d("MainActivity", "updateRemoteCoverImage");
        // A null cover clears both scaled copies and shows the placeholder in the bar and the
        // notification.
        if (curCover == null){
            smallCover = null;
            notificationCover = null;
            if (null != img_cover) {
                img_cover.setImageResource(R.drawable.no_cover_art);
            }
            updateRemoteNotification();
            return ;
        }

        // Both copies are squares scaled without filtering, so a non-square source is stretched.
        // The incoming bitmap itself is never recycled here.
        int cover_width = getResources().getDimensionPixelSize(R.dimen.cover_width);
        Bitmap scaledCover = null;
        if (curCover!=null) {
            scaledCover = Bitmap.createScaledBitmap(curCover, cover_width, cover_width, false);
        }

        // The old bar bitmap is recycled only after its replacement has been made, and the image
        // view is pointed at the new one further down.
        if (smallCover != null && !smallCover.isRecycled()){
            smallCover.recycle();
            smallCover = null;
        }

        smallCover = scaledCover;

        int notification_cover_width = getResources().getDimensionPixelSize(R.dimen.notification_cover_width);
        if (curCover!=null) {
            scaledCover = Bitmap.createScaledBitmap(curCover, notification_cover_width, notification_cover_width, false);
        }

        if (notificationCover != null && !notificationCover.isRecycled()){
            notificationCover.recycle();
            notificationCover = null;
        }

        notificationCover = scaledCover;


        if (null != img_cover) {
            img_cover.setImageBitmap(smallCover);
        }

        updateRemoteNotification();
    }

    /**
     * Only message 3 is handled: it requests the current song. Every message is reported as
     * handled.
     */
    public final boolean handleMainMessage(Message msg) {
        LogUtil.d("MainActivity", String.format("get msg =%d", Integer.valueOf(msg.what)));
        // message 3 asks the player for the current song
        switch (msg.what) {
        case 3:
        {
            mpdp.currentSong();
        }
        break;
        }
        return true;
    }

    /**
     * Shows or hides the player bar. It does nothing before page 1 exists.
     */
    @Override
    public void setSearchVisible(boolean b) {
        if (layout_player == null) {
            return;
        }
        if (b) {
            layout_player.setVisibility(View.VISIBLE);
        } else {
            layout_player.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitleResId(int resid) {
        if (mImageViewSource == null) {
            return;
        }
        if (resid == 0) {
            mImageViewSource.setVisibility(View.GONE);
            mImageViewSpotifyConnect.setVisibility(View.GONE);
        } else if (resid == R.drawable.spotifyconnect_on_title) {
            mImageViewSource.setVisibility(View.GONE);
            mTextViewSource.setVisibility(View.GONE);
            mImageviewBigSource.setImageResource(resid);
            mImageViewSpotifyConnect.setVisibility(View.VISIBLE);
        } else if (resid == R.drawable.qobuz_on_title) {
            mImageViewSource.setVisibility(View.GONE);
            mTextViewSource.setVisibility(View.VISIBLE);
            mImageviewBigSource.setImageResource(resid);
            mImageViewSpotifyConnect.setVisibility(View.VISIBLE);
        } else {
            mImageViewSource.setVisibility(View.VISIBLE);
            mImageViewSpotifyConnect.setVisibility(View.GONE);
            mImageViewSource.setImageResource(resid);
        }
    }

    @Override
    public void setTitle(String title) {

        if (mTextViewSource == null) {
            return;
        }
        mTextViewSource.setVisibility(View.VISIBLE);
        mTextViewSource.setText(title);
    }

    @Override
    public void setVisible(boolean visible) {
        if (mParentTitle == null) {
            return;
        }
        if (visible) {
            mParentTitle.setVisibility(View.VISIBLE);
        } else {
            mParentTitle.setVisibility(View.GONE);
        }
    }

    public void addSecondPage() {
        LogUtil.d("MainActivity", "addSecondPage");
        if (pagedLayout.getChildCount() >= 2) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.page_player_bar, pagedLayout, false);
        ButterKnife.bind(this, view);
        btn_inputs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the source dialog once the list is ready. Otherwise an all-in-one player is
                // asked for its renamed sources and the popup waits for the reply, while other
                // players get the built-in list at once.
                if (statusHolder.isSourceListReady()) {
                    SourceDialogFragment sourceDialogFragment = new SourceDialogFragment();
                    sourceDialogFragment.show(getFragmentManager(), "sourcedialog");
                } else {
                    waitingRenameSources = true;
                    if (statusHolder.isAllInOne()) {
                        mpdp.listRenameSources();
                    } else {
                        showSourceList(btn_inputs, null);
                    }
                }
            }
        });

        // Covers the case where the list config arrived before this page existed.
        if (statusHolder.listConfig != null && statusHolder.listConfig.enable_auto_sleep) {
            btn_sleeptime.setVisibility(View.VISIBLE);
        }

        btn_sleeptime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepTimePopup(v);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTextViewSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });

        mImageViewSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });

        layout_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerFragment playerFragment = new PlayerFragment();
                openItem(playerFragment);
            }
        });

        // A one-shot layout listener. Once the bar cover has real bounds it removes itself and
        // passes that size to Cover as the desired bitmap size. The removal method is chosen by
        // API level.
        img_cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    img_cover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    img_cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Cover.setDesiredBitmapWidth(img_cover.getRight() - img_cover.getLeft());
                Cover.setDesiredBitmapHeight(img_cover.getBottom() - img_cover.getTop());
                LogUtil.d("MainActivity",String.format("bar cover image width=%d", (img_cover.getRight() - img_cover.getLeft())));
                LogUtil.d("MainActivity",String.format("bar cover image height=%d", (img_cover.getBottom() - img_cover.getTop())));
            }
        });

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar uses the in-bar play and pause commands, chosen from the last cached
                // status.
                if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE || statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_STOP) {
                    mpdp.play_in_bar();
                } else if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {
                    mpdp.pause_in_bar();
                }
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpdp.previous();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpdp.next();
            }
        });

        pagedLayout.addView(view);
    }

    /**
     * Handles clicks on the title. When the source list is ready, listeners are asked newest-first
     * through onTitleClicked, and the first true consumes the click. Otherwise, or when no
     * listener consumes it, showHome() is called.
     */
    public final void handleBackNavigation() {
        if (statusHolder.isSourceListReady()) {
            boolean isIntercepted = false;

            for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
                BackPressListener listener = backPressedListeners.get(i);
                if (listener.onTitleClicked()) {
                    isIntercepted = true;
                    break;
                }
            }
            if (isIntercepted) {
                return;
            }
        }
        showHome();
    }

    @Override
    public void goBack() {
        // Removes the last page after moving to page 0. With exactly two pages the back stack is
        // cleared first. Once only page 0 is left, the title-bar fields are nulled so the title
        // setters' null checks skip them; the player-bar fields keep their references.
        LogUtil.d("MainActivity", "removeSecondPage");
        if (pagedLayout.getChildCount() >= 2) {
            if (pagedLayout.getChildCount() == 2) {
                clearBackStackAll();
            }

            pagedLayout.setCurrentPage(0);
            pagedLayout.removeViewAt(pagedLayout.getChildCount() - 1);
            if (pagedLayout.getChildCount() == 1) {
                mParentTitle = null;
                mTextViewSource = null;
                mImageViewSource = null;
            }
        }
    }

    /**
     * Posted with a delay by selectTab. The index is checked again when it runs because pages may
     * have been removed during the wait.
     */
    public class PageSwitcher implements Runnable {
        public int pageIndex;

        public PageSwitcher(int index) {
            this.pageIndex = index;
        }

        @Override
        public void run() {
            if (this.pageIndex < 0 || this.pageIndex >= pagedLayout.getChildCount()) {
                return;
            }

            pagedLayout.setCurrentPageWithEffect(this.pageIndex);
        }
    }

    /**
     * Out-of-range indexes are ignored both now and when the switch runs 300 ms later.
     */
    @Override
    public void selectTab(int index) {
        if (pagedLayout == null) {
            return;
        }

        if (index < 0 || index >= pagedLayout.getChildCount()) {
            return;
        }

        PageSwitcher pageSwitcher = new PageSwitcher(index);
        handler.postDelayed(pageSwitcher, 300L);
    }

    /**
     * These title-bar fields are bound from page 1 and nulled again by goBack.
     */
    @BindView(R.id.source_text)
    public TextView mTextViewSource;
    @BindView(R.id.source_img)
    public ImageView mImageViewSource;
    @BindView(R.id.btn_sort)
    public Button mSortButton;
    @BindView(R.id.source_img_big)
    public ImageView mImageviewBigSource;
    @BindView(R.id.btn_tip)
    public Button mTipButton;

    @BindView(R.id.title_parent)
    public View mParentTitle;

    @BindView(R.id.btn_inputs)
    public Button btn_inputs;

    @BindView(R.id.btn_sleeptime)
    public Button btn_sleeptime;

    public void updateRemoteNotification() {
        LogUtil.d("MainActivity", "doUpdateRemoteViews");
         // During a phone share, only the phone whose MAC matches the sharing MAC shows the
         // notification.
         if (statusHolder.status.source.source == Source.SOURCE.phoneshare) {
            LogUtil.d("MainActivity", "mac = " + localMac + " phoneshare_mac = " + statusHolder.status.phoneshare_mac);
            if (TextUtils.isEmpty(localMac)) {
                return;
            }
            if(!statusHolder.status.phoneshare_mac.equals(localMac)) {
                return;
            }
        }

        // The builder is created once per shown notification and dropped by cancelNotification.
        // Both views and the notification object are rebuilt on each update.
        if (notificationBuilder == null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, notificationChannelId);
            builder.setSmallIcon(com.dravero.spotify.R.drawable.ic_launcher);
            builder.setContentTitle("msg");
            builder.setOngoing(true);

            notificationBuilder = builder;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buildNotificationViews();
        }

        if (notificationBuilder != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Builds two RemoteViews layouts carrying the cover, title, artist and play state, plus four
     * button intents and a launch intent.
     */
    public void buildNotificationViews() {
        RemoteViews expandedPlayerRemoteView = new RemoteViews(getPackageName(), R.layout.notification_player_expanded);
        RemoteViews playerRemoteView = new RemoteViews(getPackageName(), R.layout.notification_player);
        if (smallCover != null) {
            playerRemoteView.setImageViewBitmap(R.id.iv_album_art, smallCover);
        } else {
            playerRemoteView.setImageViewResource(R.id.iv_album_art, R.drawable.no_cover_art);
        }
        if (notificationCover != null) {
            expandedPlayerRemoteView.setImageViewBitmap(R.id.iv_album_art, notificationCover);
        } else{
            expandedPlayerRemoteView.setImageViewResource(R.id.iv_album_art, R.drawable.no_cover_art);
        }

        // A song without an artist shows the artist_no_name string.
        if (remoteSong != null){
            expandedPlayerRemoteView.setTextViewText(R.id.tv_songname, remoteSong.getTitle());
            playerRemoteView.setTextViewText(R.id.tv_songname, remoteSong.getTitle());
            if (TextUtils.isEmpty(remoteSong.artist)) {
                expandedPlayerRemoteView.setTextViewText(R.id.tv_artist, getString(R.string.artist_no_name));
                playerRemoteView.setTextViewText(R.id.tv_artist, getString(R.string.artist_no_name));
            } else {
                expandedPlayerRemoteView.setTextViewText(R.id.tv_artist, remoteSong.artist);
                playerRemoteView.setTextViewText(R.id.tv_artist, remoteSong.artist);
            }
        } else{
            // Without a song both layouts are blanked and the placeholder replaces any cover set
            // above.
            expandedPlayerRemoteView.setTextViewText(R.id.tv_songname, null);
            expandedPlayerRemoteView.setTextViewText(R.id.tv_artist, null);
            playerRemoteView.setTextViewText(R.id.tv_songname, null);
            playerRemoteView.setTextViewText(R.id.tv_artist, null);

            playerRemoteView.setImageViewResource(R.id.iv_album_art, R.drawable.no_cover_art);
            expandedPlayerRemoteView.setImageViewResource(R.id.iv_album_art, R.drawable.no_cover_art);
        }
        // The pause icon appears only while playing. Every other state shows play.
        if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {
            playerRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.player_pause);
            expandedPlayerRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.player_pause);
        } else if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE) {
            playerRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.player_play);
            expandedPlayerRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.player_play);
        } else {
            playerRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.player_play);
            expandedPlayerRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.player_play);
        }

        // One intent is reused for all four buttons, with only the ButtonId extra changed.
        // PendingIntents that differ only in extras are treated as the same one, so each button
        // needs its own request code (1 to 4), and FLAG_UPDATE_CURRENT stores that button's extra.
        // setPackage keeps the broadcast inside this app, where buttonReceiver gets it.
        Intent intent = new Intent("com.minelix.dms500.intent.action.ButtonClick");
        intent.setPackage(getPackageName());
        intent.putExtra("ButtonId", 1);
        PendingIntent pendingIntent;
        // From API 31 the platform requires a mutability flag, so FLAG_IMMUTABLE is added.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 1207959552);
        }
        playerRemoteView.setOnClickPendingIntent(R.id.iv_prev, pendingIntent);
        expandedPlayerRemoteView.setOnClickPendingIntent(R.id.iv_prev, pendingIntent);

        intent.putExtra("ButtonId", 2);
        PendingIntent pendingIntent1;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent1 = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent1 = PendingIntent.getBroadcast(this, 2, intent, 1207959552);
        }
        playerRemoteView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntent1);
        expandedPlayerRemoteView.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntent1);

        intent.putExtra("ButtonId", 3);
        PendingIntent pendingIntent2;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent2 = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent2 = PendingIntent.getBroadcast(this, 3, intent, 1207959552);
        }
        playerRemoteView.setOnClickPendingIntent(R.id.iv_next, pendingIntent2);
        expandedPlayerRemoteView.setOnClickPendingIntent(R.id.iv_next, pendingIntent2);

        intent.putExtra("ButtonId", 4);
        PendingIntent pendingIntent3;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent3 = PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent3 = PendingIntent.getBroadcast(this, 4, intent, 1207959552);
        }
        playerRemoteView.setOnClickPendingIntent(R.id.iv_close, pendingIntent3);
        expandedPlayerRemoteView.setOnClickPendingIntent(R.id.iv_close, pendingIntent3);

        // Tapping the notification launches this activity by its full class name, built from the
        // package name and the local class name.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(new ComponentName(getPackageName(), getPackageName()
                + "." + getLocalClassName()));
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent4;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent4 = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent4 = PendingIntent.getActivity(this, 0, launchIntent, 1073741824);
        }
        // The expanded layout becomes the standard content, and the notification_player layout is
        // set as bigContentView after build.
        notificationBuilder.setContent(expandedPlayerRemoteView);
        notificationBuilder.setContentIntent(pendingIntent4);
        notificationBuilder.setPriority(-1);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setSmallIcon(com.dravero.spotify.R.drawable.ic_launcher);

        notification = notificationBuilder.build();
        notification.bigContentView = playerRemoteView;
    }

    /**
     * Returns to page 0, turns auto-connect back on, and puts the device list in the page 0
     * container.
     */
    public final void openDeviceList() {
        LogUtil.d("MainActivity", "openSearchDevicelist");
        goBack();
        deviceManager.setAutoconnect(true);
        DevicelistFragment fragment = new DevicelistFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.parent, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void showModeFragment() {
        // The all-in-one check picks the mode fragment. Both variants get the same enter and exit
        // animations and replace the page 0 container.
        if (statusHolder.isAllInOne()) {
            AllInOneMainFragment fragment = new AllInOneMainFragment();
            Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.fragment_enter);
            fragment.setEnterAnimation(enterAnim);
            Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.fragment_exit);
            fragment.setExitAnimation(exitAnim);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.parent, fragment);
            transaction.commitAllowingStateLoss();
            LogUtil.e("MainActivity", "ALL IN ONE");
        } else {
            MainFragment2 fragment = new MainFragment2();
            Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.fragment_enter);
            fragment.setEnterAnimation(enterAnim);
            Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.fragment_exit);
            fragment.setExitAnimation(exitAnim);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.parent, fragment);
            transaction.commitAllowingStateLoss();
            LogUtil.e("MainActivity", "DMS-500");
        }
    }

    public final void checkForUpdate(){
        try {
            String packageName = getPackageName();
            // The check URL is the store URL from settings, then the package name, then "&hl=en".
            // VersionCheckTask receives it together with the installed versionName. A missing
            // package is only printed.
            String url = deviceManager.getAppStoreUrl() + packageName + "&hl=en";
            LogUtil.d("MainActivity", "url = " + url);
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            VersionCheckTask doUpgradeVersionCheckTask = new VersionCheckTask(this, info.versionName);
            doUpgradeVersionCheckTask.execute(new String[]{url});
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Runs the update check and the splash once per activity instance, not on every return to
        // the foreground.
        super.onStart();
        if (!started) {
            started = true;
            checkForUpdate();
            showHomeFragment();
        }
    }

    @Override
    public void onResume() {
        LogUtil.e("MainActivity", "***onResume****");
        super.onResume();

        // Returning without Wi-Fi or without a player connection opens the device list, unless
        // skipAutoConnect is set. On the first start the splash chooses the next screen.
        if (!NetworkUtils.isWifiConnected(this) || !mpdp.isConnected()) {
            if (!skipAutoConnect && paused) {
                openDeviceList();
            }
        }
        // Both flags are cleared after the check above, so that check still sees the earlier
        // pause.
        paused = false;
        inBackground = false;
    }

    @Override
    public void onPause() {
        LogUtil.e("MainActivity", "***onPause***");
        // Set before super.onPause, so broadcasts handled from now on see the activity as paused.
        paused = true;
        inBackground = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied calls
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        LogUtil.d("MainActivity", "onDestroy");
        handler.removeMessages(30);
        handler.removeMessages(3);
        if (sessionManager.isOpen()) {
            sessionManager.close();
        }
        cancelNotification();
        BroadcastHelper.getInstance(this).unregisterReceiver(statusReceiver);
        unregisterReceiver(buttonReceiver);
        ACache.get(this).clear();
        AppCleaner imp = AppCleaner.getInstance();
        imp.release(appContext);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(this.getPackageName());

        if (mpdp != null) {
            mpdp.close();
        }

        deviceManager.setSsid("");
        super.onDestroy();
    }

    @Override
    public void setTipVisible(boolean visible) {
        if (mTipButton == null) {
            return;
        }
        mTipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the source icon from a URL, with the upnp drawable as placeholder, and hides the
     * special title container.
     */
    @Override
    public void setHint(String url) {
        if (mImageViewSource == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.upnp_on_title);
        Glide.with(this).load(url).apply(requestOptions).into(mImageViewSource);
        mImageViewSource.setVisibility(View.VISIBLE);
        mImageViewSpotifyConnect.setVisibility(View.GONE);
    }

    @Override
    public void setSortVisible(boolean visible) {
        if (mSortButton == null) {
            return;
        }
        LogUtil.d("MainActivity", "setSortButton " + visible);
        mSortButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSortButtonOnClickListen(View.OnClickListener listener) {
        if (mSortButton == null) {
            return;
        }
        mSortButton.setOnClickListener(listener);
    }

    @Override
    public void setTipButtonOnClickListen(View.OnClickListener listener) {
        if (mTipButton == null) {
            return;
        }
        mTipButton.setOnClickListener(listener);
    }

    /**
     * An all-in-one player gets the names passed in; other players get the popup's built-in list.
     * xoff is half the screen width minus the anchor's x. For example, with a width of 1080 and an
     * anchor at x 900, xoff is -360, so the popup's left edge lands at x 540, the centre of the
     * screen.
     */
    public final void showSourceList(View parent, List<String> sources) {
        if (statusHolder.isAllInOne()) {
            sourcePopup = new SourceListPopup(this, sources);
        } else {
            sourcePopup = new SourceListPopup(this);
        }
        int[] location = {-1, -1};
        parent.getLocationOnScreen(location);
        int xoff = -(location[0] - getWindowManager().getDefaultDisplay().getWidth() / 2);
        sourcePopup.showAsDropDown(parent, xoff, 0);
    }

    /**
     * Positioned the same way as the source list, with the popup's left edge at the centre of the
     * screen.
     */
    public final void showSleepTimePopup(View parent) {
        inputPopup = new SleepTimerPopup(this);
        int[] location = {-1, -1};
        parent.getLocationOnScreen(location);
        int xoff = -(location[0] - getWindowManager().getDefaultDisplay().getWidth() / 2);
        inputPopup.showAsDropDown(parent, xoff, 0);
    }

    /**
     * The popup is built only when none exists. The version is kept in pendingUpdateValue for Yes,
     * which sends it as update_remote, while No sends "cancel". While a popup exists, a newer
     * version re-shows it with its original message.
     */
    public final void showUpdatePrompt(View parent, String newVersion) {
        if (updatePopup == null) {
            pendingUpdateValue = newVersion;
            String message = String.format(getString(R.string.update_available_format), newVersion);
            updatePopup = new ConfirmPopup(this, message, "Yes", "No");
            updatePopup.setOnNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mpdp.setConfig("update_remote", "cancel");
                    updatePopup.dismiss();
                    updatePopup = null;
                }
            });
            updatePopup.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mpdp.setConfig("update_remote", pendingUpdateValue);
                    updatePopup.dismiss();
                    updatePopup = null;
                }
            });
        }
        updatePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * A new dialog is created when none exists or the old one is no longer visible. The listener
     * is attached on every call. Turning the check on sends false to set_show_mqa_message, and
     * confirming closes the EQ.
     */
    public void showMqaDialog() {
        if (mqaDialog == null) {
            mqaDialog = new ConfirmCheckDialog();
            mqaDialog.show(getFragmentManager(), "ShowMqaDialog");
        } else if (!mqaDialog.isVisible()) {
            mqaDialog = new ConfirmCheckDialog();
            mqaDialog.show(getFragmentManager(), "ShowMqaDialog");
        }
        mqaDialog.setOnConnectListener(new ConfirmCheckDialog.ConnectListener() {

            @Override
            public void onToggled(boolean on) {
                mpdp.set_show_mqa_message(!on);
            }

            @Override
            public void onConfirm() {
                mpdp.close_eq();
            }
        });
    }

    /**
     * Keeps a single volume dialog. Its destroy listener clears the static field, which allows the
     * next one to be created.
     */
    public void showVolumeDialog() {
        LogUtil.d("MainActivity", "showVolumeShowDialog =" + volumeDialog);
        if (volumeDialog == null) {
            volumeDialog = new VolumeDialog();
            volumeDialog.setOnInsideDestroyListener(new InsideDestroyListener() {
                @Override
                public void onInsideDestroy() {
                    volumeDialog = null;
                }
            });
            volumeDialog.show(getFragmentManager(), "VolumeShowDialog");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("MainActivity", "onKeyDown keycode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The first press only opens the dialog. Once the dialog is open, a command is
                // sent on the first press and on every fourth repeat (0, 4, 8, ...), and only
                // while volumeKeyReady is set and device info is known. The product that equals
                // model_dms500fx uses the centi commands. Returning true keeps the system volume
                // from changing.
                if (volumeDialog != null) {
                    if ((event.getRepeatCount() % 4 == 0 || event.getRepeatCount() == 0) && volumeKeyReady) {
                        if (statusHolder.deviceInfo != null) {
                            volumeKeyReady = false;
                            if (!TextUtils.isEmpty(statusHolder.deviceInfo.product) && statusHolder.deviceInfo.product.equals(getString(R.string.model_dms500fx))) {
                                mpdp.setVolume("up_centi");
                            } else {
                                mpdp.setVolume("UP");
                            }
                        }
                    }
                }
                showVolumeDialog();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeDialog != null) {
                    if ((event.getRepeatCount() % 4 == 0 || event.getRepeatCount() == 0) && volumeKeyReady) {
                        if (statusHolder.deviceInfo != null) {
                            volumeKeyReady = false;
                            if (!TextUtils.isEmpty(statusHolder.deviceInfo.product) && statusHolder.deviceInfo.product.equals(getString(R.string.model_dms500fx))) {
                                mpdp.setVolume("down_centi");
                            } else {
                                mpdp.setVolume("DOWN");
                            }
                        }
                    }
                }
                showVolumeDialog();
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.d("MainActivity", "onKeyUp keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters. Settings, mpdp and the handler must exist before the receivers are
        // registered, because any broadcast arriving afterwards uses them.
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LogUtil.d("MainActivity", "displayMetrics=" + displayMetrics);
        LogUtil.d("MainActivity", "dimen detect=" + getResources().getDimension(R.dimen.density_probe));

        instance = this;

        setContentView(R.layout.activity_main);

        pagedLayout = (PagedLayout) findViewById(R.id.pagedLayout);

        getFragmentManager();

        deviceManager = SettingsStore.getInstance(this);
        statusHolder = SettingsHelper.getInstance(this);
        AppInitializer.init(getApplicationContext());
        mpdp = Mpdp.getMpdp(this);
        // Auto-reconnect is turned off. Reconnects go through the device list opened by onResume
        // and buttonReceiver.
        mpdp.setAutoReconnect(false);
        // The no-argument Handler binds to the thread that creates it, which here is the UI
        // thread, so the posted work runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMainMessage(msg);
            }
        };
        sessionManager = DeviceDatabase.getInstance(this);
        
        appContext = this;

        notificationManager = (NotificationManager) appContext.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26+ notifications need a channel. This one has low importance, with no lights,
        // vibration, sound or badge.
        if(Build.VERSION.SDK_INT >= 26){
            CharSequence name = "com.minelix.dms500.listen";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLightColor(Color.RED);
            channel.setSound(null,null);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }

        // Player broadcasts go through BroadcastHelper, while button and connectivity broadcasts
        // use the context, and each is unregistered the same way in onDestroy.
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.minelix.dms500.mpc.MPD_CONNECT");
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_STATUS");
        filter.addAction("com.minelix.dms500.mpc.StopAutoConnect");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        filter.addAction("com.minelix.allinone.gotoplayview");
        BroadcastHelper.getInstance(this).registerReceiver(statusReceiver, filter);
        filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.intent.action.ButtonClick");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        filter.addAction("com.minelix.dms500.qobuz.refresh_token");
        if (Build.VERSION.SDK_INT >= 33) {
            // 4: Context.RECEIVER_NOT_EXPORTED
            registerReceiver(buttonReceiver, filter, 4);
        } else {
            registerReceiver(buttonReceiver, filter);
        }
        // The cached source is cleared at startup, so the first status always runs source
        // navigation.
        deviceManager.setCachedColor("");
        localMac = MacAddressUtils.getMacAddress(this);

        MainApplication.getInstance().addActivity(this);

        // Asks once for whatever is missing: both groups together, or only the missing one, all
        // with request code 1.
        boolean hasStoragePermissions = hasPermissions(this, STORAGE_PERMISSIONS);
        boolean hasLocationPermissions = hasPermissions(this, LOCATION_PERMISSIONS);
        if (!hasStoragePermissions && !hasLocationPermissions) {
            requestPermissions(this, getString(R.string.permission_all), 1, ALL_PERMISSIONS);
        } else if (!hasStoragePermissions) {
            requestPermissions(this, getString(R.string.permission_storage), 1, STORAGE_PERMISSIONS);
        } else if (!hasLocationPermissions) {
            requestPermissions(this, getString(R.string.permission_location), 1, LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void addOnBackPressedListener(BackPressListener listener) {
        backPressedListeners.add(listener);
        LogUtil.d("MainActivity", String.format("addOnBackPressedListener size=%d", Integer.valueOf(backPressedListeners.size())));
    }


    @Override
    public void removeOnBackPressedListener(BackPressListener listener) {
        backPressedListeners.remove(listener);
        LogUtil.d("MainActivity", String.format("removeOnBackPressedListener size=%d", Integer.valueOf(backPressedListeners.size())));
    }

    /**
     * Filled by fragments through addOnBackPressedListener. Dispatch walks it from the end.
     */
    public ArrayList<BackPressListener> backPressedListeners = new ArrayList<BackPressListener>();


    /**
     * Assigned in onCreate. Page 0 is always present, and page 1 comes and goes through
     * addSecondPage and goBack.
     */
    public PagedLayout pagedLayout;

    @Override
    public void closeMenu() {
        if (sourcePopup != null && sourcePopup.isShowing()) {
            sourcePopup.dismiss();
        }
        if (inputPopup != null && inputPopup.isShowing()) {
            inputPopup.dismiss();
        }
    }

    @Override
    public void openPage(int resId, int iconResId) {
        openPageByName(getResources().getString(resId), iconResId);
    }

    @Override
    public void openPageWithTitle(int formatResId, String arg, int iconResId) {
        openPageByName(String.format(getResources().getString(formatResId), arg), iconResId);
    }

    @Override
    public void openPageByName(String text, int iconResId) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_message, null);
        ((TextView) view.findViewById(R.id.txt_info)).setText(text);
        if (iconResId != 0) {
            ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconResId);
        }
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Thin wrappers over EasyPermissions, so callers do not depend on the library directly.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        return EasyPermissions.hasPermissions(activity, permissions);
    }

    public static void requestPermissions(Activity activity, String tip, int requestCode, String[] permissions) {
        EasyPermissions.requestPermissions(activity, tip, requestCode, permissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * The version offered by the current update prompt, sent back when the user taps Yes.
     */
    public String pendingUpdateValue = "";

    /** The home fragment plays its enter/exit animation while this is set; it clears it after the enter animation. */
    public static boolean animateFragments;
    /** Cleared by MainFragment2 once its view exists. */
    public static boolean mainViewPending;

}
