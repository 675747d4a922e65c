package unnamed;

import android.app.FragmentTransaction;
import android.view.View;

/**
 * First setup screen, shown when the phone is on the device's own Wi-Fi ("DMS-WiFi"): the device
 * can now be given the network it should join. Its button goes on to HotspotFragment.
 */
public class ContentFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content;
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotspotFragment fragment = new HotspotFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.parent, fragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public String getTitle() {
        return "ContentFragment";
    }
}
