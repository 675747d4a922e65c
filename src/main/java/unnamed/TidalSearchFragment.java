/*
 * Searches an internet music catalog for artists, albums, tracks or playlists, shows the hits in a
 * list or a grid, and lets the user open, queue or play them. Requests go out through the
 * inherited mpd object. Their replies arrive later in onBroadcast as MPD_CMD_RECEIVE intents,
 * where each page is merged into the result holder for its type, stored in ACache and passed
 * through showResults to displayResults. A search can start from the search button, from typing
 * (debounced through searchHandler), from reaching the end of the list or pulling up the grid, or
 * from a request queued by setSearchType(type, key) and run in onResume. The static searchType,
 * searchKeyword and isSearchPending are shared by every instance, and the items list is both
 * filled here and held by the adapter. Results are fetched in pages of 48, and hasMore decides
 * whether another page may be asked for.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.internet.InternetAlbumInfoList;
import com.minelix.dms500.mpc.internet.InternetArtistInfo;
import com.minelix.dms500.mpc.internet.InternetArtistInfoList;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.internet.InternetTrackInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfoList;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsHelper.NavigationType;

/**
 * Which branch each handler takes depends on the static searchType, so one instance serves all
 * four result types in turn.
 */
public class TidalSearchFragment extends PickFragmentBase {


    public Button searchButton;
    public Button viewToggleButton;
    public EditText searchInput;
    public ListView listView;
    public PullToRefreshGridView pullGridView;
    public Spinner typeSpinner;
    /**
     * Rows shown by the adapter. The adapter is built with this same list object, and
     * displayResults clears and refills it in place.
     */
    public List<FileEntry> items;
    /**
     * While true, each successful adduuid reply makes playSong add the track after playIndex2,
     * until the track list ends, and then play from playIndex.
     */
    public boolean addPending = false;
    /**
     * Read by playSong only when addPending is false. True starts the added song by its id; false
     * shows an "added" message instead.
     */
    public boolean playableById = false;
    /**
     * When true, the searchX methods ignore ACache and always ask the server. Paging sets it so
     * that the cached list for the keyword is not shown again in place of the next page.
     */
    public boolean skipCache = false;
    /**
     * Whether another page of 48 may exist, as set by displayResults from the test in showResults.
     * Scroll-end and pull-up paging run only while it is true.
     */
    public boolean hasMore = false;
    /**
     * Loading footer added to the ListView only when a new list adapter is built while more pages
     * exist. It is null whenever no footer is attached, and the removal code checks for that.
     */
    public View footerView = null;
    public View progressView;
    public View emptyView;
    /**
     * Set by displayResults: true when the last results went to the grid, false when they went to
     * the list. onResume compares it with the stored setting to notice a change of view mode.
     */
    public boolean isOnline = false;
    /**
     * False until the first onResume, so the view-mode check is skipped on that first resume.
     */
    public boolean first = false;

    /**
     * Accumulated results for each type. Null means nothing has been loaded yet, so the next reply
     * becomes the results instead of being appended.
     */
    public InternetArtistInfoList artistResults;
    public InternetAlbumInfoList albumResults;
    public InternetTrackInfoList trackResults;
    public InternetPlaylistInfoList playlistResults;

    public SettingsListAdapter adapter;
    /**
     * First visible position saved before switching between list and grid. It is restored with
     * setSelection when the new adapter is built.
     */
    public int scrollPosition;
    /**
     * Index into trackResults of the track most recently added during a one-by-one add chain.
     */
    public int playIndex2;
    /**
     * What-code of the debounced text-search message. The watcher removes earlier messages with
     * this code before posting a new one.
     */
    public static int searchMessage = 100;
    /**
     * Chooses how a search reply is merged. True makes the reply replace the results of its type
     * and, if the reply is empty, clears what is shown. False appends the reply to existing
     * results, which is how pages accumulate. The button search also sets it false, but it nulls
     * the results first, so its reply still replaces them.
     */
    public boolean appendResults = false;
    /**
     * Built without an explicit looper, so it runs on the looper of the thread that creates the
     * fragment. It receives the delayed message posted by the TextWatcher, so the search runs once
     * the text has been unchanged for a second.
     */
    public Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == getSearchMessage()) {
                // The static keyword is set first because onBroadcast builds the cache key from it
                // when the reply arrives.
                searchKeyword = msg.obj.toString();
                if (!TextUtils.isEmpty(getSearchKeyword())) {
                    // True makes the reply replace the results, and an empty reply clears the
                    // shown rows.
                    appendResults = true;
                    if (getSearchType() == NavigationType.ArtistType) {
                        // The holder of the current type is nulled so that the previous keyword's
                        // results are not kept.
                        artistResults = null;
                        // isAppending false skips the wait window, so typing is not interrupted.
                        // The search starts at position 0 with a page size of 48.
                        searchArtists(msg.obj.toString(), 0, 48, false);
                    } else if (getSearchType() == NavigationType.AlbumType) {
                        albumResults = null;
                        searchAlbums(msg.obj.toString(), 0, 48, false);
                    } else if (getSearchType() == NavigationType.TrackType) {
                        trackResults = null;
                        searchTracks(msg.obj.toString(), 0, 48, false);
                    } else if (getSearchType() == NavigationType.PlaylistType) {
                        playlistResults = null;
                        searchPlaylists(msg.obj.toString(), 0, 48, false);
                    }
                }
            }

            // Returning false lets the Handler go on to its own handleMessage, which this plain
            // Handler leaves empty.
            return false;
        }
    });

    public TidalSearchFragment() {
        // the listener is built here but never handed to an adapter
        new SettingsListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                playTrackAt(position);
            }
        };
    }

    public static int getSearchMessage() {
        return searchMessage;
    }
    /**
     * Queues every track result at the end of the player's queue. playIndex is taken as the
     * current queue length before anything is added, so it points at the first new track; with 7
     * songs already queued, the new tracks start at position 7, and the CMD_addall reply plays
     * from there. It also sets addPending and resets playIndex2 to 0 for playSong.
     */
    public void queueFirstTrack() {
        playIndex = statusHolder.status.playlistlength;
        // With no track results, for example while another type is shown, nothing is queued, but
        // playIndex has already been updated.
        if (trackResults == null || trackResults.trackInfos == null || trackResults.trackInfos.isEmpty()) return;
        currentTrack = trackResults.trackInfos.get(0);
        if (currentTrack == null) {
            return;
        }
        addTracksToQueue(trackResults);
        playableById = true;
        addPending = true;
        playIndex2 = 0;
    }
    @Override
    public void onPlayAll() {
        // The play-mode string is sent before the tracks are queued, so playback from playIndex
        // follows that mode.
        mpd.setPlaymode("sequence");
        queueFirstTrack();
    }
    @Override
    public void onShuffleAll() {
        mpd.setPlaymode("shuffle");
        queueFirstTrack();
    }
    public final void addTracksToQueue(InternetTrackInfoList tracks) {
        // An empty or missing list sends nothing to the player.
        if (tracks == null || tracks.trackInfos == null || tracks.trackInfos.size() <= 0) return;
        mpd.addAll(tracks);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The first resume only records itself; the view-mode check applies to later resumes.
        if (!first) {
            first = true;
        } else {
            // The list/grid setting differs from how the results were last shown, so the adapter
            // is dropped and the rows are rebuilt for the current type.
            if (isOnline != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                adapter = null;
                // The number passed selects the result type in showResults: 148 artists, 145
                // albums, 147 tracks, 146 playlists.
                if (searchType == NavigationType.ArtistType) {
                    showResults(148);
                } else if (searchType == NavigationType.AlbumType) {
                    showResults(145);
                } else if (searchType == NavigationType.TrackType) {
                    showResults(147);
                } else if (searchType == NavigationType.PlaylistType) {
                    showResults(146);
                }
            }
        }
        // A search queued by setSearchType(type, key) runs here, possibly on an instance created after the
        // request. The static fields carry its type and text.
        if (searchKeyword != null && !TextUtils.isEmpty(searchKeyword) && isSearchPending) {
            // All result holders and rows are cleared, so the queued search starts empty whatever
            // type was shown before.
            artistResults = null;
            albumResults = null;
            trackResults = null;
            playlistResults = null;
            // The row list is reused when present and created only if it is still null.
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<FileEntry>();
            }
            if (searchType == NavigationType.ArtistType) {
                searchArtists(searchKeyword, 0, 48, true);
                // Moves the spinner to the position that matches the type, in the same order its
                // listener maps: 0 artists, 1 albums, 2 tracks, 3 playlists.
                typeSpinner.setSelection(0);

            } else if (searchType == NavigationType.AlbumType) {
                searchAlbums(searchKeyword, 0, 48, true);
                typeSpinner.setSelection(1);
            } else if (searchType == NavigationType.TrackType) {
                searchTracks(searchKeyword, 0, 48, true);
                typeSpinner.setSelection(2);
            } else if (searchType == NavigationType.PlaylistType) {
                searchPlaylists(searchKeyword, 0, 48, true);
                typeSpinner.setSelection(3);
            }

            // Setting the text fires the TextWatcher from bindViews, which queues a second,
            // debounced search for the same text one second later.
            searchInput.setText(searchKeyword);
        }
    }
    /**
     * Track that addCurrentTrack sends to the player and whose title playSong shows in its "added"
     * message.
     */
    public InternetTrackInfo currentTrack;
    /**
     * Asks the player to add currentTrack by its uuid. The CMD_adduuid reply then goes through
     * onBroadcast to playSong.
     */
    public final void addCurrentTrack() {
        LogUtil.d("TidalSearchFragment", "addid");
        if (currentTrack != null) {
            mpd.addUuid(currentTrack);
        }
    }
    /**
     * Opens the chosen result. Artists, albums and playlists push a detail fragment, and a track
     * is added and played. Each branch first checks position against its result list, so a
     * position past the list, such as the footer row, does nothing.
     */
    public void onItemClicked(int position) {
        LogUtil.d(TAG, "onClickListItem " + position);
        // A later reply for a search type appends to the current results instead of replacing
        // them.
        appendResults = false;
        if (searchType == NavigationType.ArtistType) {
            if (artistResults != null && artistResults.artistInfos != null && position < artistResults.artistInfos.size()) {
                TidalAlbumFragment fragment = new TidalAlbumFragment();
                fragment.setAlbumType(AlbumType.ALBUM_TYPE_SEARCH_ARTIST);
                fragment.setSearchArtist(artistResults.artistInfos.get(position).uuid);
                fragment.resetState();
                pushFragment(fragment);
            }
        } else if (searchType == NavigationType.AlbumType) {
            if (albumResults != null && albumResults.albumInfos != null && position < albumResults.albumInfos.size()) {
                MyMusicTrackFragment trackFragment = new MyMusicTrackFragment();
                InternetAlbumInfo album = albumResults.albumInfos.get(position);
                trackFragment.setAlbum(album);
                trackFragment.resetState();
                trackFragment.setFallbackArtist(album.title);
                trackFragment.setSortHidden(true);
                trackFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE);
                pushFragment(trackFragment);
            }

        } else if (searchType == NavigationType.PlaylistType) {

            if (playlistResults != null && playlistResults.playlistInfos != null
                    && position < playlistResults.playlistInfos.size()) {
                MyMusicTrackFragment trackFragment = new MyMusicTrackFragment();
                trackFragment.setPlaylist(playlistResults.playlistInfos.get(position));
                trackFragment.resetState();
                trackFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST);
                pushFragment(trackFragment);
            }
        } else if (searchType == NavigationType.TrackType) {
            if (trackResults != null && trackResults.trackInfos != null
                    && position < trackResults.trackInfos.size()) {
                // With addPending false and playableById true, the adduuid reply makes playSong
                // play the new song by its id.
                currentTrack = trackResults.trackInfos.get(position);
                addPending = false;
                addCurrentTrack();
                playableById = true;
            }
        }
    }
    /**
     * Adds the track at index without playing it: with both flags false, playSong shows an "added"
     * message. trackResults must hold at least index + 1 tracks.
     */
    public void playTrackAt(int index) {
        currentTrack = trackResults.trackInfos.get(index);
        playableById = false;
        addPending = false;
        mpd.addUuid(currentTrack);
    }
    private boolean hasMoreResults() {
        return hasMore;
    }
    /**
     * Setters here return the value just assigned.
     */
    private boolean setHasMore(boolean hasMore) {
        return this.hasMore = hasMore;
    }
    private boolean setSkipCache(boolean skip) {
        return this.skipCache = skip;
    }

    /**
     * Opens the long-press menu for the row at pos. Artists get only "Add to My Artists". The
     * other types get the queue actions, a type-specific "Add to My ..." entry and the two
     * playlist-saving actions. The dialog then receives the uuid, cover, title and description of
     * the matching result.
     */
    public final void showItemMenu(int pos) {
        // Rows beyond items open no menu, for example the list footer, which sits at position
        // items.size().
        if (pos >= items.size()) return;
        AlbumMenuDialogFragment dialogFragment = new AlbumMenuDialogFragment();
        List<QueueCommand> menuItems = new ArrayList<QueueCommand>();

        if (searchType == NavigationType.ArtistType) {
            menuItems.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Artists"));
        } else {
            menuItems.add(new QueueCommand(QueueCommand.Action.AddtoQueue, "Add to Queue"));
            menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceQueue, "Replace Queue"));
            menuItems.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext, getString(R.string.play_next)));
            if (searchType == NavigationType.PlaylistType) {
                menuItems.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Playlists"));
            } else if (searchType == NavigationType.AlbumType) {
                menuItems.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Albums"));
            } else if (searchType == NavigationType.TrackType) {
                menuItems.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Tracks"));
            }
            menuItems.add(new QueueCommand(QueueCommand.Action.SaveToPlaylist, getString(R.string.save_to_playlist)));
            menuItems.add(new QueueCommand(QueueCommand.Action.SaveAsPlaylist, getString(R.string.save_as_playlist)));
        }

        // The dialog is told which source the player status reports as active.
        dialogFragment.setSource(statusHolder.status.source.source);
        dialogFragment.setMenuItems(menuItems);
        // Fields a type lacks stay empty; an artist, for example, has no description.
        String uuid = "";
        String title = "";
        String cover = "";
        String desc = "";
        if (searchType == NavigationType.AlbumType) {
            InternetAlbumInfo item = albumResults.albumInfos.get(pos);
            uuid = item.uuid;
            title = item.title;
            cover = item.cover;
            desc = item.artist != null ? item.artist.name : "";
        } else if (searchType == NavigationType.ArtistType) {
            InternetArtistInfo item = artistResults.artistInfos.get(pos);
            uuid = item.uuid;
            title = item.name;
            cover = item.picture;
        } else if (searchType == NavigationType.PlaylistType) {
            InternetPlaylistInfo item = playlistResults.playlistInfos.get(pos);
            uuid = item.uuid;
            title = item.title;
            cover = item.image;
            // For example "12 tracks", followed by the formatted duration in parentheses when a
            // positive duration is known.
            desc = String.valueOf(item.total) + " tracks";
            if (item.duration > 0) {
                desc += "(" + AppUtil.formatDuration(item.duration) + ")";
            }
        } else if (searchType == NavigationType.TrackType) {
            InternetTrackInfo item = trackResults.trackInfos.get(pos);
            uuid = item.uuid;
            title = item.title;
            // Tracks take their cover and description from their album, or empty text when there
            // is none.
            cover = item.album != null ? item.album.cover : "";
            desc = item.album != null ? item.album.title : "";
        }
        dialogFragment.setAlbumData(new SongDisplayItem(uuid, cover, title, desc));
        dialogFragment.show(getFragmentManager(), "albummenudialog");
    }
    /**
     * Turns the result holder selected by param into rows for displayResults and decides whether
     * another page may exist. Unknown values and null holders do nothing. Another page is assumed
     * only when the server total exceeds what is loaded and the loaded count is a multiple of 48:
     * a total of 120 with 96 loaded gives true, while 100 loaded gives false because 100 % 48 is
     * 4.
     */
    public void showResults(int param) {

        boolean hasMoreItems = false;
        switch (param) {
            case 148:
                if (artistResults != null && artistResults.artistInfos != null) {
                    // A local list is built here; displayResults copies it into the shared items.
                    List<FileEntry> items = new ArrayList<>();
                    for (int i = 0; i < artistResults.artistInfos.size(); i++) {
                        items.add(new FileEntry(artistResults.artistInfos.get(i).name, "", artistResults.artistInfos.get(i).picture, ""));
                    }
                    if (artistResults.total <= artistResults.artistInfos.size()
                            || artistResults.artistInfos.size() % 48 != 0) {
                        hasMoreItems = false;
                    } else {
                        hasMoreItems = true;
                    }
                    displayResults(items, false, hasMoreItems);
                }
                break;
            case 145:
                if (albumResults != null && albumResults.albumInfos != null) {
                    List<FileEntry> items = new ArrayList<>();
                    for (int i = 0; i < albumResults.albumInfos.size(); i++) {
                        String desc = "";
                        if (albumResults.albumInfos.get(i).artist != null && !albumResults.albumInfos.get(i).artist.name.isEmpty()) {
                            // The artist name is wrapped in a colored font tag, so this
                            // description is HTML markup rather than plain text.
                            desc = "<font color='#9cc2e5'>" + albumResults.albumInfos.get(i).artist.name + "</font>";
                        }
                        items.add(new FileEntry(albumResults.albumInfos.get(i).title,
                                desc,
                                albumResults.albumInfos.get(i).cover, albumResults.albumInfos.get(i).audioQuality));
                    }
                    if (albumResults.total <= albumResults.albumInfos.size()
                            || albumResults.albumInfos.size() % 48 != 0) {
                        hasMoreItems = false;
                    } else {
                        hasMoreItems = true;
                    }
                    displayResults(items, false, hasMoreItems);
                }
                break;
            case 147:
                if (trackResults != null && trackResults.trackInfos != null) {
                    List<FileEntry> items = new ArrayList<>();
                    for (int i = 0; i < trackResults.trackInfos.size(); i++) {
                        InternetTrackInfo item = trackResults.trackInfos.get(i);
                        String desc = "";
                        // The description combines artist and album in two colors, as artist, then
                        // "-", then album title. When only one of them exists, that one alone is
                        // used.
                        if (item.artist != null && item.album != null) {
                            desc = "<font color='#ffe599'>" + item.artist.name + "</font>" +
                                    "<font color='#9cc2e5'>" + "-" + item.album.title + "</font>";
                        } else if (item.album != null) {
                            desc = "<font color='#ffe599'>" + item.album.title + "</font>";
                        } else if (item.artist != null) {
                            desc = "<font color='#9cc2e5'>" + item.artist.name + "</font>";
                        }
                        items.add(new FileEntry(trackResults.trackInfos.get(i).title,
                                desc,
                                item.album != null ? item.album.cover : "",
                                trackResults.trackInfos.get(i).audioQuality,
                                trackResults.trackInfos.get(i).duration_ms / 1000));
                    }
                    if (trackResults.total <= trackResults.trackInfos.size()
                            || trackResults.trackInfos.size() % 48 != 0) {
                        hasMoreItems = false;
                    } else {
                        hasMoreItems = true;
                    }
                    // isTrack true is passed only for tracks.
                    displayResults(items, true, hasMoreItems);
                }
                break;
            case 146:
                if (playlistResults != null && playlistResults.playlistInfos != null) {
                    List<FileEntry> items = new ArrayList<>();
                    for (int i = 0; i < playlistResults.playlistInfos.size(); i++) {
                        // Null playlist entries are skipped, so there can be fewer rows than
                        // entries in playlistInfos.
                        if (playlistResults.playlistInfos.get(i) == null) {
                            continue;
                        }
                        String desc = "";
                        // The description always names a track count, 0 when the count is not
                        // positive, and adds the duration in parentheses when it is positive.
                        if (playlistResults.playlistInfos.get(i).total > 0
                                && playlistResults.playlistInfos.get(i).duration > 0) {
                            desc = playlistResults.playlistInfos.get(i).total + " tracks" + "(" + AppUtil.formatDuration(playlistResults.playlistInfos.get(i).duration) + ")";
                        } else if (playlistResults.playlistInfos.get(i).total > 0) {
                            desc = playlistResults.playlistInfos.get(i).total + " tracks";
                        } else if (playlistResults.playlistInfos.get(i).duration > 0) {
                            desc = 0 + " tracks" + "(" + AppUtil.formatDuration(playlistResults.playlistInfos.get(i).duration) + ")";
                        } else {
                            desc = 0 + " tracks";
                        }
                        items.add(new FileEntry(playlistResults.playlistInfos.get(i).title,
                                desc,
                                playlistResults.playlistInfos.get(i).image, playlistResults.playlistInfos.get(i).audioQuality));
                    }
                    if (playlistResults.total <= playlistResults.playlistInfos.size()
                            || playlistResults.playlistInfos.size() % 48 != 0) {
                        hasMoreItems = false;
                    } else {
                        hasMoreItems = true;
                    }
                    displayResults(items, false, hasMoreItems);
                }
                break;
        }
    }


    /**
     * Finds the views and wires every listener: debounced typing, the type spinner, the search
     * button, clicks and long-presses on both views, paging on list end and grid pull-up, and the
     * list/grid toggle. It must run before any search reply is shown, because displayResults and
     * the listeners use these views and items.
     */
    public void bindViews(View v) {
        // A fresh, empty row list; any adapter built later holds this object.
        items = new ArrayList<>();

        searchInput = (EditText) v.findViewById(R.id.search_edit_text);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels the pending message and posts a new one 1000 ms later.
                // Typing "abc" quickly therefore runs a single search for "abc" one second after
                // the last key.
                String key = searchInput.getText().toString();
                Message msg = new Message();
                msg.what = getSearchMessage();
                msg.obj = key;
                searchHandler.removeMessages(getSearchMessage());
                searchHandler.sendMessageDelayed(msg, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        listView = (ListView) v.findViewById(R.id.listView);
        pullGridView = (PullToRefreshGridView) v.findViewById(R.id.pullList_grid);
        progressView = v.findViewById(R.id.progress_view);
        emptyView = v.findViewById(R.id.empty_view);

        typeSpinner = (Spinner) v.findViewById(R.id.type_spinner);
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.type_spinner_item);
        // The entries come from the search_type array, and their order must match the position
        // switch below.
        String[] spinners = getResources().getStringArray(R.array.search_type);
        for (int i = 0; i < spinners.length; i++) {
            adapter.add(spinners[i]);
        }
        //绑定 Adapter到控件
        adapter.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 map to artists, albums, tracks and playlists; any other
                // position leaves the type unchanged.
                switch (position) {
                    case 0:
                        setSearchType(NavigationType.ArtistType);
                        break;
                    case 1:
                        setSearchType(NavigationType.AlbumType);
                        break;
                    case 2:
                        setSearchType(NavigationType.TrackType);
                        break;
                    case 3:
                        setSearchType(NavigationType.PlaylistType);
                        break;
                }
                // When results are already shown, the rows, footer, refresh state and adapter are
                // reset, so the next display builds an adapter styled for the new type. The
                // listener itself starts no search.
                if (getAdapter() != null) {
                    setHasMore(false);
                    getItems().clear();
                    if (getListView() != null && footerView != null) {
                        getListView().removeFooterView(footerView);
                        footerView = null;
                    }
                    pullGridView.onRefreshComplete();
                    getAdapter().setItems(getItems());
                    // A null adapter makes displayResults build and attach a new one.
                    setAdapter(null);
                    getProgressView().setVisibility(View.GONE);
                    getEmptyView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        searchButton = (Button) v.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The static keyword is also the suffix of the cache key that onBroadcast writes.
                searchKeyword = searchInput.getText().toString();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // The results of the type are nulled below, so the reply replaces them even
                    // though appendResults is false.
                    appendResults = false;
                    if (getSearchType() == NavigationType.ArtistType) {
                        artistResults = null;
                        // isAppending true shows the wait window while this first page loads.
                        searchArtists(searchKeyword, 0, 48, true);
                    } else if (getSearchType() == NavigationType.AlbumType) {
                        albumResults = null;
                        searchAlbums(searchKeyword, 0, 48, true);
                    } else if (getSearchType() == NavigationType.TrackType) {
                        trackResults = null;
                        searchTracks(searchKeyword, 0, 48, true);
                    } else if (getSearchType() == NavigationType.PlaylistType) {
                        playlistResults = null;
                        searchPlaylists(searchKeyword, 0, 48, true);
                    }
                } else {
                    // Empty text shows an error page instead of starting a search.
                    fragmentManager.openPage(R.string.invalid_input, R.drawable.messagebox_error);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(position);
                return true;
            }
        });

        listView.

                setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Passes the selected position to the adapter and redraws the rows.
                        if (getAdapter() != null) {
                            getAdapter().onPositionChanged(position);
                            getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        pullGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires only when scrolling stops with the last row visible. getCount
                // includes the footer, so with 48 rows and a footer, position 48 must be visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    //最后一条
                    appendResults = false;
                    // hasMore is cleared before the request so that further scroll events cannot
                    // ask for the same page again; displayResults sets it anew from the reply.
                    if (hasMoreResults()) {
                        setHasMore(false);
                        // Skipping the cache matters because, for this keyword, ACache would
                        // return the results already shown.
                        setSkipCache(true);
                        if (getSearchType() == NavigationType.ArtistType) {
                            setSkipCache(true);
                            // The next page starts at the number of results already loaded, 48
                            // after the first page, and asks for 48 more. Because appendResults is
                            // false, the reply is appended.
                            searchArtists(searchInput.getText().toString(),
                                    getArtistResults().artistInfos.size(), 48, false);
                        } else if (getSearchType() == NavigationType.AlbumType) {
                            setSkipCache(true);
                            searchAlbums(searchInput.getText().toString(),
                                    getAlbumResults().albumInfos.size(), 48, false);
                        } else if (getSearchType() == NavigationType.PlaylistType) {
                            setSkipCache(true);
                            searchPlaylists(searchInput.getText().toString(),
                                    getPlaylistResults().playlistInfos.size(), 48, false);
                        } else if (getSearchType() == NavigationType.TrackType) {
                            setSkipCache(true);
                            searchTracks(searchInput.getText().toString(),
                                    getTrackResults().trackInfos.size(), 48, false);
                        }
                    } else if (getListView() != null && footerView != null) {
                        getListView().removeFooterView(footerView);
                        footerView = null;
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                appendResults = false;
                if (hasMoreResults()) {
                    setHasMore(false);
                    setSkipCache(true);
                    if (getSearchType() == NavigationType.ArtistType) {
                        setSkipCache(true);
                        searchArtists(searchInput.getText().toString(),
                                getArtistResults().artistInfos.size(), 48, false);
                    } else if (getSearchType() == NavigationType.AlbumType) {
                        setSkipCache(true);
                        searchAlbums(searchInput.getText().toString(),
                                getAlbumResults().albumInfos.size(), 48, false);
                    } else if (getSearchType() == NavigationType.PlaylistType) {
                        setSkipCache(true);
                        searchPlaylists(searchInput.getText().toString(),
                                getPlaylistResults().playlistInfos.size(), 48, false);
                    } else if (getSearchType() == NavigationType.TrackType) {
                        setSkipCache(true);
                        searchTracks(searchInput.getText().toString(),
                                getTrackResults().trackInfos.size(), 48, false);
                    }
                } else {
                    // Without more pages the pull indicator ends at once; otherwise displayResults
                    // ends it when it shows the reply through the existing adapter.
                    pullGridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

        });
        viewToggleButton = (Button) v.findViewById(R.id.view_toggle_button);
        viewToggleButton.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                            SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                            setAdapter(null);
                            setScrollPosition(pullGridView.getFirstVisiblePosition());
                            if (getSearchType() == NavigationType.ArtistType) {
                                showResults(148);
                            } else if (getSearchType() == NavigationType.AlbumType) {
                                showResults(145);
                            } else if (getSearchType() == NavigationType.TrackType) {
                                showResults(147);
                            } else if (getSearchType() == NavigationType.PlaylistType) {
                                showResults(146);
                            }
                        } else {
                            SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                            setAdapter(null);
                            // The footer belongs to the list that is being left, so it is removed
                            // before switching to the grid.
                            if (getListView() != null && footerView != null) {
                                getListView().removeFooterView(footerView);
                                footerView = null;
                            }
                            setScrollPosition(getListView().getFirstVisiblePosition());
                            if (getSearchType() == NavigationType.ArtistType) {
                                showResults(148);
                            } else if (getSearchType() == NavigationType.AlbumType) {
                                showResults(145);
                            } else if (getSearchType() == NavigationType.TrackType) {
                                showResults(147);
                            } else if (getSearchType() == NavigationType.PlaylistType) {
                                showResults(146);
                            }
                        }
                    }
                });


    }
//================================================
// set methods and get methods
//===============================================


    public static boolean isSearchPending;
    /**
     * Along with isSearchPending, these fields are static and shared by every instance.
     * setSearchType(type, key) fills them, onResume of the next resumed instance runs the request,
     * and any search reply in onBroadcast clears the pending flag.
     */
    public static NavigationType searchType = NavigationType.ArtistType;
    public static String searchKeyword = null;

    private List<FileEntry> getItems() {
        return items;
    }

    /**
     * Changes the type for every instance without queuing a search.
     */
    public static NavigationType setSearchType(NavigationType type) {
        return searchType = type;
    }

    public static String getSearchKeyword() {
        return searchKeyword;
    }

    public static NavigationType getSearchType() {
        return searchType;
    }

    private InternetArtistInfoList getArtistResults() {
        return artistResults;
    }

    private InternetAlbumInfoList getAlbumResults() {
        return albumResults;
    }

    private InternetTrackInfoList getTrackResults() {
        return trackResults;
    }

    private InternetPlaylistInfoList getPlaylistResults() {
        return playlistResults;
    }

    private ListView getListView() {
        return listView;
    }

    private View getProgressView() {
        return progressView;
    }

    private View getEmptyView() {
        return emptyView;
    }

    private SettingsListAdapter setAdapter(SettingsListAdapter adapter) {
        return this.adapter = adapter;
    }

    private SettingsListAdapter getAdapter() {
        return adapter;
    }

    private int setScrollPosition(int scrollPosition) {
        return this.scrollPosition = scrollPosition;
    }
//================================
// end set methods get methods
//=================================

    @Override
    public void initViews(View rootView) {
        // Runs the base setup first, then keeps the activity as the context for the ACache
        // lookups, and finally binds the views.
        super.initViews(rootView);
        context = this.getActivity();
        bindViews(rootView);
    }

    /**
     * Queues a search for onResume by setting the pending flag, type and keyword in the static
     * fields; nothing is searched right away.
     */
    public void setSearchType(NavigationType type, String key) {
        isSearchPending = true;
        searchType = type;
        searchKeyword = key;
    }

    /**
     * Shows the cached artists for the name when the cache is allowed and holds a non-empty list;
     * otherwise asks the player to search. The key joins Connection.serversType, the type code 148
     * and the name, the same form onBroadcast writes, so lists for different server types stay
     * apart. The request is for the name with "*" appended and covers positions start to start +
     * size, for example 48 to 96 for the second page. The wait window appears only for a first
     * page with isAppending true.
     */
    public void searchArtists(String artistName, int start, int size, boolean isAppending) {
        InternetArtistInfoList cached = (InternetArtistInfoList) ACache.get(context).getAsObject(
                Connection.serversType + "148" + artistName);
        if (skipCache == false && cached != null && cached.artistInfos != null && !cached.artistInfos.isEmpty()) {
            artistResults = cached;
            showResults(148);
            skipCache = false;
        } else {
            if (start == 0 && isAppending) {
                showWaitWindow("", 30);
            }
            mpd.searchArtist(artistName + "*", start, start + size);
        }
    }

    /**
     * Follows the same flow as searchArtists, with type code 147, except that the title is sent
     * without an appended "*".
     */
    public void searchTracks(String trackTitle, int start, int size, boolean isAppending) {
        InternetTrackInfoList cached = (InternetTrackInfoList) ACache.get(context).getAsObject(
                Connection.serversType + "147" + trackTitle);
        if (skipCache == false && cached != null && cached.trackInfos != null && !cached.trackInfos.isEmpty()) {
            trackResults = cached;
            showResults(147);
            skipCache = false;
        } else {
            if (start == 0 && isAppending) {
                showWaitWindow("", 30);
            }
            mpd.searchTrack(trackTitle, start, start + size);
        }
    }

    /**
     * Follows the same flow as searchArtists, with type code 146 and a "*" appended to the name.
     */
    public void searchPlaylists(String playlistName, int start, int size, boolean isAppending) {
        InternetPlaylistInfoList cached = (InternetPlaylistInfoList) ACache.get(context).getAsObject(
                Connection.serversType + "146" + playlistName);
        if (skipCache == false && cached != null && cached.playlistInfo != null && !cached.playlistInfos.isEmpty()) {
            playlistResults = cached;
            showResults(146);
            skipCache = false;
        } else {
            if (start == 0 && isAppending) {
                showWaitWindow("", 30);
            }
            mpd.searchPlaylist(playlistName + "*", start, start + size);
        }
    }

    /**
     * Follows the same flow as searchArtists, with type code 145 and a "*" appended to the name.
     */
    public void searchAlbums(String albumName, int start, int size, boolean isAppending) {
        InternetAlbumInfoList cached = (InternetAlbumInfoList) ACache.get(context).getAsObject(
                Connection.serversType + "145" + albumName);
        if (skipCache == false && cached != null && cached.albumInfos != null && !cached.albumInfos.isEmpty()) {
            albumResults = cached;
            showResults(145);
            skipCache = false;
        } else {
            if (start == 0 && isAppending) {
                showWaitWindow("", 30);
            }
            mpd.searchAlbum(albumName + "*", start, start + size);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_tidal_search;
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    public final static String TAG = "TidalSearchFragment";
    /**
     * Holds the most recent reply of each type. When a reply replaces the results, the holder and
     * this field refer to the same object.
     */
    public InternetArtistInfoList searchedArtists;
    public InternetAlbumInfoList searchedAlbums;
    public InternetTrackInfoList searchedTracks;
    public InternetPlaylistInfoList searchedPlaylists;

    /**
     * Handles player replies. Only MPD_CMD_RECEIVE intents are read; CMD picks the command, and
     * RESULT tells whether it succeeded, defaulting to false. Each search reply hides the wait
     * window, merges its page, caches the merged list under serversType, the type code and
     * searchKeyword, and shows it. An empty or failed reply shows the no-result page.
     */
    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmdId = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);

            switch (cmdId) {
                case Mpdp.CMD_adduuid:
                    if (result) {
                        // A song was added by uuid; playSong decides whether to add the next
                        // track, start playback or report the add.
                        playSong(intent);
                    }
                    break;
                case Mpdp.CMD_addall:
                    if (result) {
                        // After queueFirstTrack has added all tracks, playback starts at
                        // playIndex, the first of them.
                        mpd.play(playIndex);
                    }
                    break;
                case Mpdp.CMD_searchArtist: {
                    hideWaitWindow();
                    // Any search reply, successful or not, ends a request queued by setSearchType(type, key).
                    isSearchPending = false;
                    searchedArtists = (InternetArtistInfoList) intent.getSerializableExtra("SEARCHARTIST");
                    // A non-empty page extends the current artists when results exist and
                    // appendResults is false; otherwise it becomes the results.
                    if (searchedArtists != null && !searchedArtists.artistInfos.isEmpty()) {
                        if (artistResults != null && !appendResults) {
                            artistResults.artistInfos.addAll(searchedArtists.artistInfos);
                        } else {
                            artistResults = searchedArtists;
                        }
                        // A merged page is shown only when the command succeeded. The old cache
                        // entry is removed, then the merged list is stored under the same key.
                        if (result) {
                            if (artistResults != null && !artistResults.artistInfos.isEmpty()) {
                                ACache.get(getActivity()).remove(
                                        Connection.serversType + "148" + searchKeyword);
                                ACache.get(getActivity()).put(
                                        Connection.serversType + "148" + searchKeyword,
                                        artistResults);
                                showResults(148);
                            } else {
                                fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                            }
                        } else {
                            //search fail
                            fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        }
                    } else {
                        fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        //search returns empty
                        //Set adpter empty if this is user search result(append mode)
                        if (appendResults) {
                            // The previous results are emptied so the view shows no rows. With no
                            // results yet, the reply, possibly null, is stored instead, and
                            // showResults does nothing for a null holder.
                            if (artistResults != null && artistResults.artistInfos != null) {
                                artistResults.artistInfos.clear();
                            } else {
                                artistResults = searchedArtists;
                            }
                            showResults(148);
                        }
                    }
                    break;
                }
                case Mpdp.CMD_searchAlbum: {
                    hideWaitWindow();
                    isSearchPending = false;
                    searchedAlbums = (InternetAlbumInfoList) intent.getSerializableExtra("SEARCHALBUM");
                    // Same merge, cache and display steps as the artist reply, using albums and
                    // type code 145.
                    if (searchedAlbums != null && !searchedAlbums.albumInfos.isEmpty()) {
                        if (albumResults != null && !appendResults) {
                            albumResults.albumInfos.addAll(searchedAlbums.albumInfos);
                        } else {
                            albumResults = searchedAlbums;
                        }
                        if (result) {
                            if (albumResults != null && !albumResults.albumInfos.isEmpty()) {
                                ACache.get(getActivity()).remove(
                                        Connection.serversType + "145" + searchKeyword);
                                ACache.get(getActivity()).put(
                                        Connection.serversType + "145" + searchKeyword,
                                        albumResults);
                                showResults(145);
                            } else {
                                fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                            }
                        } else {
                            fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        }
                    } else {
                        fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        //Set adpter empty if this is user search result(append mode)
                        if (appendResults) {
                            if (albumResults != null && albumResults.albumInfos != null) {
                                albumResults.albumInfos.clear();
                            } else {
                                albumResults = searchedAlbums;
                            }
                            showResults(145);
                        }
                    }
                    break;
                }
                case Mpdp.CMD_searchTrack: {
                    hideWaitWindow();
                    isSearchPending = false;
                    searchedTracks = (InternetTrackInfoList) intent.getSerializableExtra("SEARCHTRACK");
                    // Same steps as the artist reply, using tracks and type code 147.
                    if (searchedTracks != null && !searchedTracks.trackInfos.isEmpty()) {
                        if (trackResults != null && !appendResults) {
                            trackResults.trackInfos.addAll(searchedTracks.trackInfos);
                        } else {
                            trackResults = searchedTracks;
                        }
                        if (result) {
                            if (trackResults != null && !trackResults.trackInfos.isEmpty()) {
                                ACache.get(getActivity()).remove(
                                        Connection.serversType + "147" + searchKeyword);
                                ACache.get(getActivity()).put(
                                        Connection.serversType + "147" + searchKeyword,
                                        trackResults);
                                showResults(147);
                            } else {
                                fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                            }
                        } else {
                            fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        }
                    } else {
                        //Set adpter empty if this is user search result(append mode)
                        fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        if (appendResults) {
                            if (trackResults != null && trackResults.trackInfos != null) {
                                trackResults.trackInfos.clear();
                            } else {
                                trackResults = searchedTracks;
                            }
                            showResults(147);
                        }
                    }
                    break;
                }
                case Mpdp.CMD_searchPlaylist: {
                    hideWaitWindow();
                    isSearchPending = false;
                    searchedPlaylists = (InternetPlaylistInfoList) intent.getSerializableExtra("SEARCHPLAYLIST");
                    // Same steps as the artist reply, using playlists and type code 146.
                    if (searchedPlaylists != null && !searchedPlaylists.playlistInfos.isEmpty()) {
                        if (playlistResults != null && !appendResults) {
                            playlistResults.playlistInfos.addAll(searchedPlaylists.playlistInfos);
                        } else {
                            playlistResults = searchedPlaylists;
                        }
                        if (result) {
                            if (playlistResults != null && !playlistResults.playlistInfos.isEmpty()) {
                                ACache.get(getActivity()).remove(
                                        Connection.serversType + "146" + searchKeyword);
                                ACache.get(getActivity()).put(
                                        Connection.serversType + "146" + searchKeyword,
                                        playlistResults);
                                showResults(146);
                            } else {
                                fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                            }
                        } else {
                            fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        }
                    } else {
                        //Set adpter empty if this is user search result(append mode)
                        fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                        if (appendResults) {
                            if (playlistResults != null && playlistResults.playlistInfo != null) {
                                playlistResults.playlistInfos.clear();
                            } else {
                                playlistResults = searchedPlaylists;
                            }
                            showResults(146);
                        }
                    }
                    break;
                }
            }
        }
    }
    /**
     * Reacts to a successful add by uuid, using the song id from ADD_ID; -1, the default when the
     * extra is missing, does nothing. While addPending is set, it moves playIndex2 on and adds
     * that track, so tracks are added one reply at a time. When playIndex2 reaches the track
     * count, for example 20 after the 20th reply for a 20-track list, the chain stops and playback
     * starts from playIndex. Otherwise a song marked playable by id starts at once, and any other
     * add shows a confirmation with the track title.
     */
    public final void playSong(Intent intent) {
        int id = intent.getIntExtra("ADD_ID", -1);
        LogUtil.d(TAG, "playSong songid =" + id + " flag_addadd = " + addPending);
        if (id != -1) {
            if (addPending) {
                playIndex2++;
                int size = 0;
                // Only track results feed this chain. For any other type size stays 0, so the
                // first reply ends the chain and starts playback.
                if (searchType == NavigationType.TrackType) {
                    size = trackResults.trackInfos.size();
                }
                if (playIndex2 < size) {
                    if (searchType == NavigationType.TrackType) {
                        currentTrack = trackResults.trackInfos.get(playIndex2);
                    }
                    addCurrentTrack();
                } else {
                    addPending = false;
                    mpd.play(playIndex);
                }
            } else if (playableById) {
                mpd.playid(id);
            } else {
                fragmentManager.openPageWithTitle(R.string.add_done_format, currentTrack.title,
                        R.drawable.messagebox_ok);
            }
        }
    }
    /**
     * Copies files into the shared items, records hasMore and shows the rows in the grid or the
     * list, as the stored setting chooses. An adapter is built only when none exists, with
     * subtitle and text-color settings for the current type; an existing adapter just receives the
     * refilled items.
     */
    public final void displayResults(List<FileEntry> files, boolean isTrack, boolean hasMoreItems) {
        if (items != null) {
            items.clear();
        }
        // Tracks make the progress and empty views visible, while all other types hide them.
        if (isTrack) {
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        if (files != null) {
            // An empty page shows the no-result message, and the rows stay cleared.
            if (files.isEmpty()) {
                fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
            }
            for (int i = 0; i < files.size(); i++) {
                items.add(files.get(i));
            }
            if (hasMoreItems) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
        if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
            // isOnline records grid mode for the check in onResume.
            isOnline = true;
            pullGridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            viewToggleButton.setBackgroundResource(R.drawable.grid_icon);
            if (adapter == null) {
                adapter = new SettingsListAdapter(getActivity(), items);
                adapter.setCompact(true);

                if (searchType == NavigationType.ArtistType) {
                    adapter.setShowSubtitles(false);
                    adapter.setTextColorRes(R.color.color_ceceec);
                } else if (searchType == NavigationType.AlbumType) {
                    adapter.setShowSubtitles(true);
                    adapter.setTextColorRes(R.color.color_ffffff);
                } else if (searchType == NavigationType.TrackType) {
                    adapter.setShowSubtitles(true);
                    adapter.setTextColorRes(R.color.color_ff32d7fb);
                } else if (searchType == NavigationType.PlaylistType) {
                    adapter.setShowSubtitles(true);
                    adapter.setTextColorRes(R.color.orange1);
                }
                pullGridView.setAdapter(adapter);
                adapter.setItems(items);
                // Restores the position saved when switching away from the list.
                pullGridView.setSelection(scrollPosition);
            } else {
                adapter.setItems(items);
                // Ends the pull-up refresh that fetched this page.
                pullGridView.onRefreshComplete();
            }
            // Pull-up paging is enabled only while another page may exist.
            if (hasMore) {
                pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            isOnline = false;
            pullGridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            viewToggleButton.setBackgroundResource(R.drawable.list_icon);
            if (adapter == null) {
                adapter = new SettingsListAdapter(getActivity(), items);
                if (searchType == NavigationType.ArtistType) {
                    adapter.setShowSubtitles(false);
                    adapter.setTextColorRes(R.color.color_ceceec);

                } else if (searchType == NavigationType.AlbumType) {
                    adapter.setShowSubtitles(true);
                    adapter.setTextColorRes(R.color.color_ffffff);
                } else if (searchType == NavigationType.TrackType) {
                    adapter.setShowSubtitles(true);
                    adapter.setTextColorRes(R.color.color_ff32d7fb);
                } else if (searchType == NavigationType.PlaylistType) {
                    adapter.setShowSubtitles(true);
                    adapter.setTextColorRes(R.color.orange1);
                }
                // Only tracks in the list view turn setShowInfo on.
                if (searchType == NavigationType.TrackType) {
                    adapter.setShowInfo(true);
                } else {
                    adapter.setShowInfo(false);
                }
                // The footer is added before setAdapter, which older ListView implementations
                // require. It is attached only together with a new adapter, so a page appended to
                // an existing list gets no new footer.
                if (hasMore) {
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, null);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                listView.setSelection(scrollPosition);
                adapter.setItems(items);
            } else {
                adapter.setItems(items);
            }
        }
    }
}
