/*
 * Checks the server for a newer APK, downloads it through a background service and opens the
 * system installer. checkApkVersion reports through OnUpdateListener; download either reuses a
 * file already saved under its MD5 name or starts DownalodFileService and listens for its local
 * broadcast. The isDownloading flag and the registered DownloadCallBack are shared between
 * download and onReceive: download sets the flag and registers, and the result broadcast clears
 * the flag and unregisters.
 */
package com.talsania.cuotiben.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.beans.ApkUpdateMsg;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.network.APIHelper;
import com.talsania.cuotiben.network.APIHelper_;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.services.DownalodFileService;
import com.obbelix.utils.FileUtils;
import com.obbelix.utils.MD5Utils;
import com.obbelix.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ApkDownloadManager extends BroadcastReceiver {

    /**
     * True from the moment a download service is started until its result broadcast arrives;
     * download refuses to start while it is set.
     */
    private boolean isDownloading;

    private OnUpdateListener mOnUpdateListener;
    private DownloadCallBack mDownloadCallBack;

    @RootContext
    Context mContext;

    public interface OnUpdateListener {
        void onReceiveUpdate(ApkUpdateMsg apkUpdateMsg);
        void onUploadError();
        void onUpdateNothing();
    }

    public interface DownloadCallBack{
        void onSuccess();
        void onFailure();
    }

    public ApkDownloadManager setOnUpdateListener(OnUpdateListener l){
        mOnUpdateListener = l;
        return this;
    }

    /**
     * Listens for download results on the local broadcast bus; a callback already held is kept, so
     * a new one only takes effect after unregisterReceiver clears it.
     */
    public void registerReceiver(Context context,DownloadCallBack downloadCallBack){
        LocalBroadcastManager.getInstance(context).registerReceiver(this,new IntentFilter(Constants.ACTION_RECEIVER_DOWNLOAD));
        if(mDownloadCallBack == null){
            mDownloadCallBack = downloadCallBack;
        }
    }

    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (mDownloadCallBack != null) {
            mDownloadCallBack = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(Constants.ACTION_RECEIVER_DOWNLOAD)) {

                String path = intent.getStringExtra(Constants.EXTRA_DOWNLOAD_FILEPATH);

                //an empty path means the download failed
                boolean isSuccess = StringUtils.isNotEmpty(path);
                if (isSuccess) {
                    install(new File(path));
                    if (mDownloadCallBack != null){
                        mDownloadCallBack.onSuccess();
                    }
                } else {
                    if (mDownloadCallBack != null) {
                        mDownloadCallBack.onFailure();
                    }
                }

                // Each result ends the download: the flag is cleared and the receiver is removed,
                // so the next download registers again.
                setIsDownloading(false);
                unregisterReceiver(mContext);
            }
        }
    }

    /**
     * Asks the server for version info; both success and failure responses for the version API are
     * parsed and routed through the same handler, so failures are also reported by their parsed
     * status.
     */
    public ApkDownloadManager checkApkVersion(){
        APIHelper helper = APIHelper_.getInstance_(MyApplication.getContext());
        helper.checkApkVersion(new APIHelper.NetworkCallBack() {
            @Override
            public void onSuccess(AbBaseAPI.Response response) {
                if (response.api == URLConstants.API_CHECK_APK_VERSION) {
                    BaseNetResp<ApkUpdateMsg> res = JsonUtils.buildAPKUpdateMsgResp(response);
                    handleAPKUpdateMsgResp(res);
                }
            }

            @Override
            public void onFailure(AbBaseAPI.Response response) {
                if (response.api == URLConstants.API_CHECK_APK_VERSION){
                    BaseNetResp<ApkUpdateMsg> res = JsonUtils.buildAPKUpdateMsgResp(response);
                    handleAPKUpdateMsgResp(res);
                }
            }

            private void handleAPKUpdateMsgResp(BaseNetResp<ApkUpdateMsg> res){
                // Status 0 with a non-empty download URL means an update exists, status 0 without
                // one means there is nothing to update, and any other status is an error; each
                // branch is skipped when no listener is set.
                int status = res.getStatus();
                if (status == 0) {
                    ApkUpdateMsg apkMsg = res.getObject();
                    if (apkMsg != null && StringUtils.isNotEmpty(apkMsg.getUrl())){
                        if (mOnUpdateListener != null){
                            mOnUpdateListener.onReceiveUpdate(apkMsg);
                        }
                    }else {
                        if (mOnUpdateListener != null){
                            mOnUpdateListener.onUpdateNothing();
                        }
                    }
                } else {
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUploadError();
                    }
                }
            }

        });
        return this;
    }

    /**
     * Throws while a download is running. The target is the save dir plus md5.apk, the same dir
     * and name handed to the service, so an APK fetched earlier, such as md5 abc saved as abc.apk,
     * is found here and installed after its MD5 check instead of downloading again.
     */
    public void download(ApkUpdateMsg mApkUpdateMsg,DownloadCallBack downloadCallBack) throws Exception{
        if(isDownloading){
            throw new Exception(" is Downloading !!!!");
        }

        File file   = new File(getApkDownloadedPath(mApkUpdateMsg));
        String md5Str = mApkUpdateMsg.getMd5();
        if (file.exists()){
            installWithMd5(file,md5Str,downloadCallBack);
        }else {
            registerReceiver(mContext,downloadCallBack);
            String url    = mApkUpdateMsg.getUrl();

            String dir    = getApkSaveDir();
            String name   = mApkUpdateMsg.getMd5() + ".apk";

            // The flag is set before the service starts, so a second call made in the meantime
            // throws.
            setIsDownloading(true);

            Intent intent = new Intent(mContext, DownalodFileService.class);
            intent.setAction(Constants.ACTION_SERVER_DOWNLOAD_APK);
            intent.putExtra(Constants.EXTRA_APK_NAME, name);
            intent.putExtra(Constants.EXTRA_APK_URL, url);
            intent.putExtra(Constants.EXTRA_APK_MD5, md5Str);
            intent.putExtra(Constants.EXTRA_APK_DIR, dir);
            mContext.startService(intent);
        }
    }

    /**
     * Hashes the file and opens the installer only when the hash is non-empty and equals the
     * expected MD5; a read error leaves the hash null, so it reports failure through the callback
     * just like a mismatch.
     */
    public void installWithMd5(File file, String originMd5, DownloadCallBack downloadCallBack) {
        String fileMd5 = null;
        try {
            fileMd5 = MD5Utils.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(StringUtils.isNotEmpty(fileMd5) && StringUtils.equals(fileMd5,originMd5)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }else {
            if (downloadCallBack != null){
                downloadCallBack.onFailure();
            }
        }
    }

    /**
     * NEW_TASK is needed because mContext may not be an activity; the installer is opened with the
     * APK MIME type.
     */
    public void install(File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private String getApkDownloadedPath(ApkUpdateMsg mApkUpdateMsg) {
        StringBuilder sb = new StringBuilder();
        return sb.append(getApkSaveDir()).append(File.separator).append(mApkUpdateMsg.getMd5()).append(".apk").toString();
    }

    /**
     * Resolves the APK folder through FileUtils.getRootDir and returns null when that gives no
     * directory.
     */
    private String getApkSaveDir(){
        File root = FileUtils.getRootDir(mContext,Constants.JZH_APKS,true);
        String apkDirPath = null;
        if(root != null){
            apkDirPath = root.getAbsolutePath();
        }
        return apkDirPath;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }
}
