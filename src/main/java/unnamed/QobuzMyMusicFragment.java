package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "My Qobuz Music": the entry to the signed-in user's own Qobuz content. Each row opens one list:
 * favourite albums, favourite tracks, favourite artists, the user's playlists, purchased albums
 * and purchased tracks. Rows are matched by position, in the order of R.array.qobuz_my_music_items.
 */
public class QobuzMyMusicFragment extends BaseStreamingFragment {
	public ListView listView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_qobuz_my_music;
	}

	@Override
	public String getTitle() {
		return "QobuzMyMusicFragment";
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		listView = (ListView) view.findViewById(R.id.qobuz_my_music_list);
		List<String> items = new ArrayList<String>(Arrays.asList(
				getResources().getStringArray(R.array.qobuz_my_music_items)));
		listView.setAdapter(new StringListAdapter2(getActivity(), items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.d("QobuzMyMusicFragment", "position = " + position);
				openItem(position);
			}
		});
	}

	/**
	 * The album lists load by listType; QobuzListFragment loads a list type only with
	 * ALBUM_TYPE_NEW_RELEASE, as the genre popup sets it for every chart.
	 */
	public void openItem(int position) {
		BaseStreamingFragment fragment = null;
		switch (position) {
		case 0:
			fragment = albumList("myAlbum");
			break;
		case 1:
			fragment = trackList(TrackType.TRACK_TYPE_UNDER_QOBUZ_MYTRACK, "mytracks");
			break;
		case 2:
			QobuzArtistFragment artists = new QobuzArtistFragment();
			artists.resetLoaded();
			fragment = artists;
			break;
		case 3:
			fragment = albumList("myPlaylist");
			break;
		case 4:
			fragment = albumList("purchases");
			break;
		case 5:
			fragment = trackList(TrackType.TRACK_TYPE_UNDER_QOBUZ_PURCHASES, "purchases");
			break;
		}
		if (fragment != null) {
			pushFragment(fragment);
		}
	}

	public QobuzListFragment albumList(String listType) {
		QobuzListFragment list = new QobuzListFragment();
		list.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
		list.setListType(listType);
		list.resetLoaded();
		return list;
	}

	public QobuzTrackFragment trackList(TrackType trackType, String listType) {
		QobuzTrackFragment tracks = new QobuzTrackFragment();
		tracks.setTrackType(trackType);
		tracks.setListType(listType);
		tracks.resetLoaded();
		return tracks;
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
	}
}
