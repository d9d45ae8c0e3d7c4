/*
 * A Dialog with the loading_dialog style and the loading layout. Once created, it spins its
 * loading_img view endlessly around its centre and centres its window on screen.
 */
package com.talsania.cuotiben.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.talsania.cuotiben.R;

public class MyLoadingDialog extends Dialog {

    private View img;

    private Context context;

    public MyLoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.loading_dialog);
        this.context = context;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        img = findViewById(R.id.loading_img);

        // Pivots at 0.5 of the view's own width and height, turning from 0 to 360 degrees every
        // 3000 ms and restarting from 0 for an unlimited number of cycles.
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(3000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        img.startAnimation(rotateAnim);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
