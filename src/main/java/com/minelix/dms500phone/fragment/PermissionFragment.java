/*
 * Gates the app on storage and location permissions, then hands over to ContentFragment. initViews
 * asks for whatever is missing and starts a one-second handler loop. Each tick re-reads both
 * grants; once both are held, it enables the next button, shows a countdown and finally replaces
 * this fragment. The grant button repeats the request, the next button replaces at once, and
 * onStop removes pending ticks, which ends the loop.
 */
package com.minelix.dms500phone.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500phone.R;

import unnamed.BaseFragment;
import unnamed.ContentFragment;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionFragment extends BaseFragment{
    @BindView(R.id.button_next)
    public Button btn_2;
    /**
     * Only as current as the last readPermissionFlags call.
     */
    public boolean storageGranted;
    public boolean locationGranted;
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Used when both groups are missing, so that one prompt covers all four permissions.
     */
    public static final String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_permission;
    }

    @Override
    public String getTitle() {
        return "PermissionFragment";
    }

    public final void replaceWithNextFragment() {
        ContentFragment fragment = new ContentFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.parent, fragment);
        // Allows the replace even when a handler tick fires after state has been saved, at the
        // cost that the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public final void requestMissingPermissions() {
        readPermissionFlags();
        // Asks only for the missing group, always with request code 1; when both groups are
        // already held, the next button is enabled instead.
        if (!storageGranted && !locationGranted) {
            requestWithMessage(getActivity(), getString(R.string.permission_all), 1, ALL_PERMISSIONS);
        } else if (!storageGranted) {
            requestWithMessage(getActivity(), getString(R.string.permission_storage), 1, STORAGE_PERMISSIONS);
        } else if (!locationGranted) {
            requestWithMessage(getActivity(), getString(R.string.permission_location), 1, LOCATION_PERMISSIONS);
        } else {
            btn_2.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions with this fragment as receiver; the flags are not
        // updated here, so the next handler tick picks up the new grants.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeMessages(1);
    }

    /**
     * With both groups granted, the ticks show "(3)", "(2)" and "(1)"; on the tick that shows
     * "(1)", countdown reaches 0 and the fragment is replaced in that same tick.
     */
    public int countdown = 3;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    readPermissionFlags();
                    if (storageGranted && locationGranted) {
                        if (countdown > 0) {
                            btn_2.setText(getString(R.string.permission_next)+"("+countdown+")");
                        } else {
                            btn_2.setText(getString(R.string.permission_next));
                        }

                        countdown--;

                        btn_2.setEnabled(true);
                        if (countdown > 0) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            replaceWithNextFragment();
                        }
                    } else {
                        // While a permission is missing, it keeps polling every second and leaves
                        // the countdown untouched.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initViews(View rootView) {
        ButterKnife.bind(this, rootView);
        requestMissingPermissions();
        View button1 = rootView.findViewById(R.id.button_grant);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMissingPermissions();
            }
        });
        // Looks up the same button_next view that ButterKnife has already bound.
        btn_2 = (Button)rootView.findViewById(R.id.button_next);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceWithNextFragment();
            }
        });

        // The first tick comes one second after the views are set up.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public final void readPermissionFlags() {
        storageGranted = hasPermissions(getActivity(), STORAGE_PERMISSIONS);
        locationGranted = hasPermissions(getActivity(), LOCATION_PERMISSIONS);
    }

    /**
     * Thin static wrappers around EasyPermissions, so the rest of the class does not call it
     * directly.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        return EasyPermissions.hasPermissions(activity, permissions);
    }

    public static void requestWithMessage(Activity activity, String message, int requestCode, String[] permissions) {
        EasyPermissions.requestPermissions(activity, message, requestCode, permissions);
    }
}
