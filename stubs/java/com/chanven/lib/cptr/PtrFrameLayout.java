package com.chanven.lib.cptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.chanven.lib.cptr.indicator.PtrIndicator;
import com.chanven.lib.cptr.loadmore.ILoadViewMoreFactory;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CommonPullToRefresh's PtrFrameLayout (the library is not served here). It holds a
 * header view above its content (the other child, e.g. a RecyclerView): pulling the content down
 * from its top moves both, and releasing past getOffsetToRefresh() starts a refresh, which keeps
 * the header showing until refreshComplete(). With a RecyclerView whose adapter is a
 * RecyclerAdapterWithHF it also loads more: scrolling to the list's end or tapping the footer calls
 * the OnLoadMoreListener while load-more is enabled.
 */
public class PtrFrameLayout extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /** The finger moves this many times farther than the content. */
    private static final float RESISTANCE = 1.7f;
    private static final float RATIO_OF_HEADER_HEIGHT_TO_REFRESH = 1.2f;
    private static final int SCROLL_DURATION = 300;

    private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator mIndicator = new PtrIndicator();
    private final int mTouchSlop;
    private View mHeaderView;
    private int mHeaderHeight;
    private byte mStatus = PTR_STATUS_INIT;
    private PtrHandler mPtrHandler;
    private ValueAnimator mScroller;

    private boolean mUnderTouch;
    private boolean mPulling;
    private float mDownY;
    private float mPullStartY;
    private int mPullStartPos;

    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ILoadViewMoreFactory.ILoadMoreView mLoadMoreView;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        addView(header);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    /** Release to refresh is the only mode. */
    public boolean isPullToRefresh() {
        // Fixed at false in this stub, whereas in the library this returns the mode set through
        // setPullToRefresh, which can make a pull refresh before release.
        return false;
    }

    public int getOffsetToRefresh() {
        return (int) (mHeaderHeight * RATIO_OF_HEADER_HEIGHT_TO_REFRESH);
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /** Shows the header and starts a refresh, as a pull past the offset would. */
    public void autoRefresh() {
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        beginRefresh();
        scrollTo(mHeaderHeight);
    }

    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        if (mIndicator.getCurrentPosY() == 0) {
            reset();
        } else if (!mUnderTouch) {
            scrollTo(0);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Turns load-more on or off. The first call that enables it adds the factory's footer to the
     * list; later calls reuse that footer and only change what it shows.
     */
    public void setLoadMoreEnable(boolean enable, ILoadViewMoreFactory factory) {
        mLoadMoreEnable = enable;
        if (enable && mLoadMoreView == null && factory != null) {
            addLoadMoreView(factory);
        }
        if (mLoadMoreView != null && !mLoading) {
            if (enable) {
                mLoadMoreView.showNormal();
            } else {
                mLoadMoreView.showNomore();
            }
        }
    }

    public void loadMoreComplete(boolean hasMore) {
        mLoading = false;
        mLoadMoreEnable = hasMore;
        if (mLoadMoreView != null) {
            if (hasMore) {
                mLoadMoreView.showNormal();
            } else {
                mLoadMoreView.showNomore();
            }
        }
    }

    private void addLoadMoreView(ILoadViewMoreFactory factory) {
        View content = getContent();
        if (!(content instanceof RecyclerView)
                || !(((RecyclerView) content).getAdapter() instanceof RecyclerAdapterWithHF)) {
            return;
        }
        final RecyclerView recyclerView = (RecyclerView) content;
        final RecyclerAdapterWithHF adapter = (RecyclerAdapterWithHF) recyclerView.getAdapter();
        mLoadMoreView = factory.madeLoadMoreView();
        mLoadMoreView.init(new ILoadViewMoreFactory.FootViewAdder() {
            @Override
            public View addFootView(int layoutId) {
                View footer = LayoutInflater.from(getContext()).inflate(layoutId, recyclerView, false);
                adapter.addFooter(footer);
                return footer;
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (!mLoadMoreEnable || mLoading || isRefreshing() || mOnLoadMoreListener == null) {
            return;
        }
        mLoading = true;
        mLoadMoreView.showLoading();
        mOnLoadMoreListener.loadMore();
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void beginRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void reset() {
        mStatus = PTR_STATUS_INIT;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIReset(this);
        }
    }

    /** Moves the header and content to the given pull distance and reports it. */
    private void moveTo(int pos) {
        pos = Math.max(0, pos);
        int from = mIndicator.getCurrentPosY();
        if (pos == from) {
            return;
        }
        if (from == 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        mIndicator.setCurrentPos(pos);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(pos - from);
        }
        invalidate();
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, mUnderTouch, mStatus, mIndicator);
        }
        if (pos == 0 && (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE)) {
            reset();
        }
    }

    private void scrollTo(int pos) {
        if (mScroller != null) {
            mScroller.cancel();
        }
        mScroller = ValueAnimator.ofInt(mIndicator.getCurrentPosY(), pos);
        mScroller.setDuration(SCROLL_DURATION);
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mScroller.start();
    }

    private void onRelease() {
        if (mStatus == PTR_STATUS_PREPARE && mIndicator.getCurrentPosY() >= getOffsetToRefresh()) {
            beginRefresh();
        }
        scrollTo(mStatus == PTR_STATUS_LOADING ? mHeaderHeight : 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!isEnabled() || content == null || mHeaderView == null) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUnderTouch = true;
                mPulling = false;
                mDownY = y;
                if (mScroller != null) {
                    mScroller.cancel();
                }
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    int pos = mIndicator.getCurrentPosY();
                    boolean canStart = Math.abs(y - mDownY) > mTouchSlop && mStatus != PTR_STATUS_COMPLETE
                            && (pos > 0 || (y > mDownY && mPtrHandler != null
                            && mPtrHandler.checkCanDoRefresh(this, content, mHeaderView)));
                    if (!canStart) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // the content's own touch ends here; the frame moves until the finger lifts
                    mPulling = true;
                    mPullStartY = y;
                    mPullStartPos = pos;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                moveTo(mPullStartPos + (int) ((y - mPullStartY) / RESISTANCE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUnderTouch = false;
                if (mIndicator.getCurrentPosY() > 0) {
                    onRelease();
                }
                if (mPulling) {
                    mPulling = false;
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return mPulling || super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeaderView) {
                child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeaderHeight = child.getMeasuredHeight();
            } else {
                LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(width, 0, lp.width), getChildMeasureSpec(height, 0, lp.height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mIndicator.getCurrentPosY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = child == mHeaderView ? top - mHeaderHeight : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
