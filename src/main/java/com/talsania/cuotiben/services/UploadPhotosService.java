/*
 * Runs a multi-step upload in one started service. onStartCommand takes the path list,
 * uploadPhotos sends each file that has no id yet, uploadDone counts the replies down, and
 * createBook then sendBook finish the job. mPaths, mImageIds, mPending and mNetError carry state
 * between these callbacks and across later starts, and only a full success clears them and stops
 * the service.
 */
package com.talsania.cuotiben.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbelix.utils.FileUtils;
import com.obbelix.utils.LogUtils;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.UploadPhotoMsg;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.network.APIHelper;
import com.talsania.cuotiben.network.APIHelper_;
import com.talsania.cuotiben.network.URLConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.JsonCallback;
import okhttp3.Call;

/**
 * 旧版上传: 把"uploadList"中的照片逐张上传, 都上传成功后请求服务器用这些图片创建错题本, 再把它发送到邮箱.
 * 结果用本地广播 Constans.ACTION_RECEIVE_UPLOADMSG 发出, Constans.UPLOAD_STATUS 为
 * 666 成功, 444 有照片上传失败, 222 创建错题本失败, 333 网络异常.
 * 已上传的照片会记住, 所以重试("failurePics", 不带列表)只上传失败的照片, 都已上传时只重新创建错题本.
 */
public class UploadPhotosService extends Service {

    /** 要发送的照片路径 */
    private ArrayList<String> mPaths = new ArrayList<>();
    /** 已上传的照片路径 -> 服务器返回的图片id */
    private Map<String, Long> mImageIds = new HashMap<>();
    /** 还没有结果的上传数 */
    private int mPending;
    /**
     * Set when an upload fails for any reason except a missing file, which picks the net-error
     * status over the plain failure status.
     */
    private boolean mNetError;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 正在上传时不重复开始
        if (mPending == 0) {
            // A start without the list reuses the previous mPaths, which is the retry case. With a
            // list, ids of photos no longer listed are dropped, but ids for photos still listed
            // are kept so those photos are not sent again.
            ArrayList<String> paths = intent.getStringArrayListExtra(Constans.UPLOAD_PHOTOLIST);
            if (paths != null) {
                mPaths = paths;
                mImageIds.keySet().retainAll(paths);
            }
            uploadPhotos();
        }
        // START_NOT_STICKY means a killed process does not restart the service, so the in-memory
        // progress is then lost.
        return START_NOT_STICKY;
    }

    private void uploadPhotos() {
        List<String> todo = new ArrayList<>();
        for (String path : mPaths) {
            if (!mImageIds.containsKey(path)) {
                todo.add(path);
            }
        }
        if (todo.isEmpty()) {
            createBook();
            return;
        }
        mNetError = false;
        // Set before any request is issued, so each callback's uploadDone counts down from the
        // full batch size.
        mPending = todo.size();
        for (final String path : todo) {
            String key = FileUtils.getFileName(path);
            PostFormBuilder.FileInput fileInput = new PostFormBuilder.FileInput(key, key, new File(path));
            APIHelper_.getInstance_(this).uploadPicture(fileInput, new JsonCallback<UploadPhotoMsg>(UploadPhotoMsg.class) {
                @Override
                public void onError(Call call, Exception e) {
                    LogUtils.e("UPLOAD>>>>" + e.getMessage());
                    // A FileNotFoundException comes from APIHelper.upload when the file is gone.
                    // It counts as a failed photo but not as a network error.
                    if (!(e instanceof FileNotFoundException)) {
                        mNetError = true;
                    }
                    uploadDone();
                }

                @Override
                public void onResponse(UploadPhotoMsg response) {
                    // A non-zero status or an unreadable reply leaves the path without an id,
                    // which uploadDone later counts as a failure.
                    if (response.getStatus() == 0) {
                        try {
                            mImageIds.put(path, JsonUtils.buildPhotoMsg(response).get(0).getId());
                        } catch (Exception e) {
                            LogUtils.e("UPLOAD>>>>" + e.getMessage());
                        }
                    }
                    uploadDone();
                }
            });
        }
    }

    private void uploadDone() {
        if (--mPending > 0) {
            return;
        }
        // Example: three photos, one answered with a non-zero status and no network error. Two ids
        // against three paths gives UPLOAD_STATUS_CODE_FAILURE.
        if (mImageIds.size() < mPaths.size()) {
            sendStatus(mNetError ? Constans.UPLOAD_STATUS_CODE_NET_ERROR : Constans.UPLOAD_STATUS_CODE_FAILURE);
        } else {
            createBook();
        }
    }

    private void createBook() {
        List<Long> ids = new ArrayList<>();
        // ids follow mPaths order, for example [12,15] for two photos, sent as a JSON array
        // string.
        for (String path : mPaths) {
            ids.add(mImageIds.get(path));
        }
        Map<String, String> params = new TreeMap<>();
        params.put("ids", JSON.toJSONString(ids));
        APIHelper_.getInstance_(this).createBook(params, new APIHelper.NetworkCallBack() {
            @Override
            public void onSuccess(AbBaseAPI.Response response) {
                BaseNetResp resp = JsonUtils.buildBaseNetResp(response);
                // The same callback also receives the sendBook reply, so response.api tells the
                // two apart. A successful create starts sendBook, and a successful send clears the
                // state and stops the service. A non-zero status from either reports
                // UPLOAD_STATUS_CODE_CREATE_BOOK_ERROR.
                if (resp.getStatus() == 0 && response.api == URLConstants.API_CREATE_BOOK) {
                    // 错题本已创建, 请服务器把它发送到邮箱
                    Map<String, String> sendParams = new TreeMap<>();
                    sendParams.put("bookId", ((JSONObject) resp.getResponse()).getString("bookId"));
                    APIHelper_.getInstance_(UploadPhotosService.this).sendBook(sendParams, this);
                } else if (resp.getStatus() == 0) {
                    mPaths.clear();
                    mImageIds.clear();
                    sendStatus(Constans.UPLOAD_STATUS_CODE_OK);
                    // The service stops only here, so after any failure it stays alive with its
                    // state for a retry.
                    stopSelf();
                } else {
                    sendStatus(Constans.UPLOAD_STATUS_CODE_CREATE_BOOK_ERROR);
                }
            }

            @Override
            public void onFailure(AbBaseAPI.Response response) {
                sendStatus(Constans.UPLOAD_STATUS_CODE_NET_ERROR);
            }
        });
    }

    private void sendStatus(int status) {
        Intent intent = new Intent(Constans.ACTION_RECEIVE_UPLOADMSG);
        intent.putExtra(Constans.UPLOAD_STATUS, status);
        // Sent through LocalBroadcastManager, so only receivers in this app's process see it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
