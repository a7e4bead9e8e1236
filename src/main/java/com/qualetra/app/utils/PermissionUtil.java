/*
 * Builds the permission lists the app asks for, checks them against the system before and after a
 * request, and offers the app's system settings page once asking again is no longer possible. The
 * image permission is chosen by SDK level in one helper, so both array getters follow the same
 * rule. hasPermissions checks current grants, verifyPermissions checks a request's results, and
 * shouldShowRequestPermissionRationale tells a plain denial from a final one.
 */
package com.qualetra.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beanpole.R;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    /** Camera plus reading images (READ_MEDIA_IMAGES from Android 13, storage before). */
    public static String[] getReadImageCameraPermissionArray() {
        return new String[]{Manifest.permission.CAMERA, readImagePermission()};
    }

    public static String[] getReadImagePermissionArray() {
        return new String[]{readImagePermission()};
    }

    private static String readImagePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Stops at the first permission not granted; with no permissions given the loop never runs and
     * the answer is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would explain any of them (the user declined before, not for good). */
    public static boolean shouldShowRequestPermissionRationale(Context context, String[] permissions) {
        // Only an Activity can be asked for a rationale, so any other context answers false, which
        // callers will read as a denial for good.
        if (!(context instanceof Activity)) return false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array, as Android returns when a request is interrupted, counts as not
        // granted, so an empty request is never taken for success.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** After a denial for good: offers the app's settings screen. */
    public static void showPermissionSettingAlert(final Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    // Outside an Activity, startActivity needs FLAG_ACTIVITY_NEW_TASK or it
                    // throws.
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
