/*
 * Static helpers for camera setup. One builds an image-capture intent pinned to a system-installed
 * camera app where one can be found. The other reads /proc/cpuinfo to report whether the processor
 * is ARMv7.
 */
package com.wellazo.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Description:app的工具类
 */

public class APPUtil {
    public static Intent getSystemCameraIntent(Context context, String imgPath) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            ApplicationInfo appinfo = info.activityInfo.applicationInfo;
            if (appinfo == null) {
                continue;
            }
            try {
                // Reads ResolveInfo's field named system by reflection; the first resolver whose
                // field is true pins the intent to its package and ends the loop.
                Field sysFiled = ResolveInfo.class.getDeclaredField("system");
                boolean isSys = sysFiled.getBoolean(info);
                if (isSys) {
                    intent.setPackage(appinfo.packageName);
                    break;
                }
            } catch (Exception e) {
                // If the field lookup or read throws, an APK path containing /system counts
                // instead. This branch does not stop the loop, so the last such match wins; with
                // no match, the intent stays implicit.
                if (appinfo.publicSourceDir != null && appinfo.publicSourceDir.contains("/system")) {
                    intent.setPackage(appinfo.packageName);
                }
            }
        }
        // A non-null path asks the camera app to write the full image to that file Uri.
        if (imgPath != null) {
            File outFile = new File(imgPath);
            Uri outUri = Uri.fromFile(outFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }
        return intent;
    }

    public static boolean isArmV7() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            String line = "";
            while ((line = br.readLine()) !=
                    null) {
                line = line.toLowerCase();
                // The line "Processor : ARMv7 Processor rev 1 (v7l)" returns true, while "model
                // name : ARMv7 Processor" is skipped because its key lacks processor. A matching
                // line with no colon throws on cpuInfo[1], and the catch returns false.
                if (line.contains("processor")) {
                    String[] cpuInfo = line.split(":");
                    if (cpuInfo[0].contains("processor")) {
                        if (cpuInfo[1].contains("armv7")) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        }
        return false;
    }
}
