package com.wellazo.camera.ui.others;

/**
 * 界面操作状态：IDLE 可响应点击，BUSY 忽略点击
 */
public enum OperationStatus {
    IDLE,
    BUSY
}
