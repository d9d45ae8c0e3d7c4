/*
 * Downloads an APK in the background, shows its progress in a status-bar notification and reports
 * the result. onStartCommand checks the four extras and starts download. The callback's inProgress
 * throttles notifications to whole-percent steps through mLastProgress and mUnit, and onResponse
 * checks the file's MD5. sendCompleteNotification replaces the progress notification under the
 * same id and, only on success, attaches a tap broadcast for ACTION_RECEIVER_NOTIFICATION, which
 * MyUpdateReceiver handles. notificationUserDownloadCompleted then sends a local broadcast, resets
 * mLastProgress and stops the service.
 */
package com.talsania.cuotiben.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.network.APIHelper_;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.MD5Utils;
import com.obbelix.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import okhttp.callback.FileCallBack;

import okhttp3.Call;

public class DownalodFileService extends Service {

    private NotificationManager mNotificationManager;
    /**
     * Created on the first sendProgressNotification and kept across progress updates, so later
     * calls change only the text and the bar.
     */
    private NotificationCompat.Builder builder;
    /**
     * -1 marks that no progress event has arrived yet for the current download, so the next
     * inProgress computes mUnit first; notificationUserDownloadCompleted sets it back to -1.
     */
    private int mLastProgress = -1; // 当前下载的进度
    /**
     * Set once per download as total / 100, so a 2,000,000-byte file gives 20,000 bytes per
     * percent step.
     */
    private long mUnit;  // 一个进度对应多少字节
    private LocalBroadcastManager manager;

    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager = LocalBroadcastManager.getInstance(this);
    }

    public DownalodFileService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("intent" + intent);
        int result;
        if (intent != null && !StringUtils.isEmpty(intent.getAction())) {

            if (intent.getAction().equals(Constants.ACTION_SERVER_DOWNLOAD_APK)) {
                String apkname = intent.getStringExtra(Constants.EXTRA_APK_NAME);
                String apkdir = intent.getStringExtra(Constants.EXTRA_APK_DIR);
                String md5 = intent.getStringExtra(Constants.EXTRA_APK_MD5);
                String url = intent.getStringExtra(Constants.EXTRA_APK_URL);
                // All four extras must be non-empty; otherwise nothing is downloaded and no
                // notification is shown.
                if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(apkdir) && StringUtils.isNotEmpty(apkname) && StringUtils.isNotEmpty(md5)) {
                    // A 0% notification appears at once, before the first progress callback
                    // arrives.
                    sendProgressNotification(0);
                    download(url, apkdir, apkname, md5);
                }
            }

            result = super.onStartCommand(intent, flags, startId);
        } else {
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    protected void download(String url, String dir, String apk, final String md5Str) {
        try {
            // The FileCallBack is constructed with the target directory and file name; onResponse
            // receives the written File.
            APIHelper_.getInstance_(DownalodFileService.this).downloadApk(url, new FileCallBack(dir, apk) {

                @Override
                public synchronized void inProgress(float progress, long total) {
                    int currentProgress = 0;
                    if (mLastProgress == -1) {
                        mUnit = total / 100;
                        mLastProgress = (int) (total * progress / mUnit);
                    } else {
                        currentProgress = (int) (total * progress / mUnit);
                        if (currentProgress - mLastProgress <= 0) {
                            return;
                        }
                        mLastProgress = currentProgress;
                    }

                    sendProgressNotification(mLastProgress);
                }

                @Override
                public void onError(Call call, Exception e) {
                    sendCompleteNotification(null);
                }

                @Override
                public void onResponse(File response) {
                    String md5 = null;
                    try {
                        md5 = MD5Utils.getFileMD5String(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A file whose MD5 cannot be read or differs from the expected value is
                    // removed (a later try downloads it again) and reported as a failure with a
                    // null path.
                    if (StringUtils.isNotEmpty(md5) && StringUtils.equals(md5, md5Str)) {
                        String filePath = response.getAbsolutePath();
                        sendCompleteNotification(filePath);

                    } else {
                        response.delete();
                        sendCompleteNotification(null);
                    }
                }

            });
        } catch (Exception ex) {
            // A failure while starting the request also reports failure, so the service still
            // broadcasts and stops.
            ex.printStackTrace();
            sendCompleteNotification(null);
        }
    }

    /**
     * 下载完毕发送通知
     */
    private void sendCompleteNotification(String filePath) {
        // A null or empty path marks failure; only a success gets a tap action.
        boolean isSuccessful = StringUtils.isNotEmpty(filePath);
        // Its own builder: the next download's progress keeps the ongoing one without a tap action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.notifi_title_update));
        builder.setContentText(getString(isSuccessful ? R.string.notifi_msg_update_success : R.string.notifi_msg_update_error));
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.logo);
        if (isSuccessful) {
            Intent intent = new Intent();
            intent.setAction(Constants.ACTION_RECEIVER_NOTIFICATION);
            intent.setPackage(getPackageName());
            intent.putExtra(Constants.EXTRA_DOWNLOAD_FILEPATH, filePath);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later success reuses this
            // PendingIntent and replaces its path extra with the newest one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        // Same id as the progress notification, so the final message replaces the ongoing one
        // instead of adding a second.
        mNotificationManager.notify(Constants.DOWNLOAD_NOTIFICATION_ID, builder.build());
        notificationUserDownloadCompleted(filePath);
    }

    /**
     * 显示下载进度
     */
    private void sendProgressNotification(int percent) {
        if (builder == null) {
            builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getString(R.string.notifi_title_update));
            builder.setAutoCancel(true);
            builder.setOngoing(true); // 禁止滑动删除该条Notification
            builder.setSmallIcon(R.drawable.logo);
        }
        builder.setContentText(getString(R.string.notifi_msg_updating, percent + "%"));
        // The bar is flagged indeterminate, so the percent in the text carries the actual value.
        builder.setProgress(100, percent, true);
        mNotificationManager.notify(Constants.DOWNLOAD_NOTIFICATION_ID, builder.build());
    }

    /**
     * 通知用户下载结束
     */
    private void notificationUserDownloadCompleted(String filePath) {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_RECEIVER_DOWNLOAD);
        intent.putExtra(Constants.EXTRA_DOWNLOAD_FILEPATH, filePath);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it;
        // the path extra is null on failure.
        manager.sendBroadcast(intent);
        // Reset before stopSelf so a later download handled by a still-living instance recomputes
        // mUnit.
        mLastProgress = -1;
        stopSelf();
    }

}
