/*
 * Shows a browsable album list from the server behind mpd: either all albums, or the albums of one
 * artist, composer or genre, in a list or a grid chosen by a stored setting. When isInited is
 * false, onResume calls loadAlbumsForType, which opens a wait window and sends a request through
 * mpd. onBroadcast takes the reply, stores the AlbumInfoList and passes it to showAlbums, which
 * turns it into albumItems whose sortKey is each album's index and binds one CoverListAdapter3 to
 * the visible view. Taps and long presses map a shown row back to an album through filteredItems
 * and that sortKey, and search text rebuilds filteredItems. The static artist, composer, genre and
 * type fields are shared by every instance, and each setter clears isInited so the next onResume
 * reloads.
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
import android.widget.TextView;

import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.local.AlbumInfoList;
import com.minelix.dms500.mpc.local.ArtistAlbum;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.dms500phone.sortlistview.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * mpd, tipButton, playAllButton, shuffleAllButton, playIndex, statusHolder, flag_play and
 * flag_PlayAll are not declared in this class, so they are inherited from PickFragmentBase or its
 * ancestors.
 */
public class AlbumListFragment extends PickFragmentBase {

    /**
     * These are static, so a value set through one instance is seen by every instance;
     * loadAlbumsForType, playAll, queueAlbum and showAlbumMenu all read them.
     */
    public static String artistName;
    public static String composerName;
    public static String genreName;
    /**
     * Chooses which request loadAlbumsForType sends, which menu showAlbumMenu builds, and whether
     * the play-all and shuffle buttons show; it defaults to ALL.
     */
    public static AlbumType albumType = AlbumType.ALBUM_TYPE_ALL;

    /**
     * False means the next onResume sends a fresh load. initViews and the setters clear it, and
     * onResume sets it before loading; being static, it is one flag for all instances.
     */
    public static boolean isInited = false;

    /**
     * The activity, saved in initViews. The load and add methods read resource strings through it,
     * so they need initViews to have run first.
     */
    public Context context4;

    /**
     * Only one of listView and gridView is visible at a time; showAlbums and loadAlbumNames choose
     * which from SettingsStore.isShowListGridView().
     */
    public ListView listView;
    public PullToRefreshGridView gridView;
    /**
     * Set only by showAlbums. onResume compares it with the stored setting to catch a toggle made
     * while the fragment was away, and filterByKeyword uses it to scroll whichever view is shown.
     */
    public boolean isGridShown = false;
    /**
     * showAlbums binds this adapter to whichever view is visible: the grid in grid mode, the list
     * otherwise. Setting it to null makes the next showAlbums build a new one. Its receiver is
     * unregistered in onPause and before the adapter is dropped, and registered again in onResume.
     */
    public CoverListAdapter3 gridAdapter;
    /**
     * Assigned only by loadAlbumNames. The side bar jumps through it, so while it is null, letter
     * touches are ignored.
     */
    public ActionListAdapter listAdapter;

    /**
     * Comparator for IconEntry lists, which loadAlbumNames uses to order albumItems after its name
     * sort.
     */
    public GenreCache albumItemComparator;

    /**
     * One entry per album, with each entry's sortKey equal to its own index here. On the
     * showAlbums path the same index also picks the album in albumInfos.albumInfos, because both
     * lists are built in one order.
     */
    public List<IconEntry> albumItems;
    /**
     * What the views currently show: albumItems itself after a load or an empty search, or a new
     * list of matches. View rows index this list, never albumItems directly.
     */
    public List<IconEntry> filteredItems;

    public SideBar sideBar;
    public ClearEditText searchEditText;

    /**
     * The last name-only reply. loadAlbumNames sorts this same list in place.
     */
    public List<String> albumNames;
    /**
     * The last full reply. The grid/list toggle, the setting check in onResume and filterByKeyword
     * rebuild from it, and showAlbumMenu reads first_song from it by sortKey.
     */
    public AlbumInfoList albumInfos;
    /**
     * First visible position of the view being hidden, saved by the toggle; showAlbums applies it
     * only when it creates a new adapter.
     */
    public int savedFirstVisible = 0;


    /**
     * Refilters on every edit. onTextChanged receives the whole current text, so clearing the box
     * passes an empty string and restores the full list.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str=s.toString();
            filterByKeyword(str);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Must run before any load reply arrives, because showAlbums and loadAlbumNames clear
     * albumItems, which is created here. It finds the views and attaches every listener.
     */
    public void bindViews(View view) {
        albumItems=new ArrayList<IconEntry>();
        listView = (ListView) view.findViewById(R.id.list_album);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.src_album_game_favorite);

        AppUtils.init();
        albumItemComparator = new GenreCache();
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        TextView dialog= (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // Touching a letter moves the list to the first item of that section. A result of -1 is
        // treated as no match and leaves the list where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                BaseListAdapter adapter = listAdapter;
                if (adapter == null) {
                    return;
                }
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        searchEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        searchEditText.addTextChangedListener(searchTextWatcher);

        // position counts rows of the shown list, so it is mapped through filteredItems to a
        // sortKey; after a search, row 0 may be album 17 of albumItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                LogUtil.d("AlbumListFragment","list_album position = " + position);
                queueAlbum(filteredItems.get(position).sortKey);
            }
        });
        // Returning true consumes the long press, so the item click listener does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("AlbumListFragment","onItemLongClick position = " + position);
                showAlbumMenu(position);
                return true;
            }
        });
        // The grid maps positions exactly as the list does.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                LogUtil.d("AlbumListFragment","list_album position = " + position);
                queueAlbum(filteredItems.get(position).sortKey);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("AlbumListFragment","onItemLongClick position = " + position);
                showAlbumMenu(position);
                return true;
            }
        });

        // Flips the stored grid/list setting and drops the current adapter, unregistering its
        // receiver first, so showAlbums builds a new one on the other view. The first visible
        // position is taken from the view being hidden: with row 40 at the top of the list, the
        // grid opens with item 40 selected.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SettingsStore.getInstance(getActivity()).isShowListGridView()){
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    if(gridAdapter!=null) gridAdapter.unregisterReceiver();
                    gridAdapter=null;
                    savedFirstVisible=gridView.getFirstVisiblePosition();
                    showAlbums(albumInfos);
                }else {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    if(gridAdapter!=null) gridAdapter.unregisterReceiver();
                    gridAdapter=null;
                    savedFirstVisible=listView.getFirstVisiblePosition();
                    showAlbums(albumInfos);
                }
            }
        });

    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_albumlist;
    }

    @Override
    public String getTitle() {
        return "AlbumListFragment";
    }

    /**
     * Clearing isInited here makes the onResume after a newly created view always load again.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        context4 = getActivity();
        bindViews(view);
        setTipVisible(true);
        isInited=false;
    }

    @Override
    public void onDestroy(){
        LogUtil.d("AlbumListFragment", "onDestroy");
        // Detaches the text watcher and the side bar listener so they stop calling into this
        // fragment.
        if(searchEditText!=null) searchEditText.removeTextChangedListener(searchTextWatcher);
        if(sideBar!=null)sideBar.setOnTouchingLetterChangedListener(null);
        super.onDestroy();
    }



    @Override
    public void onPause(){
        LogUtil.d("AlbumListFragment", "onPause");
        // Pairs with registerReceiver in onResume.
        if(gridAdapter!=null) gridAdapter.unregisterReceiver();
        super.onPause();
    }

    @Override
    public void onResume(){
        // The receiver is registered first: the reply to the load below may come at once.
        super.onResume();
        LogUtil.d("AlbumListFragment", "onResume mIsInited = " + isInited);
        // First resume after initViews or a setter: send the load. The list appears later, when
        // onBroadcast gets the reply.
        if (!isInited) {
            LogUtil.d("AlbumListFragment","mIsInited");
            isInited = true;
            loadAlbumsForType();
            showTitle();
        } else {
            // Otherwise the data is kept, but if the grid/list setting changed while the fragment
            // was away, the adapter is rebuilt on the right view from the cached albumInfos.
            if(isGridShown!= SettingsStore.getInstance(getActivity()).isShowListGridView())
            {
                gridAdapter=null;
                showAlbums(albumInfos);
            }
        }
        // This runs after any rebuild above, so a newly made adapter is registered too. Clearing
        // mpd's read covers and notifying redraws the visible items.
        if(gridAdapter!=null) {
            gridAdapter.registerReceiver();
            mpd.clearReadCovers();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect at the next onResume, not here. albumType is static, so this.albumType writes
     * the shared field.
     */
    public void setAlbumType(AlbumType albumType) {
        LogUtil.d("AlbumListFragment","setAlbumType " + albumType );
        this.albumType = albumType;
        // force re-init
        isInited = false;
    }

    /**
     * Only records the name; the load happens on the next onResume. Genre requests also carry
     * artistName, so this value applies to them too.
     */
    public void setArtist(String artist) {
        artistName = artist;
        // force re-init
        isInited = false;
        LogUtil.d("AlbumListFragment","setArtist " + artist);
    }

    public void setComposer(String composer) {
        composerName = composer;
        // force re-init
        isInited = false;
    }

    public void setGenre(String genre) {
        genreName = genre;
        // force re-init
        isInited = false;
    }

    public void showTitle() {
        setTitle("Albums");
        setTextColorRes(R.color.contract_normal_color);
    }

    /**
     * Builds albumItems from a full AlbumInfoList in its given order, without sorting, so index i
     * of albumItems and of albumInfoList.albumInfos is the same album and sortKey i reaches both.
     * Example: titles B, empty and A give entries B, the unknown-album string and A, with sortKeys
     * 0, 1 and 2.
     */
    public void showAlbums(AlbumInfoList albumInfoList){
        albumItems.clear();
        // Play all and shuffle all show for every type but ALL.
        if (albumType != AlbumType.ALBUM_TYPE_ALL) {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        }
        if(albumInfoList!=null) {
            String unkown=getResources().getString(R.string.unkown_album);
            for (int i = 0; i < albumInfoList.albumInfos.size(); i++) {
                if(albumInfoList.albumInfos.get(i).title.isEmpty()) albumItems.add(new IconEntry(unkown));
                else albumItems.add(new IconEntry(albumInfoList.albumInfos.get(i).title));
            }
        }
        if(!albumItems.isEmpty()){
            int i=0;
            for (IconEntry item : albumItems) {
                item.sortKey=i;
                i++;
            }

            // Only this grid branch turns on grid mode in the adapter. An existing adapter just
            // takes the new list, and savedFirstVisible is applied only to a new one.
            if(SettingsStore.getInstance(getActivity()).isShowListGridView()){
                isGridShown=true;
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                tipButton.setBackgroundResource(R.drawable.button_selector_style_list);

                if(gridAdapter==null)
                {
                    gridAdapter=new CoverListAdapter3(getActivity(), albumInfoList);
                    gridAdapter.setTextColorRes(R.color.contract_normal_color);
                    gridAdapter.setGridView(gridView);
                    gridAdapter.setGridMode(true);
                    gridView.setAdapter(gridAdapter);
                    gridView.setSelection(savedFirstVisible);
                }
                else {
                    gridAdapter.setAlbumInfos(albumInfoList);
                }
            }
            else{
                // List mode uses the same adapter class, attached through setListView and without
                // grid mode.
                isGridShown=false;
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                tipButton.setBackgroundResource(R.drawable.button_selector_style_grid);

                if(gridAdapter == null){
                    gridAdapter=new CoverListAdapter3(getActivity(), albumInfoList);
                    gridAdapter.setTextColorRes(R.color.contract_normal_color);
                    gridAdapter.setListView(listView);
                    listView.setAdapter(gridAdapter);
                    listView.setSelection(savedFirstVisible);
                }
                else {
                    gridAdapter.setAlbumInfos(albumInfoList);
                }
            }

            // The full list is shown, so filteredItems points at albumItems itself.
            filteredItems=albumItems;
        }
        else if(gridAdapter!=null) {
            // No albums: an existing adapter gets an empty AlbumInfoList instead of null. If there
            // is no adapter yet, nothing is bound.
            gridAdapter.setAlbumInfos(albumInfoList!=null ? albumInfoList : new AlbumInfoList());
        }
    }

    /**
     * Name-only counterpart of showAlbums, fed by the plain listalbum replies. It fills albumItems
     * from bare names and binds an ActionListAdapter, which shows no covers. Unlike showAlbums it
     * sorts, and it leaves isGridShown unchanged.
     */
    public void loadAlbumNames(List<String> albums){
        albumItems.clear();
        if (albumType != AlbumType.ALBUM_TYPE_ALL) {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        }
        if(albums!=null) {
            // Sorts the caller's list in place by upper-cased text, so abba and ABBA compare equal
            // and, because the sort is stable, keep the order they arrived in.
            Collections.sort(albums, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.toUpperCase().compareTo(rhs.toUpperCase());
                }
            });
            for (int i = 0; i < albums.size(); i++) {
                // Empty names show as the localized unknown-album string.
                if( albums.get(i).isEmpty()) {
                    String unkown= getResources().getString(R.string.unkown_album);
                    albumItems.add(new IconEntry(unkown));
                }
                else albumItems.add(new IconEntry(albums.get(i)));
            }
        }
        if(!albumItems.isEmpty()){
            // A second sort with albumItemComparator sets the final order. sortKey is assigned
            // after it, so it indexes the sorted albumItems.
            Collections.sort(albumItems, albumItemComparator);
            int i=0;
            for (IconEntry item : albumItems) {
                item.sortKey=i;
                i++;
            }

            // In grid mode the same ActionListAdapter goes on the grid, set to compact.
            if(SettingsStore.getInstance(getActivity()).isShowListGridView()){
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                tipButton.setBackgroundResource(R.drawable.button_selector_style_list);

                if(listAdapter==null)
                {
                    listAdapter=new ActionListAdapter(getActivity(), albumItems);
                    listAdapter.setTextColorResId(R.color.contract_normal_color);
                    listAdapter.setCompact(true);
                    gridView.setAdapter(listAdapter);
                }
                else {
                    listAdapter.setItems(albumItems);
                }
            }
            else{
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                tipButton.setBackgroundResource(R.drawable.button_selector_style_grid);

                if(listAdapter==null) {
                    listAdapter=new ActionListAdapter(getActivity(), albumItems);
                    listAdapter.setTextColorResId(R.color.contract_normal_color);
                    listView.setAdapter(listAdapter);
                }
                else {
                    listAdapter.setItems(albumItems);
                }
            }

            filteredItems=albumItems;
        }
    }

    /**
     * position is a row of the shown list. Its sortKey indexes both albumItems and
     * albumInfos.albumInfos, to get the name and the first_song of the album.
     */
    public void showAlbumMenu(int position){
        AlbumMenuDialogFragment dialog=new AlbumMenuDialogFragment();
        IconEntry item=albumItems.get(filteredItems.get(position).sortKey);
        InternetAlbumInfo albumInfo=albumInfos.albumInfos.get(filteredItems.get(position).sortKey);
        Bitmap curCover=null;
        // The cover comes from ACache, keyed by the album's first_song; without a first_song the
        // dialog gets a null cover.
        if(!TextUtils.isEmpty(albumInfo.first_song)) {
            ACache mACache=ACache.get(getActivity());
            curCover = mACache.getAsBitmap(albumInfo.first_song);
        }
        SongDisplayItem displayItem=new SongDisplayItem(curCover, item.name,"");
        List<QueueCommand> menuItems=new ArrayList<QueueCommand>();
        // Each type gets five commands in the same order. Artist and genre share the artist-album
        // actions; the subtitle is the stored artist or composer name, and stays empty for ALL.
        switch (albumType) {
            case ALBUM_TYPE_ALL:
                menuItems.add(new QueueCommand(QueueCommand.Action.AddAlbumtoQueue, "Add to Queue"));
                menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceAlbumQueue, "Replace Queue"));
                menuItems.add(new QueueCommand(QueueCommand.Action.AlbumPlayNext, getString(R.string.play_next)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveAlbumToPlaylist, getString(R.string.save_to_playlist)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveAlbumAsPlaylist, getString(R.string.save_as_playlist)));
                break;
            case ALBUM_TYPE_UNDER_ARTIST:
            case ALBUM_TYPE_UNDER_GENRE:
                menuItems.add(new QueueCommand(QueueCommand.Action.AddArtistAlbumtoQueue, "Add to Queue"));
                menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceArtistAlbumQueue, "Replace Queue"));
                menuItems.add(new QueueCommand(QueueCommand.Action.ArtistAlbumPlayNext, getString(R.string.play_next)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveArtistAlbumToPlaylist, getString(R.string.save_to_playlist)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveArtistAlbumAsPlaylist, getString(R.string.save_as_playlist)));
                displayItem.subtitle=artistName;
                break;
            case ALBUM_TYPE_UNDER_COMPOSER:
                menuItems.add(new QueueCommand(QueueCommand.Action.AddComposerAlbumtoQueue,  "Add to Queue"));
                menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceComposerAlbumQueue, "Replace Queue"));
                menuItems.add(new QueueCommand(QueueCommand.Action.ComposerAlbumPlayNext, getString(R.string.play_next)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveComposerAlbumToPlaylist, getString(R.string.save_to_playlist)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveComposerAlbumAsPlaylist, getString(R.string.save_as_playlist)));
                displayItem.subtitle=composerName;
                break;
        }
        // The dialog is told the source is usb_source and is shown under the tag albummenudialog.
        dialog.setSource(Source.SOURCE.usb_source);
        dialog.setMenuItems(menuItems);
        dialog.setAlbumData(displayItem);
        dialog.show(getFragmentManager(),"albummenudialog");
    }

    /**
     * Each branch opens a wait window before sending its request, and onBroadcast hides it when
     * the reply arrives. The genre request carries genreName in the ArtistAlbum's album field,
     * which is the field loadGenreAlbums checks against the unknown-genre string.
     */
    public void loadAlbumsForType(){
        LogUtil.d("AlbumListFragment", "mAlbumType = " + albumType);
        if (albumType == AlbumType.ALBUM_TYPE_ALL) {
            showWaitWindow(null,60);
            mpd.listalbumNew();
        }  else if (albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
            showWaitWindow(null,60);
            loadArtistAlbums(artistName);
        } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_COMPOSER) {
            showWaitWindow(null,60);
            loadComposerAlbums(composerName);
        } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_GENRE) {
            showWaitWindow(null,60);
            loadGenreAlbums(new ArtistAlbum(artistName, genreName));
        }
    }

    /**
     * The localized unknown-artist label, null and empty all become an empty string before the
     * request, so the label shown in the list is not sent as an artist name. Example: passing the
     * unkown_artist string sends listalbumartistNew with an empty string.
     */
    public final void loadArtistAlbums(String artist) {
        String tempArtist = artist;
        if (context4.getResources().getString(R.string.unkown_artist).equals(tempArtist)
                || TextUtils.isEmpty(tempArtist)) {
            tempArtist = "";
        }
        mpd.listalbumartistNew(tempArtist);
    }

    /**
     * Same mapping as loadArtistAlbums, using the unknown-composer label.
     */
    public final void loadComposerAlbums(String composer) {
        String tempComposer = composer;
        if (context4.getResources().getString(R.string.unkown_composer).equals(tempComposer)
                || TextUtils.isEmpty(tempComposer)) {
            tempComposer = "";
        }
        mpd.listalbumcomposerNew(tempComposer);
    }

    /**
     * Maps both fields of the given ArtistAlbum in place: album against the unknown-genre label
     * and artist against the unknown-artist label.
     */
    public final void loadGenreAlbums(ArtistAlbum artistAlbum) {
        if(context4.getResources().getString(R.string.unkown_genre).equals(artistAlbum.album) || TextUtils.isEmpty(artistAlbum.album)){
            artistAlbum.album="";
        }
        if(context4.getResources().getString(R.string.unkown_artist).equals(artistAlbum.artist) || TextUtils.isEmpty(artistAlbum.artist))
            artistAlbum.artist="";
        mpd.listalbumGenreNew(artistAlbum);
    }

    /**
     * The play mode is set before playAll queues tracks.
     */
    @Override
    public void onPlayAll() {
        mpd.setPlaymode("sequence");
        playAll();
    }

    @Override
    public void onShuffleAll() {
        mpd.setPlaymode("shuffle");
        playAll();
    }

    /**
     * Appends, never replaces: the artist and composer types queue all their tracks, so playIndex
     * becomes the queue length before the add. For ALL and any other type nothing is queued, yet
     * both flags are still set.
     */
    public final void playAll() {
        LogUtil.d("AlbumListFragment","onClickBtnPlayAll mAlbumType = " + albumType);

        if (albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
            addArtist(artistName, false);
        } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_COMPOSER) {
            addComposer(composerName, false);
        } else if (albumType == AlbumType.ALBUM_TYPE_ALL) {
        }
        flag_play = true;
        flag_PlayAll= true;
    }

    /**
     * positon is a sortKey, an index into albumItems, not a row of the shown list. Each branch
     * pushes a TrackListFragment for the album; the genre type opens the artist-album track list
     * with artistName, and genreName is not passed.
     */
    public void queueAlbum(int positon){
        if(albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST || albumType == AlbumType.ALBUM_TYPE_UNDER_GENRE) {
            TrackListFragment fragment=new TrackListFragment();
            fragment.setArtistName(artistName);
            fragment.setAlbumName(albumItems.get(positon).name);
            fragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM);
            pushFragment(fragment);
       }else if(albumType == AlbumType.ALBUM_TYPE_UNDER_COMPOSER){
            TrackListFragment fragment=new TrackListFragment();

            fragment.setComposerName(composerName);
            fragment.setAlbumName(albumItems.get(positon).name);
            fragment.setTrackType(TrackType.TRACK_TYPE_UNDER_COMPOSER_ALBUM);
            pushFragment(fragment);
        } else if(albumType == AlbumType.ALBUM_TYPE_ALL){
            TrackListFragment fragment=new TrackListFragment();
            fragment.setAlbumName(albumItems.get(positon).name);
            fragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ALBUM);
            pushFragment(fragment);
        }
    }

    /**
     * Uses the same name mapping as loadComposerAlbums, then queues the composer's tracks,
     * replacing the queue when replace is true.
     */
    public final void addComposer(String composer, boolean replace) {
        String tempComposer = composer;
        if (context4.getResources().getString(R.string.unkown_composer)
                .equals(tempComposer) || TextUtils.isEmpty(tempComposer)) {
            tempComposer = "";
        }

        mpd.addComposer(tempComposer, replace);

        // playIndex is the queue index of the first added track. A replace starts from 0. An
        // append starts at the current queue length, so with 12 queued tracks the added ones begin
        // at index 12.
        if (replace)
            playIndex = 0;
        else
            playIndex = statusHolder.status.playlistlength;
    }

    /**
     * Artist counterpart of addComposer; playIndex is set the same way.
     */
    public final void addArtist(String artist, boolean replace) {
        String tempArtist = artist;
        if (context4.getResources().getString(R.string.unkown_artist)
                .equals(tempArtist) || TextUtils.isEmpty(tempArtist)) {
            tempArtist = "";
        }

        mpd.addArtist(tempArtist, replace);

        if (replace)
            playIndex = 0;
        else
            playIndex = statusHolder.status.playlistlength;
    }

    /**
     * Handles only MPD_CMD_RECEIVE broadcasts. A missing CMD extra reads as 0 and a missing RESULT
     * as false, so a reply without RESULT counts as failed.
     */
    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("AlbumListFragment", "cmd " + cmd);
            switch (cmd) {
                // replies carrying a list of album names
                case Mpdp.CMD_listalbum:
                case Mpdp.CMD_listalbumofartist:
                case Mpdp.CMD_listalbumofcomposer:
                    // On success the names are stored and shown; in this group the wait window is
                    // hidden only on that path.
                    if (result) {
                        albumNames=(List<String>) intent.getSerializableExtra("LISTALBUM");
                        loadAlbumNames(albumNames);
                        hideWaitWindow();
                    }
                    break;
                // replies carrying full album infos
                case Mpdp.CMD_listalbumnew:
                case Mpdp.CMD_listalbumofartistnew:
                case Mpdp.CMD_listalbumofcomposernew:
                case Mpdp.CMD_listalbumofgenreNew:
                    // These replies hide the wait window whether or not they succeeded, and keep
                    // the previous albumInfos on failure.
                    hideWaitWindow();
                    if(result)
                    {
                        albumInfos=(AlbumInfoList) intent.getSerializableExtra("LISTALBUMNEW");
                        showAlbums(albumInfos);
                    }
                    break;

                default:
                    // Any other command goes to the handler inherited from the base class.
                    handleMpdCommand(context, intent);
                    break;
            }
        }
    }

    /**
     * Filters both lists by a case-insensitive substring: albumItems for click mapping and
     * albumInfos for the adapter. An entry matches on its name or, failing that, on its section
     * title, and the match offset is stored in position. Example: keyword be against Abbey Road
     * lowercases to abbey road, where be starts at index 2, so position is 2.
     */
    public final void filterByKeyword(String keyword){
        List<IconEntry> filterDateList=new ArrayList<IconEntry>();
        // An empty keyword reuses albumItems itself rather than a copy.
        if (TextUtils.isEmpty(keyword)) {
            filterDateList = albumItems;
        } else {
            filterDateList.clear();
            for (IconEntry sortModel : albumItems) {
                String name = sortModel.getName();


                if (name.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    sortModel.position = name.toLowerCase().indexOf(keyword.toLowerCase());
                    filterDateList.add(sortModel);
                } else if (sortModel.getSectionTitle().toLowerCase()
                        .indexOf(keyword.toLowerCase()) != -1) {
                    sortModel.position = sortModel.getSectionTitle().toLowerCase()
                            .indexOf(keyword.toLowerCase());
                    filterDateList.add(sortModel);
                }
            }
            // sort
            if(filterDateList.size()>0)
                sortListItems(filterDateList);
        }
        filteredItems=filterDateList;
        AlbumInfoList filteredAlbums =new AlbumInfoList();
        // Album infos are matched the same way, on the title or on AppUtil.getIndexLetter of the
        // title, with the offset stored in searchindex. An empty keyword hands back albumInfos
        // itself.
        if (TextUtils.isEmpty(keyword)) {
            filteredAlbums = albumInfos;
        } else {
            filteredAlbums.albumInfos.clear();
            for (InternetAlbumInfo album : albumInfos.albumInfos) {
                String name = album.title;


                if (name.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    album.searchindex = name.toLowerCase().indexOf(keyword.toLowerCase());
                    filteredAlbums.albumInfos.add(album);
                } else {
                    String section=AppUtil.getIndexLetter(name);
                    if (section.toLowerCase()
                            .indexOf(keyword.toLowerCase()) != -1) {
                        album.searchindex = AppUtil.getIndexLetter(name).toLowerCase()
                                .indexOf(keyword.toLowerCase());
                        filteredAlbums.albumInfos.add(album);
                    }
                }
            }
            // sort
            if(filteredAlbums.albumInfos.size()>0){
                List<InternetAlbumInfo> items=filteredAlbums.albumInfos;
                sortAlbums(items);
                filteredAlbums.albumInfos=items;
            }
        }

        // Only the cover adapter gets the filtered list. When anything matched, the visible view
        // scrolls back to the top.
        if(gridAdapter!=null) {
            gridAdapter.setAlbumInfos(filteredAlbums);
            if(filteredAlbums.albumInfos.size()>0) {
                if(isGridShown) gridView.setSelection(0);
                else listView.setSelection(0);
            }
        }
    }

}
