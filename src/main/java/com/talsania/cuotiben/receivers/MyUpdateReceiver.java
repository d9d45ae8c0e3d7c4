/*
 * Handles the broadcast fired when the user taps the download-complete notification. It reads the
 * APK path from the extra and hands the file to ApkDownloadManager_ for install. It does so only
 * when the file exists and isUpdateOfThisApp confirms the archive is this same package, signed
 * with the same signatures as the running app.
 */
package com.talsania.cuotiben.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.managers.ApkDownloadManager_;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.StringUtils;

import java.io.File;
import java.util.Arrays;

public class MyUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("intent" + intent);
        if (intent != null && !StringUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(Constants.ACTION_RECEIVER_NOTIFICATION)) {
                String path = intent.getStringExtra(Constants.EXTRA_DOWNLOAD_FILEPATH);
                // A tap whose path extra is null or empty ends here, and nothing is installed.
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                File apkFile = new File(path);
                if (apkFile.exists() && isUpdateOfThisApp(context, apkFile)) {
                    ApkDownloadManager_.getInstance_(context).install(apkFile);
                }
            }
        }
    }

    /**
     * Reads the archive's package info with signatures, then compares it against the installed
     * package. An archive that cannot be parsed, has no signatures, has another package name, or
     * whose installed lookup fails gives false.
     */
    private static boolean isUpdateOfThisApp(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order; archive.signatures is
            // already known to be non-null here, so a null installed array gives false.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
