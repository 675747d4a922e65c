/*
 * Top-level media library menu. It fills a list from a string array, using the variant with
 * playlists in DMS mode. A tap pushes a browsing fragment for that row, or starts a rescan for row
 * 8. It also decides when to show UpdateStateFragment: the stats request on first resume and the
 * one after a successful rescan set updatePending. The stats reply then opens the dialog if the
 * database was never updated or is updating. onResume also consumes a pending search from
 * statusHolder and pushes the artist, album or track view it names.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.minelix.dms500.mpc.local.Stats;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.DMSPlaylistFragment;
import com.minelix.dms500phone.fragment.QueueFragment;

import java.util.ArrayList;
import java.util.List;

public class MedialibListFragment extends BaseStreamingFragment {
    public ListView listView;
    /**
     * While true, the next onResume requests stats; it is set again after a pending search so
     * returning here refreshes.
     */
    public boolean needsStats = true;
    public Button refreshButton;
    /**
     * Set whenever this fragment issues a stats request, so only the reply to that request can
     * open the update dialog; cleared once the dialog is shown.
     */
    public boolean updatePending = false;
	/**
	 * Non-null while the dialog exists; its destroy listener resets it so a later call can create
	 * a new one.
	 */
	public UpdateStateFragment updateDialog = null;

    public void initMedialibViews(View view) {
        listView = (ListView)view.findViewById(R.id.listView);

        refreshButton = (Button) view.findViewById(R.id.refreshButton);
        // The refresh button is optional in the layout.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateWindow();
                }
            });
        }
        String[] options;
        // Row positions are fixed by the click switch below, so the array order must match it: 0
        // artists through 7 queue, 8 rescan.
        if (statusHolder.isDmsMode()) {
            options = getResources().getStringArray(R.array.medialistWithPlaylist);
        }
        else {
            options = getResources().getStringArray(R.array.medialist);
        }
        List<String> entries = new ArrayList<>();
        for (int i=0; i<options.length; i++) {
			entries.add(options[i]);
        }
        StringListAdapter2 adapter = new StringListAdapter2(getActivity(), entries);
        listView.setAdapter(adapter);
        listView.setSelection(0);
        listView.setOnItemClickListener(listener);
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            LogUtil.d("MedialibListFragment","position = " + position);
            BaseStreamingFragment fragment = null;
            // Row 8 starts a rescan instead of navigating; its reply is handled under CMD_rescan
            // in onBroadcast.
            switch (position) {
                case 0:
                    fragment = new ArtistListFragment();
                    ((ArtistListFragment)fragment).setArtistType(ArtistType.ARTIST_TYPE_ALL);
                    break;
                case 1:
                    fragment = new AlbumListFragment();
                    ((AlbumListFragment)fragment).setAlbumType(AlbumType.ALBUM_TYPE_ALL);
                    break;
                case 2:
                    fragment = new GenreListFragment();
                    break;
                case 3:
                    fragment = new ComposerListFragment();
                    break;
                case 4:
                    fragment = new TrackListFragment();
                    ((TrackListFragment)fragment).setTrackType(TrackType.TRACK_TYPE_ALL);
                    break;
                case 5:
                    fragment = new FolderListFragment();
                    break;
                case 6:
                    if (statusHolder.isDmsMode()) {
                        fragment = new DMSPlaylistFragment();
                    }
                    else {
                        fragment = new PlaylistsListFragment();
                    }
                    break;
                case 7:
                    fragment = new QueueFragment();
                    break;
                case 8:
                    mpd.rescan();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                pushFragment(fragment);
            }
        }
    };

	public void showUpdateWindow() {
        LogUtil.d("MedialibListFragment", "showUpdateWindow");
		// While a dialog exists and is not hidden, a second request is ignored.
		if (updateDialog != null && !updateDialog.isHidden()) {
            LogUtil.d("MedialibListFragment", "showUpdateWindow is show");
			return;
		}

		// A new dialog is only created when none exists; an existing hidden one is not shown again
		// here.
		if (updateDialog == null) {
			updateDialog = new UpdateStateFragment();
			updateDialog .show(getFragmentManager(), "updateDialog");
            updateDialog.setOnInsideDestroyListener(new InsideDestroyListener() {
                @Override
                public void onInsideDestroy() {
                    updateDialog = null;
                }
            });
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Stats are fetched once until needsStats is set again, not on every resume.
        if (needsStats) {
            needsStats = false;
            mpd.stats();
            updatePending = true;
        }
        if (titleBarManager != null) {
            titleBarManager.setTipVisible(false);
            titleBarManager.setSearchVisible(true);
        }
        // The pending search is consumed once; pendingType picks which view to open, filtered by
        // the pending artist and album.
        if (statusHolder.pendingSearch == true) {
            statusHolder.pendingSearch = false;
            needsStats = true; // to force refresh
            BaseStreamingFragment fragment = null;
            switch (statusHolder.pendingType) {
                case ArtistType:
                    fragment = new ArtistListFragment();
                    ((ArtistListFragment)fragment).setArtistType(ArtistType.ARTIST_TYPE_ALL);
                    pushFragment(fragment);
                    break;
                case AlbumType:
                    fragment = new AlbumListFragment();
                    ((AlbumListFragment)fragment).setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
                    ((AlbumListFragment)fragment).setArtist(statusHolder.pendingArtist);
                    pushFragment(fragment);
                    break;
                case TrackType:
                    fragment = new TrackListFragment();
                    ((TrackListFragment)fragment).setTrackType(TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM);
                    ((TrackListFragment)fragment).setArtistName(statusHolder.pendingArtist);
                    ((TrackListFragment)fragment).setAlbumName(statusHolder.pendingAlbum);
                    pushFragment(fragment);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initMedialibViews(view);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            switch (cmd) {
                // stats reply
                case Mpdp.CMD_stats:
                    Stats stats = (Stats)intent.getSerializableExtra("STATS");
                    if (stats != null) {
                        LogUtil.d("MedialibListFragment", "stats.dbUpdateTime = " + stats.dbUpdateTime +
                        		" mAppContext.status.updatingDbId = " + statusHolder.status.updatingDbId);
                        // Either the database has never been updated (time 0) or an update is
                        // running (updating_db other than -1, e.g. 3); the dialog opens only if
                        // this fragment is waiting for it.
                        if (stats.dbUpdateTime == 0 || stats.updating_db != -1) {
                            if (updatePending) {
                                showUpdateWindow();
                                updatePending = false;
                            }
                        }
                    }
                    else {
                        // A reply without stats triggers another stats request.
                        mpd.stats();
                    }
                    break;
				// database update reply
				case Mpdp.CMD_rescan:
					boolean result = intent.getBooleanExtra("RESULT", false);
					// A successful rescan marks the dialog as wanted and requests stats, so the
					// stats reply opens it while the update runs.
					if (result) {
						updatePending = true;
						mpd.stats();
					}
					break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_medialist;
    }

    @Override
    public String getTitle() {
        return "MedialibListFragment";
    }
}
