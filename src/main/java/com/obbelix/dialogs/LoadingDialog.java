/*
 * Shows a modal progress dialog with an icon spinning on a coloured window background. The
 * constructors only store the two resource ids and stop an outside touch from closing it. onCreate
 * runs when the dialog is first created or shown, and applies them in order: no title, window
 * background, layout, then the icon and its rotation. The layout must hold an ImageView with id
 * _loading_icon, or the cast fails.
 */
package com.obbelix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obbelix.R;

/**
 * 加载中的dialog：图标在背景色上不停旋转，点击外部不会关闭。
 */
public class LoadingDialog extends Dialog {

    private int iconDrawableRes;
    private int bgColorRes;

    public LoadingDialog(Context context) {
        // Uses the library's own icon and background resources.
        this(context, R.drawable._loading_icon, R.color._loading_bg);
    }

    /**
     * @param iconDrawableRes 旋转的图标
     * @param bgColorRes      窗口背景色
     */
    public LoadingDialog(Context context, int iconDrawableRes, int bgColorRes) {
        super(context);
        this.iconDrawableRes = iconDrawableRes;
        this.bgColorRes = bgColorRes;
        // Only outside touches are ignored; the back key can still cancel, since cancelable stays
        // at its default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, which installs the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(bgColorRes);
        setContentView(R.layout._loading_dialog);
        ImageView iconView = (ImageView) findViewById(R.id._loading_icon);
        iconView.setImageResource(iconDrawableRes);

        // One turn a second about the icon's centre, for as long as the dialog shows.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        iconView.startAnimation(rotate);
    }
}
