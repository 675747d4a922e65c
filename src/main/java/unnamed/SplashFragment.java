/*
 * Shows a splash layout, then picks the first real screen two seconds after its views are set up.
 * initViews posts message 1 to the handler with a delay, and the handler calls showNextScreen.
 * That method reads the current Wi-Fi SSID. It replaces the parent container with the content
 * screen when the SSID matches the quoted network name, and with the device list otherwise.
 * onDestroy removes the pending message so a destroyed fragment does not switch screens.
 */
package unnamed;

import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.DevicelistFragment;

public class SplashFragment extends BaseFragment {

    /**
     * Only what == 1 is handled; it is the delayed message posted in initViews and removed in
     * onDestroy.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showNextScreen();
                    break;
            }
        }
    };
    public final void showNextScreen() {
        // A detached fragment has no manager to commit through, so the switch is dropped.
        if(getFragmentManager() == null)
            return;
        String ssid="";
       if(getActivity()!=null)
           ssid = NetworkUtils.getWifiSsid(getActivity());
        // The literal includes the surrounding double quotes, so the SSID must arrive quoted to
        // match; an empty SSID (no activity or no Wi-Fi) falls to the device list.
        if (!TextUtils.isEmpty(ssid)&&ssid.compareTo("\"DMS-WiFi\"")==0) {
            ContentFragment sceneSettingFragment = new ContentFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.parent, sceneSettingFragment);
            // The commit comes from a delayed callback that may run after state is saved, so state
            // loss is allowed rather than throwing.
            transaction.commitAllowingStateLoss();
        } else {
            DevicelistFragment fragment = new DevicelistFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.parent, fragment);
            transaction.commitAllowingStateLoss();
            titleBarManager.setVisible(true);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void onDestroy() {
        LogUtil.d("SplashFragment","onDestroy");
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void initViews(View v) {
          // 2000 ms before showNextScreen runs.
          handler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    public String getTitle() {
        return "SplashFragment";
    }
}
