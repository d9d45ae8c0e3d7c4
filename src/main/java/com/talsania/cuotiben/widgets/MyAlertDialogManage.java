/*
 * Offers two dialog helpers: a message box with a confirm button and an optional cancel button,
 * and a factory for a loading dialog that cannot be cancelled.
 */
package com.talsania.cuotiben.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class MyAlertDialogManage {

    /***
     * 通用提示框代码
     *
     * @param msg            Dialog提示内容
     * @param msgbt          Dialog确定按钮回调函数
     * @param cancelListener Dialog取消按钮回调函数
     */
    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener msgbt, DialogInterface.OnClickListener cancelListener) {
        // The confirm button is always added; the cancel button appears only when cancelListener
        // is non-null. setCancelable(false) below stops back presses from closing the dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", msgbt);
        if (cancelListener != null) {
            alertBuilder.setNegativeButton("取消", cancelListener);
        }
        AlertDialog alert = alertBuilder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Returns the dialog without showing it; the caller must call show and dismiss.
     */
    public static Dialog loadingDialog(Context context) {
        return new MyLoadingDialog(context, false);
    }

}
