/*
 * Base for the app's activities: it locks portrait orientation, tints the status bar, registers
 * each instance with ActivitiesManager from onCreate to onDestroy, and reports pause and resume to
 * MobclickAgent. Both the back key and onBackPressed go through wantClose, which subclasses can
 * override. A subclass turns on an update check by overriding isUpdate. On resume the check
 * fetches update info and offers a dialog. Accepting it either installs an APK already saved under
 * the same name or downloads one with a progress notification, checks its MD5 and installs it.
 * handleStatus and handleStatusWithMsg give subclasses one place to react to server status codes.
 */
package com.talsania.cuotiben.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.ActivitiesManager;
import com.talsania.cuotiben.app.AppConfig;
import com.talsania.cuotiben.business.UserManage;
import com.talsania.cuotiben.entity.Update;
import okhttp.callback.JsonCallback;
import com.talsania.cuotiben.net.ServerMsg;
import com.talsania.cuotiben.tools.FileUtils;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.MD5Utils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;
import com.talsania.cuotiben.widgets.MyAlertDialogManage;
import com.talsania.cuotiben.widgets.MyLoadingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import okhttp.OkHttpUtils;
import okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class BaseActivity extends FragmentActivity {

    /**
     * Created fresh by each downloadApk call and dismissed by that download's callback, whether
     * the download fails or completes.
     */
    private MyLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass is held in portrait, since this runs in the shared onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Window.setStatusBarColor exists only from API 21, so older versions tint through
        // SystemBarTintManager instead; both paths use the same header color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);// 通知栏所需颜色
        } else {

            this.getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
        }

        //添加到Activity栈中
        ActivitiesManager.add(this);
    }

    /**
     * 默认不检测newvision, 若需要检测, 返回true
     * @return
     */
    protected boolean isUpdate(){
        // Returning true makes onResume call checkUpdate on every resume, not just the first, so
        // each return from another screen queries the server again.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume; both run for every subclass.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isUpdate()){
            checkUpdate();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //从Activity栈中移除
        ActivitiesManager.remove(this);
    }

    /**
     * Single exit hook: the back key, onBackPressed and status 1000 in the status handlers all
     * route here, so overriding it changes all of them; the default just finishes.
     */
    protected void wantClose() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;

        // The back key is always consumed (returns true) so closing goes through wantClose; other
        // keys fall back to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isIntercept = true;
            wantClose();
        } else {
            isIntercept = super.onKeyDown(keyCode, event);
        }

        return isIntercept;
    }

    @Override
    public void onBackPressed() {
        wantClose();
    }

    /**
     * Shows the text ServerMsg maps from the status code; status 1000 also logs the user out and
     * closes this screen through wantClose, while other codes only show the message.
     */
    protected void handleStatus(int status){
        ServerMsg.showStatusMsg(status);
        switch (status){
            case 1000:
                UserManage.getInstance().userLogout();
                wantClose();
                break;
        }
    }

    /**
     * Same as handleStatus, but shows the server-supplied msg instead of the mapped text.
     */
    protected void handleStatusWithMsg(int status, String msg){
        ToastUtils.showCenter(msg);
        switch (status){
            case 1000:
                UserManage.getInstance().userLogout();
                wantClose();
                break;
        }
    }

    /**
     * 检测版本更新
     */
    private void checkUpdate(){
        //检测版本更新
        AppConfig.checkUpdate(new JsonCallback<Update>(Update.class) {
            // A failed check is only logged; the user sees nothing.
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.e("ERROR");
            }

            @Override
            public void onResponse(final Update response) {

                LogUtils.e("response-->"+response.getResponse().toString());

                // The dialog appears only when status is 0 and the response carries a non-empty
                // download URL.
                if (response.getStatus() == 0){

                    String url = response.getResponse().getUrl();
                    if (StringUtils.isNotEmpty(url)){
                        List<String> detail = response.getResponse().getDetail();
                        // The message is the header line followed by each detail entry on its own
                        // line, e.g. two entries give three newline-terminated lines.
                        StringBuilder builder = new StringBuilder("版本更新\n");
                        for (String msg : detail) {
                            builder.append(msg).append("\n");
                        }
                        //是否是强制更新
                        if (response.getResponse().isMust()){
                            // Forced update: the second listener is null here, unlike the optional
                            // branch below, which passes one that only dismisses.
                            MyAlertDialogManage.showDialog(BaseActivity.this, builder.toString(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // A non-empty result means a file named <unixTime>.apk is
                                    // already in the save folder, so it is installed directly
                                    // instead of downloaded again.
                                    String isExist = FileUtils.getInst().isApkFileExist(response.getResponse().getUnixTime() + ".apk");//判断是否本地已有apk文件
                                    if (StringUtils.isEmpty(isExist)) {
                                        downloadApk(response.getResponse());
                                    } else {
                                        String path = FileUtils.getInst().getapkSavePath() + "/"+response.getResponse().getUnixTime() + ".apk";
                                        installApp(Uri.parse("file://" + path));
                                    }
                                    dialog.dismiss();
                                }
                            }, null);
                        }else{
                            MyAlertDialogManage.showDialog(BaseActivity.this, builder.toString(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String isExist = FileUtils.getInst().isApkFileExist(response.getResponse().getUnixTime() + ".apk");//判断是否本地已有apk文件
                                    if (StringUtils.isEmpty(isExist)) {
                                        downloadApk(response.getResponse());
                                    } else {
                                        String path = FileUtils.getInst().getapkSavePath() + "/"+response.getResponse().getUnixTime() + ".apk";
                                        installApp(Uri.parse("file://" + path));
                                    }
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                }
            }
        });
    }


    /**
     * Hands the APK to the system package installer through ACTION_VIEW with the package-archive
     * MIME type; NEW_TASK lets the installer start as its own task.
     */
    private void installApp(Uri apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkPath,
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Downloads into the save folder as <unixTime>.apk, the same name the update dialog looks for,
     * so a verified file can be reused on the next offer.
     */
    private void downloadApk(final Update.UpdateMsg msg) {

        loadingDialog = new MyLoadingDialog(this, false);
        loadingDialog.show();

        // 在任务栏显示下载的阿信息
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("版本更新");
        builder.setContentText("版本更新");
        builder.setOngoing(true);
        builder.setSmallIcon(R.mipmap.logo);
        //保存根路径
        final Uri apkPath = Uri.parse("file://" + FileUtils.getInst().getapkSavePath() + "/" + msg.getUnixTime() + ".apk");
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        OkHttpUtils
                .get()
                .url(msg.getUrl())
                .build()
                .execute(new FileCallBack(FileUtils.getInst().getapkSavePath(), msg.getUnixTime() + ".apk") {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showCenter(R.string.toast_apk_download_failure);
                        loadingDialog.dismiss();
                        // Uses the same notification id that inProgress posts under, so this
                        // removes the progress entry.
                        manager.cancel(168);
                    }

                    @Override
                    public void onResponse(File response) {
                        String md5 = null;
                        try {
                            // If reading the file fails, md5 stays null and the comparison below
                            // decides the outcome.
                            md5 = MD5Utils.getFileMD5String(response);
                        } catch (IOException e) {
                            LogUtils.e(e.getMessage());
                        }
                        // Installs only when the computed hash equals the one sent in the update
                        // response.
                        if (StringUtils.equals(md5, msg.getMd5())) {
                            installApp(apkPath);
                        } else {
                            response.delete();   // else the next offer's tap installs it unchecked
                            ToastUtils.showCenter(R.string.toast_apk_download_failure);
                        }
                        // Runs after both branches, so the loading dialog and the progress
                        // notification are cleared whatever the hash check gave.
                        loadingDialog.dismiss();
                        manager.cancel(168);
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction scaled to a 0-100 bar, e.g. 0.375 becomes 37
                        // after the int cast truncates.
                        builder.setProgress(100, (int) (progress * 100), false);
                        Notification notification = builder.build();
                        manager.notify(168, notification);
                    }
                });
    }
}
