package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens that sit in the main screen's first page (splash, device list, set-up):
 * inflates getLayoutId(), then hands the view to onViewCreated/initViews with the settings store,
 * the session state and the host's toast and title bar at hand.
 */
public abstract class BaseFragment extends Fragment {
    public SettingsStore settings;
    public SettingsHelper session;
    public NavigationController toaster;
    public SortableToolbarView titleBarManager;

    public abstract int getLayoutId();

    public abstract String getTitle();

    public void initViews(View view) {
    }

    public void onViewCreated(View view) {
        initViews(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NavigationController) {
            toaster = (NavigationController) activity;
        }
        if (activity instanceof SortableToolbarView) {
            titleBarManager = (SortableToolbarView) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        settings = SettingsStore.getInstance(getActivity());
        session = SettingsHelper.getInstance(getActivity());
        onViewCreated(view);
        return view;
    }
}
