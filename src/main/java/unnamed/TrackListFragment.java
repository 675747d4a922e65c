/*
 * Shows tracks from the music server reached through mpd, in a list or grid with a text filter. It
 * covers either every track, paged 1000 at a time, or the tracks of one album, artist album or
 * composer album. On the first resume, loadTrackList sends a request and opens a wait window.
 * onBroadcast receives the reply, closes the window and passes SettingsHelper.songs to
 * updateTrackListUi, which rebuilds trackItems and the adapter. The static trackType and name
 * fields are shared by every instance and must be set before the fragment resumes. Click handlers
 * map a displayed position back to trackItems through each entry's sortKey.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.local.ArtistAlbum;
import com.minelix.dms500.mpc.local.ComposerAlbum;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Stats;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackListFragment extends PickFragmentBase {
	public Context context6;
	public List<FileEntry> trackItems;
	/**
	 * What the adapter currently shows: either trackItems itself after a load, or a filtered or
	 * sorted copy built by filterTracks.
	 */
	public List<FileEntry> displayedItems;
	public ListView listView = null;
	public PullToRefreshGridView gridView = null;

	public TrackListAdapter adapter;
	public GenreCache comparator;

	public TextView trackCountText;
	public Button prevButton;
	public Button nextButton;
	/**
	 * Song count reported by the stats reply; used to decide whether more pages exist.
	 */
	public int totalCount = 0;
	/**
	 * Index of the first song in the current 1000-song page; changed only by the stats reply and
	 * the prev and next buttons.
	 */
	public int offset = 0;

	/**
	 * Songs collected from search replies for the current page; cleared whenever the page changes.
	 */
	public List<Song> loadedSongs = new ArrayList<Song>();
	public TextView tipText;
	public boolean gridMode = false;
	/**
	 * First visible row taken from the view being left on a list/grid switch, and applied when the
	 * new adapter is created.
	 */
	public int scrollPosition = 0;

	public static TrackType trackType = TrackType.TRACK_TYPE_ALL;
	public static String albumName;
	public static String artistName;
	public static String composerName;
	/**
	 * Static, so it survives the fragment instance; while it is false, the next onResume reloads
	 * the tracks.
	 */
	public static boolean dataLoaded = false;

	/**
	 * Of the three setters, only this one clears dataLoaded, so changing just the artist or
	 * composer does not by itself trigger a reload.
	 */
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
		dataLoaded = false;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setComposerName(String composerName) {
		this.composerName = composerName;
	}

	@Override
	public void onPlayAll() {
		// The play mode is set before the tracks are appended.
		mpd.setPlaymode("sequence");
		refreshPlaylist();
	}

	@Override
	public void onShuffleAll() {
		mpd.setPlaymode("shuffle");
		refreshPlaylist();
	}

	public void setupTitle() {
		setTitle("Tracks");

		setTextColorRes(R.color.artist_text);
	}

	/**
	 * Each branch opens a wait window and sends one request; onBroadcast closes it when the
	 * matching reply arrives. For all tracks, only stats are requested here, and paging starts
	 * from the stats reply.
	 */
	public void loadTrackList() {
		if (trackType == TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM) {
			showWaitWindow(null, 60);
			ArtistAlbum artistAlbum = new ArtistAlbum(artistName, albumName);
			playArtistAlbum(artistAlbum);

		} else if (trackType == TrackType.TRACK_TYPE_UNDER_COMPOSER_ALBUM) {
			showWaitWindow(null, 60);
			ComposerAlbum composerAlbum = new ComposerAlbum(composerName, albumName);
			playComposerAlbum(composerAlbum);

		} else if (trackType == TrackType.TRACK_TYPE_UNDER_ALBUM) {
			showWaitWindow(null, 60);
			playAlbum(albumName);
		} else if (trackType == TrackType.TRACK_TYPE_ALL) {
			showWaitWindow(null, 60);
			mpd.stats();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.d("TrackListFragment", "onDestroy");
		if (adapter != null) {
			// Releases the receiver that updateTrackListUi registered when it built the adapter.
			adapter.unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		LogUtil.d("TrackListFragment", "onPause");
		super.onPause();
		if (titleBarManager != null) {
			titleBarManager.setTipButtonOnClickListen(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (dataLoaded == false) {
			dataLoaded = true;
			loadTrackList();
			setupTitle();
		} else {
			// if in settings, changed the view style, then update
			if (gridMode != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
				if (adapter != null) {
					adapter.unregisterReceiver();
				}
				// Dropping the adapter makes updateTrackListUi build a new one bound to the other
				// view, from the last received songs.
				adapter = null;
				updateTrackListUi(SettingsHelper.songs);
			}
		}

		// When tips are on, the overlay shows until it has been dismissed once; after that only
		// the title-bar tip button is shown.
		if (appSettings.isAppTip()) {
			if (isTipFirstShown()) {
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

		titleBarManager.setTipButtonOnClickListen(tipClickListener2);

		if (trackType == TrackType.TRACK_TYPE_ALL) {
			// Resumes paging for all tracks when the page is short of totalCount and the loaded
			// count is not a whole 1000. For example, with totalCount 2500, offset 1000 and 600
			// songs loaded, it requests 1600 to 2600.
			if (offset + loadedSongs.size() < totalCount) {
				if ((totalCount > 1000) && (loadedSongs.size() % 1000) != 0) {
					mpd.searchFile(offset + loadedSongs.size(), offset + loadedSongs.size() + 1000);
				}
			}
		}
	}

	/**
	 * Appends rather than replaces (replace is false), then sets flag_play and flag_PlayAll after
	 * the add request has been sent.
	 */
	public void refreshPlaylist() {
		// Passing false appends to the queue; each album-type branch also sets playIndex inside
		// its add method.
		if (trackType == TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM) {
			ArtistAlbum artistAlbum = new ArtistAlbum(artistName, albumName);
			addArtistAlbum(artistAlbum, false);

		} else if (trackType == TrackType.TRACK_TYPE_UNDER_COMPOSER_ALBUM) {
			ComposerAlbum composerAlbum = new ComposerAlbum(composerName, albumName);
			addComposerAlbum(composerAlbum, false);

		} else if (trackType == TrackType.TRACK_TYPE_UNDER_ALBUM) {
			addAlbum(albumName, false);

		} else if (trackType == TrackType.TRACK_TYPE_ALL) {
			mpd.searchAllAdd();
		}
		flag_play = true;
		flag_PlayAll = true;
		return;
	}

	/**
	 * Reopens the tip overlay; onResume installs this listener and onPause removes it.
	 */
	public View.OnClickListener tipClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			overlayLayout.setVisibility(View.VISIBLE);
			titleBarManager.setTipVisible(false);
		}
	};

	/**
	 * index is a position in displayedItems, which may be filtered. It is mapped back to
	 * trackItems through the entry's stored sortKey.
	 */
	public void showAlbumMenu(int index) {
		AlbumMenuDialogFragment albumMenuDialogFragment = new AlbumMenuDialogFragment();
		int position = displayedItems.get(index).sortKey;
		FileEntry fileEntry = trackItems.get(position);
		Bitmap image = null;
		if (!TextUtils.isEmpty(fileEntry.path)) {
			// use Acache load the album picture from the album.
			image = ACache.get(getActivity()).getAsBitmap(fileEntry.path);
		}

		List<QueueCommand> queueCommands = new ArrayList<QueueCommand>();
		// The first two labels are literals, while the others come from string resources.
		queueCommands.add(new QueueCommand(QueueCommand.Action.AddTracktoQueue, "Add to Queue"));
		queueCommands.add(new QueueCommand(QueueCommand.Action.ReplaceTrackQueue, "Replace Queue"));
		queueCommands.add(new QueueCommand(QueueCommand.Action.PlayNext, getString(R.string.ph_menu_item_play_next)));
		queueCommands.add(new QueueCommand(QueueCommand.Action.SaveTrackToPlaylist, getString(R.string.ph_menu_saveto_playlist)));
		queueCommands.add(new QueueCommand(QueueCommand.Action.SaveTrackAsPlaylist, getString(R.string.ph_menu_saveto_new_playlist)));

		albumMenuDialogFragment.setSource(Source.SOURCE.usb_source);
		albumMenuDialogFragment.setMenuItems(queueCommands);
		albumMenuDialogFragment.setAlbumData(
				new SongDisplayItem(image, fileEntry.path, fileEntry.name, fileEntry.title));

		albumMenuDialogFragment.show(getFragmentManager(), "albummenudialog");
	}

	public FrameLayout overlayLayout;

	/**
	 * Wires every control once from initViews; trackItems is created here, so no load or filter
	 * may run before this.
	 */
	public void bindViews(View v) {
		AppUtils.init();

		this.comparator = new GenreCache();
		ClearEditText clearEditText = (ClearEditText) v.findViewById(R.id.filter_edit);
		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke, so displayedItems changes while typing.
				filterTracks(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.trackItems = new ArrayList<FileEntry>();
		this.gridView = (PullToRefreshGridView) v.findViewById(R.id.list);

		this.listView = (ListView) v.findViewById(R.id.main_list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes displayedItems, which filtering may reorder; sortKey turns it
				// back into an index in trackItems.
				int index = displayedItems.get(position).sortKey;
				addTrackById(index);
			}
		});
		// Passes the displayed position; showAlbumMenu does the mapping to trackItems itself.
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showAlbumMenu(position);
				return true;
			}
		});

		// 設置點擊事件
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int index = displayedItems.get(position).sortKey;

				LogUtil.d("TrackListFragment", "onClickFrontView position = " + position);
				LogUtil.d("TrackListFragment", "onClickFrontView mappedPosition = " + index);

				addTrackById(index);
			}
		});
		this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showAlbumMenu(position);
				return true;
			}
		});

		tipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
					// show list view
					SettingsStore.getInstance(getActivity()).setShowListGridView(false);
					if (adapter != null) {
						adapter.unregisterReceiver();
						adapter = null;
					}
					// The position is read from the view being hidden, so the rebuilt view opens
					// near the same row.
					scrollPosition = gridView.getFirstVisiblePosition();
					updateTrackListUi(SettingsHelper.songs);
				} else {
					// show grid view
					SettingsStore.getInstance(getActivity()).setShowListGridView(true);
					if (adapter != null) {
						adapter.unregisterReceiver();
						adapter = null;
					}
					scrollPosition = listView.getFirstVisiblePosition();
					updateTrackListUi(SettingsHelper.songs);
				}
			}
		});

		overlayLayout = (FrameLayout) v.findViewById(R.id.overlay_layout);
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing the overlay records it as shown, which onResume uses to keep it
				// hidden later.
				overlayLayout.setVisibility(View.GONE);
				titleBarManager.setTipVisible(true);
				setTipFirstShown();
			}
		});

		trackCountText = (TextView) v.findViewById(R.id.iTextResult);

		prevButton = (Button) v.findViewById(R.id.button_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back one page without going below zero. For example, offset 2000 becomes
				// 1000 and requests 1000 to 2000; both lists are cleared so the reply starts a
				// fresh page.
				if (offset >= 1000) {
					offset -= 1000;
					loadedSongs.clear();
					trackItems.clear();
					mpd.searchFile(offset, offset + 1000);
					showWaitWindow(null, 60);

					listView.setSelection(0);
				}
			}
		});

		nextButton = (Button) v.findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves forward only when another page exists. For example, with totalCount 2500,
				// offset 2000 stays, since 3000 is not below 2500.
				if (offset + 1000 < totalCount) {
					offset += 1000;
					loadedSongs.clear();
					trackItems.clear();
					mpd.searchFile(offset, offset + 1000);
					showWaitWindow(null, 60);

					listView.setSelection(0);
				}
			}
		});

		tipText = (TextView) v.findViewById(R.id.tip);
		// The limit notice replaces the tip text only for the Spotify and Tidal sources.
		if (statusHolder.status.source.source == Source.SOURCE.internet_spotify
				|| statusHolder.status.source.source == Source.SOURCE.internet_tidal) {
			tipText.setText(R.string.main_menu_song_limit);
		}
	}

	/**
	 * A null list changes nothing. An empty list clears trackItems and hides the play buttons, but
	 * leaves the adapter and displayedItems untouched.
	 */
	public void updateTrackListUi(List<Song> list) {
		if (list == null) {
			return;
		}
		LogUtil.d("TrackListFragment", "updateTrackListUi list " + list.size());

		trackItems.clear();

		if (list != null && list.size() > 0) {
			this.playAllButton.setVisibility(View.VISIBLE);
			this.shuffleAllButton.setVisibility(View.VISIBLE);
		} else {
			this.playAllButton.setVisibility(View.GONE);
			this.shuffleAllButton.setVisibility(View.GONE);
		}

		if (trackType == TrackType.TRACK_TYPE_ALL) {
			trackCountText.setVisibility(View.VISIBLE);
			// With offset 1000 and 1000 songs, the text reads "(1001~2000)".
			trackCountText.setText("(" + (offset + 1) + "~" + (offset + list.size()) + ")");
			if (offset > 0) {
				prevButton.setVisibility(View.VISIBLE);
			} else {
				prevButton.setVisibility(View.GONE);
			}
			if (offset + 1000 < totalCount) {
				nextButton.setVisibility(View.VISIBLE);
			} else {
				nextButton.setVisibility(View.GONE);
			}
		} else {
			trackCountText.setVisibility(View.GONE);
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Song song = list.get(i);
				// A blank title falls back to the unknown-track string.
				String trackName = TextUtils.isEmpty(song.getTitle()) ? getResources().getString(R.string.unknow_track)
						: song.getTitle();
				String subText = "";
				// subText is HTML with the artist and album in separate colours and a "-" before
				// the album; only the parts present are included.
				if (!TextUtils.isEmpty(song.artist) && !TextUtils.isEmpty(song.album)) {
					subText = "<font color='#9cc2e5'>" + song.artist + "</font>"
							+ "<font color='#ffe599'>-" + song.album + "</font>";
				} else if (!TextUtils.isEmpty(song.artist)) {
					subText = "<font color='#9cc2e5'>" + song.artist + "</font>";
				} else if (!TextUtils.isEmpty(song.album)) {
					subText = "<font color='#ffe599'>" + song.album + "</font>";
				}
				String bottomText = "";
				trackItems.add(new FileEntry(trackName, song.duration, song.file, subText, bottomText, song.track));
			}
		}
		if (trackItems.isEmpty() == false) {
			// Numbers each entry with its index in trackItems; the click handlers, showAlbumMenu
			// and addTrackById depend on this.
			int count = 0;
			for (FileEntry fileEntry : trackItems) {
				fileEntry.sortKey = count;
				count++;
			}
			if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
				// show grid view
				gridMode = true;
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				tipButton.setBackgroundResource(R.drawable.list_view);
				// An existing adapter is reused only while the mode is unchanged; both mode
				// switches null it first, so it is rebuilt for the right view.
				if (adapter == null) {
					adapter = new TrackListAdapter(getActivity(), trackItems);
					adapter.setTextColorRes(R.color.artist_text);
					adapter.setCompact(true);
					adapter.setShowDescription(true);
					adapter.setGridView(gridView);
					adapter.registerReceiver();
					gridView.setAdapter(adapter);
					gridView.setSelection(scrollPosition);
				} else {
					adapter.setItems(trackItems);
				}
			} else {
				// show list view
				gridMode = false;
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				tipButton.setBackgroundResource(R.drawable.cover_view);
				if (adapter == null) {
					adapter = new TrackListAdapter(getActivity(), trackItems);
					adapter.setTextColorRes(R.color.artist_text);
					adapter.setListView(listView);
					adapter.setShowDescription(true);
					adapter.registerReceiver();
					listView.setAdapter(adapter);
					listView.setSelection(scrollPosition);

				} else {
					adapter.setItems(trackItems);
				}
			}
			// A previous filter result is replaced by the full list.
			displayedItems = trackItems;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.track_list;
	}

	@Override
	public String getTitle() {
		return "TrackListFragment";
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		// Kept for the resource lookups in the play and add methods.
		context6 = getActivity();

		bindViews(v);

		setTipVisible(true);
		// Makes the first onResume after the views are created load the tracks.
		dataLoaded = false;
	}

	public void setTrackType(TrackType type) {
		trackType = type;
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		// Only server command replies are handled; the CMD extra selects the branch, and unknown
		// commands go to handleMpdCommand.
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
			int cmd = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT", false);
			LogUtil.d("TrackListFragment", "cmd " + cmd);
			if (cmd == Mpdp.CMD_stats) {
				if (result) {
					Stats stats = (Stats) intent.getSerializableExtra("STATS");
					// A stats reply restarts paging from the first song and requests songs 0 to
					// 1000.
					offset = 0;
					totalCount = stats.songsNumber;
					loadedSongs.clear();
					trackItems.clear();
					mpd.searchFile(0, 1000);
				}
			} else if (cmd == Mpdp.CMD_addid) {
				int songid = intent.getIntExtra("ADD_ID", -1);
				LogUtil.d("TrackListFragment", "songid =" + songid);
				if (songid != -1) {
					// A reply to addid carries the new song's id, which is played at once; -1
					// means no id was returned.
					mpd.playid(songid);
				}
			} else if (cmd == Mpdp.CMD_search_file) {
				int start = intent.getIntExtra("SEARCHFILE_START", 0);
				LogUtil.d("TrackListFragment", "size = " + SettingsHelper.songs.size() + "start = " + start);
				// A reply whose start lies below the current offset is dropped.
				if (start < offset) {
					return;
				}
				boolean istrue = intent.getBooleanExtra("RESULT", false);
				if (istrue) {
					for (int i = 0; i < SettingsHelper.songs.size(); i++) {
						loadedSongs.add(SettingsHelper.songs.get(i));
					}
				}
				// When a reply returned a full 1000 songs but fewer than 1000 are loaded, it
				// requests the next range, starting at offset plus the loaded count.
				if ((SettingsHelper.songs.size() == 1000) && (loadedSongs.size() < 1000)) {
					mpd.searchFile(offset + loadedSongs.size(), offset + loadedSongs.size() + 1000);
				}
				// The UI is built from this reply's songs in SettingsHelper.songs, not from
				// loadedSongs.
				updateTrackListUi(SettingsHelper.songs);
				hideWaitWindow();
			} else if (cmd == Mpdp.CMD_listtrackofcomposeralbum || cmd == Mpdp.CMD_listtrackofartistalbumnew || cmd == Mpdp.CMD_listtrackofartistalbum || cmd == Mpdp.CMD_listtrackofalbum) {
				// The wait window closes even on failure; the list is rebuilt only on success.
				hideWaitWindow();
				if (result == true) {
					updateTrackListUi(SettingsHelper.songs);
				}
			} else {
				handleMpdCommand(context, intent);
			}
		}
	}

	/**
	 * The unknown-album placeholder and an empty name are both sent as an empty string.
	 */
	public final void playAlbum(String albumName) {
		if (this.context6.getResources().getString(R.string.unknow1).equals(albumName)
				|| TextUtils.isEmpty(albumName)) {
			albumName = "";
		}
		mpd.listtrackofalbum(albumName);
	}

	/**
	 * With an empty filter, a copy of trackItems is sorted by comparator, so trackItems keeps the
	 * order that the stored positions refer to.
	 * Otherwise the match is a case-insensitive substring, and a name match takes precedence over
	 * a subtitle match.
	 */
	public final void filterTracks(String filterText) {
		List<FileEntry> filterList = new ArrayList<FileEntry>();

		if (TextUtils.isEmpty(filterText)) {
			filterList = new ArrayList<FileEntry>(trackItems);
			Collections.sort(filterList, comparator);
		} else {
			filterList.clear();
			for (FileEntry item : trackItems) {
				String d0 = item.getName();
				// matchIndex records where the match starts, so earlier matches sort first.
				if (d0.toLowerCase().indexOf(filterText.toLowerCase()) != -1) {
					item.matchIndex = item.getName().toLowerCase().indexOf(filterText.toLowerCase());
					filterList.add(item);
					continue;
				}

				// The title is checked only when the name did not match, so an item is added at
				// most once.
				String d1 = item.title;
				if (d1.toLowerCase().indexOf(filterText.toLowerCase()) != -1) {
					item.matchIndex = item.title.toLowerCase().indexOf(filterText.toLowerCase());
					filterList.add(item);
				}
			}

			if (filterList.size() > 0) {
				// Swap sort ascending by matchIndex. For example, entries 3a, 0, 3b become 0, 3a,
				// 3b.
				for (int j = 0; j < filterList.size() - 1; j++) {
					for (int m = j + 1; m < filterList.size(); m++) {
						if (filterList.get(j).matchIndex > filterList.get(m).matchIndex) {
							FileEntry mp3Info = filterList.get(j);
							filterList.set(j, filterList.get(m));
							filterList.set(m, mp3Info);
						}
					}
				}
			}
		}

		// The adapter is null until the first non-empty load; displayedItems is still updated so
		// clicks map correctly.
		if (this.adapter != null) {
			this.adapter.setItems(filterList);
			if (filterList.size() > 0) {
				if (this.gridMode) {
					this.gridView.setSelection(0);
				} else {
					this.listView.setSelection(0);
				}
			}
		}
		this.displayedItems = filterList;
	}

	/**
	 * Replaces the unknown-artist and unknown-album placeholders, or empty values, with "" on the
	 * passed object itself before sending.
	 */
	public final void playArtistAlbum(ArtistAlbum artistAlbum) {
		Context context = this.context6;
		if (context.getResources().getString(R.string.unknow_artist).equals(artistAlbum.artist)
				|| TextUtils.isEmpty(artistAlbum.artist)) {
			artistAlbum.artist = "";
		}
		if (this.context6.getResources().getString(R.string.unknow1).equals(artistAlbum.album)
				|| TextUtils.isEmpty(artistAlbum.album)) {
			artistAlbum.album = "";
		}
		mpd.listtrackalbumNew(artistAlbum);
	}

	public void playComposerAlbum(ComposerAlbum composerAlbum) {
		Context context = this.context6;
		if (context.getResources().getString(R.string.unknow_composer).equals(composerAlbum.composer)
				|| TextUtils.isEmpty(composerAlbum.composer)) {
			composerAlbum.composer = "";
		}
		if (this.context6.getResources().getString(R.string.unknow1).equals(composerAlbum.album)
				|| TextUtils.isEmpty(composerAlbum.album)) {
			composerAlbum.album = "";
		}
		mpd.listtrackalbum(composerAlbum);
	}

	public final void addArtistAlbum(ArtistAlbum artistAlbum, boolean replace) {
		Context context = this.context6;
		if (context.getResources().getString(R.string.unknow_artist).equals(artistAlbum.artist)
				|| TextUtils.isEmpty(artistAlbum.artist)) {
			artistAlbum.artist = "";
		}
		if (this.context6.getResources().getString(R.string.unknow1).equals(artistAlbum.album)
				|| TextUtils.isEmpty(artistAlbum.album)) {
			artistAlbum.album = "";
		}
		// playIndex becomes 0 when replacing; when appending, it becomes the playlist length
		// before the add. For example, a 12-track queue gives 12.
		mpd.addArtistAlbum(artistAlbum, replace);
		if (replace) {
			this.playIndex = 0;
		} else {
			this.playIndex = (this.statusHolder.status.playlistlength);
		}
	}

	public void addComposerAlbum(ComposerAlbum composerAlbum, boolean replace) {
		Context context = this.context6;
		if (context.getResources().getString(R.string.unknow_composer).equals(composerAlbum.composer)
				|| TextUtils.isEmpty(composerAlbum.composer)) {
			composerAlbum.composer = "";
		}
		if (this.context6.getResources().getString(R.string.unknow1).equals(composerAlbum.album)
				|| TextUtils.isEmpty(composerAlbum.album)) {
			composerAlbum.album = "";
		}
		mpd.addComposerAlbum(composerAlbum, replace);
		if (replace) {
			this.playIndex = 0;
		} else {
			this.playIndex = (this.statusHolder.status.playlistlength);
		}
	}

	/**
	 * index is a position in trackItems (a sortKey), not a displayed position.
	 */
	public void addTrackById(int index) {
		FileEntry fileEntry = trackItems.get(index);
		mpd.addid(fileEntry.path);
	}
	
	public final void addAlbum(String albumName, boolean replace) {
		LogUtil.d("add Album", "add Album " + albumName);
		// Only the placeholder is mapped to ""; unlike playAlbum, an empty name is passed on as it
		// is.
		if (this.context6.getResources().getString(R.string.unknow1).equals(albumName)) {
			albumName = "";
		}
		mpd.addAlbum(albumName, replace);
		if (replace) {
			this.playIndex = 0;
		} else {
			this.playIndex = (this.statusHolder.status.playlistlength);
		}
	}

}
