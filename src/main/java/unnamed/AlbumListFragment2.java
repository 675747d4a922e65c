/*
 * Shows the device's locally stored albums, read from the Android media store, as a list or a
 * grid, with a letter side bar for jumping and a text filter, and opens a track list when an album
 * is tapped. refreshAlbums reads the rows (all albums, or only those of currentArtistId when
 * albumType is under-artist) and loads each cover bitmap or a default drawable. It then sorts the
 * entries with albumComparator, numbers them through sortKey and hands them to the view that the
 * stored list/grid setting selects. filterAlbums replaces displayedAlbums with a subset, and the
 * click handlers map a tapped entry back into albums through its sortKey. albumType,
 * currentArtistId and dataLoaded are static, so every instance shares them; setAlbumType and
 * setArtistId take effect on the next resume that finds dataLoaded false.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.dms500phone.sortlistview.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumListFragment2 extends PickFragmentBase {

    /**
     * Static, so every instance shares it; refreshAlbums reads it only when albumType is
     * ALBUM_TYPE_UNDER_ARTIST.
     */
    public static long currentArtistId;
    /**
     * Static; it picks both the media-store query in refreshAlbums and the track list a click
     * opens. For any value other than the two handled in the click listeners, a click pushes no
     * fragment.
     */
    public static AlbumType albumType = AlbumType.ALBUM_TYPE_ALL;
    /**
     * Static; onResume does a full load only while this is false. bindViews and setAlbumType clear
     * it, so a new view or a new album type forces a reload on the next resume.
     */
    public static boolean dataLoaded = false;
    public ListView listView;
    public PullToRefreshGridView gridView;
    /**
     * Built lazily by refreshAlbums. Setting it to null, as the toggle button and onResume do,
     * makes the next refresh build a new adapter and attach it to whichever view is visible then.
     */
    public ItemListAdapter3 albumAdapter;
    /**
     * Assigned only in bindViews; refreshAlbums clears and refills this same list object, and
     * filterAlbums reuses it as-is when the query is empty.
     */
    public List<IconEntry> albums;
    /**
     * The list the adapter currently shows. Click positions index into it, and each entry's sortKey
     * field maps back to its position in albums.
     */
    public List<IconEntry> displayedAlbums;
    /**
     * The same ordering is used by refreshAlbums and when the filter is cleared, so after either
     * one every entry's sortKey still equals its index in albums.
     */
    public GenreCache albumComparator;

    public String artistName;
    /**
     * Records which view refreshAlbums last made visible; the side bar and the filter use it to
     * pick gridView or listView, and onResume compares it with the stored setting.
     */
    public boolean gridShown = false;
    /**
     * Taken from the view that is about to be hidden when toggling, and applied with setSelection
     * only when refreshAlbums creates a new adapter.
     */
    public int scrollPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_album_list;
    }

    @Override
    public String getTitle() {
        return "LocalAlbumListFragment";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        getActivity();
        bindViews(view);
        setTipVisible(true);
    }

    public void bindViews(View view) {
        this.albums = new ArrayList();
        this.listView = (ListView) view.findViewById(R.id.album_list);
        this.gridView = (PullToRefreshGridView) view.findViewById(R.id.gridView);
        AppUtils.init();
        this.albumComparator = new GenreCache();
        SideBar sideBar = (SideBar) view.findViewById(R.id.sideBar);
        sideBar.setTextView((TextView) view.findViewById(R.id.dialog));
        // A touched letter scrolls whichever view is showing to the first position the adapter
        // reports for that section letter.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String str) {
                int position;
                BaseListAdapter baseListAdapter = AlbumListFragment2.this.albumAdapter;
                // getPositionForSection gives -1 when nothing matches the letter, and then the list
                // stays put. Nothing happens before the first refresh creates the adapter.
                if (baseListAdapter != null && (position = baseListAdapter.getPositionForSection(str.charAt(0))) != -1) {
                    if (AlbumListFragment2.this.gridShown) {
                        AlbumListFragment2.this.gridView.setSelection(position);
                    } else {
                        AlbumListFragment2.this.listView.setSelection(position);
                    }
                }
            }
        });
        ((ClearEditText) view.findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Each keystroke filters the full albums list again, so a result never depends on
                // the text that came before it.
                AlbumListFragment2.this.filterAlbums(charSequence.toString());
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Position i counts within the filtered list. The entry's sortKey is its position in
                // the full sorted albums list.
                int i2 = AlbumListFragment2.this.displayedAlbums.get(i).sortKey;
                // The full-list index, not the view position i, goes to the adapter's ignoreIndex
                // before navigation.
                AlbumListFragment2.this.albumAdapter.ignoreIndex(i2);
                // Under an artist, the track list gets the artist name and the album name with the
                // under-artist-album track type; in all-albums mode it gets only the album name
                // and the under-album track type.
                if (AlbumListFragment2.albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
                    TrackListFragment trackListFragment = new TrackListFragment();
                    trackListFragment.setArtistName(AlbumListFragment2.this.artistName);
                    // Indexing albums by sortKey is valid because refreshAlbums numbers the
                    // entries right after sorting, and clearing the filter sorts albums again with
                    // the same comparator.
                    trackListFragment.setAlbumName(AlbumListFragment2.this.albums.get(i2).name);
                    trackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM);
                    AlbumListFragment2.this.pushFragment(trackListFragment);
                } else if (AlbumListFragment2.albumType == AlbumType.ALBUM_TYPE_ALL) {
                    TrackListFragment trackListFragment2 = new TrackListFragment();
                    trackListFragment2.setAlbumName(AlbumListFragment2.this.albums.get(i2).name);
                    trackListFragment2.setTrackType(TrackType.TRACK_TYPE_UNDER_ALBUM);
                    AlbumListFragment2.this.pushFragment(trackListFragment2);
                }
            }
        });
        // Grid clicks take the same path as list clicks: map the entry through sortKey, call
        // ignoreIndex, then push the track list.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                int i2 = AlbumListFragment2.this.displayedAlbums.get(i).sortKey;
                AlbumListFragment2.this.albumAdapter.ignoreIndex(i2);
                if (AlbumListFragment2.albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
                    TrackListFragment trackListFragment = new TrackListFragment();
                    trackListFragment.setArtistName(AlbumListFragment2.this.artistName);
                    trackListFragment.setAlbumName(AlbumListFragment2.this.albums.get(i2).name);
                    trackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM);
                    AlbumListFragment2.this.pushFragment(trackListFragment);
                } else if (AlbumListFragment2.albumType == AlbumType.ALBUM_TYPE_ALL) {
                    TrackListFragment trackListFragment2 = new TrackListFragment();
                    trackListFragment2.setAlbumName(AlbumListFragment2.this.albums.get(i2).name);
                    trackListFragment2.setTrackType(TrackType.TRACK_TYPE_UNDER_ALBUM);
                    AlbumListFragment2.this.pushFragment(trackListFragment2);
                }
            }
        });
        // A selection, for example by keys, passes the view position i directly to ignoreIndex and
        // then redraws; nothing happens before the adapter exists.
        this.listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (AlbumListFragment2.this.albumAdapter != null) {
                    AlbumListFragment2.this.albumAdapter.ignoreIndex(i);
                    AlbumListFragment2.this.albumAdapter.notifyDataSetChanged();
                }
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Flips the stored list/grid setting, drops the adapter and saves the first visible
        // position of the view being left, so refreshAlbums builds a new adapter for the other
        // view and scrolls it to that spot.
        this.tipButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (SettingsStore.getInstance(AlbumListFragment2.this.getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(AlbumListFragment2.this.getActivity()).setShowListGridView(false);
                    AlbumListFragment2.this.albumAdapter = null;
                    // The grid is the view on screen while the setting is true, so its position is
                    // the one to keep.
                    AlbumListFragment2.this.scrollPosition = AlbumListFragment2.this.gridView.getFirstVisiblePosition();
                    AlbumListFragment2.this.refreshAlbums();
                    return;
                }
                SettingsStore.getInstance(AlbumListFragment2.this.getActivity()).setShowListGridView(true);
                AlbumListFragment2.this.albumAdapter = null;
                AlbumListFragment2.this.scrollPosition = AlbumListFragment2.this.listView.getFirstVisiblePosition();
                AlbumListFragment2.this.refreshAlbums();
            }
        });
        // Cleared so that the first onResume after the views are bound loads the albums.
        dataLoaded = false;
    }

    public void setArtistName(String str) {
        this.artistName = str;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * The first resume after binding or after a type change sets the title and loads everything. A
     * later resume reloads, with a new adapter, only if the list/grid setting no longer matches
     * gridShown; otherwise the data already shown is kept.
     */
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            dataLoaded = true;
            setupTitle();
            refreshAlbums();
        } else if (this.gridShown != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
            this.albumAdapter = null;
            refreshAlbums();
        }
    }

    @Override
    public void onPlayAll() {
        this.mpd.setPlaymode("sequence");
        scheduleRefresh();
    }

    @Override
    public void onShuffleAll() {
        this.mpd.setPlaymode("shuffle");
        scheduleRefresh();
    }

    /**
     * Queues an empty message with what = 100 on handler, delivered 2000 ms later; each call
     * queues one more message.
     */
    public void scheduleRefresh() {
        this.handler.sendEmptyMessageDelayed(100, 2000);
    }

    public void setArtistId(long j) {
        currentArtistId = j;
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            intent.getIntExtra("CMD", 0);
        }
    }

    public Drawable defaultCover() {
        return getResources().getDrawable(R.drawable.ic_default_album);
    }

    public final String getAlbumArtPath(long j) {
        Cursor query = getActivity().getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + Long.toString(j)), new String[]{"album_art"}, null, null, null);
        String str;
        if (query.getCount() > 0 && query.getColumnCount() > 0) {
            query.moveToNext();
            str = query.getString(0);
        } else {
            str = null;
        }
        query.close();
        return str;
    }

    public void setupTitle() {
        setTitle("Albums");
        setTextColorRes(R.color.menu_text_color);
    }

    /**
     * Clearing dataLoaded makes the next onResume reload the albums for the new type.
     */
    public void setAlbumType(AlbumType albumType2) {
        albumType = albumType2;
        dataLoaded = false;
    }

    public void refreshAlbums() {
        Bitmap decodeFile;
        this.albums.clear();
        // Under an artist, the per-artist albums URI for currentArtistId is queried; in every
        // other mode, all external albums are queried.
        Cursor query = getActivity().getContentResolver().query(albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST ? MediaStore.Audio.Artists.Albums.getContentUri("external", currentArtistId) : MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (query.moveToFirst()) {
            do {
                // The id is read from album_id first. If that column is absent,
                // getColumnIndexOrThrow throws, the exception is logged and j stays 0, so _id is
                // tried next. If both fail, 0 is used as the id.
                long j = 0;
                try {
                    j = query.getLong(query.getColumnIndexOrThrow("album_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (j == 0) {
                    try {
                        j = query.getLong(query.getColumnIndexOrThrow("_id"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // This lookup is not in a try block, so an absent album column throws out of
                // refreshAlbums.
                String string = query.getString(query.getColumnIndexOrThrow("album"));
                // A null or empty album name shows the localized placeholder string instead.
                if (TextUtils.isEmpty(string)) {
                    string = getResources().getString(R.string.empty_album_name);
                }
                // Each album costs a second media-store query and, when a path is found, a full
                // bitmap decode.
                String albumArtPath = getAlbumArtPath(j);
                LogUtil.d("LocalAlbumListFragment", "albumArt = " + albumArtPath);
                // The default cover is used both when no art path is stored and when decodeFile
                // returns null because the file is missing or can't be decoded.
                if (TextUtils.isEmpty(albumArtPath) || (decodeFile = BitmapFactory.decodeFile(albumArtPath)) == null) {
                    this.albums.add(new IdentifiedImageItem(defaultCover(), string, j));
                } else {
                    this.albums.add(new IdentifiedImageItem(decodeFile, string, j));
                }
            } while (query.moveToNext());
        }
        query.close();
        // With no albums, the views are left untouched; the adapter and displayedAlbums are emptied.
        if (!this.albums.isEmpty()) {
            // Sort first, then number the entries. Afterwards each entry's sortKey equals its
            // position in albums, which the click handlers rely on.
            Collections.sort(this.albums, this.albumComparator);
            // Numbering runs over the sorted order, so the first entry gets 0, the second 1, and
            // so on.
            int i = 0;
            for (IconEntry iconEntry : this.albums) {
                iconEntry.sortKey = i;
                i++;
            }
            // The stored setting picks the view; the other view is set to GONE and the tip button
            // background is swapped to match.
            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                this.gridShown = true;
                this.gridView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                this.tipButton.setBackgroundResource(R.drawable.btn_back);
                // A new adapter is built, and the saved scroll position applied, only on the first
                // refresh or after the adapter was set to null; otherwise setItems swaps the data
                // and the scroll stays where it was.
                if (this.albumAdapter == null) {
                    this.albumAdapter = new ItemListAdapter3(getActivity(), this.albums);
                    this.albumAdapter.setTextColorResId(R.color.menu_text_color);
                    // Compact mode is turned on only for the grid adapter.
                    this.albumAdapter.setCompact(true);
                    this.gridView.setAdapter(this.albumAdapter);
                    this.gridView.setSelection(this.scrollPosition);
                } else {
                    this.albumAdapter.setItems(this.albums);
                }
            } else {
                this.gridShown = false;
                this.gridView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
                this.tipButton.setBackgroundResource(R.drawable.btn_back_grid);
                if (this.albumAdapter == null) {
                    this.albumAdapter = new ItemListAdapter3(getActivity(), this.albums);
                    this.albumAdapter.setTextColorResId(R.color.menu_text_color);
                    this.listView.setAdapter(this.albumAdapter);
                    this.listView.setSelection(this.scrollPosition);
                } else {
                    this.albumAdapter.setItems(this.albums);
                }
            }
            // After a refresh the full list is shown, so clicks index albums directly until the
            // next filter call.
            this.displayedAlbums = this.albums;
        } else {
            if (this.albumAdapter != null) {
                this.albumAdapter.setItems(this.albums);
            }
            this.displayedAlbums = this.albums;
        }
    }

    /**
     * An empty query shows the full album list. Otherwise entries are matched by case-insensitive
     * substring, first on the name and then on the section title. position holds the offset of the
     * first hit, e.g. "blue" in "Kind of Blue" gives 8.
     */
    public final void filterAlbums(String str) {
        // Starts as a new list so that filtered results are kept apart from albums; an empty query
        // replaces it with albums itself.
        List arrayList = new ArrayList();
        if (TextUtils.isEmpty(str)) {
            arrayList = this.albums;
            // Sorting albums in place with the comparator it was already sorted by keeps each
            // sortKey equal to its index.
            Collections.sort(arrayList, this.albumComparator);
        } else {
            arrayList.clear();
            for (IconEntry iconEntry : this.albums) {
                // A name match wins; the section title is checked only when the name misses, so an
                // entry is added at most once.
                if (iconEntry.getName().toLowerCase().indexOf(str.toLowerCase()) != -1) {
                    iconEntry.position = iconEntry.getName().toLowerCase().indexOf(str.toLowerCase());
                    arrayList.add(iconEntry);
                } else if (iconEntry.getSectionTitle().toLowerCase().indexOf(str.toLowerCase()) != -1) {
                    iconEntry.position = iconEntry.getSectionTitle().toLowerCase().indexOf(str.toLowerCase());
                    arrayList.add(iconEntry);
                }
            }
            // Matches are reordered by sortListItems, but their sortKey values stay as they were,
            // so clicks still map to the right entry in albums.
            if (arrayList.size() > 0) {
                sortListItems(arrayList);
            }
        }
        // Before the first refresh there is no adapter; then only displayedAlbums changes.
        ItemListAdapter3 itemListAdapter3 = this.albumAdapter;
        if (itemListAdapter3 != null) {
            itemListAdapter3.setItems(arrayList);
            if (arrayList.size() > 0) {
                // Jumps to the top of the view shown when something matched.
                if (this.gridShown) {
                    this.gridView.setSelection(0);
                } else {
                    this.listView.setSelection(0);
                }
            }
        }
        // Click positions are read against this list from now on, so it must always be the list
        // the adapter was last given.
        this.displayedAlbums = arrayList;
    }
}
