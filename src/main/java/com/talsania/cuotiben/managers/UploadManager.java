/*
 * Starts file upload tasks one at a time and relays the upload service's progress and result
 * broadcasts to one registered UploadCallBack. startUploadTask saves the files and the task
 * through the DAO singletons when the path list is new, then hands the task to UploadFileService_;
 * onReceive later reloads the task by id to learn whether it succeeded. isRunning, shared by both,
 * blocks a second start until a result broadcast arrives.
 */
package com.talsania.cuotiben.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talsania.cuotiben.beans.FileInfo;
import com.talsania.cuotiben.beans.UploadTask;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.db.FileInfoOperate;
import com.talsania.cuotiben.db.UploadTaskOperate;
import com.talsania.cuotiben.services.UploadFileService_;
import com.obbelix.utils.FileUtils;
import com.obbelix.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UploadManager extends BroadcastReceiver {

    /**
     * Set when a task is started, and cleared only when a result broadcast is handled.
     */
    private boolean isRunning;
    private UploadCallBack mUploadCallBack;

    public interface UploadCallBack {
        void onFailure(UploadTask uploadTask);
        void onProgress(float progress);
        void onSuccess(UploadTask uploadTask);
    }

    /**
     * A callback already held is kept; unregisterReceiver clears it so the next registration can
     * set a new one.
     */
    public void registerReceiver(Context context, UploadCallBack uploadCallBack) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(Constants.ACTION_RECEIVER_UPLOAD));
        if(mUploadCallBack == null){
            mUploadCallBack = uploadCallBack;
        }
    }

    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (mUploadCallBack != null) {
            mUploadCallBack = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(Constants.ACTION_RECEIVER_UPLOAD)) {

                long id = intent.getLongExtra(Constants.EXTRA_UPLOAD_TASK_ID, 0L);
                float progress = intent.getFloatExtra(Constants.EXTRA_UPLOAD_TASK_PROGRESS, -1.0F);

                // Only a progress value other than -1 with a callback set is reported as progress;
                // every other broadcast is handled as the final result.
                if (progress != -1.0F && mUploadCallBack != null){
                    mUploadCallBack.onProgress(progress);
                }else {
                    //handle upload result
                    UploadTask uploadTask = UploadTaskOperate.getInstance().find(id);
                    boolean isSuccess = uploadTask.isSucceed();
                    if (isSuccess) {
                        if (mUploadCallBack != null) {
                            mUploadCallBack.onSuccess(uploadTask);
                        }
                    } else {
                        if (mUploadCallBack != null) {
                            mUploadCallBack.onFailure(uploadTask);
                        }
                    }
                    isRunning = false;
                }
            }
        }
    }

    /**
     * Synchronized with an early return so only one task runs; a null or empty list, or a task
     * already running, does nothing.
     */
    public synchronized void startUploadTask(Context context, List<String> pathList) {
        if(isRunning || pathList == null || pathList.size() == 0){
            return;
        }

        isRunning = true;
        String name = buildTaskName(pathList);
        // The same paths in the same order give the same name, so an existing task is reused
        // instead of creating new rows.
        UploadTask uploadTask = UploadTaskOperate.getInstance().find(name);

        if (uploadTask == null){
            List<FileInfo> fileInfos = new ArrayList<>();
            for(String path : pathList){
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPath(path);
                fileInfo.setKey(FileUtils.getFileName(path));
                fileInfos.add(fileInfo);
            }

            // File rows are saved in one batch before the task that holds them.
            FileInfoOperate.getInstance().add(fileInfos);

            uploadTask = new UploadTask(name,fileInfos);
            uploadTask.setUploadedFileCount(0);
            // Counts start with nothing uploaded and every file counted as an error, so 3 paths
            // give 0 and 3.
            uploadTask.setUploadErrorFileCount(pathList.size());

            UploadTaskOperate.getInstance().add(uploadTask);
        }

        UploadFileService_.intent(context).startTask(uploadTask).start();
    }

    public synchronized void stopUploadingTask(Context context,List<String> pathList){
        buildTaskName(pathList);
    }

    /**
     * The name is the MD5 of all paths joined with no separator, so [a, b] and [ab] yield the same
     * name.
     */
    private synchronized String buildTaskName(List<String> pathList) {
        StringBuilder sb = new StringBuilder();
        for(String path : pathList) {
            sb.append(path);
        }
        return MD5Utils.getMD5String(sb.toString());
    }
}
