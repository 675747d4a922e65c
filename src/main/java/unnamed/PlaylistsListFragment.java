/*
 * Shows the playlists stored on the player and, once one is picked, that playlist's tracks. Both
 * screens can be a grid or a list, following a stored setting. Requests go out through mpd
 * (listplaylists, listplaylistinfo, loadnoclear, addids), and replies come back as broadcasts to
 * onBroadcast, which rebuilds the views or starts playback. playlistItems and trackItems hold the
 * full lists, with each item's sortKey set to its position, while filteredPlaylists and
 * filteredTracks hold what is on screen, so click positions go through them back to a sortKey.
 * playPosition, showToast and flag_play are set before a load and read when the loadnoclear reply
 * arrives.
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
import android.widget.ListView;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.local.Playlist;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistsListFragment extends PickFragmentBase{
	public PullToRefreshGridView playlistGridView;
	public ListView playlistListView;
	public PullToRefreshGridView trackGridView;
	public ListView trackListView;
	
	/**
	 * Last list received in the listplaylists reply, kept so showPlaylists can rebuild after a
	 * list/grid change or a back press.
	 */
	public List<Playlist> playlists;
 
	public View playlistsView;
	public View tracksView;
	
	/**
	 * Sorted by mComparator, with each sortKey equal to the item's index here, so a sortKey taken
	 * from a filtered list, or the adapter's selected index, indexes back into this list.
	 */
	public List<PlaylistItem> playlistItems;
	/**
	 * One item per song, in the order passed to showTracks; each sortKey is that song's position
	 * in the source list.
	 */
	public List<PlaylistItem> trackItems;

	/**
	 * What the playlist adapter currently shows, and so what click positions index into: either
	 * the same object as playlistItems (no filter) or a new subset.
	 */
	public List<PlaylistItem> filteredPlaylists;
	public List<PlaylistItem> filteredTracks;

    /**
     * Comparator handed to Collections.sort for the playlist list and both filtered lists.
     */
    public GenreCache mComparator;

	public ItemListAdapter4 playlistAdapter;
	public CoverListAdapter trackAdapter;
	
	/**
	 * Name of the last clicked playlist, passed to the track menu dialog as its display text.
	 */
	public String searchText;
	
	/**
	 * Queue position played once loadnoclear succeeds. It is set to the queue length before the
	 * append, so it points at the first appended song: with 5 queued songs (positions 0 to 4), the
	 * load appends at 5 and play(5) is sent.
	 */
	public int playPosition;
	
	/**
	 * Only the first onResume fetches the playlists; later resumes only rebuild when the display
	 * mode changed.
	 */
	public boolean firstResume = true;
	
	public boolean showToast = false;
	
	/**
	 * Mode used by the last showPlaylists call, compared with the stored setting to detect a
	 * change made elsewhere.
	 */
	public boolean gridMode = false;
	
	/**
	 * First visible position captured before a mode toggle and restored with setSelection when the
	 * new adapter is created.
	 */
	public int scrollPosition = 0;
	
    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlists;
    }

	@Override
	public String getTitle() {
		return "PlaylistsListFragment";
	}
	
	@Override
	public void onPlayAll() {
		mpd.setPlaymode("sequence");
		loadSelectedPlaylist();
	}
	
	@Override
	public void onShuffleAll() {
		mpd.setPlaymode("shuffle");
		loadSelectedPlaylist();
	}
	
	public void resetToPlaylists() {
		setTitle("Playlists");
		setTextColorRes(R.color.music_center);
	}
	
	/**
	 * Appends the selected playlist without clearing the queue. It needs a non-null
	 * playlistAdapter with a valid selected index into playlistItems.
	 */
	public void loadSelectedPlaylist() {
		mpd.loadnoclear(playlistItems.get(playlistAdapter.getSelectedIndex()).name);
		// Read before the reply arrives, so the queue length still excludes the appended songs.
		playPosition = statusHolder.status.playlistlength;
		showToast = true;
		flag_play = true;
	}

	@Override
	public boolean isTipFirstShown() {
		LogUtil.d("PlaylistsListFragment", "GetTipFirstShow");
		return appSettings.isTipPlaylist();
	}

	@Override
	public void setTipFirstShown() {
		LogUtil.d("PlaylistsListFragment", "SetTipFirstShow");
		appSettings.setTipPlaylist(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentManager.removeOnBackPressedListener(backPressListener);
	}
	
	@Override
	public void onResume() {
        super.onResume();
        if (firstResume) {//first come in
        	firstResume = false;
        	resetToPlaylists();
        	// The wait window is hidden when the listplaylists reply reaches onBroadcast.
        	showWaitWindow(null, 60);
        	mpd.listplaylists();
        } else {
        	// rebuild the visible list when the list/grid mode changed meanwhile
        	if (gridMode != (SettingsStore.getInstance(getActivity())
					.isShowListGridView())) {
        		// Only the visible screen is rebuilt. Nulling its adapter makes the show method
        		// create a new adapter for the current mode instead of reusing the old one.
        		if (playlistsView.getVisibility() == View.VISIBLE) {
        			playlistAdapter = null;
        			showPlaylists(playlists);
        		} else {
        			trackAdapter = null;
        			showTracks(SettingsHelper.songs);
        		}
        	}
        }
  			  
		// Re-registers the track adapter's receiver whenever a track adapter still exists.
		if(trackListView != null) {
			if(trackAdapter != null) {
				trackAdapter.registerReceiver();
			}
		}
		fragmentManager.addOnBackPressedListener(backPressListener);
	}

	/**
	 * While the tracks screen is visible, back returns to the playlists screen and consumes the
	 * event; otherwise it returns false and leaves the press to other handling.
	 */
	public BackPressListener backPressListener = new BackPressListener() {

		@Override
		public boolean onBackPressed() {
			if (tracksView.getVisibility() == View.VISIBLE) {
				if(trackAdapter!=null) {
				  // The receiver is unregistered before the adapter is dropped; the next
				  // showTracks builds a fresh adapter.
				  trackAdapter.unregisterReceiver();
				}
				trackAdapter = null;
				// The mode may have changed while tracks were shown, so the hidden playlists
				// screen is rebuilt to match.
				if (gridMode != (SettingsStore.getInstance(getActivity())
						.isShowListGridView())) {
					playlistAdapter = null;
					showPlaylists(playlists);
				}
				setTitle("Playlists");
				setTextColorRes(R.color.music_center);
				
				playlistsView.setVisibility(View.VISIBLE);
				tracksView.setVisibility(View.GONE);
				
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onTitleClicked() {
			return false;
		}
		
	};

	/**
	 * position is on the visible (filtered) list and is mapped through sortKey to the song's index
	 * in SettingsHelper.songs. The cover comes from ACache keyed by the file path, and is null
	 * when the path is empty.
	 */
	public void showTrackMenu(int position) {
			AlbumMenuDialogFragment fragment = new AlbumMenuDialogFragment();

		    int index = filteredTracks.get(position).sortKey;
			Song song = SettingsHelper.songs.get(index);
			Bitmap bitmap = !TextUtils.isEmpty(song.file)
					? ACache.get(getActivity()).getAsBitmap(song.file) : null;
			List<QueueCommand> menuItems = new ArrayList<QueueCommand>();
			
			menuItems.add(new QueueCommand(QueueCommand.Action.AddPlaylistTracktoQueue,	"Add to Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.ReplacePlaylistTrackQueue,	"Replace Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.PlaylistTrackPlayNext,	    getString(R.string.queueitemmenu_playnext)));
			menuItems.add(new QueueCommand(QueueCommand.Action.TrackOfPlaylsitDelete,	"Remove"));
			fragment.setSource(Source.SOURCE.usb_source);
			fragment.setMenuItems(menuItems);

			fragment.setAlbumData(new SongDisplayItem(bitmap, searchText, index,
					song.getTitle(), song.album));
			fragment.show(getFragmentManager(), "albummenudialog");
	}

	/**
	 * For the network_upnp source, the song is sent as a Songinfo through addids and played when
	 * the CMD_addids reply returns its id. Otherwise the one track is loaded from the selected
	 * playlist and played at playPosition in the loadnoclear reply.
	 */
	public final void playSongAt(int index) {
		List<Song> songs = SettingsHelper.songs;
		if (songs != null && index <= songs.size()) {
			if (statusHolder.status.source.source == Source.SOURCE.network_upnp) {
				Song song = SettingsHelper.songs.get(index);
				Songinfo songinfo = new Songinfo(song.file, song.artist, song.album, song.title,
						song.AlbumUri, song.filePostfix, song.track, song.duration);
				flag_play = true;
				mpd.addids(songinfo);
			} else {
				flag_play = true;
				showToast = true;
				// load only this one track of the selected playlist
				mpd.loadnoclear(playlistItems.get(playlistAdapter.getSelectedIndex()).name,
						index, index + 1);
			}
		}
	}
	
	/**
	 * The long-pressed position is mapped through filteredPlaylists to the playlist item; the
	 * dialog shows a fixed drawable and the playlist name.
	 */
	public void showPlaylistMenu(int position) {
			AlbumMenuDialogFragment fragment = new AlbumMenuDialogFragment();
			List<QueueCommand> menuItems = new ArrayList<QueueCommand>();

		    int index = filteredPlaylists.get(position).sortKey;
			PlaylistItem item = playlistItems.get(index);
			
			menuItems.add(new QueueCommand(QueueCommand.Action.PlaylistAddtoQueue,	"Add to Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.PlaylistReplaceQueue,	"Replace Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.PlaylistPlayNext,	    getString(R.string.queueitemmenu_playnext)));
			menuItems.add(new QueueCommand(QueueCommand.Action.PlaylistDelete,	"Remove"));
			menuItems.add(new QueueCommand(QueueCommand.Action.PlaylistRename,	"Rename"));
			fragment.setSource(Source.SOURCE.usb_source);
			fragment.setMenuItems(menuItems);

			fragment.setAlbumData(new SongDisplayItem(R.drawable.play_album_list,
					item.name, ""));
			fragment.show(getFragmentManager(), "albummenudialog");
	}
	
	/**
	 * Must run before either show method, since it creates the item lists and finds every view
	 * they use; initViews calls it.
	 */
	public final void bindViews(View rootView)
	{
        mComparator = new GenreCache();
		
		ClearEditText playlistUserInput = (ClearEditText) rootView.findViewById(R.id.playlistfilter);
		// Each keystroke refilters the full playlist list from scratch.
		playlistUserInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterPlaylists(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		ClearEditText trackUserInput = (ClearEditText) rootView.findViewById(R.id.trackfilter);
		trackUserInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterTracks(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
        // Created once and refilled in place by the show methods, so references kept elsewhere to
        // these objects stay current.
        playlistItems = new ArrayList<PlaylistItem>();
		
		trackItems = new ArrayList<PlaylistItem>();
		
        playlistGridView = (PullToRefreshGridView) rootView.findViewById(R.id.playlist_gridview);
        playlistListView = (ListView) rootView.findViewById(R.id.playlist_listview);
        
        trackGridView = (PullToRefreshGridView) rootView.findViewById(R.id.track_gridview);
        trackListView = (ListView) rootView.findViewById(R.id.track_listview);
        
        playlistsView = rootView.findViewById(R.id.playlists_view);
        tracksView = rootView.findViewById(R.id.tracks_view);

        playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("PlaylistsListFragment","position = "+position);
				// Removed again in onBroadcast by the listplaylistinfo reply.
				handler.sendEmptyMessageDelayed(100, 2000);
			    
				// The index saved in the adapter is a position in playlistItems, not in the
				// filtered list; loadSelectedPlaylist and the playlistdelete reply read it.
				int index = filteredPlaylists.get(position).sortKey;
				
				playlistAdapter.setSelectedIndex(index);
				searchText = playlistItems.get(index).name;
				playlistAdapter.notifyDataSetChanged();
 				
				if ((playlistAdapter != null) && playlistAdapter.getCount() > 0) {
 				  // The tracks are shown when the CMD_listplaylistinfo reply arrives.
 				  mpd.listplaylistinfo(playlistItems.get(index).name);
 				}
			}
        	
        });

        // Keeps the adapter's highlighted index in step with the list's selection without
        // requesting tracks.
        playlistListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d("PlaylistsListFragment","list_alltracks onItemSelected = "+position);
				if(playlistAdapter != null) {
					playlistAdapter.setSelectedIndex(filteredPlaylists.get(position).sortKey);
					playlistAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });

        playlistListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View v, int pos, long id) {
						showPlaylistMenu(pos);
						return true;
					}

				});
        
        
        // Grid clicks behave exactly like the list clicks above.
        playlistGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("PlaylistsListFragment","position = "+position);
				handler.sendEmptyMessageDelayed(100, 2000);
			    
				int index = filteredPlaylists.get(position).sortKey;
				
				playlistAdapter.setSelectedIndex(index);
                searchText = playlistItems.get(index).name;
				playlistAdapter.notifyDataSetChanged();
 				
				if ((playlistAdapter != null) && playlistAdapter.getCount() > 0) {
 				  mpd.listplaylistinfo(playlistItems.get(index).name);
 				}
			}
        	
        });
		
        playlistGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View v, int pos, long id) {
						showPlaylistMenu(pos);
						return true;
					}

				});
        
        // The position is mapped through filteredTracks so that filtering does not change which
        // song plays.
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("PlaylistsListFragment","position = "+position);
				int sortKey = filteredTracks.get(position).sortKey;
				playSongAt(sortKey);
				// This value is read by case 133 in onBroadcast as the position to play once the
				// append succeeds.
				playPosition = statusHolder.status.playlistlength;
				
			}
        	
        });
        
        trackListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View v, int pos, long id) {
						showTrackMenu(pos);
						return true;
					}

				});

        // Grid clicks mirror the track list clicks.
        trackGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("PlaylistsListFragment","position = "+position);
				int sortKey = filteredTracks.get(position).sortKey;
				playSongAt(sortKey);
				playPosition = statusHolder.status.playlistlength;
				
			}
        	
        });
        
        trackGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View v, int pos, long id) {
						showTrackMenu(pos);
						return true;
					}

				});
        
        // Flips the stored mode and rebuilds only the visible screen. The first visible position
        // is read from the view being replaced, so the new view opens at the same place. Adapters
        // are nulled so new ones of the other kind are built, and the track adapter's receiver is
        // unregistered first.
        tipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
					SettingsStore.getInstance(getActivity()).setShowListGridView(false);
					if(playlistsView.getVisibility()==View.VISIBLE) {
						playlistAdapter = null;
						scrollPosition = playlistGridView.getFirstVisiblePosition();
						showPlaylists(playlists);
					} else if(tracksView.getVisibility()==View.VISIBLE){
						if(trackAdapter!=null) {
						  trackAdapter.unregisterReceiver();
						}
						trackAdapter = null;
						scrollPosition = trackGridView.getFirstVisiblePosition();
						showTracks(statusHolder.songs);
					}
					
				} else {
					SettingsStore.getInstance(getActivity()).setShowListGridView(true);
					if(playlistsView.getVisibility()==View.VISIBLE) {
						playlistAdapter = null;
						scrollPosition = playlistListView.getFirstVisiblePosition();
						showPlaylists(playlists);
					} else if(tracksView.getVisibility()==View.VISIBLE){
						if(trackAdapter!=null) {
						  trackAdapter.unregisterReceiver();
						}
						trackAdapter = null;
						scrollPosition = trackListView.getFirstVisiblePosition();
						showTracks(statusHolder.songs);
					}

				}
			}
        	
        });
        
        // The seek bar is shown only when connected; otherwise its visibility is left as the
        // layout sets it.
        View seekBar = rootView.findViewById(R.id.player_seekbar);
		if (mpd.isConnected() && null != seekBar) {
			seekBar.setVisibility(View.VISIBLE);
		}	
		
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		bindViews(rootView);
		setTipVisible(true);
	}
	
	/**
	 * For paths containing that fixed host prefix and port, the title is the URL-decoded base name
	 * of fileName, cut after the last slash: a decoded "a/b/Song" gives "Song". Other paths, or a
	 * null path, give getTitle().
	 */
	public String getDisplayTitle(Song song) {
		String filepath = song.file;
		String title = song.getTitle();
		String stitle = "";
		if (filepath == null)
			return title;

		if ((filepath.indexOf("http://192.168.") != -1)
				&& (filepath.indexOf(":6620/") != -1)) {
			stitle = FileNameUtil.getBaseName(song.fileName);
			stitle = URLDecoder.decode(stitle);
			if (stitle != null) {
				int index = stitle.lastIndexOf("/");
				stitle = stitle.substring(index + 1);
				return stitle;
			} else
				return title;
		} else
			return title;
	}
	
	/**
	 * Mutates the passed songs, filling a missing title, album or file. The second line is HTML
	 * font markup: artist "A" and album "B" give the artist in one color, then "-B" in another.
	 * Items are not sorted, so each sortKey equals the song's index in items.
	 */
	public final void showTracks(List<Song> items) {
		setTitle("Tracks");
		setTextColorRes(R.color.nowplaying_yellow);		
		
		playlistsView.setVisibility(View.GONE);
		tracksView.setVisibility(View.VISIBLE);
		playAllButton.setVisibility(View.VISIBLE);
		shuffleAllButton.setVisibility(View.VISIBLE);
		
		trackItems.clear();
		
		if(items!=null){
			for(int i=0;i<items.size();i++) {		
				if(items.get(i).title==null)
					items.get(i).title = getDisplayTitle(items.get(i));
				
				if(items.get(i).album==null)
					items.get(i).album = "";
				
				if(items.get(i).file==null)
					items.get(i).file = "";
				
				String albumName = "";
				
				Song song = items.get(i);
				if (!TextUtils.isEmpty(song.artist)
						&& !TextUtils.isEmpty(song.album)) {
					albumName = "<font color='#9cc2e5'>" + song.artist
							+ "</font>" + "<font color='#ffe599'>" + "-"
							+ song.album + "</font>";
				} else if (!TextUtils.isEmpty(song.artist)) {
					albumName = "<font color='#9cc2e5'>" + song.artist
							+ "</font>";
				} else if (!TextUtils.isEmpty(song.album)) {
					albumName = "<font color='#ffe599'>" + song.album
							+ "</font>";
				}
				
				trackItems.add(new PlaylistItem(items.get(i).title,albumName,items.get(i).duration,
						items.get(i).AlbumUri,items.get(i).file
						,items.get(i).track));
			}
		} 
		
		// The existing adapter is reused when present; otherwise one is built for the current mode
		// and the saved scroll position is restored.
		if(!trackItems.isEmpty()) {
			int index = 0;
			for (PlaylistItem item: trackItems) {
				item.sortKey = index;
				index++;
			}
			if(SettingsStore.getInstance(getActivity()).isShowListGridView()) {
				trackGridView.setVisibility(View.VISIBLE);
				trackListView.setVisibility(View.GONE);
				tipButton.setBackgroundResource(R.drawable.music_list_mode);
			    if(trackAdapter==null) {
				  trackAdapter = new CoverListAdapter(getActivity(),trackItems);
				  trackAdapter.setTextColorRes(R.color.nowplaying_yellow);
				  trackAdapter.setGridMode(true);
				  trackAdapter.registerReceiver();
				  trackAdapter.setGridView(trackGridView);
				  trackGridView.setAdapter(trackAdapter);
				  trackGridView.setSelection(scrollPosition);
			    } else {
				  trackAdapter.setItems(trackItems);
			    }
			} else {
				trackGridView.setVisibility(View.GONE);
				trackListView.setVisibility(View.VISIBLE);
				tipButton.setBackgroundResource(R.drawable.music_grid_mode);
			    if(trackAdapter==null) {
				  trackAdapter = new CoverListAdapter(getActivity(),trackItems);
				  trackAdapter.setTextColorRes(R.color.nowplaying_yellow);
				  trackAdapter.registerReceiver();
				  trackAdapter.setListView(trackListView);
				  trackListView.setAdapter(trackAdapter);
				  trackListView.setSelection(scrollPosition);
			    } else {
				  trackAdapter.setItems(trackItems);
			    }
			}
			filteredTracks = trackItems;
			playAllButton.setVisibility(View.VISIBLE);
			shuffleAllButton.setVisibility(View.VISIBLE);
		} else {
			if(trackAdapter!=null)
			  trackAdapter.setItems(trackItems);
			
			filteredTracks = trackItems;
			playAllButton.setVisibility(View.GONE);
			shuffleAllButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null list is shown as empty. gridMode records the mode used here, so onResume and the back
	 * press can detect a later change.
	 */
	public final void showPlaylists(List<Playlist> items) {
		setTitle("Playlists");
		setTextColorRes(R.color.music_center);
		
		playlistsView.setVisibility(View.VISIBLE);
		tracksView.setVisibility(View.GONE);
		LogUtil.d("PlaylistsListFragment","list.size 1 ="+(items != null ? items.size() : 0));
		playlistItems.clear();
		
		if(items!=null){
			for(int i=0;i<items.size();i++) {				
				playlistItems.add(new PlaylistItem(items.get(i).playlist));
			}
		} 
		LogUtil.d("PlaylistsListFragment","playlist.size 1 ="+playlistItems.size());
		// Sorting happens before numbering, so each sortKey equals the item's index in the sorted
		// list.
		Collections.sort(playlistItems, mComparator);
		
		LogUtil.d("PlaylistsListFragment","playlist.size 2 ="+playlistItems.size());
		
		int index = 0;
		for (PlaylistItem item: playlistItems) {
			item.sortKey = index;
			index++;
		}
		if(SettingsStore.getInstance(getActivity()).isShowListGridView()) {
			gridMode = true;
			playlistGridView.setVisibility(View.VISIBLE);
			playlistListView.setVisibility(View.GONE);
			tipButton.setBackgroundResource(R.drawable.music_list_mode);
		    if(playlistAdapter==null) {
			  playlistAdapter = new ItemListAdapter4(getActivity(),playlistItems);
			  playlistAdapter.setTextColor(R.color.music_center);
			  playlistAdapter.setCompact(true);
			  playlistGridView.setAdapter(playlistAdapter);
			  playlistGridView.setSelection(scrollPosition);
		    } else {
			  playlistAdapter.setItems(playlistItems);
		    }
		} else {
			gridMode = false;
			playlistGridView.setVisibility(View.GONE);
			playlistListView.setVisibility(View.VISIBLE);
			tipButton.setBackgroundResource(R.drawable.music_grid_mode);
		    if(playlistAdapter==null) {
			  playlistAdapter = new ItemListAdapter4(getActivity(),playlistItems);
			  playlistAdapter.setTextColor(R.color.music_center);
			  playlistListView.setAdapter(playlistAdapter);
			  playlistListView.setSelection(scrollPosition);
		    } else {
			  playlistAdapter.setItems(playlistItems);
		    }
		}
		// After a rebuild the full list is shown, even when text remains in the filter box.
		filteredPlaylists = playlistItems;
	}
	
	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action=intent.getAction();
		if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			int cmd=intent.getIntExtra("CMD", 0);
			
			boolean result = intent.getBooleanExtra("RESULT", false);
			LogUtil.d("PlaylistsListFragment","cmd = "+cmd+" result = "+result);
			switch(cmd) {
			case Mpdp.CMD_addids: // ids of added songs
			{				
				List ids = (List<Integer>) intent
				.getSerializableExtra("ADD_ID");
		
				if(ids!=null&&ids.size()>0) {
				  // Plays the first returned id; a null or empty list is ignored.
				  mpd.playid((Integer)ids.get(0));
				}
			}
			break;
			case Mpdp.CMD_addid: // playlist loaded
				{
					int songid = -1;
		
					// On success, plays the added song unless its id came back as -1. On failure,
					// a parser error opens a warning page with the parser's message.
					if(result) {
						songid = intent.getIntExtra("ADD_ID",-1);
						LogUtil.d("PlaylistsListFragment","songid ="+songid);
						if(songid!=-1) {
						  mpd.playid(songid);
						}
					} else {
					  Parser parser = (Parser) intent.getSerializableExtra("PARSER");
					  if(parser.mResult == Parser.ParserResult.MPD_PARSER_ERROR){
						fragmentManager.openPageByName(parser.mMessage, R.drawable.shortcut_warning);
					  }
					}
					
				}
				break;
			case Mpdp.CMD_listplaylistinfo: // tracks of a playlist received
				{
					handler.removeMessages(100);
					hideWaitWindow();				
					if(result) {
						// The tracks are read from statusHolder.songs, not from the intent.
						showTracks(statusHolder.songs);
					}
				}
				break;
			case Mpdp.CMD_listplaylists: // list of playlists received
			  	{
			  		  // May be null; showPlaylists treats null as an empty list.
			  		  playlists = (List<Playlist>) intent
								.getSerializableExtra("LISTPLAYLISTS");
			  		  handler.removeMessages(100);
			  		  hideWaitWindow();
			  		  showPlaylists(playlists);
					}
			    break;
			case Mpdp.CMD_renameplaylist:{
				Parser parser = (Parser) intent.getSerializableExtra("PARSER");
				// The list is refreshed only when both the command result and the parser report
				// success.
				if(result) {
					if(parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS)
						mpd.listplaylists();
				}
			   }
			   break;
			case Mpdp.CMD_rmplaylist:
				// Refetches the playlists after a removal so the screen matches the player.
				mpd.listplaylists();
				break;
			case Mpdp.CMD_playlistdelete:
				// Refetches the tracks of the still-selected playlist after one is deleted.
				mpd.listplaylistinfo(playlistItems.get(playlistAdapter.getSelectedIndex()).name);
				break;
			case Mpdp.CMD_loadnoclear: // songs added to the queue
				{
					handler.removeMessages(100);
					hideWaitWindow();			
					Parser parser = (Parser) intent.getSerializableExtra("PARSER");
					LogUtil.d("PlaylistsListFragment", " isShowToast = "+showToast);
					// flag_play is cleared once it is used, so one load starts playback only once.
					// showToast is reset below whatever the result, which ties each toast to one
					// user request.
					if(result && showToast) {
						// On success, plays from playPosition when a play was requested; on a
						// parser failure, the message opens as a warning page.
						if(parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
							if (flag_play) {
								flag_play = false;				 
								mpd.play(playPosition);
							}
						} else {
							fragmentManager.openPageByName(parser.mMessage, R.drawable.shortcut_warning);
						}
					}
					showToast = false;
				}
				break;
			}
		}
	}

	/**
	 * Matches case-insensitively by prefix on the name or section title: "ro" matches "Rock
	 * Anthem" but not "Hard Rock". An empty filter uses trackItems itself, which the sort then
	 * reorders in place; each sortKey stays with its item, so the song mapping holds.
	 */
	public final void filterTracks(String filter) {
		List<PlaylistItem> filteredSchema = new ArrayList<PlaylistItem>();
		if (TextUtils.isEmpty(filter)) {
			filteredSchema = trackItems;
		} else {
			filteredSchema.clear();
			for (PlaylistItem d : trackItems) {
				if (d.getName().toLowerCase().startsWith(filter.toLowerCase())
						|| d.getSectionTitle().toLowerCase().startsWith(filter.toLowerCase())) {
					filteredSchema.add(d);
				}
			}
		}
        Collections.sort(filteredSchema, mComparator);

        if (null != trackAdapter)
            trackAdapter.setItems(filteredSchema);
        filteredTracks = filteredSchema;

	}

	/**
	 * Same prefix matching as filterTracks, on playlists. With an empty filter it sorts
	 * playlistItems itself, already in mComparator order.
	 */
	public final void filterPlaylists(String filter) {
		List<PlaylistItem> filteredSchema = new ArrayList<PlaylistItem>();
		if (TextUtils.isEmpty(filter)) {
			filteredSchema = playlistItems;
		} else {
			filteredSchema.clear();
			for (PlaylistItem d : playlistItems) {
				if (d.getName().toLowerCase().startsWith(filter.toLowerCase())						
						|| d.getSectionTitle().toLowerCase().startsWith(filter.toLowerCase())) {
					filteredSchema.add(d);
				}
			}
		}		
		Collections.sort(filteredSchema, mComparator);

		if (null != playlistAdapter)
            playlistAdapter.setItems(filteredSchema);
		filteredPlaylists = filteredSchema;

	}
}
