/*
 * Uploads the pending image files of an UploadTask and tracks how the run ends. startTask resets
 * the counters from the task's stored counts and sends each file not yet uploaded through
 * APIHelper_.uploadPicture. Every outcome, including a missing file, goes to taskDealing with a
 * status code. taskDealing records the file's state and counts mExecuteFileCount down; at zero it
 * derives the task's final status, saves it and broadcasts completion, and before that it
 * broadcasts progress. The counters are instance fields shared by all callbacks of the current
 * task, and startTask resets them.
 */
package com.talsania.cuotiben.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.talsania.cuotiben.beans.BookImage;
import com.talsania.cuotiben.beans.FileInfo;
import com.talsania.cuotiben.beans.UploadPhotoMsg;
import com.talsania.cuotiben.beans.UploadTask;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.db.FileInfoOperate;
import com.talsania.cuotiben.db.UploadTaskOperate;
import com.talsania.cuotiben.network.APIHelper_;
import com.umeng.UMengManager;
import com.obbelix.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp.builder.PostFormBuilder;
import okhttp.callback.JsonCallback;

import okhttp3.Call;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

@EIntentService
public class UploadFileService extends IntentService {

    public UploadFileService() {
        super(UploadFileService.class.getSimpleName());
    }

    /**
     * Stays true only while every file reported in this run has got status 0.
     */
    private boolean isSuccess = true; //当前上传的任务是否上传成功

    private int mUploadedFileCount = 0;
    private int mUploadErrorFileCount = 0;
    /**
     * Counts files still awaiting an outcome in this run; taskDealing lowers it by one per call.
     */
    private int mExecuteFileCount = 0;
    /**
     * Keeps the starting countdown value as the denominator of the progress fraction.
     */
    private int mUploadFileTotal = 0;
    private LocalBroadcastManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        // the base context is attached only now
        manager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @ServiceAction
    protected void startTask(final UploadTask task) {

        isSuccess = true;
        mUploadedFileCount = task.getUploadedFileCount();
        mUploadErrorFileCount = task.getUploadErrorFileCount();
        // Only files that failed before are expected to report, so the countdown starts from the
        // stored error count.
        mExecuteFileCount = mUploadErrorFileCount;
        mUploadFileTotal = mExecuteFileCount;

        // A task already marked succeeded uploads nothing and just rebroadcasts completion.
        if (!task.isSucceed()) {
            // a token failure (3) of an earlier run is not kept by this one
            task.setStatus(UploadTask.STATUS_CODE_RUNNING);
            List<FileInfo> infos = task.getFileInfos();
            for (final FileInfo fileInfo : infos) {
                // Files already uploaded are skipped and never reach taskDealing.
                if (!fileInfo.isUpload()) {
                    File file = new File(fileInfo.getPath());

                    // A missing file is recorded with status 6 and the next file is started.
                    if (!file.exists()) {
                        taskDealing(task, fileInfo, 6);
                        continue;
                    }

                    // The file's key serves as both the form field name and the file name.
                    final PostFormBuilder.FileInput fileInput = new PostFormBuilder.FileInput(fileInfo.getKey(), fileInfo.getKey(), file);
                    APIHelper_.getInstance_(this).uploadPicture(fileInput, new JsonCallback<UploadPhotoMsg>(UploadPhotoMsg.class) {
                        @Override
                        public void onError(Call call, Exception e) {
                            LogUtils.e("UPLOAD>>>>" + e.getMessage());
                            // FileNotFoundException is treated like a missing file (6). Any other
                            // error becomes 5, which also suppresses the progress broadcast.
                            if (e instanceof FileNotFoundException) {
                                taskDealing(task, fileInfo, 6);
                            } else {
                                taskDealing(task, fileInfo, 5);
                            }

                        }

                        @Override
                        public void onResponse(UploadPhotoMsg response) {
                            LogUtils.e("UPLOAD>>>>" + JSONObject.toJSONString(response));
                            // Status 0 means accepted: the first parsed BookImage's id is saved on
                            // the file, and a parse failure or empty list counts as 7.
                            if (response.getStatus() == 0) {
                                try {
                                    List<BookImage> bookImages = JsonUtils.buildPhotoMsg(response);
                                    fileInfo.setImageId(bookImages.get(0).getId());
                                    taskDealing(task, fileInfo, 0);
                                } catch (Exception ex) {

                                    taskDealing(task, fileInfo, 7);
                                }

                            } else if (response.getStatus() == 4001) {
                                // 4001 carries a per-file error code in the response's first
                                // object; taskDealing keeps codes 1 to 7 and maps anything else to
                                // 7.
                                taskDealing(task, fileInfo, response.getObject().get(0).getError());
                            } else if (response.getStatus() == 4002) {
                                taskDealing(task, fileInfo, 6);
                            } else if (response.getStatus() == 1000) {
                                // 1000 marks the whole task as a token failure, and taskDealing
                                // then keeps that status instead of setting a partial or full
                                // failure.
                                task.setStatus(UploadTask.STATUS_CODE_FAILURE_TOKEN);
                                taskDealing(task, fileInfo, 7);
                            } else {
                                taskDealing(task, fileInfo, 7);
                            }
                        }
                    });
                }
            }
        } else {
            notificationUserUploadCompleted(task);
        }

    }

    /**
     * Status 0 moves one file from the error count to the uploaded count. Codes 1 to 7 are stored
     * as given and others become 7, and every non-zero code clears isSuccess. The file row is
     * saved on every call.
     */
    private void taskDealing(final UploadTask task, FileInfo fileInfo, int status) {
        /**
         * 根据上传的status的来操作增量计算；同时更新fileInfo的状态
         */
        switch (status) {
            case 0:
                mUploadedFileCount++;
                mUploadErrorFileCount--;
                fileInfo.setUpload(true);
                fileInfo.setStatus(status);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                isSuccess = false;
                fileInfo.setUpload(false);
                fileInfo.setStatus(status);
                break;
            default:
                isSuccess = false;
                fileInfo.setUpload(false);
                fileInfo.setStatus(7);
                break;
        }

        FileInfoOperate.getInstance().update(fileInfo);

        mExecuteFileCount--;
        // Once the last pending file has reported, the task's final state is written and
        // broadcast.
        if (mExecuteFileCount == 0) {
            task.setSucceed(isSuccess);
            // Example of the failure split: a task stored with 5 errors where 3 now succeed leaves
            // mUploadErrorFileCount at 2, below 5, so it becomes FAILURE_PART. If none succeed,
            // the count stays 5 and the task becomes FAILURE. A token failure set in onResponse is
            // left in place in both cases.
            if (isSuccess) {
                //成功
                task.setStatus(UploadTask.STATUS_CODE_SUCCEED);
            } else {

                //部分成功
                // 失败
                if (mUploadErrorFileCount < task.getUploadErrorFileCount()) {
                    if (task.getStatus() != UploadTask.STATUS_CODE_FAILURE_TOKEN) {
                        task.setStatus(UploadTask.STATUS_CODE_FAILURE_PART);
                    }


                } else {
                    if (task.getStatus() != UploadTask.STATUS_CODE_FAILURE_TOKEN) {
                        task.setStatus(UploadTask.STATUS_CODE_FAILURE);
                    }


                }
            }

            // 更新上传的完成上传和未上传的任务数量
            task.setUploadedFileCount(mUploadedFileCount);
            task.setUploadErrorFileCount(mUploadErrorFileCount);
            UploadTaskOperate.getInstance().update(task);

            notificationUserUploadCompleted(task);

        } else {
            // A plain request error (5) sends no progress broadcast.
            if (status != 5) {
                notificationUserUploadProgress(task);
            }

        }

    }

    /**
     * Reports the stored uploaded count to UMengManager and broadcasts the task id with no
     * progress extra, unlike notificationUserUploadProgress.
     */
    private void notificationUserUploadCompleted(UploadTask task) {
        int count = task.getUploadedFileCount();
        UMengManager.INSTANCE.onUploadImagesEnd(getClass().getSimpleName(), count);

        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_RECEIVER_UPLOAD);
        intent.putExtra(Constants.EXTRA_UPLOAD_TASK_ID, task.getId());
        manager.sendBroadcast(intent);
    }

    private void notificationUserUploadProgress(UploadTask task) {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_RECEIVER_UPLOAD);
        intent.putExtra(Constants.EXTRA_UPLOAD_TASK_ID, task.getId());

        // Fraction of files that have reported: with 4 pending and 1 still to go, (4 - 1) / 4 =
        // 0.75.
        float progress = (float) (mUploadFileTotal - mExecuteFileCount) / mUploadFileTotal;
        intent.putExtra(Constants.EXTRA_UPLOAD_TASK_PROGRESS, progress);
        manager.sendBroadcast(intent);
    }
}
