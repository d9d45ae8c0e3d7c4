/*
 * Draws a camera focus indicator made of four rounded corner brackets around a tap point or the
 * view's center. The box shrinks in over 500 ms when focusing starts, and it changes color when a
 * result arrives. startFocus records the point and starts a Scroller, calcRectRect adds the
 * scroller's offset to the box size on each draw, and computeScroll keeps redrawing until the
 * scroller settles. A new startFocus is ignored until setFocusResult clears the waiting flag, and
 * both methods hold mLock around that flag. onLayout supplies the center that is used when a
 * coordinate is zero.
 */
package com.wellazo.camera.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Description:显示焦点view
 */

public class FocusStatusView extends View {
    /**
     * Bracket colors for waiting, success and failure; onDraw picks one on every frame from
     * isWaitForResult and isSuccess.
     */
    private static final int COLOR_IN_PROCESS = 0xA8F1F1F1;
    private static final int COLOR_SUCCESS = 0xA800F100;
    private static final int COLOR_FAIL = 0xA8F10000;

    /**
     * Sizes are in dp and are turned into pixels in init by multiplying by screen density and
     * truncating; at density 2 this gives half size 74, corner radius 16, border 3 and gap 8.
     */
    private static final float RECT_HALF_SIZE = 37;
    private static final float RECT_CORNER_RADIUS_SIZE = 8;
    private static final float RECT_BORDER_SIZE = 1.5f;
    private static final float RECT_GAP_SIZE = 4;

    private Scroller mScroller;

    private Paint mInnerPaint = new Paint();
    private Object mLock = new Object();

    private int mCenterX = 0;
    private int mCenterY = 0;
    private int mFocusCenterX = 0;
    private int mFocusCenterY = 0;

    private int mHalfSize = 0;
    private int mCornerRadius = 0;
    private int mBorderSize = 0;
    private int mGapSize = 0;

    /**
     * Set by an accepted startFocus and cleared only by setFocusResult; while it is set,
     * startFocus does nothing and the brackets use the in-process color.
     */
    private boolean isWaitForResult = false;

    private boolean isHide = false;
    private boolean isSuccess = false;

    private RectF mRectF = new RectF();
    private RectF mCornerRectF = new RectF();


    public FocusStatusView(Context context) {
        super(context);
        init();
    }

    public FocusStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        mScroller = new Scroller(getContext(), new DecelerateInterpolator(2f));

        float densty = getContext().getResources().getDisplayMetrics().density;
        mHalfSize = (int) (RECT_HALF_SIZE * densty);
        mCornerRadius = (int) (RECT_CORNER_RADIUS_SIZE * densty);
        mBorderSize = (int) (RECT_BORDER_SIZE * densty);
        mGapSize = (int) (RECT_GAP_SIZE * densty);

        mInnerPaint.setARGB(0xA8, 0, 0xF1, 0);
        mInnerPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setStrokeWidth(mBorderSize);
        mInnerPaint.setAntiAlias(true);
    }

    private boolean isFocusing() {
        return isWaitForResult;
    }

    public void startFocus(int x, int y) {
        synchronized (mLock) {
            if (!isFocusing()) {
                isHide = false;
                mFocusCenterX = x;
                mFocusCenterY = y;
                isWaitForResult = true;
                // Scroll X runs from 100 down to 0 over 500 ms and is added to the half size, so
                // the box starts 100 px larger on each side and shrinks to its resting size.
                mScroller.startScroll(100, 0, -100, 0, 500);
                invalidate();
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            invalidate();
        }
    }

    private RectF calcRectRect() {
        int cx = mFocusCenterX;
        int cy = mFocusCenterY;

        int size = mHalfSize;
        // computeScrollOffset also advances the scroller to the current time. At density 2 with
        // curX 50, size is 124, and adding the gap of 8 gives a square 264 px wide.
        if (mScroller.computeScrollOffset()) {
            int curX = mScroller.getCurrX();
            size = size + curX;
        }
        // Clamps the size so the box never ends up smaller than its resting size.
        if (size < mHalfSize) {
            size = mHalfSize;
        }

        // A zero in either coordinate, as from the no-argument startFocus, falls back to the view
        // center recorded in onLayout.
        if (cx == 0 || cy == 0) {
            cx = mCenterX;
            cy = mCenterY;
        }
        // Both coordinates still being zero means no layout has happened yet, so there is nothing
        // to draw.
        if (cx == 0 && cy == 0) {
            return null;
        }
        mRectF.set(cx - size - mGapSize, cy - size - mGapSize, cx + size + mGapSize, cy + size + mGapSize);
        return mRectF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = calcRectRect();
        if (rect == null) {
            return;
        }
        if (isHide) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        Paint paint = mInnerPaint;
        if (isFocusing()) {
            mInnerPaint.setColor(COLOR_IN_PROCESS);
        } else {
            if (isSuccess) {
                mInnerPaint.setColor(COLOR_SUCCESS);
            } else {
                mInnerPaint.setColor(COLOR_FAIL);
            }
        }

        final float l = rect.left;
        final float t = rect.top;
        final float r = rect.right;
        final float b = rect.bottom;

        // Each corner is a quarter arc of radius mCornerRadius with two straight arms running from
        // the arc's ends to mHalfSize. The arms use mHalfSize, not the animated size, so they keep
        // their length while the box moves.
        mCornerRectF.set(l, t, l + (mCornerRadius * 2), t + (mCornerRadius * 2));
        canvas.drawArc(mCornerRectF, 180, 90, false, paint);
        canvas.drawLine(l, t + mCornerRadius, l, t + mHalfSize, paint);
        canvas.drawLine(l + mCornerRadius, t, l + mHalfSize, t, paint);

        mCornerRectF.set(l, b - (mCornerRadius * 2), l + (mCornerRadius * 2), b);
        canvas.drawArc(mCornerRectF, 90, 90, false, paint);
        canvas.drawLine(l, b - mHalfSize, l, b - mCornerRadius, paint);
        canvas.drawLine(l + mHalfSize, b, l + mCornerRadius, b, paint);

        mCornerRectF.set(r - (mCornerRadius * 2), t, r, t + (mCornerRadius * 2));
        canvas.drawArc(mCornerRectF, 270, 90, false, paint);
        canvas.drawLine(r - mHalfSize, t, r - mCornerRadius, t, paint);
        canvas.drawLine(r, t + mHalfSize, r, t + mCornerRadius, paint);

        mCornerRectF.set(r - (mCornerRadius * 2), b - (mCornerRadius * 2), r, b);
        canvas.drawArc(mCornerRectF, 0, 90, false, paint);
        canvas.drawLine(r - mHalfSize, b, r - mCornerRadius, b, paint);
        canvas.drawLine(r, b - mHalfSize, r, b - mCornerRadius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int H = bottom - top;
        int W = right - left;
        if (H == 0 || W == 0) {
            return;
        }
        mCenterX = W / 2;
        mCenterY = H / 2;
    }

    public void startFocus() {
        startFocus(0, 0);
    }

    public void hide() {
        isHide = true;
        invalidate();
    }

    /**
     * Ends the waiting state so the next startFocus is accepted, and redraws in the success or
     * failure color.
     */
    public void setFocusResult(boolean success) {
        synchronized (mLock) {
            isWaitForResult = false;
            isHide = false;
            isSuccess = success;
            invalidate();
        }
    }
}
