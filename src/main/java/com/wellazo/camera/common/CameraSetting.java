package com.wellazo.camera.common;

/**
 * 定义系统设置类
 */
public class CameraSetting {
    /**
     * 正在裁剪时是否需要添加中间弹框效果
     */
    public boolean isNeedCropDoneAnimator;
    /**
     * 退出图片检查是否需要弹框
     */
    public boolean isNeedExitCheckPicture;
    /**
     * 是否需要模糊
     */
    public boolean isNeedBlur;
    /**
     * 是否需要科目列表
     */
    public boolean isNeedSubjectList;
}
