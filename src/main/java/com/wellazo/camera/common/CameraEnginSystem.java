/*
 * Sends picture taking to a hidden activity that drives the device's system camera app, and sends
 * each resulting image to the crop screen with its path and source type. Finishing and exiting do
 * nothing here.
 */
package com.wellazo.camera.common;

import android.content.Context;
import android.content.Intent;

import com.wellazo.camera.ui.activities.CallSysCameraActivity;
import com.wellazo.camera.ui.activities.CropPictureActivity;

/**
 * 使用系统相机引擎
 */
public class CameraEnginSystem implements CameraEngine {
    @Override
    public void takePicture(Context context) {
        Intent intent = new Intent(context, CallSysCameraActivity.class);
        // Clears any activities above an existing CallSysCameraActivity in the task, so the system
        // camera flow returns to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    @Override
    public void cropPicture(Context context, String imgPath, int from) {
        Intent intent = new Intent(context, CropPictureActivity.class);
        intent.putExtra(CropPictureActivity.PIC_URL, imgPath);
        intent.putExtra(CropPictureActivity.PIC_TYPE, from);
        context.startActivity(intent);
    }

    @Override
    public void finishCameraLib(Context context, Intent intent) {
    }

    @Override
    public void exitCameraLib(Context context) {
    }
}
