/*
 * Shows the tracks of one Tidal or Spotify source, fetched from the player service in pages of 48.
 * It also lets the user play, queue, sort and filter them. A load call chosen by trackType sends a
 * request. The reply arrives in onBroadcast, is merged into the static trackList (and sometimes
 * cached in ACache), and is handed through messageHandler to displayTracks. displayTracks sorts
 * the list in place and rebuilds the rows shown in either a ListView or a pull-to-refresh grid.
 * The static fields are shared by every instance. The setters (trackType, album, playlist, mode
 * flags, Tidal ids) must be called before the first onResume, because loadTracks reads them, and
 * resetState must be called to force a fresh load.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfoList;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyMusicTrackFragment extends MyMusicFragment {
	/**
	 * Used only in displayTracks, for a track that has an artist but no usable album title. It
	 * takes the album's place in the coloured detail line, and only when it is non-empty.
	 */
	public String fallbackArtist = "";
	/**
	 * Static and set only together with currentAlbumUuid by setAlbum. Tracks that arrive without
	 * an album get this album before being queued, and its cover is the fallback image for rows
	 * and the menu.
	 */
	public static InternetAlbumInfo currentAlbum;
	public static String currentAlbumUuid;

	/**
	 * Chooses the loader, the next-page request, the cache key, the sort setting and the add-reply
	 * handler. Each of those methods compares it against the same set of TrackType values.
	 */
	public TrackType trackType = TrackType.TRACK_TYPE_ALL;
	/**
	 * Static list that every reply is merged into; displayTracks sorts it in place. Row flags are
	 * indexes into this list in its current sorted order, so it must not be reordered without a
	 * redraw.
	 */
	public static InternetTrackInfoList trackList;
	/**
	 * Holds only the most recent page from the last list reply. During a play-all, this page, not
	 * the whole list, is queued.
	 */
	public static InternetTrackInfoList fetchedTrackList;
	/**
	 * True while a play-all is queueing tracks. It makes messageHandler queue each new page
	 * instead of redrawing, and makes the add-reply handlers chain to the next track.
	 */
	public boolean playingFromList = false;
	/**
	 * In playlist mode the playlist always comes from the server, not the cache. The menu also
	 * carries the track's position in the playlist and may offer Remove, and sorting uses a
	 * separate stored order.
	 */
	public boolean playlistMode = false;
	public boolean hasCustomTitle = false;

	/**
	 * Rebuilt by displayTracks with one row per trackList entry in the same order. Each row's
	 * flags holds its own index, so the same index is valid in both lists.
	 */
	public List<MenuItem2> trackItems;
	/**
	 * The rows the adapter currently shows: either trackItems itself or the filtered subset. Click
	 * positions index into this list, not into trackList.
	 */
	public List<MenuItem2> displayItems;
	public ListView listView;

	public ItemListAdapter2 adapter;
	public InternetTrackInfo currentTrack;
	/**
	 * Position in trackList of the track whose add is awaited during a play-all. The add handlers
	 * pre-increment it, so it starts at 0 for the first track.
	 */
	public int trackIndex;
	public InternetPlaylistInfo playlistInfo;
	public PopupWindow sortPopup;
	/**
	 * Set when a further page is requested, so cache lookups in loadTracks and loadTracksPage are
	 * skipped and the server is asked. A cache hit clears it again.
	 */
	public boolean reloadRequested = false;
	/**
	 * Static gate for onResume. Once true, later resumes of any instance skip loading until
	 * resetState clears it.
	 */
	public static boolean hasLoadedTracks;
	/**
	 * Set by displayTracks when another full page may exist. Scroll and pull handlers clear it
	 * before requesting, so repeated end-of-list events send only one request per page.
	 */
	public boolean hasMore = false;
	public PullToRefreshGridView pullRefreshGrid;
	/**
	 * Loading row appended to the ListView only while more pages are expected. It occupies the
	 * position just after the last row.
	 */
	public View footerView = null;
	public boolean sortHidden = false;
	public Context activityContext;
	public String tidalCategoryId;
	public String tidalSubId;
	/**
	 * First visible position captured when switching between list and grid. It is restored when
	 * displayTracks builds the new adapter.
	 */
	public int scrollPosition = 0;
	/**
	 * The handler delivers list replies after onBroadcast returns. It either queues them (play-all
	 * in progress) or redraws the accumulated list. Returning false also lets the Handler's own
	 * handleMessage run.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (playingFromList) {
				// Here message.obj is fetchedTrackList, as set in onBroadcast, so only the newly
				// arrived page is queued and earlier pages are not added twice.
				appendTracks((InternetTrackInfoList) message.obj);
			} else {
				// Ignores message.obj and redraws from the static list, which onBroadcast has
				// already merged.
				displayTracks(getTrackList());
			}
			return false;
		}
	});

	public MyMusicTrackFragment() {
		// listener instance is created but never kept
		new ItemListAdapter2.OnButtonClickListener() {};
	}

	private static String getCurrentUuid() {
		return currentAlbumUuid;
	}

	private static InternetTrackInfoList getTrackList() {
		return trackList;
	}


	/**
	 * Sets the player's mode before queueing, so the whole list is added and played in order.
	 */
	@Override
	public void onPlayAll() {
		mpd.setPlaymode("sequence");
		startPlayback();
	}

	/**
	 * Static copy of playlist tracks in server order, filled in onBroadcast before displayTracks
	 * sorts trackList. showTrackMenu searches it to find a track's original position.
	 */
	public static InternetTrackInfoList savedTrackList;

	@Override
	public void onShuffleAll() {
		mpd.setPlaymode("shuffle");
		startPlayback();
	}

	/**
	 * Sends a single-track add for currentTrack. A track without album info gets currentAlbum
	 * first. The result comes back as a CMD_adduuid broadcast.
	 */
	public final void addCurrentTrackUuid() {
		if (currentTrack != null) {
			if (currentTrack.album == null) {
				currentTrack.album = currentAlbum;
			}
			mpd.addUuid(currentTrack);
		}
	}

	public void updateTitle() {
		if(hasCustomTitle) {
			setTitle(getString(R.string.def_menu_playall));
		} else{
			setTitle("Tracks");
		}

		setTextColorRes(R.color.bg_blue_80);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Loads only when the static flag is clear, so a new instance shows nothing new until
	 * resetState has run. trackItems is emptied first so old rows do not linger.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!hasLoadedTracks) {
			if (trackItems != null)
				trackItems.clear();
			else
				trackItems = new ArrayList<>();
			hasLoadedTracks = true;
			loadTracks();
			updateTitle();
		}
		// The sort button and centre label are only shown, or hidden by sortHidden, for the Tidal
		// and Spotify sources; other sources leave them untouched.
		Source.SOURCE source = statusHolder.status.source.source;
		if (source == Source.SOURCE.internet_tidal || source == Source.SOURCE.internet_spotify) {
			if(!sortHidden) {
				titleBarManager.setSortVisible(true);
				centerLabel.setVisibility(View.VISIBLE);
			} else {
				titleBarManager.setSortVisible(false);
				centerLabel.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Starts the first page (items 0 to 48) for the current trackType.
	 * TRACK_TYPE_UNDER_SPOTIFY_PLAYLIST loads nothing here.
	 */
	public void loadTracks() {
		if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE){
			String itemUuid = getCurrentUuid();
			// Cache key is the server type followed by the album uuid, the same key onBroadcast
			// writes after a successful list reply.
			InternetTrackInfoList list = (InternetTrackInfoList) ACache.get(activityContext).getAsObject(Connection.serversType + itemUuid);
			trackList = list;
			// trackList takes the cached value even when it is null or empty. In that case the
			// reply finds no entries and replaces trackList instead of appending to it.
			if (!reloadRequested && list != null && list.trackInfos != null && !list.trackInfos.isEmpty()) {
				displayTracks(trackList);
				reloadRequested = false;
			} else	{
				loadListUuid(itemUuid,0,48);
			}

		}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST){
			loadTracksPage(0,48);
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_PLAYLIST){
			// nothing is loaded for this type
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
			loadMyMusic(0,48);
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL){
			loadFeaturedTracks(tidalCategoryId,0,48);
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL_GENER){
			loadGenreTracks(tidalCategoryId, tidalSubId,0,48);
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL_MYARTIST){
			loadListTrackUuid(tidalSubId,0,48);
		}
	}

	/**
	 * playIndex becomes the queue length before anything is added, so it is the queue position of
	 * the first new track. Playback later starts there.
	 */
	public final void startPlayback() {
		// For the four Spotify types, the first track becomes currentTrack and playingFromList is
		// set. The add replies then continue the play-all; the Tidal types only send addAll.
		playIndex = statusHolder.status.playlistlength;
		if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST){
			currentTrack = trackList.trackInfos.get(0);
			playingFromList = true;
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE) {
			currentTrack = trackList.trackInfos.get(0);
			playingFromList = true;
		} else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_PLAYLIST) {
			currentTrack = trackList.trackInfos.get(0);
			playingFromList = true;
		}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
			currentTrack = trackList.trackInfos.get(0);
			playingFromList = true;
		}


		if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
			appendTracks(trackList);
		}else{
			appendTracks(trackList);
		}

		// Reset so that add handlers, which pre-increment, move to index 1 after the first
		// successful add.
		trackIndex = 0;
	}

	/**
	 * Clears the static state shared by all instances, so the next onResume loads again from the
	 * server or cache.
	 */
	public void resetState() {
		hasLoadedTracks = false;
		trackList = null;
		fetchedTrackList = null;
	}

	/**
	 * position indexes displayItems, which may be a filtered subset. The row's flags maps it back
	 * to trackList and trackItems.
	 */
	public final void showTrackMenu(int position) {
		AlbumMenuDialogFragment dialogFragment = new AlbumMenuDialogFragment();

		int trackIdx = displayItems.get(position).flags;
		InternetTrackInfo trackInfo = trackList.trackInfos.get(trackIdx);
		InternetAlbumInfo albumInfo = trackInfo.album;

		// Cover preference: the track's own album cover if non-empty, else the fragment's album
		// cover, else an empty string.
		String coverUrl = "";

		// Check if trackInfo.album and its cover are not null and not empty
		if (albumInfo != null && !TextUtils.isEmpty(albumInfo.cover)) {
			coverUrl = trackInfo.album.cover;
		} else if (currentAlbum != null) {
			coverUrl = currentAlbum.cover != null ? currentAlbum.cover : ""; // Handle potential null
		} else {
			coverUrl = "";
		}


		List<QueueCommand> queueCommands = new ArrayList<>();
		queueCommands.add(new QueueCommand(QueueCommand.Action.AddtoQueue, "Add to Queue"));
		queueCommands.add(new QueueCommand(QueueCommand.Action.ReplaceQueue, "Replace Queue"));
		queueCommands.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext, "Play Next"));

		// Only show for "All Tracks" menu
		if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL) {
			queueCommands.add(new QueueCommand(QueueCommand.Action.RemoveMyTrack, "Remove"));
		} else {
			queueCommands.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Track"));
		}

		MenuItem2 temp_track = trackItems.get(trackIdx);
		SongDisplayItem songDisplayItem;

		// trackList may be sorted, so the position sent with the menu comes from the
		// server-ordered savedTrackList. It is the first entry with the same uuid, or 0 when none
		// matches.
		if (playlistMode) {
			Integer position2 = 0;

			for (int i = 0; i < savedTrackList.trackInfos.size(); i++) {
				InternetTrackInfo originalTrackInfo = savedTrackList.trackInfos.get(i);

				if (trackInfo.uuid.equals(originalTrackInfo.uuid)) {
					position2 = i;
					break;
				}
			}

			songDisplayItem = new SongDisplayItem(
					trackInfo.uuid,
					coverUrl,
					trackInfo.title,
					temp_track.detail,
					playlistInfo.uuid,
					position2
			);
		}
		else {
            songDisplayItem = new SongDisplayItem(
                    trackInfo.uuid,
                    coverUrl,
                    trackInfo.title,
                    temp_track.detail
            );
        }

		// Remove is offered only when the playlist's owner id equals the signed-in user id of the
		// current source. compareTo returning 0 is an exact string match.
		if (playlistMode && !TextUtils.isEmpty(playlistInfo.userId)) {
			if ((statusHolder.status.source.source == Source.SOURCE.internet_spotify &&
					playlistInfo.userId.compareTo(statusHolder.spotifyUserId) == 0) ||
					(statusHolder.status.source.source == Source.SOURCE.internet_tidal &&
							playlistInfo.userId.compareTo(statusHolder.tidalUserId) == 0)) {
				queueCommands.add(new QueueCommand(QueueCommand.Action.RemoveTrackFromMyPlalist, "Remove"));
			}
		}

		queueCommands.add(new QueueCommand(QueueCommand.Action.SaveToPlaylist, getString(R.string.save_to_playlist)));
		queueCommands.add(new QueueCommand(QueueCommand.Action.SaveAsPlaylist, getString(R.string.save_as_playlist)));

		dialogFragment.setSource(statusHolder.status.source.source);
		dialogFragment.setMenuItems(queueCommands);
		dialogFragment.setAlbumData(songDisplayItem);
		dialogFragment.show(getFragmentManager(), "albummenudialog");
	}

	public void setTrackType(TrackType trackType) {
		this.trackType = trackType;
	}

	public void setFallbackArtist(String artist) {
		this.fallbackArtist = artist;
	}

	public void setAlbum(InternetAlbumInfo album) {
		this.currentAlbum = album;
		this.currentAlbumUuid = album.uuid;
	}

	public void setPlaylist(InternetPlaylistInfo playlistInfo) {
		this.playlistInfo = playlistInfo;
	}

	public void setPlaylistMode(boolean playlistMode) {
		this.playlistMode = playlistMode;
	}

	public void setSortHidden(boolean hidden) {
		this.sortHidden = hidden;
	}

	public void setCustomTitle(boolean hasCustomTitle) {
		this.hasCustomTitle = hasCustomTitle;
	}

	/**
	 * An empty filter shows trackItems itself, not a copy. Otherwise the match is a
	 * case-insensitive substring of the title, then the detail. rank is where the match
	 * starts, e.g. "love" in "Lovely Day" gives 0.
	 */
	public final void filterItems(String filterString) {
		List<MenuItem2> filteredItemList = new ArrayList<>();
		if (TextUtils.isEmpty(filterString)) {
			// No copy is made: the adapter and displayItems share trackItems, so the next rebuild
			// in displayTracks is seen by both.
			filteredItemList = trackItems;
		} else {
			filteredItemList.clear();
			for (MenuItem2 item : trackItems) {
				// A title match takes priority; the detail is tried only when the title has no
				// match. The detail holds the font-tagged artist and album text built in
				// displayTracks, so that markup is searched as well.
				if(item.getName().toLowerCase().indexOf(filterString.toLowerCase())!=-1) {
					item.rank=item.getName().toLowerCase().indexOf(filterString.toLowerCase());
					filteredItemList.add(item);
				}
				else if(item.detail.toLowerCase().indexOf(filterString.toLowerCase())!=-1) {
					item.rank=item.detail.toLowerCase().indexOf(filterString.toLowerCase());
					filteredItemList.add(item);
				}
			}
			if(filteredItemList.size()>0){
				sortQueueItems(filteredItemList);
			}
		}
		// Update the list view with filtered items
		if (adapter!=null) {
			adapter.setItems(filteredItemList);
			// Jumps back to the top of whichever view the stored preference says is showing, so
			// the best match is visible.
			if(filteredItemList.size()>0) {
				if (SettingsStore.getInstance(getActivity()).isShowListGridView())
					pullRefreshGrid.setSelection(0);
				else
					listView.setSelection(0);
			}
		}
		// Rows in displayItems keep their flags, so clicks on a filtered row still reach the right
		// trackList entry.
		displayItems = filteredItemList;
	}

	/**
	 * Null or empty input sends nothing. Only the first track is tested for a missing album; when
	 * it has none, every track gets currentAlbum.
	 */
	public final void appendTracks(InternetTrackInfoList data) {
		if (data != null && !data.trackInfos.isEmpty()) {
			if(data.trackInfos.get(0).album == null) {
				for(int i =0; i<data.trackInfos.size();i++) {
					data.trackInfos.get(i).album = currentAlbum;
				}
			}
			mpd.addAll(data);
		}
	}

	/**
	 * Wires the search box, taps, long presses, paging and the list/grid toggle. It must run
	 * before displayTracks, which needs listView, pullRefreshGrid and trackItems.
	 */
	public void bindViews(View view) {
		AppUtils.init();
		new GenreCache();

		ClearEditText searchTextView = (ClearEditText) view.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		searchTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				filterItems(charSequence.toString());
			}

			@Override
			public void beforeTextChanged(
					CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable charSequence) {

			}
		});

		// A fresh row list; any adapter built later wraps this instance.
		trackItems = new ArrayList<>();
		listView = (ListView) view.findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {
				// A tap on the loading footer gives a position equal to the row count, which has
				// no row, so it is ignored.
				if (position >= displayItems.size()) return;
				int trackIdx = displayItems.get(position).flags;
				playTrack(trackIdx,true);
			}
		});

		pullRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.e("TidalTrackFragment","onItemLongClick position = "+position);
				if (position >= displayItems.size()) return false;
				showTrackMenu(position);
				return true;
			}
		});

		pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the list, the grid has no footer, so its positions always fall within
				// displayItems.
				int trackIdx = displayItems.get(position).flags;
				playTrack(trackIdx,true);
			}
		});

		pullRefreshGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showTrackMenu(position);
				return true;
			}
		});


		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 当滚动状态改变时回调的方法 scrollState有三种状态,分别是
			 * SCROLL_STATE_FLING(手指抛动时,即用力滑一下),
			 * SCROLL_STATE_IDLE(停止滚动),
			 * SCROLL_STATE_TOUCH_SCROLL(手指触摸移动)
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the last row, or the footer if present, in view.
				// getCount includes the footer.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasMore) {
						hasMore = false;
						reloadRequested = true;
						LogUtil.e("pull up !!!");
						// The next page starts at the number of tracks already held: with 48
						// loaded, the request covers 48 to 96.
						if(getTrackList()!=null && getTrackList().trackInfos!=null) {
							if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST){
								loadTracksPage(getTrackList().trackInfos.size(), 48);
							}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
								loadMyMusic(getTrackList().trackInfos.size(), 48);
							}else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE){
								loadListUuid(getCurrentUuid(),getTrackList().trackInfos.size(), 48);
							}else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL){
								loadFeaturedTracks(tidalCategoryId,getTrackList().trackInfos.size(), 48);
							}else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL_GENER){
								loadGenreTracks(tidalCategoryId, tidalSubId,getTrackList().trackInfos.size(), 48);
							}else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL_MYARTIST){
								loadListTrackUuid(tidalSubId,getTrackList().trackInfos.size(), 48);
							}
						}
					}else if(listView!=null){
						if(footerView!=null){
							listView.removeFooterView(footerView);
							footerView = null;
						}
					}
				}
			}


			/**
			 * 滚动时调用
			 * firstVisibleItem:当前能看到的第一个列表项ID（从0开始）
			 * visibleItemCount：当前能看到的列表项个数（小半个也包括在内）
			 * totalItemCount：列表项共数
			 */

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Mirrors the ListView end-of-scroll paging for the grid, requesting the page
				// after the tracks already held.
				if(hasMore) {
					hasMore = false;
					reloadRequested = true;
					LogUtil.e("pull up !!!");
					if (getTrackList() != null && getTrackList().trackInfos != null) {
						if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {
							loadTracksPage(getTrackList().trackInfos.size(), 48);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL) {
							loadMyMusic(getTrackList().trackInfos.size(), 48);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE) {
							loadListUuid(getCurrentUuid(), getTrackList().trackInfos.size(), 48);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_TIDAL) {
							loadFeaturedTracks(tidalCategoryId, getTrackList().trackInfos.size(), 48);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_TIDAL_GENER) {
							loadGenreTracks(tidalCategoryId, tidalSubId, getTrackList().trackInfos.size(), 48);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_TIDAL_MYARTIST) {
							loadListTrackUuid(tidalSubId, getTrackList().trackInfos.size(), 48);
						}
					}
				}else{
					// Nothing more to fetch, so the pull animation is stopped at once instead of
					// waiting for a reply.
					pullRefreshGrid.onRefreshComplete();
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});


		// Flips the stored list/grid preference and drops the adapter, so displayTracks builds a
		// new one for the other view. The scroll position is taken from the view being left, and
		// displayTracks sets the final visibility.
		tipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
					pullRefreshGrid.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					SettingsStore.getInstance(getActivity()).setShowListGridView(false);

					adapter = null;
					scrollPosition = pullRefreshGrid.getFirstVisiblePosition();
					displayTracks(getTrackList());
				} else {
					if(listView!=null){
						if(footerView!=null){
							listView.removeFooterView(footerView);
							footerView = null;
						}
					}
					pullRefreshGrid.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					SettingsStore.getInstance(getActivity()).setShowListGridView(true);

					adapter = null;
					scrollPosition = listView.getFirstVisiblePosition();
					displayTracks(getTrackList());
				}
			}
		});

		TextView nt = (TextView) view.findViewById(R.id.top_tip_text5);
		if (Connection.serversType.equals("tidal"))
			nt.setText(R.string.warning_text_tidal);
		else
			nt.setText(R.string.warning_text_spotify);
	}

	/**
	 * A null list changes nothing. Otherwise the rows, buttons, paging state and adapter are
	 * rebuilt from _data, which also becomes trackList.
	 */
	public void displayTracks(InternetTrackInfoList _data) {
		if (_data == null)
			return;
		trackItems.clear();

		// An empty list shows a notice page and hides play-all and shuffle.
		if(_data.trackInfos.isEmpty()) {
			fragmentManager.openPage(R.string.value_no,   R.mipmap.basic_ic_dialog_popup_warn_small);
		}

		if (_data != null && _data.trackInfos.size() > 0) {
			playAllButton.setVisibility(View.VISIBLE);
			shuffleAllButton.setVisibility(View.VISIBLE);
		} else {
			playAllButton.setVisibility(View.GONE);
			shuffleAllButton.setVisibility(View.GONE);
		}

		if (_data != null && _data.trackInfos.size() > 0) {
			// Each trackType and mode has its own stored order. With sort hidden the order stays
			// empty and the server order is kept.
			String order = "";
			if (!sortHidden) {
				if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {
					if (playlistMode) {
						order = appSettings.getSortMyPlaylistTracks();
					} else{
						order = appSettings.getSortGenerTracks();
					}
				}else if(trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
					order = appSettings.getSortTracksMy();
				}else{
					order = appSettings.getSortTracks();
				}
			}

			if (!TextUtils.isEmpty(order)) {
				if (order.equals("NAME")) {
					// Sorting happens in place on _data.trackInfos. When _data is trackList, the
					// shared list is reordered, and row flags refer to this new order.
					Collections.sort(_data.trackInfos, new Comparator<InternetTrackInfo>() {
						@Override
						public int compare(InternetTrackInfo p1, InternetTrackInfo p2) {

							return p1.title.toUpperCase().compareTo(p2.title.toUpperCase());
						}
					});
				} else if (order.equals("DATE")) {
					Collections.sort(_data.trackInfos, new Comparator<InternetTrackInfo>() {
						@Override
						public int compare(InternetTrackInfo p1, InternetTrackInfo p2) {
							Date stA = AppUtil.parseServerDate(p1.added_at);
							Date stB = AppUtil.parseServerDate(p2.added_at);
							// Arguments are swapped, so newer added_at dates come first.
							return stB.compareTo(stA);
						}
					});
				} else if (order.equals("ALBUM")) {
					Collections.sort(_data.trackInfos, new Comparator<InternetTrackInfo>() {
						@Override
						public int compare(InternetTrackInfo p1, InternetTrackInfo p2) {

							return p1.album.title.toUpperCase().compareTo(p2.album.title.toUpperCase());
						}
					});
				} else if (order.equals("ARTIST")) {
					Collections.sort(_data.trackInfos, new Comparator<InternetTrackInfo>() {
						@Override
						public int compare(InternetTrackInfo p1, InternetTrackInfo p2) {

							// A track without an artist gets an empty key and sorts before all
							// named artists.
							String a1 = p1.artist != null ? p1.artist.name.toUpperCase() : "";
							String a2 = p2.artist != null ? p2.artist.name.toUpperCase() : "";
							return a1.compareTo(a2);
						}
					});
				} else if (order.equals("Default")) {
					// Ascending by each track's index field.
					Collections.sort(_data.trackInfos, new Comparator<InternetTrackInfo>() {
						@Override
						public int compare(InternetTrackInfo p1, InternetTrackInfo p2) {

							return p1.index<p2.index?-1:(p1.index>p2.index?1:0);
						}
					});
				}
			}

			trackList = _data;

			for (int i = 0; i < _data.trackInfos.size(); i++) {
				InternetTrackInfo item = _data.trackInfos.get(i);
				// Row image: the track's album cover when non-empty, else the fragment album's
				// cover, else an empty string.
				String imageUrl = item.album != null && !(item.album.cover.isEmpty()) ? item.album.cover : currentAlbum != null && currentAlbum.cover != null ? currentAlbum.cover : "";

				if (TextUtils.isEmpty(item.title)) {
					// Untitled tracks show a placeholder title and no detail. Duration is whole
					// seconds: 215000 ms gives 215.
					trackItems.add(new MenuItem2(null, getResources().getString(R.string.dialog_title_unknow), item.duration_ms / 1000, imageUrl, "", item.audioQuality));
				} else {
					String artistTitle;
					// With artist and album title both present, the detail shows both in two
					// colours. Album comes first when the order setting is ALBUM, artist first
					// otherwise.
					if(item.artist!=null &&item.album!=null && !item.album.title.isEmpty()) {
						if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {
							if (playlistMode) {
								if(appSettings.getSortMyPlaylistTracks().equals("ALBUM"))
									artistTitle = "<font color='#ffe599'>" + item.album.title + "</font><font color='#9cc2e5'>-" + item.artist.name +"</font>";
								else artistTitle = "<font color='#9cc2e5'>" + item.artist.name + "</font><font color='#ffe599'>-" + item.album.title +"</font>";
							}
							else
							if(appSettings.getSortGenerTracks().equals("ALBUM"))
							artistTitle = "<font color='#ffe599'>" + item.album.title + "</font><font color='#9cc2e5'>-" + item.artist.name +"</font>";
							else artistTitle = "<font color='#9cc2e5'>" + item.artist.name + "</font><font color='#ffe599'>-" + item.album.title +"</font>";
						} else {
							if((trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL ? appSettings.getSortTracksMy() : appSettings.getSortTracks()).equals("ALBUM"))
							artistTitle = "<font color='#ffe599'>" + item.album.title + "</font><font color='#9cc2e5'>-" + item.artist.name +"</font>";
							else artistTitle = "<font color='#9cc2e5'>" + item.artist.name + "</font><font color='#ffe599'>-" + item.album.title +"</font>";
						}
					}else {
						// 处理缺失信息的情况
						if (item.artist != null && !fallbackArtist.isEmpty()) {
							// Partial info: the artist paired with fallbackArtist, else just the
							// album title, else just the artist, else nothing.
							if (appSettings.getSortTracks().equals("ALBUM"))
								artistTitle = "<font color='#ffe599'>" + fallbackArtist + "</font><font color='#9cc2e5'>-" + item.artist.name + "</font>";
							else
								artistTitle = "<font color='#9cc2e5'>" + item.artist.name + "</font><font color='#ffe599'>-" + fallbackArtist + "</font>";
						} else if (item.album != null) {
							artistTitle = "<font color='#ffe599'>" + item.album.title + "</font>";
						} else if (item.artist != null) {
							artistTitle = "<font color='#9cc2e5'>" + item.artist.name + "</font>";
						} else {
							artistTitle = "";
						}
					}


					trackItems.add(new MenuItem2(null, item.title, item.duration_ms / 1000, imageUrl, artistTitle, item.audioQuality));

				}
			}

			// More pages are assumed only when the server total exceeds the rows and the count is
			// a multiple of 48. With total 120, 96 rows means more, but 100 rows means none.
			if (_data.total > trackItems.size() && _data.trackInfos.size() % 48 == 0) {
				hasMore = true;
			} else {
				hasMore = false;
			}
		}
		// flags records each row's index, matching its trackList index. Taps, long presses and
		// filtering rely on it to find the track.
		int flag2 = 0;
		for(MenuItem2 item:trackItems){
			item.flags = flag2;
			flag2+=1;
		}
		if(SettingsStore.getInstance(getActivity()).isShowListGridView()){
			pullRefreshGrid.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			tipButton.setBackgroundResource(R.drawable.svg_up_blue_icon);
			// The adapter is built only after a toggle or on first display. Later calls just swap
			// its rows and end any pull-refresh animation.
			if(adapter==null) {
				adapter = new ItemListAdapter2(getActivity(), trackItems);
				adapter.setTextColor(R.color.bg_blue_80);
				adapter.setShowDescription(true);
				adapter.setCompact(true);
				pullRefreshGrid.setAdapter(adapter);
				pullRefreshGrid.setSelection(scrollPosition);
			} else {
				adapter.setItems(trackItems);
				pullRefreshGrid.onRefreshComplete();
			}

			// The grid allows pulling from the end only while another page is expected.
			if(hasMore){
				pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			else
				pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			pullRefreshGrid.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			tipButton.setBackgroundResource(R.drawable.svg_down_blue_icon);
			if(adapter==null) {
				adapter = new ItemListAdapter2(getActivity(), trackItems);
				adapter.setTextColor(R.color.bg_blue_80);
				adapter.setShowDescription(true);
				// The footer is added before setAdapter, as ListView requires on older Android
				// versions. It is added only when the adapter is first built.
				if (hasMore) {
					footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_loading, null);
					footerView.setVisibility(View.VISIBLE);
					listView.addFooterView(footerView);
				}
				listView.setAdapter(adapter);
				listView.setSelection(scrollPosition);
			} else {
				adapter.setItems(trackItems);
			}
		}
		// The full list replaces any filtered view, so a redraw clears the current filter results
		// from the adapter.
		displayItems = trackItems;
	}


	/**
	 * Handles the player service's reply broadcasts. CMD selects the request being answered, and
	 * RESULT reports success.
	 */
	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			int cmd = intent.getIntExtra("CMD", 0);
			boolean b = intent.getBooleanExtra("RESULT", false);

			switch (cmd) {

				// An existing non-empty list gets the new page appended; otherwise the page
				// becomes the list. The wait window and pull animation are ended first, whether or
				// not the request succeeded.
				case Mpdp.CMD_myMusic:
					hideWaitWindow();
					if (pullRefreshGrid != null) pullRefreshGrid.onRefreshComplete();
					fetchedTrackList = (InternetTrackInfoList) intent.getSerializableExtra("MYMUSIC");

					if (trackList != null && !trackList.trackInfos.isEmpty())
						trackList.trackInfos.addAll(fetchedTrackList.trackInfos);
					else
						trackList = fetchedTrackList;


					if (b) {
						// saved track list
						ACache.get(getActivity()).remove(Connection.serversType + trackType);
						// Cached under the server type joined with the trackType name. The whole
						// accumulated list is stored, not just this page.
						ACache.get(getActivity()).put(Connection.serversType + trackType, trackList);

						// During a play-all only the new page is passed on, so messageHandler
						// queues just those tracks. Otherwise the whole list is redrawn.
						Message message = new Message();
						if (playingFromList)
							message.obj = fetchedTrackList;
						else
							message.obj = trackList;
						messageHandler.sendMessage(message);
					} else {
						// On failure the service is asked to log in again and a warning is shown;
						// the merged list is kept.
						mpd.login();
						fragmentManager.openPage(R.string.load_track_failed, R.mipmap.basic_ic_dialog_popup_warn_small);
					}

					break;

				case Mpdp.CMD_listuuid:

					hideWaitWindow();
					if (pullRefreshGrid != null) pullRefreshGrid.onRefreshComplete();
					fetchedTrackList = (InternetTrackInfoList) intent.getSerializableExtra("LISTUUID");

					if (trackList != null && !trackList.trackInfos.isEmpty())
						trackList.trackInfos.addAll(fetchedTrackList.trackInfos);
					else
						trackList = fetchedTrackList;

					// On a first page (the list was replaced) or with no saved copy, the
					// server-order copy is rebuilt from the list. Later pages are appended to it
					// in arrival order.
					if (trackList == fetchedTrackList || savedTrackList == null) {
						savedTrackList = new InternetTrackInfoList();
						savedTrackList.trackInfos.clear();
						if(trackList!=null)
						if (trackList.trackInfos != null) {
							savedTrackList.trackInfos.addAll(trackList.trackInfos);
						}
					} else {
						savedTrackList.trackInfos.addAll(fetchedTrackList.trackInfos);
					}


					if (b) {
						// saved track list
						String itemUuid = "";
						// The cache key follows what was listed: the album uuid for new releases,
						// none for an artist's tracks, and the playlist uuid otherwise.
						if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE){
							itemUuid = getCurrentUuid();
							ACache.get(getActivity()).remove(Connection.serversType + itemUuid);
							ACache.get(getActivity()).put(Connection.serversType + itemUuid, trackList);

						} else if(trackType==TrackType.TRACK_TYPE_UNDER_TIDAL_MYARTIST){
							// artist track lists are not cached
						}else{
							ACache.get(getActivity()).remove(Connection.serversType + playlistInfo.uuid);
							ACache.get(getActivity()).put(Connection.serversType + playlistInfo.uuid, trackList);
						}

						Message message = new Message();
						if (playingFromList)
							message.obj = fetchedTrackList;
						else
							message.obj = trackList;
						messageHandler.sendMessage(message);
					} else {
						mpd.login();
						fragmentManager.openPage(R.string.load_track_failed, R.mipmap.basic_ic_dialog_popup_warn_small);
					}

					break;

				// Merged and forwarded like the list replies above, reading the FEATURED_TRACK
				// extra, but the result is never cached.
				case 228:
					hideWaitWindow();
					if (pullRefreshGrid != null) pullRefreshGrid.onRefreshComplete();
					fetchedTrackList = (InternetTrackInfoList) intent.getSerializableExtra("FEATURED_TRACK");
					if (trackList != null && !trackList.trackInfos.isEmpty())
						trackList.trackInfos.addAll(fetchedTrackList.trackInfos);
					else
						trackList = fetchedTrackList;


					if (b) {
						Message message = new Message();
						if (playingFromList)
							message.obj = fetchedTrackList;
						else
							message.obj = trackList;
						messageHandler.sendMessage(message);
					} else {
						mpd.login();
						fragmentManager.openPage(R.string.load_track_failed, R.mipmap.basic_ic_dialog_popup_warn_small);
					}

					break;

				// Same as the previous case, reading the GENRETRACKLIST extra; nothing is cached.
				case 231:
					hideWaitWindow();
					if (pullRefreshGrid != null) pullRefreshGrid.onRefreshComplete();
					fetchedTrackList = (InternetTrackInfoList) intent.getSerializableExtra("GENRETRACKLIST");
					if (trackList != null && !trackList.trackInfos.isEmpty())
						trackList.trackInfos.addAll(fetchedTrackList.trackInfos);
					else
						trackList = fetchedTrackList;


					if (b) {
						Message message = new Message();
						if (playingFromList)
							message.obj = fetchedTrackList;
						else
							message.obj = trackList;
						messageHandler.sendMessage(message);
					} else {
						mpd.login();
						fragmentManager.openPage(R.string.load_track_failed, R.mipmap.basic_ic_dialog_popup_warn_small);
					}

					break;

				// Single-track add results go to the handler for the current type; types other
				// than the four Spotify ones use the new-release handler. A failed RESULT is
				// ignored here; the handlers react to an ADD_ID of -1 instead.
				case Mpdp.CMD_adduuid:

					if (b) {
						if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {
							handleGenreAdd(intent);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE) {
							handleNewReleaseAdd(intent);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_PLAYLIST) {
							handlePlaylistAdd(intent);
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL) {
							handleAllAdd(intent);
						} else {
							handleNewReleaseAdd(intent);
						}
					}
					break;

				// Reply to addAll. Playback starts at the queue position saved before queueing,
				// and any tracks not yet loaded are added by range in the background. For example,
				// 48 held of 200 adds 48 to 200.
				case Mpdp.CMD_addall:

					if (b) {

						if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {
							playingFromList = false;
							mpd.play(playIndex);
							if (trackList.trackInfos.size() < trackList.total) {
								mpd.addUuidAsycn(playlistInfo.uuid, trackList.trackInfos.size(), trackList.total);
							}
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE) {
							playingFromList = false;
							mpd.play(playIndex);
							if (trackList.trackInfos.size() < trackList.total) {
								mpd.addUuidAsycn(currentAlbumUuid, trackList.trackInfos.size(), trackList.total);
							}
						} else if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL) {
							// "All tracks" instead loads the next page with the cache bypassed.
							// Its reply is queued through messageHandler and answered here again,
							// until every track is held and playback can start.
							if (trackList.trackInfos.size() < trackList.total) {
								reloadRequested = true;
								loadMyMusic(trackList.trackInfos.size(), 48);
							} else
								mpd.play(playIndex);
						} else {
							if (trackType == TrackType.TRACK_TYPE_UNDER_TIDAL_MYARTIST){
								mpd.play(playIndex);
								if (trackList.trackInfos.size() < trackList.total) {
									mpd.addUuidAsycn(tidalSubId, trackList.trackInfos.size(), trackList.total);
								}
							}else
								mpd.play(playIndex);
						}
					}
					break;

				case Mpdp.CMD_internetplaylistdelete:

					// The list is emptied rather than nulled, so the reload reply replaces it
					// instead of appending to stale entries.
					if (b) {
						if (trackList != null && trackList.trackInfos != null) {
							trackList.trackInfos.clear();
						}
						loadTracksPage(0, 48);
					}
					break;

				// After a track is removed, the current list is emptied and its first page
				// reloaded. Only the playlist and "all tracks" types reload.
				case Mpdp.CMD_internetplaylistrm:

					if (b) {
						if (trackList != null && trackList.trackInfos != null) {
							trackList.trackInfos.clear();
						}
						if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {
							loadTracksPage(0, 48);
						} else if(trackType==TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
							loadMyMusic(0, 48);
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * An ADD_ID of -1 means the add failed. During a play-all each success queues the next track
	 * until the list ends, then playingFromList is cleared and playback starts at playIndex.
	 */
	public final void handleGenreAdd(Intent intent) {
		int playid = intent.getIntExtra("ADD_ID", -1);
		if (playid != -1) {
			if (playingFromList) {
				if (++trackIndex < trackList.trackInfos.size()) {
					currentTrack = trackList.trackInfos.get(trackIndex);
					addCurrentTrackUuid();
				} else {
					playingFromList = false;
					mpd.play(playIndex);
				}
			} else if (flag_play) {
				mpd.playid(playid);
			} else {
				fragmentManager.openPageWithTitle(R.string.track_added, currentTrack.title, R.mipmap.basic_ic_dialog_popup_info_small);
			}
		} else {
			fragmentManager.openPageWithTitle(R.string.track_add_failed, currentTrack.title, R.mipmap.basic_ic_dialog_popup_warn_small);
		}
	}

	/**
	 * Differs from the other add handlers during a play-all: instead of adding the next single
	 * track, it re-reads the queue length into playIndex and sends the whole trackList again with
	 * addAll.
	 */
	public final void handleAllAdd(Intent intent) {
		int playid = intent.getIntExtra("ADD_ID", -1);
		if (playid != -1) {
			if (playingFromList) {
				if (++trackIndex < trackList.trackInfos.size()) {
					currentTrack = trackList.trackInfos.get(trackIndex);
					playIndex = statusHolder.status.playlistlength;
					if (trackList != null && !trackList.trackInfos.isEmpty()) {
						appendTracks(trackList);
					}
				} else {
					playingFromList = false;
					mpd.play(playIndex);
				}
			} else if (flag_play) {
				mpd.playid(playid);
			} else {

				fragmentManager.openPageWithTitle(R.string.track_added, currentTrack.title, R.mipmap.basic_ic_dialog_popup_info_small);
			}
		} else {
			fragmentManager.openPageWithTitle(R.string.track_add_failed, currentTrack.title, R.mipmap.basic_ic_dialog_popup_warn_small);
		}
	}

	/**
	 * Same flow as handleGenreAdd, but no message is shown when currentTrack is null.
	 */
	public final void handlePlaylistAdd(Intent intent) {
		int playid = intent.getIntExtra("ADD_ID", -1);
		if (playid != -1) {
			if (playingFromList) {
				if (++trackIndex < trackList.trackInfos.size()) {
					currentTrack = trackList.trackInfos.get(trackIndex);
					addCurrentTrackUuid();
				}else {
					playingFromList = false;
					mpd.play(playIndex);
				}
			}
			else if(flag_play){
				mpd.playid(playid);
			}
			else if (currentTrack != null) {
                fragmentManager.openPageWithTitle(R.string.track_added, currentTrack.title, R.mipmap.basic_ic_dialog_popup_info_small);
            }
		} else if (currentTrack != null) {
			fragmentManager.openPageWithTitle(R.string.track_add_failed, currentTrack.title, R.mipmap.basic_ic_dialog_popup_warn_small);
		}
	}

	/**
	 * Also serves every trackType without its own handler. It follows the same chain-or-play flow
	 * as handlePlaylistAdd.
	 */
	public final void handleNewReleaseAdd(Intent intent) {
		int playid = intent.getIntExtra("ADD_ID", -1);
		if (playid != -1) {
			if (playingFromList) {
				if (++trackIndex < trackList.trackInfos.size()) {
					currentTrack = trackList.trackInfos.get(trackIndex);
					addCurrentTrackUuid();
				}else {
					playingFromList = false;
					mpd.play(playIndex);
				}
			}
			else if(flag_play){
				mpd.playid(playid);
			}
			else if (currentTrack != null) {
                fragmentManager.openPageWithTitle(R.string.track_added, currentTrack.title, R.mipmap.basic_ic_dialog_popup_info_small);
            }
		} else if (currentTrack != null) {
            fragmentManager.openPageWithTitle(R.string.track_add_failed, currentTrack.title, R.mipmap.basic_ic_dialog_popup_warn_small);
        }
	}

	/**
	 * The popup and its listeners are built once, on the first call. The hidden buttons and the
	 * checked order reflect the trackType and mode at that moment, and later calls only show it
	 * again.
	 */
	public final void showSortPopup(View v, int padding) {
		if (sortPopup == null) {
			LayoutInflater inflater = LayoutInflater.from(activityContext);
			View views = inflater.inflate(R.layout.popupwindow_sortsongs, null);

			RadioButton albumButton = (RadioButton) views.findViewById(R.id.btnalbum);
			RadioButton nameButton = (RadioButton) views.findViewById(R.id.btnname);
			RadioButton dateButton = (RadioButton) views.findViewById(R.id.btndate);
			RadioButton artistButton = (RadioButton) views.findViewById(R.id.btnartist);
			final RadioButton recentButton = (RadioButton) views.findViewById(R.id.btndefault);

			artistButton.setText("Artist");
			albumButton.setText("Album");

			// Playlist mode hides both Default and Date. Other genre playlists hide Date, "all
			// tracks" hides Default, and every other type hides Date.
			String order="";
			if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {// my playlist
				if (playlistMode) {// playlist has no recent button
					recentButton.setVisibility(View.GONE);
					dateButton.setVisibility(View.GONE);
					order = appSettings.getSortMyPlaylistTracks();
				} else {
					dateButton.setVisibility(View.GONE);
					order = appSettings.getSortGenerTracks();
				}
			}else if(trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
				recentButton.setVisibility(View.GONE);
				order = appSettings.getSortTracksMy();
			}
			else{
				dateButton.setVisibility(View.GONE);
				order = appSettings.getSortTracks();
			}

			if(order.equals("NAME")) {
				nameButton.setChecked(true);
			} else if(order.equals("DATE")) {
				dateButton.setChecked(true);
			} else if(order.equals("ARTIST")) {
				artistButton.setChecked(true);
			} else if(order.equals("ALBUM")) {
				albumButton.setChecked(true);
			} else if(order.equals("Default")) {
				recentButton.setChecked(true);
			}

			sortPopup = new PopupWindow(views,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// Each sort button dismisses the popup, stores its order under the key for the current
			// type and mode, and redraws. Redrawing re-sorts trackList in place.
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyMusicTrackFragment.this.sortPopup.dismiss();
					if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {// my playlist
						if (playlistMode) {
							MyMusicTrackFragment.this.appSettings.setSortMyPlaylistTracks("ALBUM");
						} else {
							MyMusicTrackFragment.this.appSettings.setSortGenerTracks("ALBUM");
						}
					} else if(trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
						MyMusicTrackFragment.this.appSettings.setSortTracksMy("ALBUM");
					}
					else{
						MyMusicTrackFragment.this.appSettings.setSortTracks("ALBUM");
					}
					MyMusicTrackFragment.this.displayTracks(getTrackList());

				}
			});

			artistButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMusicTrackFragment.this.sortPopup.dismiss();
					if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {// my playlist
						if (playlistMode) {
							MyMusicTrackFragment.this.appSettings.setSortMyPlaylistTracks("ARTIST");
						} else {
							MyMusicTrackFragment.this.appSettings.setSortGenerTracks("ARTIST");
						}
					} else if(trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
						MyMusicTrackFragment.this.appSettings.setSortTracksMy("ARTIST");
					}
					else{
						MyMusicTrackFragment.this.appSettings.setSortTracks("ARTIST");
					}
					MyMusicTrackFragment.this.displayTracks(getTrackList());
				}
			});

			nameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMusicTrackFragment.this.sortPopup.dismiss();
					if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {// my playlist
						if (playlistMode) {
							MyMusicTrackFragment.this.appSettings.setSortMyPlaylistTracks("NAME");
						} else {
							MyMusicTrackFragment.this.appSettings.setSortGenerTracks("NAME");
						}
					} else if(trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
						MyMusicTrackFragment.this.appSettings.setSortTracksMy("NAME");
					}
					else{
						MyMusicTrackFragment.this.appSettings.setSortTracks("NAME");
					}
					MyMusicTrackFragment.this.displayTracks(getTrackList());
				}
			});

			dateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMusicTrackFragment.this.sortPopup.dismiss();
					if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {// my playlist
						if (playlistMode) {
							MyMusicTrackFragment.this.appSettings.setSortMyPlaylistTracks("DATE");
						} else {
							MyMusicTrackFragment.this.appSettings.setSortGenerTracks("DATE");
						}
					}  else if(trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL){
						MyMusicTrackFragment.this.appSettings.setSortTracksMy("DATE");
					}
					else{
						MyMusicTrackFragment.this.appSettings.setSortTracks("DATE");
					}
					MyMusicTrackFragment.this.displayTracks(getTrackList());
				}
			});

			// Default is stored for genre lists outside playlist mode, and under the general track
			// setting for every other type; in playlist mode nothing is stored.
			recentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMusicTrackFragment.this.sortPopup.dismiss();
					if (trackType == TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST) {// my playlist
						if (playlistMode) {// playlist has no recent button
						} else {
							MyMusicTrackFragment.this.appSettings.setSortGenerTracks("Default");
						}
					} else{
						MyMusicTrackFragment.this.appSettings.setSortTracks("Default");
					}
					MyMusicTrackFragment.this.displayTracks(getTrackList());
				}
			});
		}

		// A non-null background is what lets a PopupWindow close on outside touches on older
		// Android versions.
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(true);
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public void onNetworkChanged(boolean isWifi) {

	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Stored before bindViews and before any loader runs, because cache lookups and the sort
		// popup use this context.
		activityContext = getActivity();
		bindViews(view);
		setTipVisible(true);

		Source.SOURCE source = statusHolder.status.source.source;

		if ((source == Source.SOURCE.internet_tidal || source == Source.SOURCE.internet_spotify)) {
			if(!sortHidden) {
				titleBarManager.setSortVisible(true);
				if (centerLabel != null)
					centerLabel.setVisibility(View.VISIBLE);
				// The sort listener is attached only for Tidal and Spotify when sorting is not
				// hidden. It shows the popup centred on the fragment's root view.
				titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSortPopup(view, 0);
					}
				});
			}
		}
	}

	@Override
	public String getTitle() {
		return "TidalMyMusicTrackFragment";
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_tracks;
	}

	public void setTidalCategoryId(String tidalCategoryId) {
		this.tidalCategoryId = tidalCategoryId;
	}

	public void setTidalSubId(String tidalSubId) {
		this.tidalSubId = tidalSubId;
	}

	/**
	 * The wait window appears only for the first page; later pages rely on the footer or pull
	 * animation. The service gets an end index, not a count: skip 48 with limit 48 asks for 48 to
	 * 96.
	 */
	public void loadListTrackUuid(String trackUuid, int skip, int limit) {
		if (skip == 0) showWaitWindow("", 30);
		mpd.listTrackUuid(trackUuid, skip, skip + limit);
	}
	public final void loadListUuid(String uuid, int skip, int limit) {
		if (skip == 0) showWaitWindow("", 30);
		mpd.listUuid(uuid, skip, skip + limit);
	}

	public void loadFeaturedTracks(String name, int skip, int limit) {
		if (skip == 0) showWaitWindow("", 30);
		// The service is sent the given name with " new" appended.
		mpd.featured_track(name+" new", skip, skip + limit);
	}

	public void loadMyMusic(int skip, int limit) {
		if (skip == 0) showWaitWindow("", 30);
		mpd.myMusic(skip, skip + limit);
	}
	public void loadGenreTracks(String category, String name, int skip, int limit) {
		if (skip == 0) showWaitWindow("", 30);
		mpd.genreTrackList(category,name, skip, skip + limit);
	}

	/**
	 * Playlist mode always asks the server. Otherwise the list cached under the playlist uuid is
	 * shown directly, unless reloadRequested is set or the cache is missing or empty. Both sources
	 * follow this rule.
	 */
	public final void loadTracksPage(int skip, int limit) {
		String itemUuid = playlistInfo.uuid;
		if(statusHolder.status.source.source== Source.SOURCE.internet_tidal) {
			if (playlistMode) {
				if (skip == 0) showWaitWindow("", 30);
				mpd.listUuid(playlistInfo.uuid, skip, skip + limit);
			} else {
				InternetTrackInfoList list = (InternetTrackInfoList) ACache.get(activityContext).getAsObject(Connection.serversType + playlistInfo.uuid);

				if (reloadRequested || list==null || list.trackInfos==null || list.trackInfos.isEmpty() ) {
					if (skip == 0) showWaitWindow("", 30);
					mpd.listUuid(playlistInfo.uuid, skip, skip + limit);
				} else {
					// A cache hit replaces trackList and redraws without a server request, and the
					// pending reload flag is cleared.
					trackList = list;
					displayTracks(trackList);
					reloadRequested = false;
				}
			}
		}else {
			if (playlistMode) {
				if (skip == 0) showWaitWindow("", 30);
				mpd.listUuid(playlistInfo.uuid, skip, skip + limit);
			} else {
				InternetTrackInfoList list = (InternetTrackInfoList) ACache.get(activityContext).getAsObject(Connection.serversType + playlistInfo.uuid);

				if (reloadRequested || list == null || list.trackInfos == null || list.trackInfos.isEmpty()) {
					if (skip == 0) showWaitWindow("", 30);
					mpd.listUuid(playlistInfo.uuid, skip, skip + limit);
				} else {
					trackList = list;
					displayTracks(trackList);
					reloadRequested = false;
				}
			}
		}
	}

	/**
	 * index is a trackList index (an item's flags). This queues a single track, so playingFromList
	 * is cleared. The add-result handlers read flag_play, so it must be set before that reply is
	 * handled.
	 */
	public void playTrack(int index, boolean playNow) {
		currentTrack = trackList.trackInfos.get(index);
		playingFromList = false;
		// Recorded so a later play-all chain or addAll reply starts at the end of the queue as it
		// was before this track was added.
		playIndex = statusHolder.status.playlistlength;		
		addCurrentTrackUuid();		
        this.flag_play = playNow;
	} 
	
}
