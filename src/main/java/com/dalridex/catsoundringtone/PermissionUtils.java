/*
 * Static helpers that test and request Android permissions. Single and batch checks go through
 * ContextCompat, and storage counts as granted only when read and write are both granted. The
 * write-settings check switches to Settings.System.canWrite on Marshmallow and later, and requests
 * are sent only for an AppCompatActivity.
 */
package com.dalridex.catsoundringtone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Stops at the first permission that is not granted and returns false. An empty argument list
     * returns true because the loop never runs.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        // True only when read and write external storage are both granted; one missing permission
        // makes the whole check false.
        return checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isWriteSettingPermissionGranted(Context context) {
        // From Marshmallow on this special access is given in the system settings, not at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return checkPermission(context, Manifest.permission.WRITE_SETTINGS);
    }

    /**
     * For any other object, including null, this call does nothing, so no permission-result
     * callback will follow.
     */
    public static void requestPermissions(Object o, int requestCode, String... permissions) {
        // Fragments are ignored; only activities request permissions here
        if (!(o instanceof Fragment) && o instanceof AppCompatActivity) {
            ActivityCompat.requestPermissions((AppCompatActivity) o, permissions, requestCode);
        }
    }
}
