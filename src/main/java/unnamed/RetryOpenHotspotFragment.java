/*
 * A retry screen for opening the hotspot. Its search button swaps a new HotspotFragment into the
 * R.id.parent container in place of this one.
 */
package unnamed;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

public class RetryOpenHotspotFragment extends BaseFragment {
	@Override
    public void initViews(View view) {
		view.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotspotFragment fragment = new HotspotFragment();
                FragmentManager fm = getFragmentManager();

                // replace the current fragment with a new instance of hotspotFragment
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.parent, fragment);
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state, where commit() would throw.
                ft.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public int getLayoutId() {
		return R.layout.fragment_retry_open_hotspot;
	}

    @Override
    public String getTitle() {
        return "RetryOpenHotspotFragment";
    }
}
