/*
 * Draws a circular progress ring over the TextView's own text: a full background circle, an arc
 * sweeping progress/progressMax of 360 degrees, an optional thumb drawable at the arc's end, and a
 * centred label when text is set. Attributes are read once in the constructor. Each onDraw
 * recomputes the ring bounds from the current width, then draws in a fixed order that shares one
 * Paint, so each step relies on or resets settings left by the one before. The setters store
 * values and call postInvalidate, so they can be called off the UI thread.
 */
package com.obbelix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbelix.R;
import com.obbelix.utils.StringUtils;

public class CycleView extends TextView {
    /**
     * 画笔对象
     */
    private Paint mPaint;
    private RectF oval;

    /**
     * 背景圆弧颜色
     */
    private int bgColor;

    /**
     * 背景圆弧线宽度
     */
    private float bgWidth;

    /**
     * 进度条颜色
     */
    private int progressColor;

    /**
     * 进度条的宽度
     */
    private float progressWidth;

    /**
     * 当前进度
     */
    private int progress = 1;

    /**
     * 最大进度
     */
    private int progressMax;

    /**
     * 进度文字
     */
    private String text;

    /**
     * 进度文字颜色
     */
    private int textColor;

    /**
     * 进度文字字体大小
     */
    private float textSize;

    // 开始角度
    private static final int STARTDEGREE = -90;
    // 起始角度
    private int startDegree = STARTDEGREE;

    // 滑块
    private Drawable thumb;

    // 滑块大小
    private int thumbSize;

    // 滑块背景色
    private int thumbColor;

    // 最大进度
    private static final int PROGRESSMAX = 100;

    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitResources(context, attrs);
    }

    private void InitResources(Context context, AttributeSet attrs) {

        // 获取自定义属性值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CycleView);
        bgColor = mTypedArray.getColor(R.styleable.CycleView_bgColor, 0xffa1adb3);
        bgWidth = mTypedArray.getDimension(R.styleable.CycleView_bgWidth, 5);
        progress = mTypedArray.getInt(R.styleable.CycleView_progress, 1);
        progressMax = mTypedArray.getInt(R.styleable.CycleView_progressMax, PROGRESSMAX);
        progressColor = mTypedArray.getColor(R.styleable.CycleView_progressColor, 0xff2b9cff);
        progressWidth = mTypedArray.getDimension(R.styleable.CycleView_progressWidth, 7);
        text = mTypedArray.getString(R.styleable.CycleView_text);
        textColor = mTypedArray.getColor(R.styleable.CycleView_textColor, 0xffa1adb3);
        textSize = mTypedArray.getDimension(R.styleable.CycleView_textSize, 50);
        thumb = mTypedArray.getDrawable(R.styleable.CycleView_thumb);
        // Read as a plain integer, not a dimension, so InitOval and drawProgress use it directly
        // as pixels.
        thumbSize = mTypedArray.getInt(R.styleable.CycleView_thumbSize, 30);
        thumbColor = mTypedArray.getInt(R.styleable.CycleView_thumbColor, 0xff68ba32);
        mTypedArray.recycle();

        // 初始化画笔
        mPaint = new Paint();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressView(canvas);
    }

    /**
     * 进度条
     * @param canvas
     */
    private void drawProgressView(Canvas canvas) {

        // 初始化圆弧坐标
        InitOval(canvas);

        // 绘制背景圆弧
        drawBackground(canvas);

        //绘制进度
        drawProgress(canvas);

        // 绘制文本
        if (StringUtils.isNotEmpty(text)) {
            drawProgressText(canvas);
        }
    }

    private void InitOval(Canvas canvas) {
        // Half the width is used as both the x and y of the centre and the height is never read,
        // so the ring is centred vertically only in a square view.
        final int width = getWidth() / 2;
        // The ring is inset by half the thumb so a thumb centred on it stays inside the view.
        // Example: width 200 and thumbSize 30 give centre 100, radius 85 and bounds (15, 15, 185,
        // 185).
        final int radius = width - thumbSize / 2;
        int px1 = width - radius;
        int py1 = width - radius;
        int px2 = width + radius;
        int py2 = width + radius;
        // Bounds follow the current width on every draw, as the thumb does.
        if(oval ==null) {
            oval = new RectF();
        }
        oval.set(px1, py1, px2, py2);
    }

    /**
     * 绘制进度文字
     * @param canvas
     */
    private void drawProgressText(Canvas canvas) {
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setStrokeWidth(2);
        // drawBackground left the shared paint on STROKE; text needs FILL, and the next frame's
        // drawBackground switches it back.
        mPaint.setStyle(Paint.Style.FILL);
        String progresstext = StringUtils.isNotEmpty(text) ? text : progress + "%";
        // 字体的x坐标
        float textCenterX = (getWidth() - mPaint.measureText(progresstext)) / 2;
        // 字体的y坐标
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the line height, and the baseline sits
        // half of it below the middle. Example: ascent -46 and descent 12 on height 200 give
        // baseline 129.
        float textCenterY = (float) (getHeight() / 2 + Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 2);
        canvas.drawText(progresstext, textCenterX, textCenterY, mPaint);
    }

    /**
     *
     * 绘制进度
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // Style is not set here; it stays STROKE from drawBackground, which must run first or the
        // arc would be drawn filled.
        mPaint.setColor(progressColor);
        mPaint.setStrokeWidth(progressWidth);
        float angle = 0;
        // A zero or negative maximum leaves the sweep at 0 instead of dividing by it. Example:
        // progress 25 of 100 gives 90 degrees, clockwise from -90, which is the top.
        if(progressMax > 0){
            angle = 1.0f * progress / progressMax * 360;
        }

        canvas.drawArc(oval, startDegree, angle, false, mPaint);

        // 设置滑杆
        canvas.save();
        if (thumb != null) {
            int width = getWidth() / 2;
            final int radius = width - thumbSize / 2;
            // Places the thumb at the arc's end on the InitOval radius. Example: width 200,
            // thumbSize 30 and end angle 0 put its top-left at (170, 85) and its centre on the
            // ring at (185, 100).
            double angleRadian = (startDegree + angle) * Math.PI / 180;
            float offsetX = (float) (Math.cos(angleRadian) * radius + width - thumbSize / 2);
            float offsetY = (float) (Math.sin(angleRadian) * radius + width - thumbSize / 2);
            // Bounds start at the origin and the translate moves them; restore undoes the move so
            // later drawing is not shifted.
            thumb.setBounds(0, 0, thumbSize, thumbSize);
            canvas.translate(offsetX, offsetY);
            thumb.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 绘制背景圆弧
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        mPaint.setStrokeWidth(bgWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);  // 消除锯齿
        mPaint.setColor(bgColor);
        canvas.drawArc(oval, startDegree, 360, false, mPaint);
    }

    public synchronized void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }
        if (progress > progressMax) {
            progress = progressMax;
        }
        // Catches a value clamped down to the current progress, such as 150 when progress already
        // equals a max of 100. Values below zero are stored as given.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        postInvalidate();
    }

    public synchronized void setStartDegree(int degree) {
        if (this.startDegree == degree) {
            return;
        }
        this.startDegree = degree;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the drawable's callback so it no longer refers to this view; the thumb is kept
        // and drawn again after a reattach.
        if (thumb != null) {
            thumb.setCallback(null);
        }
    }
}
