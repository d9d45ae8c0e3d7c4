/*
 * Checks runtime permissions and starts the system request for any that are missing.
 */
package com.obbelix.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限。
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * 权限都已授予时返回true；否则向用户申请未授予的权限并返回false，
     * 结果回到activity的onRequestPermissionsResult(requestCode, ...)。
     */
    public static boolean checkSelfPermission(Activity activity, int requestCode, String... permissions) {
        // Collects only the permissions not yet granted, so granted ones are not asked for again.
        // Passing no permissions leaves the list empty and returns true without a request.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // toArray with a sized array returns the String[] that requestPermissions takes.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }
}
