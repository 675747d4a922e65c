package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ActivityCompat extends l3 {

    /**
     * When set, the delegate gets first refusal on every permission request; see
     * requestPermissions.
     */
    public static PermissionDelegate delegate;

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                        int[] grantResults);
    }

    public interface RequestCodeValidator {
        void validateRequestCode(int requestCode);
    }

    /**
     * Optional hooks that may take over permission requests and activity results.
     */
    public interface PermissionDelegate {

        /**
         * @return true if the delegate handled the permission request itself
         */
        boolean handlePermissionsResult(Activity activity,
                                        String[] permissions, int requestCode);

        boolean onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data);

    }

    /**
     * Recreates an activity. Below API 28 it is recreated only when
     * {@code b3.a(activity)} returns false.
     */
    public static void recreateCompat(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            activity.recreate();
        } else if (!b3.a(activity)) {
            activity.recreate();
        }
    }

    /**
     * Finishes the given activity and, from API 16, the other activities in the
     * same task that share its affinity.
     */
    public static void finishAffinityCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= 16) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }

    /**
     * Gets whether UI with rationale for requesting a permission should be shown.
     * Always false below API 23.
     *
     * @param activity The target activity.
     * @param permission A permission the app wants to request.
     * @return Whether permission rationale UI can be shown.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                               String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Requests permissions for this application. Below API 23 the current grant
     * state is reported to an activity implementing {@link PermissionResultCallback}.
     */
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions, final int requestCode) {

        // If the delegate reports it handled the request, nothing else runs here: no system
        // request is made and no result is posted.
        if (delegate != null
                && delegate.handlePermissionsResult(activity, permissions, requestCode)) {
            return;
        }

        // Below API 23, only an activity implementing PermissionResultCallback hears back. Any
        // other activity gets no result at all.
        if (Build.VERSION.SDK_INT >= 23) {
            // The validator sees the request code before the system request is made.
            if (activity instanceof ActivityCompat.RequestCodeValidator) {
                final ActivityCompat.RequestCodeValidator validator =
                        (ActivityCompat.RequestCodeValidator) activity;
                validator.validateRequestCode(requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof ActivityCompat.PermissionResultCallback) {

            // Report the result later on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            // The result is posted even when this is called on the main thread, so the callback
            // always arrives after requestPermissions has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // grantResults keeps the order and length of permissions. Each entry is
                    // whatever checkPermission returns, and no prompt is shown on this path.
                    final int[] grantResults = new int[permissions.length];

                    final PackageManager packageManager = activity.getPackageManager();
                    final String packageName = activity.getPackageName();

                    final int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }

                    ((ActivityCompat.PermissionResultCallback) activity).onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
                }
            });
        }
    }

    /**
     * May be null, in which case requestPermissions goes straight to the platform path.
     */
    public static ActivityCompat.PermissionDelegate getDelegate() {
        return delegate;
    }
}
