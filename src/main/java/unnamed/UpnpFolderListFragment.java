/*
 * Browses a server folder tree one level at a time, showing subfolders and then songs in either a
 * list or a pull-to-refresh grid. Opening a folder sends an lsinfo request for its first 48
 * entries, clears the shown listing and sets refreshPending. The reply arrives in onBroadcast,
 * which passes the shared SettingsHelper.directoryList to refreshList; refreshList copies it and
 * rebuilds the rows. depth and scrollPositions record how deep the user is and which row was
 * tapped at each level, so the back handler can reload the parent and refreshList can scroll back
 * to that row.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.minelix.dms500.mpc.local.Directory;
import com.minelix.dms500.mpc.local.DirectoryList;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;


public class UpnpFolderListFragment extends PickFragmentBase {
	/**
	 * Rows for every loaded folder followed by every loaded song; refreshList sets each row's
	 * sortKey to its position here, which is also its index into directorylist followed by
	 * songlist.
	 */
	public List<ListItem2> allItems;
	/**
	 * Local copy of the shown listing. refreshList appends to it, so a fresh load clears or
	 * replaces it first, while pages fetched by scrolling are added to the entries already there.
	 */
	public DirectoryList directoryList;
	/**
	 * One level above currentPath; going back moves these into currentPath and trims parentPath at
	 * its last slash.
	 */
	public String parentPath;
	public String parentName;
	/**
	 * Folder being shown; null at the top level, which is loaded by the argument-less lsinfo.
	 */
	public String currentPath;
	public String currentName;
	public PullToRefreshGridView gridView;
	public ListView listView;
	/**
	 * Rows now in the adapter, either allItems itself or a filtered subset; click handlers look
	 * rows up here by position.
	 */
	public List<ListItem2> displayItems;
	public FolderListAdapter adapter;
    public boolean firstResume = true;
    /**
     * Number of folder levels below the top; at 0 the back press is not consumed here.
     */
    public int depth;
    /**
     * Row index tapped at each level, stored under the depth before the tap; every read and write
     * checks depth < 100.
     */
    public int[] scrollPositions = new int[100];
    /**
     * Set by the back handler so the next refreshList scrolls to the remembered row; refreshList
     * clears it.
     */
    public boolean restoreScroll = false;
    /**
     * True when the next lsinfo reply should replace the shown listing; false makes onBroadcast
     * treat the reply as the contents of a long-pressed folder.
     */
    public boolean refreshPending;
    /**
     * For a long-press reply, chooses showing the item menu over playing the folder directly.
     */
    public boolean playOnLoad;
    /**
     * Set by refreshList when more entries remain; the paging handlers clear it before requesting
     * the next page, so a second page is not requested until that reply arrives.
     */
    public boolean hasMore = false;
    public View footerView = null;
    /**
     * First visible row captured before switching between list and grid, applied when the new
     * adapter is attached.
     */
    public int savedScrollPosition = 0;
	
	@Override
	public void initViews(View root) {
		super.initViews(root);
		context = getActivity();
		bindViews(root);
		setTipVisible(true);
        // Starts at the top level; the first onResume sends the initial request.
        depth = 0;
	}
	public BackPressListener backPressListener = new BackPressListener() {
        @Override
        public boolean onBackPressed() {
            
            // Returning false lets the back press go on to other handling.
            if (getDepth() == 0) {
            	return false;         	
            }else if (getDepth() == 1) {
            	// A null path marks the top level, matching the argument-less lsinfo below.
            	currentPath = null;
            	currentName = null;
            	restoreScroll = true;
            	// Message 100 fires after 2 seconds unless a reply arrives first; every reply
            	// branch in onBroadcast removes it.
            	handler.sendEmptyMessageDelayed(100, 1000*2);
                getDirectoryList().clear();
				mpd.lsinfo();
				refreshPending = true;
                decrementDepth();
            } else if(getDepth() > 1){
					// Only one parent level is stored, so parentPath is rebuilt by cutting the
					// last segment, e.g. "/a/b/c" becomes "/a/b"; with no slash past index 0 it
					// stays as it is.
					currentPath = parentPath;
					currentName = parentName;
				int end = parentPath.lastIndexOf("/");
				if (end > 0) {
					parentPath = parentPath.substring(0, end);
				}
            	restoreScroll = true;
            	handler.sendEmptyMessageDelayed(100, 1000*2);
                getDirectoryList().clear();
				refreshPending = true;
                decrementDepth();
				// After the decrement, depth indexes the slot written when this level was left.
				if(getDepth()<100 && getScrollPositions()[getDepth()] >= 48){
					// Reloads enough whole 48-entry pages to include the row remembered for this
					// level. For example, a saved index of 100 requests (100/48+1)*48 = 144
					// entries, so row 100 exists when the scroll is restored. An index below 48
					// needs only the first page.
					mpd.lsinfo(currentPath, 0, (getScrollPositions()[getDepth()]/48+1)*48);
				}else {
					mpd.lsinfo(currentPath, 0, 48);
				}
            	
            }
            // Returning true marks the back press as handled.
            return true;
        }

        @Override
        public boolean onTitleClicked() {
            return false;
        }
    };
	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume loads the top level; later resumes keep the listing and just
		// register the back listener again, which onPause removes.
		if (firstResume) {
	        firstResume = false;
			handler.sendEmptyMessageDelayed(100, 1000*2);
			getDirectoryList().clear();
			mpd.lsinfo();
			refreshPending = true;
	        showFolders();
		}
    	fragmentManager.addOnBackPressedListener(backPressListener);
    }

	/**
	 * directoryList and allItems are created here, so this must run before any reply reaches
	 * refreshList.
	 */
	public final void bindViews(View root) {
		directoryList = new DirectoryList();
		final ClearEditText mClearEditText = (ClearEditText) root.findViewById(R.id.filter_edit);
	    /**
	     * 根据输入框输入值的改变来过滤搜索
	     */
	    mClearEditText.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Runs on every change, including the setText(null) that clears the box after
	        	// entering a folder.
	        	applyFilter(s.toString());
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
	    allItems = new ArrayList<ListItem2>();
		listView = (ListView)root.findViewById(R.id.list_title);
	    gridView = (PullToRefreshGridView) root.findViewById(R.id.gridView1);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position >= displayItems.size())
					return;
				// sortKey below directorylist.size() is a folder; above it is a song offset by
				// that size, e.g. with 3 folders sortKey 5 is songlist entry 2.
				int index = displayItems.get(position).sortKey;
				if (index < getDirectoryList().directorylist.size()) {
					// depth rises first, so the tapped row goes into slot depth-1, the level being
					// left.
					incrementDepth();
                    parentPath = currentPath;
                    parentName = currentName;
                    currentPath = getDirectoryList().directorylist.get(index).directory;
                    currentName = getDirectoryList().directorylist.get(index).directoryName;
                    if (getDepth() < 100) {
    					getScrollPositions()[getDepth()-1]= index;
					}
	            	handler.sendEmptyMessageDelayed(100, 1000*2);
					mpd.lsinfo(getDirectoryList().directorylist.get(index).directory, 0, 48);
					// Cleared after sending, so the reply rebuilds the listing from empty.
					getDirectoryList().clear();
					refreshPending = true;
					mClearEditText.setText(null);
				} else {
					if ((index - getDirectoryList().directorylist.size()) < getDirectoryList().songlist.size()) {
						// The addid reply in onBroadcast then plays the returned id.
						mpd.addid(getDirectoryList().songlist.get(index - getDirectoryList().directorylist.size()).file);
					}
				}
			}
        });
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row has no item behind it
				if(position >= displayItems.size())
					return false;
				int index = displayItems.get(position).sortKey;
				// A long-pressed folder has its first 48 entries fetched without clearing the
				// listing; a song opens the menu at once.
				if (index < getDirectoryList().directorylist.size()) {
	            	handler.sendEmptyMessageDelayed(100, 1000*2);
					mpd.lsinfo(getDirectoryList().directorylist.get(index).directory, 0, 48);
				} else {
					showItemMenu(index);
				}
				// Stores the pressed index that onBroadcast reads when the folder's contents
				// arrive.
				adapter.setFolderPosition(index);
                // These two flags make the coming reply open the menu rather than rebuild the
                // view.
                refreshPending = false;
                playOnLoad = true;
				return true;
			}
	    	
	    });
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position >= displayItems.size())
					return;
				int index = displayItems.get(position).sortKey;
				if (index < getDirectoryList().directorylist.size()) {
					incrementDepth();
                    parentPath = currentPath;
                    parentName = currentName;
                    currentPath = getDirectoryList().directorylist.get(index).directory;
                    currentName = getDirectoryList().directorylist.get(index).directoryName;
                    if (getDepth() < 100) {
    					getScrollPositions()[getDepth()-1]= index;
					}
	            	handler.sendEmptyMessageDelayed(100, 1000*2);
					mpd.lsinfo(getDirectoryList().directorylist.get(index).directory, 0, 48);
					getDirectoryList().clear();
					refreshPending = true;
					mClearEditText.setText(null);
				} else {
					// Unlike the list handler, the song index is checked against both bounds.
					int trackPos = index - getDirectoryList().directorylist.size();
					if (trackPos >= 0 && trackPos < getDirectoryList().songlist.size()) {
						mpd.addid(getDirectoryList().songlist.get(trackPos).file);
					}
				}
			}
        });
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position >= displayItems.size())
					return false;
				int index = displayItems.get(position).sortKey;
				if (index < getDirectoryList().directorylist.size()) {
	            	handler.sendEmptyMessageDelayed(100, 1000*2);
					mpd.lsinfo(getDirectoryList().directorylist.get(index).directory, 0, 48);
				} else {
					showItemMenu(index);
				}
				adapter.setFolderPosition(index);
                refreshPending = false;
                playOnLoad = true;
				return true;
			}
	    	
	    });
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// The next page is requested only when scrolling stops with the last row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view
                                .getCount() - 1) {
					if (hasMore && getDirectoryList().Count() < getDirectoryList().current_directory.total) {
	                    hasMore = false;
	                    refreshPending = true;
	                    handler.sendEmptyMessageDelayed(100,
	                            1000 * 2);
	                    // Asks for entries from Count() onward, e.g. with 48 loaded the call is
	                    // lsinfo(path, 48, 96); the reply is appended because directoryList is not
	                    // cleared.
	                    mpd.lsinfo(currentPath, getDirectoryList().Count(), getDirectoryList().Count()+ 48);
					} else {
						// Nothing left to fetch, so the loading footer is removed.
						if (getListView() != null && footerView != null) {
							getListView().removeFooterView(footerView);
							footerView = null;
						}
                    }

				}				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Uses the same paging rule as the list; when nothing is left the pull indicator
				// is closed straight away.
				if (hasMore && getDirectoryList().Count() < getDirectoryList().current_directory.total) {
					hasMore = false;
					refreshPending = true;
					handler.sendEmptyMessageDelayed(100,
							1000 * 2);
					mpd.lsinfo(currentPath, getDirectoryList().Count(),
							getDirectoryList().Count() + 48);
				} else {
					gridView.onRefreshComplete();
                }
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}
			
		});
		tipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching layout drops the adapter so refreshList builds one for the other view.
				// directoryList is swapped for an empty one and refilled from the old object,
				// because refreshList appends rather than replaces.
				if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
					SettingsStore.getInstance(getActivity()).setShowListGridView(false);
					if (adapter != null) {
						adapter.unregisterReceiver();
					}
					adapter = null;

					 //保存退出之前所在列表的位置
					savedScrollPosition = gridView.getFirstVisiblePosition();
					DirectoryList shown = directoryList;
					directoryList = new DirectoryList();
					refreshList(shown);

				} else {
					if (getListView() != null) {
						if (footerView != null) {
							getListView().removeFooterView(footerView);
							footerView = null;
						}
					}
					SettingsStore.getInstance(getActivity()).setShowListGridView(true);
					if (adapter != null) {
						adapter.unregisterReceiver();
					}
					adapter = null;
					//保存退出之前所在列表的位置
					savedScrollPosition = getListView().getFirstVisiblePosition();
					DirectoryList shown = directoryList;
					directoryList = new DirectoryList();
					refreshList(shown);
				}
			}
		});
	}
	@Override
	public void onPlayAll() {
		// Sets the play mode, then queues the open folder through reloadFolder.
		mpd.setPlaymode("sequence");
		reloadFolder();
	}
	@Override
	public void onShuffleAll() {
		mpd.setPlaymode("shuffle");
		reloadFolder();
	}
	
	public void showFolders() {
		setTitle("Folders");
	}
	
	public void reloadFolder() {
		// Adds the open folder without replacing the queue and plays it; nothing happens at the
		// top level or in a folder with no songs.
		if (directoryList.songlist.size() > 0 && !TextUtils.isEmpty(currentPath)) {
			playFolder(currentPath, currentName, 0, 48, directoryList.current_directory.total, false, true);
		}
	}
	
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.unregisterReceiver();
		}
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();
        fragmentManager.removeOnBackPressedListener(backPressListener);
    }
    public AddingDialogFragment addingDialog = null;
    public void showWaitDialog() {
        // A dialog still showing is reused; the destroy listener clears the field so the next call
        // makes a new one.
        if (addingDialog != null && !addingDialog.isDismissed())
        	return;

        addingDialog = new AddingDialogFragment();
        addingDialog.show(getFragmentManager(),"WaitPlayallDialog");
        addingDialog.setOnInsideDestroyListener(new InsideDestroyListener(){
            @Override
            public void onInsideDestroy() {
                addingDialog = null;
            }
        });
    }
    
	@Override
	public void onBroadcast(Context context, Intent intent) {
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
			int cmd = intent.getIntExtra("CMD", 0);
			switch (cmd) {
			// On success, either rebuilds the view or, after a long-press, uses the reply as the
			// pressed folder's contents. A failed reply only hides the wait window.
			case  Mpdp.CMD_lsinfo:
				hideWaitWindow();
				 handler.removeMessages(100);
				boolean ok = intent.getBooleanExtra("RESULT", false);
				if (ok) {
					if (refreshPending) {
						refreshPending = false;
				        refreshList(SettingsHelper.directoryList);
					} else {
				        if (SettingsHelper.directoryList.songlist.size() > 0) {
				        	if (	playOnLoad) {
						        statusHolder.total = SettingsHelper.directoryList.current_directory.total;
								showItemMenu(adapter.getFolderPosition());
				        	} else {
				        		// Plays only if the pressed index is a folder in the shown
				        		// listing.
				        		if(adapter.getFolderPosition() < directoryList.directorylist.size())
				        			playFolder(directoryList.directorylist.get(adapter.getFolderPosition()).directory, directoryList.directorylist.get(adapter.getFolderPosition()).directoryName, 0, 48, SettingsHelper.directoryList.current_directory.total, initialized, flag_play);
				        	}
				        } else {
				        	fragmentManager.openPage(R.string.no_songs, R.drawable.messagebox_error);
				        }
					}
				}
				break;
			case  Mpdp.CMD_addid:
				hideWaitWindow();
				 handler.removeMessages(100);
				int addId = intent.getIntExtra("ADD_ID", -1);
				// -1 is the default when the reply carries no id, so only a returned id is played.
				if (addId != -1) {
					mpd.playid(addId);
				}
				break;
			default:
				hideWaitWindow();
				 handler.removeMessages(100);
				// Replies to other commands go to handleMpdCommand.
				handleMpdCommand(context, intent);
				break;
			}
		}
	}

	/**
	 * A positive total updates statusHolder.total, which picks between batched and whole-folder
	 * adds. replace starts playback at index 0; otherwise playIndex is the old queue length, e.g.
	 * a queue of 10 gives index 10, the first added track.
	 */
	public void playFolder(String path, String name, int offset, int count, int total, boolean replace, boolean playNow) {
		if (total > 0) {
			statusHolder.total = total;
		}
		this.flag_play = playNow;
		// Folders over 48 entries are added in batches of count starting at offset. start
		// records where the next batch begins, e.g. offset 0 and count 48 give 48.
		if (statusHolder.total > 48) {
			// large folders are added in batches of 48
			statusHolder.addAction = SettingsHelper.AddAction.Add;
			statusHolder.count = count;
			statusHolder.path = path;
			statusHolder.folderName = name;
			if (playNow) {
				statusHolder.start = offset + count;
				if (replace) {
					mpd.setPlaymode("sequence");
				}
				mpd.add(path, offset, count, replace);
				firstAdd = "Folder: " + name;
				flag_PlayAll = true;
				if (replace) {
					playIndex = 0;
				} else {
					playIndex = statusHolder.status.playlistlength;
				}
			} else {
				// When not playing now, start stays at offset and only the wait dialog opens; no
				// add is sent here.
				statusHolder.start = offset;
				firstAdd = "Folder: " + name;
				showWaitDialog();
			}
		} else {
			if (replace) {
				mpd.setPlaymode("sequence");
			}
			mpd.add(path, replace);
			firstAdd = "Folder: " + name;
			flag_PlayAll = true;
			if (replace) {
				playIndex = 0;
			} else {
				playIndex = statusHolder.status.playlistlength;
			}
		}
	}

	/**
	 * index uses the same folder-then-song numbering as sortKey. Folders get folder actions and
	 * songs get track actions, five entries each, and the dialog is given the usb source.
	 */
	public void showItemMenu(int index) {
		AlbumMenuDialogFragment fm = new AlbumMenuDialogFragment();
		SongDisplayItem songData;
		List<QueueCommand> menuItems = new ArrayList<QueueCommand>();
		if (index < getDirectoryList().directorylist.size()) {	
			Directory dir = getDirectoryList().directorylist.get(index);
			songData = new SongDisplayItem(R.drawable.list_item_new,dir.directory,dir.directoryName,"");
			menuItems.add(new QueueCommand(QueueCommand.Action.AddUpnpFoldertoQueue,"Add to Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceUpnpFolderQueue,"Replace Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.FolderPlayNext,getString(R.string.play_next)));
			menuItems.add(new QueueCommand(QueueCommand.Action.SaveUpnpFolderToPlaylist,getString(R.string.add_playlist)));
			menuItems.add(new QueueCommand(QueueCommand.Action.SaveUpnpFolderAsPlaylist,getString(R.string.save_playlist)));
		} else {	
			Song s = getDirectoryList().songlist.get(index - getDirectoryList().directorylist.size());
			songData = new SongDisplayItem(s.file,s.AlbumUri,s.getTitle(),s.album);
			menuItems.add(new QueueCommand(QueueCommand.Action.AddTracktoQueue,"Add to Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceTrackQueue,"Replace Queue"));
			menuItems.add(new QueueCommand(QueueCommand.Action.TrackPlayNext,getString(R.string.play_next)));
			menuItems.add(new QueueCommand(QueueCommand.Action.SaveTrackToPlaylist,getString(R.string.add_playlist)));
			menuItems.add(new QueueCommand(QueueCommand.Action.SaveTrackAsPlaylist,getString(R.string.save_playlist)));
		}
		fm.setSource(Source.SOURCE.usb_source);
		fm.setMenuItems(menuItems);
		fm.setAlbumData(songData);
		fm.show(getFragmentManager(), "albummenudialog");
		
	}
	
	@Override
	public String getTitle() {
		return "UpnpFolderListFragment";
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.listfragment_title;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	public final void applyFilter(String filterStr) {
		// Matches the filter case-insensitively in name, then in subtitle, and stores the match
		// position in type so rows are ordered by where the match starts. Example: filter "ab"
		// matches "Abc" at 0 and "Cab" at 1, so "Abc" comes first. An empty filter shows allItems
		// itself.
		List<ListItem2> filterDateList = new ArrayList<ListItem2>();
		if(TextUtils.isEmpty(filterStr)){
			// 空的就显示所有的
			filterDateList = allItems;
		}else {
			filterDateList.clear();
			for(ListItem2 sortModel : allItems){
				if (sortModel.name.toLowerCase().indexOf(filterStr.toString().toLowerCase()) != -1){
					sortModel.type = sortModel.name.toLowerCase().indexOf(filterStr.toString().toLowerCase());
					filterDateList.add(sortModel);
				}
				else if(sortModel.subtitle.toLowerCase().indexOf(filterStr.toString().toLowerCase()) != -1){
					sortModel.type = sortModel.subtitle.toLowerCase().indexOf(filterStr.toString().toLowerCase());
					filterDateList.add(sortModel);
				}

			}
			if (filterDateList.size() > 0) {
				// Pairwise exchange sort, ascending by type; its cost grows with the square of the
				// number of matches.
				for (int i = 0; i < filterDateList.size()-1; i++) {
					for (int j = i+1; j < filterDateList.size(); j++) {
						if(filterDateList.get(i).type > filterDateList.get(j).type){
							ListItem2 temp = filterDateList.get(i);
							filterDateList.set(i, filterDateList.get(j));
							filterDateList.set(j, temp);
						}
		                	
					}
				}
			}
		}
		// displayItems is still updated when there is no adapter, so position lookups match the
		// filter.
		if (adapter != null) {
			adapter.setItems(filterDateList);
			if (filterDateList.size() > 0) {
				if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
					gridView.setSelection(0);
				} else {
					listView.setSelection(0);
				}
			}
		}
		displayItems = filterDateList;
	}
	/**
	 * Copies only the path, name and total.
	 */
	public final void copyDirectory(Directory dst, Directory src) {
		if (dst != null && src != null) {
			dst.directory = src.directory;
			dst.directoryName = src.directoryName;
			dst.total = src.total;
		}
	}
	/**
	 * Copies the fields that rows, menus and playback read.
	 */
	public final void copySong(Song dst, Song src) {
		if (dst != null && src != null) {
			dst.fileName = src.fileName;
			dst.file = src.file;
			dst.AlbumUri = src.AlbumUri;
			dst.title = src.title;
			dst.album = src.album;
			dst.artist = src.artist;
			dst.duration = src.duration;
		}
	}
	/**
	 * Appends dirList's entries to directoryList as copies, rebuilds allItems from all loaded
	 * entries, sets hasMore, fits the list or grid adapter, and restores the scroll after a back
	 * press.
	 */
	public final void refreshList(DirectoryList dirList) {
		allItems.clear();

	    if(dirList.songlist.size() > 0)
	    {
			playAllButton.setVisibility(View.VISIBLE);
	        shuffleAllButton.setVisibility(View.VISIBLE);
	    }
	    else {
	        playAllButton.setVisibility(View.GONE);
	        shuffleAllButton.setVisibility(View.GONE);
	    }
	    for (int i = 0; i< dirList.directorylist.size(); i++) {
			// Copies are stored, so the shown listing holds its own objects rather than the
			// reply's.
			Directory dir = new Directory();
			copyDirectory(dir, dirList.directorylist.get(i));
			directoryList.directorylist.add(dir);
		}
	    for (int i = 0; i< dirList.songlist.size(); i++) {
			Song song = new Song();
			copySong(song, dirList.songlist.get(i));
			directoryList.songlist.add(song);
		}
	    Directory currentDirecroty = new Directory();
	    copyDirectory(currentDirecroty, dirList.current_directory);
	    directoryList.current_directory = currentDirecroty;
	    if(directoryList != null)
	    {
	        if(directoryList.directorylist.size() > 0)
	        {
	            for(int i = 0; i < directoryList.directorylist.size(); i++)
	            {
	                allItems.add(new ListItem2(R.drawable.list_item_new, directoryList.directorylist.get(i).directoryName, "", "", false));
	            }
	        }

	        if(directoryList.songlist.size() > 0)
	        {
	            for(int i = 0; i < directoryList.songlist.size(); i++)
	            {
	                Song son= directoryList.songlist.get(i);
	                ListItem2 album = new ListItem2(R.drawable.list_item_mac, son.fileName,son.artist,son.album,son.file,son.duration,son.AlbumUri,true);
					allItems.add(album);
	            }
	        }
	        if (directoryList != null && directoryList.current_directory != null) {
				// Example with total 100: a first reply of 48 gives 48 < 100 and 48 % 48 == 0, so
				// hasMore is true; a second gives 96, still true; a final reply of 4 fails the
				// multiple test and ends paging.
				if ((directoryList.songlist.size() + directoryList.directorylist.size() < directoryList.current_directory.total)
						&& (dirList.songlist.size() + dirList.directorylist.size() > 0)
						&& ((dirList.songlist.size() + dirList.directorylist.size()) % 48 == 0)) {
					hasMore = true;
				} else {
					hasMore = false;
					}
			}
	    }
	    
	    // An empty listing hides the list and opens the no-songs page.
	    if (allItems.isEmpty()) {
	    	listView.setVisibility(View.INVISIBLE);
	        fragmentManager.openPage(R.string.no_songs, R.drawable.messagebox_error);
	    } else {
	    	listView.setVisibility(View.VISIBLE);
			int index = 0;
			for (ListItem2 item : allItems) {
				// Numbers rows in order, which matches the folder-then-song indexing of
				// directoryList.
				item.sortKey = index++;
			}
			if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				tipButton.setBackgroundResource(R.drawable.grid_item);
				// A new adapter applies savedScrollPosition; later refreshes reuse the adapter and
				// keep its position.
				if (adapter == null) {
					adapter = new FolderListAdapter(getActivity(), allItems);
					adapter.setCompact(true);
					adapter.setCoverMode(true);
					adapter.registerReceiver();

					adapter.setGridView(gridView);
					gridView.setAdapter(adapter);
					adapter.setItems(allItems);
					displayItems = allItems;
					gridView.setSelection(savedScrollPosition);
				} else {
					adapter.clearImageCache();
					adapter.setItems(allItems);
					gridView.onRefreshComplete();
					displayItems = allItems;
				}
				// Pull-up is enabled only while more pages exist.
				if (hasMore) {
					gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
				
			} else {
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				tipButton.setBackgroundResource(R.drawable.list_item_white);
				if (adapter == null) {
					adapter = new FolderListAdapter(getActivity(), allItems);
					adapter.registerReceiver();
					adapter.setCoverMode(true);
					adapter.setListView(listView);
					// The footer is added before setAdapter, which older ListView versions require
					// for footers.
					if (hasMore) {
						footerView = LayoutInflater.from(getActivity())
								.inflate(R.layout.item_listview_footer, null);
						footerView.setVisibility(View.VISIBLE);
						listView.addFooterView(footerView);
                    }
					listView.setAdapter(adapter);
					displayItems = allItems;
					listView.setSelection(savedScrollPosition);

				} else {
					adapter.clearImageCache();
					adapter.setItems(allItems);
					displayItems = allItems;
                }
			}			
	    }
		//返回到上级目录时，跳转到原来位置
		if (restoreScroll) {
			if (getDepth() < 100) {
				// Restores only a positive index no greater than the folder count; the grid jump
				// runs 200 ms later and reads the slot again when it runs.
				if (getScrollPositions()[getDepth()] > 0 && getScrollPositions()[getDepth()] < directoryList.directorylist.size()+1) {
					if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
						gridView.postDelayed(new Runnable() {

							@Override
							public void run() {
								gridView.setSelection(getScrollPositions()[getDepth()]);
							}
						}, 200);
					} else {
						listView.setSelection(getScrollPositions()[getDepth()]);
					}
                }
			}
		}
		// Cleared either way, so only the reload after a back press scrolls.
		restoreScroll = false;
	}

	private ListView getListView() {
		return listView;
	}

	private DirectoryList getDirectoryList() {
		return directoryList;
	}

	private int getDepth() {
		return depth;
	}
	private void incrementDepth() {
		depth++;
	}
	private void decrementDepth() {
		depth--;
	}
	private int[] getScrollPositions() {
		return scrollPositions;
	}
}
