/*
 * Shows the long, centred toast that confirms an upload and its later email delivery.
 */
package com.talsania.cuotiben.tools;

import com.obbelix.utils.ToastUtils;

/**
 * 旧版的提示; 其他提示用 ToastUtils
 */
public class T {

    /**
     * 上传成功后回到首页时的提示
     */
    public static void showUploadOkCenterToast() {
        ToastUtils.showCenterLong("上传成功,错题整理后将发送至您的邮箱");
    }
}
