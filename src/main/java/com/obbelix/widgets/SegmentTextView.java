/*
 * Splits a '|'-separated attribute string into labels and draws them in equal-width columns across
 * the view, each centred in its column and on the view's vertical middle. Labels come from the
 * layout attribute at construction or later from setText, which replaces them and redraws.
 */
package com.obbelix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obbelix.R;

public class SegmentTextView extends View {

    /**
     * 画笔对象
     */
    private Paint mPaint;

    private String[] mTexts;


    /**
     * 文字字体大小
     */
    private float textSize;

    /**
     * 文字颜色
     */
    private int textColor;

    public SegmentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context, attrs);
    }

    private void initResources(Context context, AttributeSet attrs) {

        // 获取自定义属性值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentTextView);
        String textArray = mTypedArray.getString(R.styleable.SegmentTextView_textArr);
        if (textArray != null) {
            // The bar is escaped because split takes a regex; trailing empty pieces are dropped,
            // so "A|B|" gives two labels.
            mTexts = textArray.split("\\|");
        }
        textColor = mTypedArray.getColor(R.styleable.SegmentTextView_textArrColor, 0xffa1adb3);
        textSize = mTypedArray.getDimension(R.styleable.SegmentTextView_textArrSize, 50);
        mTypedArray.recycle();

        // 初始化画笔
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // 没有文字时不绘制
        if (mTexts == null || mTexts.length == 0) {
            return;
        }
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.FILL);

        // Integer division leaves any remainder pixels empty at the right. Example: width 300 with
        // three labels gives columns of 100, and label 1 is centred at x 150.
        int textItemWidth = getWidth() / mTexts.length;
        int textItemHeight = getHeight();
        for (int i = 0; i < mTexts.length; i++) {
            // 字体的x坐标
            float textCenterX = textItemWidth * i + textItemWidth / 2 - mPaint.measureText(mTexts[i]) / 2;
            // 字体的y坐标
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // The baseline sits half the line height below the vertical middle, the same formula
            // CycleView uses for its label.
            float textCenterY = (float) (textItemHeight / 2 + Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 2);
            canvas.drawText(mTexts[i], textCenterX, textCenterY, mPaint);
        }
    }

    /**
     * A null argument leaves nothing to draw, and drawText then returns early; layout is requested
     * only when labels are given. The view is redrawn either way.
     */
    public void setText(String... texts) {
        mTexts = texts;
        if (mTexts != null) {
            requestLayout();
        }
        invalidate();
    }

}
