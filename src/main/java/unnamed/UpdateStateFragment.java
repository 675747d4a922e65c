/*
 * Shows a progress dialog with no title or input while the player updates its music database. It
 * refreshes either the database counts or the current folder from periodic stats replies. onStart
 * registers the receiver and requests stats once, and each reply goes through updateStats, which
 * schedules the next request two seconds later, so polling runs as a chain of request, reply and
 * delayed request. The dialog closes when a reply carries no stats, when an update-cancel reply
 * arrives, or on the second finished report. onStop unregisters the receiver, drops any pending
 * poll and notifies dismissListener.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Stats;
import com.minelix.dms500.mpc.utils.LogUtil;

public class UpdateStateFragment extends DialogFragment {

    public Mpdp mpdClient;
    public ImageView loadingIcon;
    public TextView artistText;
    public TextView albumText;
    public TextView songText;
    public TextView timeText;
    public TextView folderText;
    public SettingsHelper deviceManager;
    public LinearLayout networkInfoLayout;
    public InsideDestroyListener dismissListener;
    public LinearLayout localInfoLayout;
    /**
     * Counts replies with updating_db equal to -1; it is reset only when it closes the dialog, so
     * replies with other values in between do not clear it.
     */
    public int retryCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_INPUT keeps the dialog from taking focus or touch input.
        setStyle(STYLE_NO_INPUT, 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_update_state, container, false);
        mpdClient = Mpdp.getMpdp(getActivity());
        deviceManager = SettingsHelper.getInstance(getActivity());
        initViews(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CONNECT");
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        BroadcastHelper.getInstance(getActivity()).registerReceiver(statsReceiver, filter);
        // The first request goes out right after registration, so its reply reaches the receiver.
        mpdClient.stats();
        
        super.onStart();
    }
    
    @Override
    public void onStop() {
        LogUtil.d("UpdateStateFragment", "onStop");
        super.onStop();
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(statsReceiver);
        // Removing the pending poll ends the chain, because with no new request there is no reply
        // to schedule the next one.
        handler.removeCallbacks(statsPoller);
        if (dismissListener!=null) {
            dismissListener.onInsideDestroy();
        }
    }
    public void setOnInsideDestroyListener(InsideDestroyListener listener){
        dismissListener = listener;
    }
    public final void initViews(View view) {
        loadingIcon = (ImageView) view.findViewById(R.id.loading_pic);
        Animation rotation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_rotate);
        loadingIcon.startAnimation(rotation);
        artistText = (TextView) view.findViewById(R.id.artist_text);
        albumText = (TextView) view.findViewById(R.id.album_text);
        songText = (TextView) view.findViewById(R.id.song_text);
        timeText = (TextView) view.findViewById(R.id.time_text);
        localInfoLayout = (LinearLayout) view.findViewById(R.id.dbinfo_layout);
        networkInfoLayout = (LinearLayout) view.findViewById(R.id.fileinfo_layout);
        folderText = (TextView) view.findViewById(R.id.folder_text);
        // UPnP network sources show the current folder; every other source shows the artist,
        // album, song and play-time totals, and updateStats makes the same check on each reply.
        if (deviceManager.status.source.source == Source.SOURCE.network_upnp) {
            localInfoLayout.setVisibility(View.GONE);
            networkInfoLayout.setVisibility(View.VISIBLE);
        } else {
            localInfoLayout.setVisibility(View.VISIBLE);
            networkInfoLayout.setVisibility(View.GONE);
        }
    }
    public BroadcastReceiver statsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // MPD_CONNECT is registered too, but it falls through here without effect.
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
                int cmd = intent.getIntExtra("CMD", 0);
                switch (cmd) {
                case Mpdp.CMD_stats:
                    Stats stats = (Stats) intent
                            .getSerializableExtra("STATS");
                    if (stats != null) {
                        updateStats(stats);
                    } else {
                        // A stats reply without a Stats object closes the dialog.
                        UpdateStateFragment.this.dismissAllowingStateLoss();
                    }
                    break;
                case Mpdp.CMD_cancelupdate:
                    UpdateStateFragment.this.dismissAllowingStateLoss();
                    break;
                default:
                    break;
                }
            }
        }
    };
    public Handler handler = new Handler();
    public Runnable statsPoller = new Runnable() {
        @Override
        public void run() {
            // A failure while requesting stats is printed and does not propagate out of the posted
            // callback.
            try {
                mpdClient.stats();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };
    public void updateStats(Stats stats) {
        if (stats.updating_db == -1) {
            retryCount++;
            // the first finished report is still shown; the second one closes the dialog
            if (retryCount > 1) {
                retryCount = 0;
                handler.removeCallbacks(statsPoller);
                UpdateStateFragment.this.dismissAllowingStateLoss();
                return;
            }
        }
        if (deviceManager.status.source.source == Source.SOURCE.network_upnp) {
            folderText.setText(stats.current_folder);
        } else {
            artistText.setText("Artist:" + stats.artistsNumber);
            albumText.setText("Album:" + stats.albumsNumber);
            songText.setText("Song:" + stats.songsNumber);
            // dbPlayTime is narrowed to int before formatting.
            timeText.setText("Total Time:" + AppUtil.formatDuration((int) stats.dbPlayTime));
        }
        // Removing before posting keeps at most one poll pending, even if replies arrive more
        // often than every two seconds.
        handler.removeCallbacks(statsPoller);
        handler.postDelayed(statsPoller, 2000);
    }
}
