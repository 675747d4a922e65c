/*
 * Fragment that shows one vTuner folder, with sub-folders first and then stations, loaded from the
 * player in pages and narrowed by a search box. loadDirectory asks Mpdp for a page, and the reply
 * comes back as a broadcast to onBroadcast, which replaces or extends homeList and calls
 * updateListUi to rebuild items. Each MenuItem2's flags holds its index into the combined
 * folder-then-station list, so a click on a filtered row maps back into homeList. Tapping a folder
 * opens a child fragment for it with a longer path; tapping a station adds it asynchronously and
 * plays it once the add is reported done.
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
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.internet.vtuner.VtunerDirectory;
import com.minelix.dms500.mpc.internet.vtuner.VtunerHomeList;
import com.minelix.dms500.mpc.internet.vtuner.VtunerStation;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class VtunerFolderListFragment extends PickFragmentBase {

    /**
     * Makes onResume start loading only the first time, so returning to this fragment keeps the
     * list already shown.
     */
    public boolean firstLoad = true;
    /**
     * When true, a bookmark reply clears this folder's cache, and the cache-clear reply then
     * reloads the folder from offset 0.
     */
    public boolean clearCacheOnCommand = false;
    public String uuid ;
    public String currentPath = "";
    /**
     * Comes from the parent's VtunerDirectory.nocache; 0 loads directly, and any other value
     * clears the cache first.
     */
    public int loadMode = 0;

    public List<MenuItem2> items ;
    public ArtistListAdapter adapter;
    public ListView listView;
    public TextView pathView;
    /**
     * All pages received so far, merged; combined index i is a folder when i is below
     * directorylist.size(), otherwise it is songlist[i - directorylist.size()].
     */
    public VtunerHomeList homeList;
    /**
     * "Load more" footer row; it is added only when the adapter is first created and more pages
     * exist, and removed once the list end is reached with nothing left to fetch.
     */
    public View footerView = null;
    public boolean hasMore = false;

    /**
     * The list the adapter currently shows; click positions index into it, not into items.
     */
    public List<MenuItem2> filteredItems ;

    /**
     * An empty string shows all items, using the same list instance rather than a copy. Otherwise
     * it does a case-insensitive substring match on the name, then on the subtitle. rank is
     * the offset of the first hit, e.g. "rock" in "Classic Rock" gives 8. For stations the
     * subtitle is the logo URL, so text in the URL also matches.
     */
    public final void filter(String str) {
        List<MenuItem2> data = new ArrayList<MenuItem2>();
        if(TextUtils.isEmpty(str)){
            data = items;
        }else {
            data.clear();
            for(MenuItem2 item : items){
                if(item.getName().toLowerCase().indexOf(str.toLowerCase())!=-1){
                    item.rank = item.getName().toLowerCase().indexOf(str.toLowerCase());
                    data.add(item);
                }else if(item.subtitle.toLowerCase().indexOf(str.toLowerCase())!=-1){
                    item.rank = item.subtitle.toLowerCase().indexOf(str.toLowerCase());
                    data.add(item);
                }
            }

            if (data.size()>0){
                // Matches are reordered by the base class's sortQueueItems before being shown.
                sortQueueItems(data);
            }
        }
        if(adapter!=null){
            adapter.setItems(data);
            if (data.size()>0){
                // Jumps back to the first row so the best match is visible after each keystroke.
                listView.setSelection(0);
            }
        }
        // filter sets the rank field on the shared MenuItem2 objects in place, so items also
        // carries the ranks.
        filteredItems = data;
    }

    /**
     * position is a combined index, so stations start after the folders: with 3 folders, position
     * 5 is songlist[2]. Callers pass only positions at or above the folder count. The favourites
     * entry toggles on the station's bookmarked flag.
     */
    public final void showItemMenu(int position) {
        AlbumMenuDialogFragment albumMenuDialogFragment  = new AlbumMenuDialogFragment();
        VtunerStation entity = homeList.songlist.get(position-homeList.directorylist.size()) ;
        List<QueueCommand> commands = new ArrayList<>();
        commands.add(new QueueCommand(QueueCommand.Action.AddtoQueue,"Add to Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.ReplaceQueue,"Replace Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext,getString(R.string.play_next)));
        if(entity.bookmarked){
            commands.add(new QueueCommand(QueueCommand.Action.RemoveFavorite,"Remove from Favorites"));
        }else{
            commands.add(new QueueCommand(QueueCommand.Action.AddtoFavorite,"Add to Favorites"));
        }

        albumMenuDialogFragment.setSource(statusHolder.status.source.source);
        albumMenuDialogFragment.setMenuItems(commands);
        albumMenuDialogFragment.setAlbumData(new SongDisplayItem(entity.uuid,entity.logourl,entity.name,""));
        albumMenuDialogFragment.show(getFragmentManager(),"albummenudialog");
    }

    public void setLoadMode(int mode) {
        this.loadMode = mode;
    }

    public void setUuid(String listUuid) {
        this.uuid = listUuid;
    }

    public void setPath(String path) {
        this.currentPath = path;
    }

    public void setClearCache(boolean value) {
        this.clearCacheOnCommand = value;
    }

    public void setupTitle() {
        setTitle("Folder");
        setTextColorRes(com.minelix.dms500phone.R.color.global_text_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("VtunerFloderListFragment", "flag_create = " + firstLoad);
        if (firstLoad) {
            firstLoad = false;
            // With mode 0 the listing is requested directly. Otherwise only the cache is cleared
            // here, and onBroadcast reloads from offset 0 when command 198 arrives.
            if(loadMode == 0) {
                // request from vtuner
                loadDirectory(uuid,0);
            } else {
                mpd.vtunerClearcache(uuid);
            }
            // The title is set only on the first resume as well.
            setupTitle();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.vtuner_folder_list_layout;
    }

    public void bindViews(View view) {
        // A folder listing offers no play-all or shuffle-all action, so both inherited buttons are
        // hidden.
        playAllButton.setVisibility(View.GONE);
        shuffleAllButton.setVisibility(View.GONE);
        ClearEditText mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        // filter listener
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Refilters on every text change, including when the text is cleared, which
                // restores the full list.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Fresh list created once per view; updateListUi clears and refills this same instance.
        items = new ArrayList<MenuItem2>();
        listView = (ListView) view.findViewById(R.id.listview);
        pathView = (TextView) view.findViewById(R.id.path);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows past the filtered list, such as the load-more footer, are ignored.
                if (position >= filteredItems.size()) return;
                int mappedPosition = filteredItems.get(position).flags;
                LogUtil.d("VtunerFloderListFragment", "mappedPosition = " + mappedPosition);
                if(mappedPosition < homeList.directorylist.size()) {
                    // The child's path is this folder's path plus the folder name.
                    VtunerFolderListFragment folder = new VtunerFolderListFragment();
                    VtunerDirectory dir = homeList.directorylist.get(mappedPosition);
                    // The child copies the folder's nocache as its load mode and extends this
                    // path, so "/Genres" plus folder "Rock" gives "/Genres/Rock".
                    folder.setLoadMode(dir.nocache);
                    folder.setUuid(dir.uuid);
                    folder.setPath(currentPath + "/" + homeList.directorylist.get(mappedPosition).name);
                    addChildFragment(folder);
                } else {
                    VtunerStation entity = homeList.songlist.get(mappedPosition-homeList.directorylist.size()) ;
                    if(entity.available) {
                        mpd.addUuidAsycn(entity.uuid);
                        // flag_play marks that the asynchronous add was started by a tap, so its
                        // completion broadcast starts playback.
                        flag_play = true;
                    } else {
                        fragmentManager.openPage(R.string.cannot_play_station, R.drawable.messagebox_error);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                int size = homeList.directorylist.size();
                // Only station rows open the item menu. Returning true consumes the long press, so
                // no regular click follows it.
                if (i >= filteredItems.size()) return true;
                int mappedPosition = filteredItems.get(i).flags;
                if (mappedPosition >= size) {
                    showItemMenu(mappedPosition);
                }
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops with the last row in view, the next page is requested at an
                // offset equal to the entries loaded so far; with 50 loaded, it asks for 50 to
                // 100. hasMore is cleared first so further idle events do not request the same
                // page, and updateListUi sets it again from total.
                if(i == SCROLL_STATE_IDLE){
                    if(absListView.getLastVisiblePosition() == (absListView.getCount() - 1) ){
                        if(hasMore){
                            hasMore = false;
                            loadDirectory(uuid, homeList.directorylist.size() + homeList.songlist.size());
                        } else {
                            if(listView != null && footerView != null){
                                listView.removeFooterView(footerView);
                                footerView = null;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        bindViews(view);
    }

    @Override
    public String getTitle() {
        return "VtunerFloderList";
    }



    public final void updateListUi(VtunerHomeList list) {
        LogUtil.d("VtunerFloderListFragment", "updateDirectoryListUi");
        // The whole item list is rebuilt from the merged homeList each time, not only from the new
        // page.
        items.clear();
        if(list!=null){
            // An empty listing opens an error page, then falls through and hides the list below.
            if(list.directorylist.isEmpty() && list.songlist.isEmpty()){
                fragmentManager.openPage(R.string.tunin_station_file_err, R.drawable.messagebox_error);
            }
            if(list.directorylist.size() > 0) {
                for (int i = 0; i < list.directorylist.size(); i++){
                    items.add(new MenuItem2(R.drawable.red_foldericon,list.directorylist.get(i).name,""));
                }
            }

            if(list.songlist.size() > 0) {
                for (int i = 0; i < list.songlist.size(); i++){
                    items.add(new MenuItem2(R.drawable.vtuner_station,list.songlist.get(i).name,list.songlist.get(i).logourl));
                }
            }

            // More pages exist while total exceeds what is loaded; with total 120 and 50 loaded,
            // hasMore becomes true.
            if (list.total > list.directorylist.size() + list.songlist.size()) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }

        if (items.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
        } else {

            listView.setVisibility(View.VISIBLE);
            int i = 0;
            for (MenuItem2 entity : items) {
                // Numbers rows 0, 1, 2 and on in combined order, so the index stays tied to each
                // item after filtering and sorting reorder it.
                entity.flags = i++;
            }

            // The footer is attached only when the adapter is first created, before any later
            // pages are appended.
            if (adapter == null) {
                adapter = new ArtistListAdapter(getActivity(), items);
                listView.setAdapter(adapter);
                if(hasMore){

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    footerView = inflater.inflate(R.layout.list_load_more, null);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                }
            } else {
                adapter.setItems(items);
            }
            // After a reload every row is shown again, and positions equal flags until the next
            // filter call.
            filteredItems = items;
        }

        // The path is refreshed even when the list came back null or empty.
        pathView.setText(currentPath);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Every player reply comes through this one action; CMD tells which request it answers,
        // and RESULT defaults to false when missing.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean bSuccess = intent.getBooleanExtra("RESULT",false);
            LogUtil.d("VtunerFloderListFragment", "cmd = " + cmd);
            switch (cmd) {
                case Mpdp.CMD_vtunerlsinfodir: // vtuner directory listing
                    hideWaitWindow();
                    if (bSuccess) {
                        VtunerHomeList vtunerHomeList = (VtunerHomeList) intent.getSerializableExtra("VTUNERLSINFODIR");
                        // The first reply, or any reply for offset 0, replaces the list; a later
                        // page is appended, with offset and total taken from the newest reply.
                        if (homeList == null || vtunerHomeList.offset == 0) {
                            homeList = vtunerHomeList;
                        } else {
                            homeList.offset = vtunerHomeList.offset;
                            homeList.total = vtunerHomeList.total;
                            homeList.directorylist.addAll(vtunerHomeList.directorylist);
                            homeList.songlist.addAll(vtunerHomeList.songlist);
                        }
                        updateListUi(homeList);
                    } else {
                        fragmentManager.openPage(R.string.tunin_station_file_err, R.drawable.messagebox_error);
                    }
                    break;
                case Mpdp.CMD_vtunerclearcache:
                    // A cache-clear reply, whether from onResume or a bookmark, always reloads the
                    // folder from the start.
                    loadDirectory(uuid,0);
                    break;
                case Mpdp.CMD_vtunerbookmark:
                    if(clearCacheOnCommand){
                        mpd.vtunerClearcache(uuid);
                    }
                    break;
                case Mpdp.CMD_adduuidasycn: // asynchronous add finished
                    // The add's result is played only if this fragment's tap started it, and the
                    // flag is reset so that later adds are not played.
                    if(bSuccess && flag_play) {
                        int addId = intent.getIntExtra("ADD_ID_ASYCN", -1);
                        mpd.playid(addId);
                        flag_play = false;
                    }
                    break;
                default:
                    // Commands not handled here go to the base class handler.
                    handleMpdCommand(context,intent);
                    break;
            }
        }
    }

    public void loadDirectory(String uuid, int offset) {
        // The wait window is shown only for the first page; later pages load while the current
        // list stays usable.
        if(offset == 0) {
            showWaitWindow("",30);
        }
        if(!TextUtils.isEmpty(uuid)) {
            // Requests entries from offset to offset + 50, one page per call; nothing is sent for
            // an empty uuid.
            mpd.vtunerLsinfo(uuid, offset, offset + 50);
        }
    }



}
