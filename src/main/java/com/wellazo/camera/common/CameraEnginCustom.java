/*
 * Opens the library's own camera screen to take photos, and opens the crop screen with an image
 * path and its source type. Finishing and exiting the library do nothing with this engine.
 */
package com.wellazo.camera.common;

import android.content.Context;
import android.content.Intent;

import com.wellazo.camera.ui.activities.CropPictureActivity;
import com.wellazo.camera.ui.activities.TakePictureActivity;

/**
 * 使用自定义相机引擎
 */
public class CameraEnginCustom implements CameraEngine {

    @Override
    public void takePicture(Context context) {
        Intent intent = new Intent(context, TakePictureActivity.class);
        // If the camera screen already sits in the task, the activities above it are cleared so it
        // comes back to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void cropPicture(Context context, String imgPath, int from) {
        Intent intent = new Intent(context, CropPictureActivity.class);
        // The crop screen reads the image path and its source, one of the GO_TYPE constants, from
        // these extras.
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
