package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500phone.fragment.QueueFragment;

import java.util.Arrays;

/**
 * The library menu for a UPnP media server source: the same page as for network shares (stats,
 * update progress), but its rows browse the server by folder, album or artist
 * (UpnpFolderListFragment2) or open the queue.
 */
public class UpnpMedialibListFragment extends MedialibListFragment {

    @Override
    public void initMedialibViews(View view) {
        super.initMedialibViews(view);
        // Row order of R.array.upnp_list: folders, albums, artists, queue.
        listView.setAdapter(new StringListAdapter2(getActivity(),
                Arrays.asList(getResources().getStringArray(R.array.upnp_list))));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseStreamingFragment fragment = null;
                UpnpFolderListFragment2.BrowseMode[] modes = {UpnpFolderListFragment2.BrowseMode.Folder,
                        UpnpFolderListFragment2.BrowseMode.Album, UpnpFolderListFragment2.BrowseMode.Artist};
                if (position < modes.length) {
                    UpnpFolderListFragment2 browse = new UpnpFolderListFragment2();
                    browse.setViewMode(modes[position]);
                    fragment = browse;
                } else if (position == 3) {
                    fragment = new QueueFragment();
                }
                if (fragment != null) {
                    pushFragment(fragment);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "UpnpMedialibListFragment";
    }
}
