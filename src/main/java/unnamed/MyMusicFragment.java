package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * "My TIDAL Music": the signed-in user's own tracks, albums, artists and playlists, which the
 * device lists. It is also the base of MyMusicTrackFragment (the track lists), whose layout has
 * no menu list.
 */
public class MyMusicFragment extends PickFragmentBase {
    public ListView menuList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_music;
    }

    @Override
    public String getTitle() {
        return "MyMusicFragment";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        menuList = (ListView) view.findViewById(R.id.my_music_list);
        // The track lists that extend this screen bring their own layout and views.
        if (menuList == null) {
            return;
        }
        setTitle("My TIDAL Music");
        List<String> entries = new ArrayList<>();
        entries.add("Tracks");
        entries.add("Albums");
        entries.add("Artists");
        entries.add("Playlists");
        menuList.setAdapter(new StringListAdapter2(getActivity(), entries));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(position);
            }
        });
    }

    /**
     * Rows in order: tracks, albums, artists, playlists. Each screen loads its list from the
     * device when it first resumes.
     */
    public void openEntry(int position) {
        switch (position) {
            case 0: {
                MyMusicTrackFragment ft = new MyMusicTrackFragment();
                ft.resetState();
                ft.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_ALL);
                pushFragment(ft);
                break;
            }
            case 1: {
                TidalAlbumFragment ft = new TidalAlbumFragment();
                ft.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                ft.setListType("mymusic");
                ft.resetState();
                pushFragment(ft);
                break;
            }
            case 2:
                pushFragment(new TidalArtistsFragment());
                break;
            case 3: {
                PlaylistFragment2 ft = new PlaylistFragment2();
                ft.setPlaylistType(PlaylistFragment2.PlaylistType.MYMUSIC_PLAYLIST);
                ft.setSourceKey("mymusic");
                pushFragment(ft);
                break;
            }
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
    }
}
