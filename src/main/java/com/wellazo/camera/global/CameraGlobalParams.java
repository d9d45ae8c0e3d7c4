/*
 * Holds the library's shared static state: the list of added pictures, a temporary bitmap, the
 * chosen camera engine and its settings. The activities read the engine and settings from here,
 * and getPicturePaths turns the added pictures into the result list.
 */
package com.wellazo.camera.global;

import android.graphics.Bitmap;

import com.wellazo.camera.bean.PictureInfoEvent;
import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.common.CameraSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机全局变量
 */
public class CameraGlobalParams {

    /**
     * 已添加的图片
     */
    public static List<PictureInfoEvent> gPictureInfoEvent = new ArrayList<>();

    /**
     * 临时存储图片bitmap
     */
    public static Bitmap gBitmap;

    /**
     * 相机引擎标记
     */
    public static CameraEngine gCameraEngine;

    /**
     * 定义相机设置
     */
    public static CameraSetting gCameraSetting;

    /**
     * 返回已选择的图片列表
     */
    public static ArrayList<String> getPicturePaths() {
        // Builds a new list on each call, in the order the pictures were added; an empty list of
        // pictures gives an empty list, not null.
        ArrayList<String> picPaths = new ArrayList<String>();
        for (PictureInfoEvent temp : CameraGlobalParams.gPictureInfoEvent) {
            picPaths.add(temp.getImgPath());
        }

        return picPaths;
    }

}
