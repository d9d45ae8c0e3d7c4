package com.wellazo.camera.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.wellazo.camera.ui.others.SensorDetector;

/**
 * Description:图片裁剪view
 * <p>
 * Shows the bitmap fitted to the view with a crop box over it: drag inside the box to move it,
 * drag an edge or a corner to resize it. The box is kept in source pixels, so getResultBitmap
 * cuts the source at full resolution. The picture stays as shot, like the preview, so it looks
 * upright to a user who holds the device as when shooting; setOrientation turns (animated) the
 * arrow in the box to the user's up, and the result is turned so that side comes out on top.
 */
public class CropView extends View {

    private static final int ANIM_DURATION = 300;

    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE_BOX = 16;

    private Bitmap mBitmap;
    /**
     * The crop box in source pixels.
     */
    private final RectF mBox = new RectF();
    /**
     * Source pixels to view pixels, as currently shown.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Path mMask = new Path();
    private final Path mArrow = new Path();

    /**
     * The user's up, in degrees clockwise from the top of the view: 0, 90 or -90.
     */
    private int mRotation = 0;
    private float mArrowAngle = 0;
    private ValueAnimator mAnimator;

    private boolean isShowCrop = true;
    private boolean isTiltCorrection = false;
    private CropBoxChangedListener mCropBoxChangedListener;

    private int mTouchEdges = 0;
    private float mLastX;
    private float mLastY;

    private final float mPadding;
    private final float mTouchRadius;
    private final float mMinBoxSize;
    private final float mHandleRadius;
    private final float mArrowSize;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface CropBoxChangedListener {
        void cropBoxChanged();
    }

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mPadding = 16 * density;
        mTouchRadius = 24 * density;
        mMinBoxSize = 48 * density;
        mHandleRadius = 6 * density;
        mArrowSize = 10 * density;

        mMaskPaint.setColor(0x99000000);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mHandlePaint.setColor(Color.WHITE);
        mHandlePaint.setStyle(Paint.Style.FILL);
        // The arrow's shape never changes; onDraw only places and turns it.
        mArrow.moveTo(0, -mArrowSize);
        mArrow.lineTo(mArrowSize, mArrowSize * 0.6f);
        mArrow.lineTo(-mArrowSize, mArrowSize * 0.6f);
        mArrow.close();
    }

    public void setCropBoxChangedListener(CropBoxChangedListener listener) {
        mCropBoxChangedListener = listener;
    }

    /**
     * true: the box starts on the middle part of the picture; false: on the whole picture.
     * Applies to the next setImageBitmap.
     */
    public void setShowCrop(boolean showCrop) {
        isShowCrop = showCrop;
    }

    public void setTiltCorrection(boolean tiltCorrection) {
        isTiltCorrection = tiltCorrection;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            mBox.set(0, 0, w, h);
            if (isShowCrop) {
                mBox.inset(w / 8f, h / 8f);
            }
        }
        updateMatrix();
        invalidate();
    }

    /**
     * 1 upright, 2 device turned counter-clockwise (the user's up is the right of the view), 3
     * device turned clockwise (the user's up is the left); other codes count as 1.
     */
    public void setOrientation(int orient) {
        int target = SensorDetector.centreOf(orient);
        if (target == mRotation) {
            return;
        }
        mRotation = target;
        final float fromAngle = mArrowAngle;
        final float toAngle = target;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != mAnimator) {
                    return;
                }
                float f = (float) animation.getAnimatedValue();
                mArrowAngle = fromAngle + (toAngle - fromAngle) * f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == mAnimator) {
                    mAnimator = null;
                    mArrowAngle = toAngle;
                    invalidate();
                }
            }
        });
        mAnimator = animator;
        mTouchEdges = 0;
        animator.start();
    }

    public boolean isInAnimation() {
        return mAnimator != null;
    }

    /**
     * The box in view pixels.
     */
    public RectF getCropRect() {
        RectF rect = new RectF();
        mMatrix.mapRect(rect, mBox);
        return rect;
    }

    /**
     * A new bitmap of the source under the box at source resolution, turned so the user's up is
     * its top; null when there is no picture or it cannot be made.
     */
    public Bitmap getResultBitmap() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }
        try {
            int left = clamp(Math.round(mBox.left), 0, mBitmap.getWidth() - 1);
            int top = clamp(Math.round(mBox.top), 0, mBitmap.getHeight() - 1);
            int right = clamp(Math.round(mBox.right), left + 1, mBitmap.getWidth());
            int bottom = clamp(Math.round(mBox.bottom), top + 1, mBitmap.getHeight());
            Matrix rotate = new Matrix();
            rotate.setRotate(-mRotation);
            Bitmap result = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top, rotate, true);
            // The whole picture, unturned, comes back as the source itself, which the caller
            // recycles on its own.
            if (result == mBitmap) {
                result = mBitmap.copy(mBitmap.getConfig(), false);
            }
            return result;
        } catch (OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Fits the picture, centred, inside the view less its padding.
     */
    private void updateMatrix() {
        if (mBitmap == null) {
            mMatrix.reset();
            mInverse.reset();
            return;
        }
        float availW = Math.max(1, getWidth() - 2 * mPadding);
        float availH = Math.max(1, getHeight() - 2 * mPadding);
        float scale = Math.min(availW / mBitmap.getWidth(), availH / mBitmap.getHeight());
        mMatrix.setTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);

        RectF box = getCropRect();
        // The picture outside the box is dimmed.
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(image);
        mMask.reset();
        mMask.setFillType(Path.FillType.EVEN_ODD);
        mMask.addRect(image, Path.Direction.CW);
        mMask.addRect(box, Path.Direction.CW);
        canvas.drawPath(mMask, mMaskPaint);
        canvas.drawRect(box, mBorderPaint);
        if (!isInAnimation()) {
            canvas.drawCircle(box.left, box.top, mHandleRadius, mHandlePaint);
            canvas.drawCircle(box.right, box.top, mHandleRadius, mHandlePaint);
            canvas.drawCircle(box.right, box.bottom, mHandleRadius, mHandlePaint);
            canvas.drawCircle(box.left, box.bottom, mHandleRadius, mHandlePaint);
        }

        // The arrow points to the side that will be the top of the result.
        float distance = Math.max(0, Math.min(box.width(), box.height()) / 2 - 2 * mArrowSize);
        canvas.save();
        canvas.translate(box.centerX(), box.centerY());
        canvas.rotate(mArrowAngle);
        canvas.translate(0, -distance);
        canvas.drawPath(mArrow, mHandlePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || isInAnimation()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchEdges = hitTest(getCropRect(), x, y);
                if (mTouchEdges == 0) {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchEdges == 0) {
                    return false;
                }
                moveBox(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchEdges = 0;
                return true;
            default:
                return mTouchEdges != 0;
        }
    }

    /**
     * Which edges of the box (in view pixels) a touch grabs: a corner grabs two, an edge one, the
     * inside moves the whole box.
     */
    private int hitTest(RectF box, float x, float y) {
        int edges = 0;
        boolean inRows = y > box.top - mTouchRadius && y < box.bottom + mTouchRadius;
        boolean inColumns = x > box.left - mTouchRadius && x < box.right + mTouchRadius;
        if (inRows && Math.abs(x - box.left) < mTouchRadius) {
            edges |= EDGE_LEFT;
        } else if (inRows && Math.abs(x - box.right) < mTouchRadius) {
            edges |= EDGE_RIGHT;
        }
        if (inColumns && Math.abs(y - box.top) < mTouchRadius) {
            edges |= EDGE_TOP;
        } else if (inColumns && Math.abs(y - box.bottom) < mTouchRadius) {
            edges |= EDGE_BOTTOM;
        }
        if (edges == 0 && box.contains(x, y)) {
            edges = MOVE_BOX;
        }
        return edges;
    }

    /**
     * Moves the grabbed edges by dx, dy view pixels, keeping the box on the picture and no
     * smaller than the minimum size.
     */
    private void moveBox(float dx, float dy) {
        RectF box = getCropRect();
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(image);
        if (mTouchEdges == MOVE_BOX) {
            box.offset(clamp(dx, image.left - box.left, image.right - box.right),
                    clamp(dy, image.top - box.top, image.bottom - box.bottom));
        } else {
            float minW = Math.min(mMinBoxSize, image.width());
            float minH = Math.min(mMinBoxSize, image.height());
            if ((mTouchEdges & EDGE_LEFT) != 0) {
                box.left = clamp(box.left + dx, image.left, box.right - minW);
            }
            if ((mTouchEdges & EDGE_RIGHT) != 0) {
                box.right = clamp(box.right + dx, box.left + minW, image.right);
            }
            if ((mTouchEdges & EDGE_TOP) != 0) {
                box.top = clamp(box.top + dy, image.top, box.bottom - minH);
            }
            if ((mTouchEdges & EDGE_BOTTOM) != 0) {
                box.bottom = clamp(box.bottom + dy, box.top + minH, image.bottom);
            }
        }
        mInverse.mapRect(mBox, box);
        // Rounding may leave the box a hair outside the picture.
        mBox.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        invalidate();
        if (mCropBoxChangedListener != null) {
            mCropBoxChangedListener.cropBoxChanged();
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
