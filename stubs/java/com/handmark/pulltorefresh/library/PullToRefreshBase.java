package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for handmark's PullToRefreshBase (the Android-PullToRefresh library is not served
 * here). It wraps a scrollable view whose first row is a header; pulling the view down from its
 * top opens the header, and releasing it open past its refresh height keeps it open and calls the
 * OnRefreshListener until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many times farther than the header opens. */
    private static final float RESISTANCE = 2f;

    protected final T mRefreshableView;
    private final TextView mHeader;
    private final int mRefreshHeight;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        // the header text sits in a row that wraps it, so that the row closes to no height at all
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        FrameLayout headerRow = new FrameLayout(context);
        headerRow.addView(mHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs, headerRow);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view with the given header as its first row. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs, View header);

    /** Whether the wrapped view shows its top, so that a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPulling = false;
                mStartY = y;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    if (mRefreshing || y - mStartY <= mTouchSlop || !isReadyForPull()) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // the list's own touch ends here; the header follows the finger until it lifts
                    mPulling = true;
                    mStartY = y;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                int height = (int) ((y - mStartY) / RESISTANCE);
                setHeaderHeight(height);
                mHeader.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling) {
                    return super.dispatchTouchEvent(ev);
                }
                mPulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeader.getLayoutParams().height >= mRefreshHeight) {
                    mRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    mHeader.setText("正在刷新…");
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return mPulling || super.dispatchTouchEvent(ev);
        }
    }
}
