/*
 * Shows the device settings menu and opens each setting page on top of it. The menu labels come
 * from a string array chosen by the connected device's product name, defaulting to DMS-500 when no
 * product is known. showPage maps the clicked label text to a page fragment. When eqShowFrom is
 * set to "eq" or "bt" before the view is created, a page opens directly instead of building the
 * list, and that page gets no back-stack entry. The host activity, reached as PlayerCallback, gets
 * the settings title and the repeat flag whenever this fragment resumes or becomes visible again.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
    public ListView listView;
    public SelectableAdapter adapter;
    /**
     * Menu labels in display order; showPage compares these strings against its case labels, so a
     * label must match exactly to open a page.
     */
    public List<String> items = new ArrayList<String>();
    public PlayerCallback titleManage;
    public SettingsHelper deviceManager;
    public FragmentManager fragmentManager;
    /**
     * Set through setEqShowFrom before onCreateView. "eq" opens menu position 6 and "bt" position
     * 5, and any non-empty value keeps showPage from adding a back-stack entry.
     */
    public String eqShowFrom;
    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement PlayerCallback. The cast happens before
        // super.onAttach, and a failure is rethrown with a message naming the requirement.
        try {
            titleManage=(PlayerCallback)activity;
            LogUtil.d("MainFragment", "onAttach");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_menu, container, false);
        deviceManager=SettingsHelper.getInstance(getActivity());
        fragmentManager = getFragmentManager();
        // Products not matched below, and missing device information, use the default
        // settings_menu array.
        String product ="DMS-500";
        DeviceInfo deviceInfo = deviceManager.deviceInfo;
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.product)) {
            product = deviceManager.deviceInfo.product;
        }
        String[] strs=null;
        if (product.equals("AiOS")) {
            strs = getResources().getStringArray(R.array.settings_menu_aios);
        } else if (product.equals("DMS-600")) {
            strs = getResources().getStringArray(R.array.settings_menu_dms600);
        } else if (product.equals("DMS-550")) {
            strs = getResources().getStringArray(R.array.settings_menu_dms550);
        } else if (product.equals("DMS-700")||product.equals("DMS-800")) {
            strs = getResources().getStringArray(R.array.settings_menu_dms700);
        } else if (product.equals("DMS-650")) {
            strs = getResources().getStringArray(R.array.settings_menu_dms650);
        } else{
            strs = getResources().getStringArray(R.array.settings_menu);
        }
        // items is cleared first so that creating the view again for the same fragment instance
        // does not duplicate the labels.
        items.clear();
        for(int i=0;i<strs.length;i++){
            items.add(strs[i]);
        }
        // A direct open skips initListView, so listView and adapter stay unset. The index refers
        // to the chosen array, so which label it opens depends on the product.
        if (!TextUtils.isEmpty(eqShowFrom)) {
            if (eqShowFrom.compareTo("eq")==0) {
                showPage(6);
            } else if (eqShowFrom.compareTo("bt")==0) {
                showPage(5);
            } else {
                initListView(view);
            }
        } else {
            initListView(view);
        }
        return view;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("MainFragment", "hidden = "+hidden);
        // Becoming visible again, such as when a page shown above it is popped, restores the
        // settings title.
        if (!hidden && (titleManage != null)) {
            LogUtil.d("MainFragment", "settingstitlemanage!=null");
            titleManage.setTitle(getResources().getString(
                    R.string.settings_title));
            titleManage.setRepeat(false);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("MainFragment", "onResume");
        if (titleManage != null) {
            titleManage.setTitle(getResources().getString(
                    R.string.settings_title));
            
            titleManage.setRepeat(false);
        }
    }

    public void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new SelectableAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                showPage(position);
            }
        });
        // -1 leaves every row unhighlighted.
        adapter.setSelectedPosition(-1);
    }

    public void setEqShowFrom(String from) {
        LogUtil.d("MainFragment", "setEqShowFromMain = "+from);
        eqShowFrom = from;
    }
    
    /**
     * Resolves the product name the same way as onCreateView, because the Startup and EQ Settings
     * entries depend on it.
     */
    public final void showPage(int position) {
        Fragment fragment = null;
        String product ="DMS-500";
        DeviceInfo deviceInfo = deviceManager.deviceInfo;
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.product)) {
            product = deviceManager.deviceInfo.product;
        }
        // Position 0 is allowed without a connected device; every other position shows the
        // no-device error in the title and opens nothing.
        if (position > 0 && deviceManager.deviceInfo == null) {
            titleManage.setTitleWithProgress(getString(R.string.settings_no_device),R.drawable.messagebox_error);
            return;
        }
        // An out-of-range position or an unmatched label leaves fragment null, so no transaction
        // runs.
        if (position < items.size()) {
            switch (items.get(position)) {
            case "Network":
                fragment = new NetworkFragment();
                break;
            case "Firmware":
                fragment = new FirmwareFragment();
                break;
            case "Startup":
                if (product.equals("AiOS")) {
                    fragment = new StartupFragment();
                } else {
                    fragment = new StartupSettingsFragment();
                }
                break;
            case "PC Share":
                fragment = new SettingsSambaFragment();
                break;
            case "Volume Setup":
                fragment = new VolumeModeFragment();
                break;
            case "Volume/Output Setup":
                fragment = new SettingsFragment();
                break;
            case "Sleep Time":
                fragment = new SleepTimerFragment();
                break;
            case "IR Control":
                fragment = new IrSettingsFragment();
                break;
            case "Bluetooth Send":
                fragment = new SettingsBluetoothFragment();
                break;
            case "DMS User Tips":
                fragment = new UserTipsFragment();
                ((UserTipsFragment)fragment).setTipsMode(UserTipsFragment.TipsMode.dms);
                break;
            case "APP User Tips":
                fragment = new UserTipsFragment();
                ((UserTipsFragment)fragment).setTipsMode(UserTipsFragment.TipsMode.app);
                break;
            case "MQA Decoder":
                fragment = new DecoderSettingsFragment();
                break;
            case "Reset":
                fragment = new SystemResetFragment();
                break;
            // On products other than AiOS this entry opens nothing.
            case "EQ Settings":
                if (product.equals("AiOS")) {
                    fragment = new EqualizerFragment();
                }
                break;
            case "Goodbye Screen":
                fragment = new GoodbyeScreenFragment();
                break;
            case "Welcome Screen"://welcome screen
                fragment = new WelcomeScreenFragment();
                break;
            case "Remote Code":
                fragment = new RemoteCodeFragment();
                break;
            case "Speaker Out":
                fragment = new PaOutFragment();
                break;
            case "Key Backlight Mode":
                fragment = new KeybacklightFragment();
                break;
            case "Power Trigger":
                fragment = new PowerTriggerFragment();
                break;
            case "Main In":
                fragment = new MainInSettingsFragment();
                break;
            case "Custom Color":
                fragment = new ColorSettingsFragment();
                break;
            case "Skin":
                fragment = new SkinFragment();
                break;
            case "Spotify Connect":
                fragment = new SpotifyConnectFragment();
                break;
            case "App Sides Panel Color":
                fragment = new SidesPanelColorFragment();
                break;
            case "Roon Ready":
                fragment = new RoonReadyFragment();
            default:
                break;
            }
            
        }
        // The menu is hidden rather than replaced, so it keeps its state under the new page, which
        // is added into fragment_container.
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.hide(MainFragment.this);
            // Only pages opened from the menu go on the back stack; a directly opened page has no
            // entry that pops back to this menu.
            if (TextUtils.isEmpty(eqShowFrom)) {
                transaction.addToBackStack(null);
            }
            transaction.add(R.id.fragment_container, fragment,null);
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, though that change may then not be restored.
            transaction.commitAllowingStateLoss();
        }
    }
}
