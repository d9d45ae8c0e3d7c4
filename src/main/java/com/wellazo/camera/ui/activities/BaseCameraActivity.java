/*
 * Base screen for the camera activities: onCreate inflates an optional layout, then runs initData,
 * initView and setListener in that order, so subclasses load their state before building views. It
 * holds at most one message dialog and one loading dialog and closes both in onDestroy.
 * completed() returns the chosen picture paths through the camera engine and ends the screen.
 */
package com.wellazo.camera.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.common.CameraSetting;
import com.wellazo.camera.global.CameraConstants;
import com.wellazo.camera.global.CameraGlobalParams;
import com.obbelix.dialogs.LoadingDialog;
import com.obbelix.dialogs.ObbelixDialog;

/**
 * 基础标准Activity
 */
public abstract class BaseCameraActivity extends Activity {

    protected ObbelixDialog obbelixDialog;
    protected LoadingDialog loadingDialog;

    /**
     * 该Activity最外层View
     */
    protected View mParentView;

    /**
     * 使用的相机引擎标记
     *
     * @see com.wellazo.camera.common.CameraEngine
     */
    protected CameraEngine mCameraEngine;
    /**
     * 相机设置
     */
    protected CameraSetting mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 means the subclass has no content view, as in CallSysCameraActivity,
        // and mParentView stays null.
        if (getLayoutId() != 0) {
            mParentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
            setContentView(mParentView);
        }

        initData(savedInstanceState);
        initView();
        setListener();
    }

    /**
     * 初始化布局属性
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化视图的监听反应
     */
    protected abstract void setListener();

    public void cancelDialog(boolean isAnimation) {
        if (null != obbelixDialog && obbelixDialog.isShowing()) {
            obbelixDialog.dismiss(isAnimation);
        }
        // The field is cleared even when the dialog was not showing, so the next caller builds a
        // fresh dialog.
        obbelixDialog = null;
    }

    protected void showLoadingDialog() {
        // Skipped while the activity is finishing; any earlier loading dialog is cancelled first
        // so only one is held.
        if (!isFinishing()) {
            cancelLoadingDialog();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    public void cancelLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDialog(false);
        cancelLoadingDialog();
    }

    /**
     * 完成选择操作后的回调处理
     */
    protected void completed() {
        Intent intent = new Intent();
        // The paths are copied out before the shared list is cleared. mCameraEngine must already
        // be set by initData, or this line throws a NullPointerException.
        intent.putExtra(CameraConstants.EXTRA_IMG_PATHS, CameraGlobalParams.getPicturePaths());
        mCameraEngine.finishCameraLib(this, intent);
        CameraGlobalParams.gPictureInfoEvent.clear();
        finish();
    }
}
