/*
 * Animates a blurred white outline around the whole view that grows and brightens, holds, and then
 * recedes. startAnimation resets the step and starts a Timer that sends a message to a main-looper
 * Handler every 3 ms. Each message advances step, derives position from a sine of step, and
 * invalidates; onDraw then turns position into the outline's alpha and stroke width. endAnimation
 * stops the timer, drops queued ticks and hides the view.
 */
package com.wellazo.camera.ui.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.wellazo.camera.callback.ShuffleCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description：边框动画效果view
 */

public class ShuffleView extends View {
    private Paint mPaint = new Paint();
    private float step = 1.0f;
    private int position = 0;
    private Timer mTimer;
    /**
     * Each view has its own handler, so the ticks of its timer reach this view.
     */
    private Handler mHandler;
    private ShuffleCallback callback;
    private DisplayMetrics mMetrics;

    public ShuffleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        mMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(mMetrics);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // position is maxposition times sin(step·π/100), so it peaks at step 50; for
                // example, height 1000 gives maxposition 550, and step 25 gives 388.
                int maxposition = ShuffleView.this.getHeight() / 2 + 50;
                double tempRad = step * Math.PI / 100D;
                position = (int) (maxposition * Math.sin(tempRad));

                // While the integer part of step is 50, closed() fires on each tick and step
                // creeps up by 0.025, holding the peak for about 40 ticks. From step 100 on,
                // opened() fires on every tick until endAnimation.
                if ((int) step == 50) {
                    if (callback != null) {
                        callback.closed();
                    }
                    step += 0.025f;
                } else if ((int) step >= 100) {
                    if (callback != null) {
                        callback.opened();
                    }
                    step += 0.4f;
                } else {
                    step += 1;
                }
                invalidate();
            }
        };
        initPaint();
        setVisibility(View.GONE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        int maxposition = getHeight() / 2 + 50;
        // am is position as a fraction of the peak; am 0.5 gives alpha 177 (155·0.5 truncated to
        // 77, plus 100) and a stroke 10 dp wide.
        float am = position * 1.0f / maxposition;
        int color = (int) (155 * am) + 100;
        float strokeWidth = 20 * mMetrics.density * am;

        // Moves the alpha into the top byte and forces the color channels to white.
        color = (color & 0xFF) << 24;
        color = color | 0xFFFFFF;

        mPaint.setColor(color);
        mPaint.setStrokeWidth(strokeWidth);

        canvas.drawRect(0, 0, width, height, mPaint);
    }

    public void startAnimation(ShuffleCallback callback) {
        step = 0.0f;
        position = 1;
        this.callback = callback;
        // A timer still running from an earlier start is stopped, so only one posts ticks.
        if (mTimer != null) {
            mTimer.cancel();
        }
        this.mTimer = new Timer();

        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 3);
        setVisibility(View.VISIBLE);
    }

    public void endAnimation() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Removes ticks the timer has already queued, so none of them redraws after the view is
        // hidden.
        mHandler.removeMessages(0);
        setVisibility(View.GONE);
    }

    private void initPaint() {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(1);

        MaskFilter filter = new BlurMaskFilter(5 * mMetrics.density,
                BlurMaskFilter.Blur.NORMAL);
        mPaint.setMaskFilter(filter);
    }
}
