/*
 * Searches vTuner radio through the player and pages the results 50 at a time, merging each page
 * into one VtunerHomeList. The list shows directories, then stations, then playlists, so row
 * positions index directories first and stations after them. Tapping a directory opens a folder
 * fragment. Tapping an available station queues it, and the player plays it once the async add
 * reply arrives. A long press on an available station opens its menu. When scrolling stops with
 * the last row visible and more results remain, the next page is requested.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.minelix.dms500.mpc.internet.vtuner.VtunerHomeList;
import com.minelix.dms500.mpc.internet.vtuner.VtunerStation;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class VtunerSearchFragment extends PickFragmentBase {
	public EditText searchBox;
	public ListView resultList;
	public Button searchButton;
	/**
	 * Pages merged so far. It is null from a new search until the first reply arrives.
	 */
	public VtunerHomeList results;
	public ArtistListAdapter adapter;
	public List<MenuItem2> items;
	public View footerView = null;
	/**
	 * Set by updateList when total exceeds the loaded directories plus stations. It is cleared
	 * before each next-page request so only one request is made per page.
	 */
	public boolean hasMore = false;

	/**
	 * With 3 directories and 5 stations, positions 0–2 open folders and position 4 plays
	 * songlist[1]. Positions past all stations, such as playlist rows or the footer, do nothing.
	 */
	public void openRow(int position) {
		int dir = results.directorylist.size();
		int songs = results.songlist.size();
		if (position < dir) {
			VtunerFolderListFragment f = new VtunerFolderListFragment();
			f.setUuid(results.directorylist.get(position).uuid);
			f.setPath(results.directorylist.get(position).name);
			pushFragment(f);
		} else if(position < dir+songs){
			VtunerStation currentStation = results.songlist.get(position-dir);
			if(currentStation.available){
				// Marks that the next CMD_adduuidasycn reply should start playback of the added
				// id.
				flag_play =true;

				mpd.addUuidAsycn(currentStation.uuid);
				
				
			}else{
				fragmentManager.openPage(R.string.error_current_source_is_t23, R.drawable.messagebox_error);
			}
		}
	}

    /**
     * argpos indexes songlist, not the list row. The favourites entry offers removal for a
     * bookmarked station and adding otherwise.
     */
    public final void showStationMenu(final int argpos) {
        AlbumMenuDialogFragment d = new AlbumMenuDialogFragment();

        final VtunerStation currentStation = results.songlist.get(argpos);

        List<QueueCommand> cinfos = new ArrayList();
        cinfos.add(new QueueCommand(QueueCommand.Action.AddtoQueue, "Add to Queue"));
        cinfos.add(new QueueCommand(QueueCommand.Action.ReplaceQueue, "Replace Queue"));
        cinfos.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext, getString(R.string.action_uuid_play_next)));
        if(currentStation.bookmarked) {
            cinfos.add(new QueueCommand(QueueCommand.Action.RemoveFavorite, "Remove from Favorites"));
        } else {
            cinfos.add(new QueueCommand(QueueCommand.Action.AddtoFavorite, "Add to Favorites"));
        }
        d.setSource(statusHolder.status.source.source);
        d.setMenuItems(cinfos);
        SongDisplayItem s = new SongDisplayItem(currentStation.uuid,
                currentStation.logourl, currentStation.name,"");
        d.setAlbumData(s);
        d.show(getFragmentManager(), "albummenudialog");
    }

	/**
	 * Rebuilds every row from the full merged results on each call rather than appending only the
	 * new page.
	 */
	public final void updateList(VtunerHomeList results) {
		if (items != null) {
			items.clear();
		}
			if(results != null){
				boolean b = results.directorylist.isEmpty();
				boolean c = results.songlist.isEmpty();
				if (b && c) {
					fragmentManager.openPage(R.string.no_found, R.drawable.flash_fail);
				}
				for (int i = 0; i < results.directorylist.size(); i++) {
					items.add(new MenuItem2(R.drawable.m1_icon_nav_station, results.directorylist
							.get(i).name, ""));
				}
				for(int i=0;i<results.songlist.size();i++){
					items.add(new MenuItem2(R.drawable.m1_icon_nav_radio, results.songlist.get(i).name, results.songlist.get(i).logourl));
				}
				if(results.playlistlist.size()>0){
					for (int i = 0; i < results.playlistlist.size(); ++i) {
						items.add(new MenuItem2(0, results.playlistlist
								.get(i).name, ""));
					}
				}
				// For example, a total of 120 with 40 directories and 10 stations loaded gives 120
				// > 50, so more pages remain. Playlist rows are not counted.
				if(results.total>results.directorylist.size()+results.songlist.size()){
					hasMore = true;
				}else{
					hasMore = false;
				}
			}
		// The adapter is created on the first non-empty result, and the footer is added only then.
		// Later calls swap in the items, even when the list is empty.
		if (!items.isEmpty() || adapter != null) {
			if (adapter == null) {
				adapter = new ArtistListAdapter(getActivity(), items);
				resultList.setAdapter(adapter);
				if(hasMore){
					footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_loadmore, null);
					footerView.setVisibility(View.VISIBLE);
					resultList.addFooterView(footerView);
				}
			} else {
				adapter.setItems(items);
			}
		}
	}

	/**
	 * The third argument is an end position: offset 50 with range 50 asks for 50 to 100. The wait
	 * window appears only for the first page.
	 */
	public void search(String keyword, int offset, int range) {
		if (offset == 0) {
			showWaitWindow("", 30);
		}
		mpd.vtunerSearch(keyword, offset, range + offset);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vtuner_search;
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		bindViews(v);
	}

	@Override
	public String getTitle() {
		return "VtunerSearchFragment";
	}

	public final void bindViews(View v) {
		playAllButton.setVisibility(View.GONE);
		shuffleAllButton.setVisibility(View.GONE);
		items = new ArrayList<MenuItem2>();
		searchBox = (EditText) v.findViewById(R.id.search_term);
		resultList = (ListView) v.findViewById(R.id.result_data_list);
		searchButton = (Button) v.findViewById(R.id.search_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = searchBox.getText().toString();
				if(!TextUtils.isEmpty(keyword)){
					// Clearing results makes the next reply replace the list instead of being
					// appended to it.
					results = null;
					search(keyword,0,50);
				}else{
					fragmentManager.openPage(R.string.search_empty_keyword, R.drawable.flash_fail);
				}
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openRow(position);
			}
		});
		resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.e("VtunerSearchFragment", "onItemLongClick position = "+position);
                // Maps the row to a songlist index. Directory, playlist and footer rows do
                // nothing, and the press is always consumed.
                final int dir = results.directorylist.size();
                if (position >= dir) {
                    final List<VtunerStation> songs = results.songlist;
                    int songpos = position-dir;
                    if((songpos < songs.size()) && (songs.get(songpos).available))
                    {
                        showStationMenu(songpos);
                    }
                }
				return true;
			}
		});
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// getCount includes the footer, so the footer row being visible counts as reaching
				// the end.
				if (scrollState == SCROLL_STATE_IDLE && results != null
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasMore) {
						hasMore = false;
						String keyword = searchBox.getText().toString();
						search(keyword, results.directorylist.size()+results.songlist.size(), 50);
					}else{
						// With no more pages, the footer is removed once and then forgotten.
						if (resultList!=null&&footerView != null) {
							resultList.removeFooterView(footerView);
							footerView = null;
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			int cmd = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT", false);
			switch (cmd) {
			case Mpdp.CMD_adduuidasycn: {
				if (result) {
					if(flag_play){
						// Falls back to -1 when the reply has no id. The flag is cleared so only
						// the add requested by openRow starts playback.
						int id = intent.getIntExtra("ADD_ID_ASYCN", -1);
						mpd.playid(id);
						flag_play = false;
					}
				}
				break;
			}

			case Mpdp.CMD_vtunersearch:

				// The wait window is closed on every search reply, whether it succeeded or failed.
				hideWaitWindow();
				if (result) {

					VtunerHomeList search_results = (VtunerHomeList) intent.getSerializableExtra("VTUNERSEARCH");
					// A later page with neither directories nor stations keeps the current list and
					// only shows a toast; an empty first page empties the list.
					if (results == null || !search_results.directorylist.isEmpty()||!search_results.songlist.isEmpty()) {
						// Only directories and stations are appended. total and playlistlist keep
						// the first page's values, so the hasMore check uses the first reply's
						// total.
						if (results == null) {
							results = search_results;
						} else {
							results.directorylist
									.addAll(search_results.directorylist);
							results.songlist.addAll(search_results.songlist);
						}
						updateList(results);
					} else {
						fragmentManager.openPage(R.string.no_found, R.drawable.flash_fail);
					}
				} else {
					fragmentManager.openPage(R.string.no_found, R.drawable.flash_fail);
				}
				break;

			}
             
		}

	}

}
