/*
 * Shows the finish-setup screen. Its button replaces whatever fragment is in the R.id.parent
 * container with a DevicelistFragment and turns the title bar back on. Nothing else happens when
 * the screen is created.
 */
package unnamed;

import android.app.FragmentTransaction;
import android.view.View;

import com.minelix.dms500phone.fragment.DevicelistFragment;

public class FinishSetupFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_finish_setup;
    }

    @Override
    public void initViews(View view) {
        View setupButton = view.findViewById(R.id.setupButton);
        setupButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DevicelistFragment devicelistFragment = new DevicelistFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.parent, devicelistFragment);
                // commitAllowingStateLoss lets the replacement go through even after the
                // activity's state has been saved; the change may then be lost if that state is
                // restored.
                transaction.commitAllowingStateLoss();
                titleBarManager.setVisible(true);
            }
        });
    }

    @Override
    public String getTitle() {
        return "FinishSetupFragment";
    }

}
