/*
 * Hidden activity that opens the device camera app, gives it a file path to write into, and passes
 * each returned picture to the crop screen through the camera engine. When pictures are already
 * added, it first asks, after a short delay, whether to take another or finish; finishing returns
 * all paths through completed(). A cancelled shot closes the activity if nothing was added, and
 * otherwise asks again. mPicPath links the launch in startSysCamera to the result handling in
 * onActivityResult.
 */
package com.wellazo.camera.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.wellazo.camera.R;
import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.global.CameraConstants;
import com.wellazo.camera.global.CameraGlobalParams;
import com.wellazo.camera.utils.APPUtil;
import com.wellazo.camera.utils.CacheStoreUtil;
import com.obbelix.dialogs.ObbelixDialog;

/**
 * 以隐藏式Activity去调用宿主系统的相机并处理拍完后的回调
 */
public class CallSysCameraActivity extends BaseCameraActivity {

    protected String mPicPath;
    protected Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData has just cleared the shared list, so a fresh start goes straight to the camera;
        // the prompt is only reached through onNewIntent or a cancelled shot.
        callSysCamera();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so the next camera launch copies the newest extras.
        setIntent(intent);
        callSysCamera();
    }

    /**
     * 启动系统拍照
     */
    private void callSysCamera() {
        // 还没有图片时直接拍照，否则先询问是否继续
        if (CameraGlobalParams.gPictureInfoEvent.size() == 0) {
            startSysCamera();
        } else {
            // The prompt appears 300 ms later rather than at once; showSysCameraDialog checks
            // isFinishing itself because the activity may close in between.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSysCameraDialog();
                }
            }, 300);
        }
    }

    /**
     * 显示系统拍照对话框
     */
    private void showSysCameraDialog() {
        if (!isFinishing()) {
            cancelDialog(false);
            // The title is filled in with the number of pictures added so far.
            obbelixDialog = new ObbelixDialog(this, null, getString(R.string.tips_systemcamera_title, CameraGlobalParams.gPictureInfoEvent.size()));
            // Not cancelable, so the user must pick one of the two buttons.
            obbelixDialog.setCancelable(false);
            // 继续使用系统相机
            obbelixDialog.setLeftButtonText(getString(R.string.tips_systemcamera_goon));
            obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startSysCamera();
                }
            });

            // 完成
            obbelixDialog.setRightButtonText(getString(R.string.tips_systemcamera_done));
            obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    completed();
                }
            });
            obbelixDialog.show();
        }
    }

    /**
     * 启动系统相机
     */
    private void startSysCamera() {
        // 获取拍照图片保存路径
        mPicPath = CacheStoreUtil.getCameraPicPath(this);
        // 设置系统相机
        Intent intentCamera = APPUtil.getSystemCameraIntent(this, mPicPath);
        // Copies the extras of the intent that started this activity onto the camera intent.
        intentCamera.putExtras(getIntent());
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intentCamera, CameraConstants.OPEN_SYSTEM_CAMERA_REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 清空已添加的图片
        CameraGlobalParams.gPictureInfoEvent.clear();

        mSetting = CameraGlobalParams.gCameraSetting;

        mCameraEngine = CameraGlobalParams.gCameraEngine;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CameraConstants.OPEN_SYSTEM_CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String imgPath = null;
                if (data != null) {
                    // Prefers the URI string returned by the camera app. It falls back to the path
                    // handed to the camera when the result carries no URI or no intent comes back.
                    imgPath = data.getDataString();
                }
                if (TextUtils.isEmpty(imgPath)) {
                    imgPath = mPicPath;
                }
                // If both the returned URI and mPicPath are empty, no picture location is known,
                // so this stops with an exception instead of cropping.
                if (TextUtils.isEmpty(imgPath)) {
                    throw new IllegalArgumentException("picture path is null");
                }
                // Clears the shared bitmap before cropping, so the crop screen gets this picture
                // only through its path.
                CameraGlobalParams.gBitmap = null;
                mCameraEngine.cropPicture(this, imgPath, CameraEngine.GO_TYPE_SYSTEM_CAMERA);
            } else {
                // The camera was cancelled or failed. With nothing added the activity just closes;
                // otherwise callSysCamera runs again after 300 ms and shows the prompt.
                if (CameraGlobalParams.gPictureInfoEvent.size() == 0) {
                    finish();
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callSysCamera();
                        }
                    }, 300);
                }
            }
        }
    }
}
