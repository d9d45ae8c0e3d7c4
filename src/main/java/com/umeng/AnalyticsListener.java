package com.umeng;

/**
 * 用户行为参数监控日志接口，可用于收集定制数据的统计分析，主要包含以下几个方面： <br>
 * 1. 弹出对话框 <br>
 * 2. 接口调用 <br>
 * 3. 普通点击事件
 */
public interface AnalyticsListener {

    /**
     * 弹出对话框开始，每条对话框都需要配置一个唯一的id。
     */
    void onDialogStart(String dialogId);

    /**
     * 点击对话框左按钮。
     */
    void onDialogLeftEnd(String dialogId);

    /**
     * 点击对话框右按钮。
     */
    void onDialogRighttEnd(String dialogId);

    /**
     * 接口调用开始，每个接口都需要配置唯一id。
     */
    void onApiStart(String apiId);

    /**
     * 接口调用成功结束。
     */
    void onApiSuccessEnd(String apiId);

    /**
     * 接口调用失败结束。
     */
    void onApiFailureEnd(String apiId);

    /**
     * 接口调用错误结束。
     */
    void onApiErrorEnd(String apiId);

    /**
     * 做右侧Header按钮点击统计，按钮可以是文字、图片类型，每个按钮都需要配置唯一的按钮id。
     */
    void onHeaderRightBtnClick(String btnId);

    /**
     * 图片上传开始。
     */
    void onUploadImagesStart(String uploadUrl);

    /**
     * 图片上传结束。
     *
     * @param imageCount:
     *            图片张数
     */
    void onUploadImagesEnd(String uploadUrl, int imageCount);
}
