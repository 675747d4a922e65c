/*
 * Lists the artists found in the device's external MediaStore audio artist table, sorted with the
 * shared comparator, as either a grid or a list. The layout follows the list/grid setting in
 * SettingsStore. loadArtists rebuilds the artists list and gives each entry a sortKey equal to its
 * sorted index. filterArtists narrows that list into visibleArtists, and item clicks map a visible
 * row back through sortKey to open that artist's albums. The tip button and onResume switch
 * layouts by clearing the adapter before reloading, so a new adapter is bound to whichever view
 * becomes visible.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.dms500phone.sortlistview.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalArtistListFragment extends PickFragmentBase {
    public PullToRefreshGridView gridView;
    public ItemListAdapter3 adapter;
    /**
     * artists holds every loaded entry in sorted order; visibleArtists is the list currently given
     * to the adapter, either artists itself or a filtered copy, and click positions index into it.
     */
    public List<IconEntry> artists,visibleArtists;
    public GenreCache comparator;
    public boolean loaded = false;
    public ListView listView;
    public String actionName = "";
    /**
     * True while the grid view is the one shown; set by loadArtists and compared with the stored
     * setting in onResume.
     */
    public boolean gridMode=false;
    /**
     * First visible row saved from the outgoing view when the layout is toggled, then applied when
     * the new view gets its adapter.
     */
    public int scrollPosition=0;
    public List<String> remoteArtists;

    /**
     * Wires the side bar, filter box and item listeners to the inflated layout, then loads the
     * artists; the listeners read adapter, artists and visibleArtists, which loadArtists fills.
     */
    public void bindViews(View view) {
        comparator = new GenreCache();
        SideBar sideBar = (SideBar) view
                .findViewById(R.id.sidrbar);
        TextView dialog = (TextView) view
                .findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return;
                }
                // The view currently shown is scrolled. -1 means no entry matches the
                // letter.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    if (gridMode) {
                        gridView.setSelection(position);
                    } else {
                        listView.setSelection(position);
                    }
                }
            }
        });
        ClearEditText filterEdit = (ClearEditText) view
                .findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Every keystroke refilters from the full artists list, so deleting characters
                // widens the result again.
                filterArtists(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        artists = new ArrayList<IconEntry>();
        listView = (ListView) view.findViewById(R.id.artist_list);
        gridView = (PullToRefreshGridView) view
                .findViewById(R.id.gridview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // The row position refers to visibleArtists, which may be filtered, and sortKey
                // converts it to the entry's index in artists. For example, with artists [Abba,
                // Beck, Cher] and the filter "ch", visible row 0 is Cher, whose sortKey 2 selects
                // artists.get(2).
                int pos = visibleArtists.get(position).sortKey;
                adapter.ignoreIndex(pos);
                // The cast relies on loadArtists filling artists only with IdentifiedImageItem
                // instances.
                IdentifiedImageItem item = (IdentifiedImageItem) artists
                        .get(pos);
                AlbumListFragment2 fragment = new AlbumListFragment2();
                fragment.setArtistName(artists.get(pos).getName());
                fragment.setArtistId(item.mediaId);
                fragment.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
                // Opens the album list restricted to this artist, identified by its MediaStore
                // artist id.
                pushFragment(fragment);
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // Same mapping as the list click handler, so both layouts open the same artist for
                // the same visible row.
                int pos = visibleArtists.get(position).sortKey;
                adapter.ignoreIndex(pos);
                IdentifiedImageItem item = (IdentifiedImageItem) artists
                        .get(pos);
                AlbumListFragment2 fragment = new AlbumListFragment2();
                fragment.setArtistName(artists.get(pos).getName());
                fragment.setArtistId(item.mediaId);
                fragment.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
                pushFragment(fragment);
            }

        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                    int position, long id) {
                if (adapter != null) {
                    // Here the raw row position is passed, not the sortKey used by the click
                    // handlers.
                    adapter.ignoreIndex(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // Until this first load creates an adapter, the side bar handler returns early.
        loadArtists(null);
        tipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle flips the stored setting and saves the first visible row of the view
                // being hidden. Clearing adapter makes loadArtists create a new adapter for the
                // other view and restore that row. For example, with the grid showing and row 12
                // at the top, the list opens with row 12 selected.
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    adapter = null;
                    scrollPosition = gridView.getFirstVisiblePosition();
                    loadArtists(remoteArtists);
                } else {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    adapter = null;
                    scrollPosition = listView.getFirstVisiblePosition();
                    loadArtists(remoteArtists);
                }
            }
        });
    }

    /**
     * Rebuilds artists from the MediaStore query on every call, discarding earlier entries and any
     * filter.
     */
    public void loadArtists(List<String> remoteArtists) {
        artists.clear();
        Cursor passedArtists = getActivity().getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null,
                null, null);
        // moveToFirst is false for an empty result, which leaves artists empty.
        if (passedArtists.moveToFirst()) {
                String name = "";
                do {
                    long id = passedArtists
                            .getLong(
                                    passedArtists
                                            .getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                    name = passedArtists
                            .getString(
                                    passedArtists
                                            .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)
                                            );

                    // An artist with a null or empty name gets the localized placeholder name
                    // instead; both branches then store the item the same way.
                    if (TextUtils.isEmpty(name)) {
                        name = getResources().getString(R.string.artist_no_name);
                        artists.add(new IdentifiedImageItem(getDefaultCover(),
                                name, id));
                    } else {
                        artists.add(new IdentifiedImageItem(getDefaultCover(),
                                name, id));
                    }
                } while (passedArtists.moveToNext());
        }
        passedArtists.close();
        // With no artists, the views stay as they were; the adapter and visibleArtists are emptied.
        if (artists.isEmpty()) {
            if (adapter != null) {
                adapter.setItems(artists);
            }
            visibleArtists = artists;
        }
        if (!artists.isEmpty()) {
            // Sorting happens before the sortKey numbering, so sortKey equals each entry's index
            // in the sorted artists list, which the click handlers depend on.
            Collections.sort(artists, comparator);
            int index=0;
            for(IconEntry entry:artists){
                entry.sortKey=index;
                index++;
            }
            // An existing adapter is only refilled; a new one is made when adapter is null, which
            // is the first load or a load after a layout switch.
            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                gridMode=true;
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                tipButton.setBackgroundResource(R.drawable.grid_icon);
                if (adapter == null) {
                    adapter = new ItemListAdapter3(getActivity(),
                            artists);
                    adapter.setTextColorResId(R.color.color_ceceec);
                    // Only the grid adapter is set compact.
                    adapter.setCompact(true);
                    gridView.setAdapter(adapter);
                    // The scroll position is restored only when a new adapter is attached, not on
                    // later refills.
                    gridView.setSelection(scrollPosition);
                } else {
                    adapter.setItems(artists);
                }
            }else{
                gridMode=false;
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                tipButton.setBackgroundResource(R.drawable.list_icon);
                if (adapter == null) {
                    adapter = new ItemListAdapter3(getActivity(),
                            artists);
                    adapter.setTextColorResId(R.color.color_ceceec);
                    listView.setAdapter(adapter);
                    listView.setSelection(scrollPosition);
                } else {
                    adapter.setItems(artists);
                }
            }
            // A fresh load drops any filtering, since visibleArtists becomes the full list again.
            visibleArtists = artists;
        }          
    }

    public Drawable getDefaultCover() {
        return getResources().getDrawable(R.drawable.no_cover_art);
    }

    public void initTitle() {
        setTitle("Artists");
        setTextColorRes(R.color.color_ceceec);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the title, because bindViews has already loaded the artists.
        // Later resumes reload only when the stored grid/list setting no longer matches gridMode;
        // clearing adapter makes loadArtists bind a new one to the view that becomes visible.
        if (!loaded) {
            loaded = true;
            initTitle();
        } else {
            if (gridMode!=SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                adapter = null;
                loadArtists(remoteArtists);
            }
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_artists;
    }

    @Override
    public String getTitle() {
        return "LocalArtistListFragment";
    }
    
    @Override
    public void initViews(View view) {
        super.initViews(view);
        getActivity();
        bindViews(view);
    }
    
    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = false;
            switch (cmd) {
            case Mpdp.CMD_listartist:
                // The received list is kept in remoteArtists so later layout switches pass the
                // same list back to loadArtists.
                List<String> listartist = (List<String>)intent.getSerializableExtra("LISTARTIST");
                remoteArtists = listartist;
                loadArtists(listartist);
                break;
            case Mpdp.CMD_addgenre:
                // For an add-genre reply, RESULT picks the success or failure message page, filled
                // with actionName.
                result = intent.getBooleanExtra("RESULT", false);
                if (result) {
                    fragmentManager.openPageWithTitle(R.string.add_done_format, actionName, R.drawable.messagebox_ok);
                } else {
                    fragmentManager.openPageWithTitle(R.string.add_failed_format, actionName, R.drawable.messagebox_error);
                }
                break;
            default:
                break;
            }
        }
    }

    public final void filterArtists(String string) {
       List<IconEntry> filterArtists = new ArrayList<IconEntry>();
       // An empty filter restores the whole list, sorting artists in place with the same
       // comparator; because the sort is stable, the order numbered by sortKey is kept.
       if (TextUtils.isEmpty(string)) {
           filterArtists = artists;
           Collections.sort(filterArtists, comparator);
       } else {
           filterArtists.clear();
           for (IconEntry artist : artists) {
               // Matching is a case-insensitive substring test, first on the name and then on the
               // section title, and an entry is added at most once. position records the offset
               // where the match starts: for example, filter "be" in the name "Abbey" gives
               // position 2.
               if (artist.getName().toLowerCase()
                       .indexOf(string.toLowerCase()) != -1) {
                   artist.position = artist.getName().toLowerCase().indexOf(string.toLowerCase());
                   filterArtists.add(artist);
               }else if (artist.getSectionTitle().toLowerCase()
                       .indexOf(string.toLowerCase()) != -1) {
                   artist.position = artist.getSectionTitle().toLowerCase().indexOf(string.toLowerCase());
                   filterArtists.add(artist);
               }
           }
           if (filterArtists.size()>0) {
               // Only the filtered copy is reordered by sortListItems; artists keeps its sorted
               // order and sortKey values.
               sortListItems(filterArtists);
          }
       }
       // Before an adapter exists, only visibleArtists changes. The jump to the top uses the view
       // currently shown.
       if (adapter!=null) {
           adapter.setItems(filterArtists);
           if (filterArtists.size()>0) {
               if (gridMode) {
                   gridView.setSelection(0);
               } else {
                   listView.setSelection(0);
               }
           }
       }
       // The click handlers read this list, so it must stay in step with the items given to the
       // adapter.
       visibleArtists = filterArtists;
    }
}
