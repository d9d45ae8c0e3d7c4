package com.wellazo.camera.common;

import android.content.Context;
import android.content.Intent;

/**
 * 相机服务引擎
 */
public interface CameraEngine {
    /**
     * Values for the from argument of cropPicture, forwarded as the "pic_type" extra. They must
     * stay distinct to tell the photo sources apart.
     */
    public final static int GO_TYPE_OBBELIX_CAMERA = 1;
    public final static int GO_TYPE_SYSTEM_CAMERA = 2;
    public final static int GO_TYPE_PHOTO_ALBUM = 3;

    /**
     * 拍照
     *
     * @param context
     */
    void takePicture(Context context);

    /**
     * 裁剪
     *
     * @param context
     * @param imgPath 照片uri
     * @param from    照片来源 <ul>
     *                <li>{@link #GO_TYPE_OBBELIX_CAMERA} 用自定义相机拍的照片</li>
     *                <li>{@link #GO_TYPE_SYSTEM_CAMERA} 用系统拍的照片</li>
     *                <li>{@link #GO_TYPE_PHOTO_ALBUM} 相册选的图片</li>
     *                </ul>
     * @see #GO_TYPE_OBBELIX_CAMERA
     * @see #GO_TYPE_SYSTEM_CAMERA
     * @see #GO_TYPE_PHOTO_ALBUM
     */
    void cropPicture(Context context, String imgPath, int from);

    /**
     * 退出Camera库
     */
    void finishCameraLib(Context context, Intent intent);

    /**
     * 整个项目退出Camera库
     */
    void exitCameraLib(Context context);

}
