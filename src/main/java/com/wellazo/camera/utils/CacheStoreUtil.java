/*
 * Supplies file paths for the camera picture and its cropped copy. A path set through the static
 * setters is preferred; otherwise a fresh timestamped .jpg name is built in a directory from
 * FileUtils.getRootDir. The overrides are static state shared by all callers.
 */
package com.wellazo.camera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obbelix.utils.FileUtils;
import com.wellazo.camera.global.CameraConstants;

import java.io.File;

/**
 * Description:图片缓存类
 */

public class CacheStoreUtil {

    /**
     * Each override is returned as-is while it is non-empty; setting it to null or an empty string
     * brings back generated paths.
     */
    private static String mOriginPicPath;
    private static String mCropPicPath;

    public static String getCameraPicPath(Context pContext) {
        if (!TextUtils.isEmpty(mOriginPicPath)) {
            return mOriginPicPath;
        }

        File rootDir = FileUtils.getRootDir(pContext, CameraConstants.OBBELIX_IMAGES, true);
        // Builds the root path, a separator, the prefix, the current millis and ".jpg", so each
        // call without an override usually names a new file; a null root directory gives null.
        return rootDir == null ? null
                : new StringBuffer().append(rootDir.getAbsolutePath()).append(File.separator)
                .append(CameraConstants.TAKE_CAMERA_PIC_PATH).append(System.currentTimeMillis())
                .append(".jpg").toString();
    }

    public static String getCropPicPath(Context pContext) {
        if (!TextUtils.isEmpty(mCropPicPath)) {
            return mCropPicPath;
        }
        File rootDir = FileUtils.getRootDir(pContext, CameraConstants.OBBELIX_IMAGES, false);
        return rootDir == null ? null : new StringBuffer().append(rootDir.getAbsolutePath()).append(File.separator).append(CameraConstants.UFILE_HEADER)
                .append(System.currentTimeMillis()).append(".jpg").toString();
    }

    public static void setOriginPicPath(String originPicPath) {
        mOriginPicPath = originPicPath;
    }

    public static void setCropPicPath(String cropPicPath) {
        CacheStoreUtil.mCropPicPath = cropPicPath;
    }
}
