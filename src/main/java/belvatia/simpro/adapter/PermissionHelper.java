/*
 * Checks the write and read external storage permissions and calls the listener once both are
 * held, either at once or after the system dialog. The listener must be set before
 * checkAndRequestPermissions, and the activity must forward its onRequestPermissionsResult to
 * onRequestCallBack, since only that path reports a grant made in the dialog.
 */
package belvatia.simpro.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the storage permissions that the download screens need, and tells its listener once
 * all of them are granted.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Activity activity;
    private PermissionListener listener;

    public interface PermissionListener {
        void onPermissionCheckDone();
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void permissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void checkAndRequestPermissions() {
        ArrayList<String> kurang = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only missing permissions are requested, so the dialog never asks again for one
            // already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                kurang.add(permission);
            }
        }
        if (kurang.isEmpty()) {
            listener.onPermissionCheckDone();
        } else {
            ActivityCompat.requestPermissions(activity, kurang.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestCallBack(int requestCode, String[] permissions, int[] grantResults) {
        // Another request code belongs to another caller, and an empty result means the request
        // was interrupted; neither is reported.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int hasil : grantResults) {
            // A single denial keeps the listener silent: it hears only full success, never a
            // refusal.
            if (hasil != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.onPermissionCheckDone();
    }
}
