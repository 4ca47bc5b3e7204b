/*
 * Helpers for runtime permissions: checking a grant, requesting one, and showing a dialog that
 * either sends the user to the app's system settings page or reports that they declined.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.emc.activity.R;

public class PermissionHelper {


    public static boolean checkPermissions(Context context, String per) {
        // Below API 23 (M) permissions are granted at install time, so this returns true without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(context,per);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermissions(Activity activity, String[] per, int requestPermission) {
        // The result arrives in the activity's onRequestPermissionsResult with requestPermission
        // as the request code.
        ActivityCompat.requestPermissions(activity, per, requestPermission);

    }
    public static void showRequestPermissionDialog(final Activity activity, String[] per, final int requestPermission,final PermissionCallback callback)
    {
        // A null array shows no dialog, and the callback is not called.
        if(per==null)
            return ;
        DialogHelper.showStandardDialog(activity, activity.getString(R.string.request_allow_storage_permission_title), activity.getString(R.string.request_allow_storage_permission_content),
                R.string.yes, R.string.no, new CheckDialog.OnDialogClickListener() {
                    @Override
                    public boolean onClick(View view, boolean check) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        intent.setData(uri);
                        // A positive code starts the settings screen for a result, so the
                        // activity's onActivityResult receives that code when the user returns.
                        // Zero or a negative code starts it plainly.
                        if (requestPermission > 0) {
                            activity.startActivityForResult(intent, requestPermission);
                        } else {
                            activity.startActivity(intent);
                        }
                        return false;
                    }
                }, new CheckDialog.OnDialogClickListener() {
                    @Override
                    public boolean onClick(View view, boolean check) {
                        // Declining only notifies the callback, if one is given.
                        if(callback!=null)
                            callback.onCancel();
                        return false;
                    }
                }, false, false);
    }

    public interface PermissionCallback
    {
        void onCancel();
    }
}
