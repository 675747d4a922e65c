/*
 * Lists TIDAL moods or genres that the device sends back. onResume asks the device for the list
 * once, and onBroadcast fills names and genreList from the reply. A row tap then either pushes a
 * playlist screen or opens a popup for the chosen genre. selectedGenre is shared state: the
 * row-click listener sets it, and the popup's buttons read it when pressed. setCategory must be
 * called before the first resume, because the request and the title depend on it.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minelix.dms500.mpc.internet.InternetGenre;
import com.minelix.dms500.mpc.internet.InternetGenreList;

import java.util.ArrayList;
import java.util.List;

/**
 * The TIDAL moods or genres that the device lists, chosen by setCategory("mood" or "genre"). A
 * mood opens its playlists. A genre offers its playlists, albums or tracks in a popup. The
 * category and the entry's path are what the device's list commands take.
 */
public class PlaylistFragment extends PickFragmentBase {
    /**
     * "mood" selects the mood list and playlists directly; any other value is sent to the device
     * as the genre category.
     */
    public String category = "";
    public ListView listView;
    public InternetGenreList genreList;
    /**
     * Holds one name per entry, index for index with genreList.genres, so a row position also
     * indexes the genre.
     */
    public List<String> names = new ArrayList<>();
    public StringListAdapter2 adapter;
    /**
     * Set on the first resume so that returning from a pushed screen does not request and redraw
     * the list again.
     */
    public boolean started = false;
    public PopupWindow genrePopup;
    public InternetGenre selectedGenre;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tidal_category;
    }

    @Override
    public String getTitle() {
        return "TidalPlaylistCategoryFragment";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        listView = (ListView) view.findViewById(R.id.category_list);
        adapter = new StringListAdapter2(getActivity(), names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This ignores taps made before the reply arrives and any position past the
                // current genre list.
                if (genreList == null || position >= genreList.genres.size())
                    return;
                selectedGenre = genreList.genres.get(position);
                if (category.equals("mood")) {
                    openPlaylists(selectedGenre);
                } else {
                    // The tapped row is only used to reach a window for the popup, which is
                    // centred on the screen.
                    showGenrePopup(view);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is asked for once; coming back from a playlist keeps it.
        if (!started) {
            started = true;
            setTitle(category.equals("mood") ? "Playlists" : "Genre");
            // The wait window is hidden in onBroadcast when either list reply arrives, whether it
            // succeeded or failed.
            showWaitWindow("", 30);
            if (category.equals("mood")) {
                mpd.moodList();
            } else {
                mpd.genreList(category);
            }
        }
    }

    public void openPlaylists(InternetGenre genre) {
        PlaylistFragment2 ft = new PlaylistFragment2();
        ft.setPlaylistType(PlaylistFragment2.PlaylistType.PLAYLIST_TYPE_UNDER_GENRE);
        // The category is passed on as the source key, so the playlist screen lists under the same
        // mood or genre category.
        ft.setSourceKey(category);
        ft.setGenre(genre.path);
        pushFragment(ft);
    }

    /**
     * The popup is built once; its buttons act on the genre tapped last.
     */
    public void showGenrePopup(View view) {
        // The popup and its listeners are built only once. The listeners read selectedGenre when
        // clicked, so they act on the genre tapped most recently.
        if (genrePopup == null) {
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_tidal_menu, null);
            Button playlists = (Button) popView.findViewById(R.id.btn1);
            Button albums = (Button) popView.findViewById(R.id.btn2);
            Button tracks = (Button) popView.findViewById(R.id.btn3);
            Button cancel = (Button) popView.findViewById(R.id.btn_cancel);
            playlists.setText(R.string.popup_menu_playlists);
            albums.setText(R.string.title_albums);
            tracks.setText(R.string.tracks);
            // The final true makes the popup focusable when it is created.
            genrePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            playlists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genrePopup.dismiss();
                    openPlaylists(selectedGenre);
                }
            });
            albums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genrePopup.dismiss();
                    TidalAlbumFragment ft = new TidalAlbumFragment();
                    ft.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_GENRE);
                    ft.setListType(category);
                    ft.setGenre(selectedGenre.path);
                    ft.resetState();
                    pushFragment(ft);
                }
            });
            tracks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genrePopup.dismiss();
                    MyMusicTrackFragment ft = new MyMusicTrackFragment();
                    ft.resetState();
                    ft.setTrackType(TrackType.TRACK_TYPE_UNDER_TIDAL_GENER);
                    ft.setTidalCategoryId(category);
                    ft.setTidalSubId(selectedGenre.path);
                    pushFragment(ft);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genrePopup.dismiss();
                }
            });
        }
        genrePopup.setFocusable(true);
        genrePopup.setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss the popup.
        genrePopup.setBackgroundDrawable(new BitmapDrawable());
        genrePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            // Replies for other commands reach this fragment as well, so the switch picks the
            // extra key and returns before touching the wait window.
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            String extraKey;
            switch (cmd) {
                case Mpdp.CMD_genreList:
                    extraKey = "GENRELIST";
                    break;
                // Command 150 is read with the MOODLIST extra, matching the moodList request.
                case 150:
                    extraKey = "MOODLIST";
                    break;
                default:
                    return;
            }
            hideWaitWindow();
            if (result) {
                // The whole list is replaced, and names is rebuilt from it so that row positions
                // stay aligned with genreList.genres.
                genreList = (InternetGenreList) intent.getSerializableExtra(extraKey);
                names.clear();
                for (InternetGenre genre : genreList.genres) {
                    names.add(genre.name);
                }
                adapter.setItems(names);
                // An empty list shows the no-match page instead of an empty screen.
                if (names.isEmpty()) {
                    fragmentManager.openPage(R.string.str_nomatch, R.drawable.err_no_track);
                }
            } else {
                // As the other TIDAL lists do, a failed list asks the device to sign in again.
                mpd.login();
                // After asking the device to sign in again, the page tells the user the TIDAL
                // sign-in has expired.
                fragmentManager.openPage(R.string.tidal_login_expired, R.drawable.err_no_track);
            }
        }
    }
}
