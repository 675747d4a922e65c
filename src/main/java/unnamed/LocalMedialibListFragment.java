/*
 * Shows a fixed menu of local media views and starts a UPnP service while its views are built.
 * Tapping a row pushes the matching fragment. The service created in initLocalViews lives until
 * onDestroy shuts it down and clears the field. onResume hides the toolbar tip and shows search.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.QueueFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalMedialibListFragment extends BaseStreamingFragment {

	public ConfigHolder mediaLibrary = ConfigHolder.getInstance();

	public UpnpService upnpService;

	public ListView listView;

	public LocalMedialibListFragment() {

	}

	/**
	 * @see BaseStreamingFragment#initViews(View)
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Local views are added only after the superclass has built its own.
		this.initLocalViews(view);
	}

	public void initLocalViews(View view) {
		listView = (ListView) view.findViewById(R.id.local_fragment_local_list);
		String[] stringArray = getResources().getStringArray(R.array.local_list);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < stringArray.length; i++) {
			items.add(stringArray[i]);
		}
		StringListAdapter2 adapter = new StringListAdapter2(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.d("LocalMedialibList", "position = " + position);
				BaseStreamingFragment fragment = null;
				// Positions follow the order of R.array.local_list. Rows beyond index 3 match no
				// case, leave fragment null and push nothing.
				switch (position) {
				case 0:				//按艺术家
					fragment = new LocalArtistListFragment();
					break;
				case 1:				//按专辑
					fragment = new AlbumListFragment2();
					((AlbumListFragment2)fragment).setAlbumType(AlbumType.ALBUM_TYPE_ALL);
					break;
				case 2:
					fragment =  new LocalBrowseFragment();
					break;
				case 3:
					fragment = new QueueFragment();
					break;
				default:
					break;
				}
				if(null!=fragment){
					pushFragment(fragment);
				}
			}
		});
		//UPnP服务
		try {
			// If the constructor or getLibrary throws IOException, the trace is printed, count
			// keeps its old value and the log line below still runs. If the constructor failed,
			// upnpService stays null, which the null check in onDestroy allows for.
			upnpService = new UpnpService(6620,new File("/"));
			mediaLibrary.count = upnpService.getLibrary();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.d("LocalMedialibList", "try create UPnPService");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_localfragment_local;
	}

	@Override
	public String getTitle() {
		return "LocalMedialibListFragment";
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after shutdown means a second onDestroy, or one after a failed start,
		// calls nothing.
		if (this.upnpService != null) {
			upnpService.shutdown();
			upnpService = null;
		}
	}

	/**
	 * @see Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * @see Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		SortableToolbarView sortableToolbarView = titleBarManager;
		// titleBarManager can be null here, so both toolbar calls are guarded.
		if (sortableToolbarView != null) {
			sortableToolbarView.setTipVisible(false);
			titleBarManager.setSearchVisible(true);
		}
	}
}
