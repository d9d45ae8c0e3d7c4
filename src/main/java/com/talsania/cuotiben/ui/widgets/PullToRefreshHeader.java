/*
 * A header view for a pull-to-refresh layout that shows a circular progress view and a status
 * text, driven by the layout's PtrUIHandler callbacks. initViews reads the animation time
 * attribute, builds two animators, inflates the layout and hides both views. onUIRefreshPrepare
 * shows the views, and onUIPositionChange swaps the prompt and replays the fill animation whenever
 * a finger drags across the refresh offset. onUIRefreshBegin starts the endless-looking rotation,
 * onUIRefreshComplete cancels it, and onUIReset hides everything again.
 */
package com.talsania.cuotiben.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrUIHandler;
import com.chanven.lib.cptr.indicator.PtrIndicator;
import com.talsania.cuotiben.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.obbelix.widgets.CycleView;

public class PullToRefreshHeader extends FrameLayout implements PtrUIHandler {
	/**
	 * Defaults to 150 and may be overridden by the ptr_rotate_ani_time attribute; it sets both
	 * animator durations and the rotation repeat count.
	 */
	private int mRotateAniTime = 150;
	private static final int MINSTARTDEGREE = -90;
	/**
	 * Evaluates to 270, so a rotation from -90 to 270 sweeps exactly 360 degrees.
	 */
	private static final int MAXSTARTDEGREE = 360 - 90;
	/**
	 * Upper bound of the fill animation, and the progress held fixed while the rotation runs.
	 */
	private static final int MAXPROGRESS = 95;
	private TextView mHeaderTv;
	private CycleView mProgressView;
	private View mRootView;
	/** 各个状态的动画 */
	private ValueAnimator mPullProgressAnimation;
	private ValueAnimator mDegreeAnimation;

	public PullToRefreshHeader(Context context) {
		super(context);
		initViews(null);
	}

	public PullToRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	public PullToRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(attrs);
	}

	/**
	 * The attribute is read before buildAnimation so the durations use the configured time. The
	 * animator listeners touch mProgressView only when they run, so building them before inflation
	 * is fine.
	 */
	protected void initViews(AttributeSet attrs) {
		TypedArray arr = getContext().obtainStyledAttributes(attrs,
				R.styleable.PtrClassicHeader, 0, 0);
		if (arr != null) {
			mRotateAniTime = arr.getInt(R.styleable.PtrClassicHeader_ptr_rotate_ani_time,
					mRotateAniTime);
			arr.recycle();

		}

		buildAnimation();
		mRootView = LayoutInflater.from(getContext()).inflate(R.layout.pulltorefresh_header, this);
		mProgressView = (CycleView) mRootView.findViewById(R.id.header_progress);
		mHeaderTv = (TextView) mRootView.findViewById(R.id.header_txt);

		reset();
	}

	private void buildAnimation() {

		// With the default time this fills from 0 to 95 over 300 ms.
		mPullProgressAnimation = ValueAnimator.ofInt(0, MAXPROGRESS);
		mPullProgressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int progress = (Integer) valueAnimator.getAnimatedValue();
				mProgressView.setProgress(progress);
			}
		});
		mPullProgressAnimation.setDuration(mRotateAniTime * 2);

		// Each cycle moves the arc's start from -90 to 270 degrees, which is one full turn.
		// Progress is pinned at MAXPROGRESS so a fill animation cannot shrink the arc mid-spin.
		mDegreeAnimation = ValueAnimator.ofInt(MINSTARTDEGREE, MAXSTARTDEGREE);
		mDegreeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				mProgressView.setProgress(MAXPROGRESS);
				int startDegree = (Integer) valueAnimator.getAnimatedValue();
				mProgressView.setStartDegree(startDegree);
			}
		});
		// The repeat count equals the time value, so the default gives 150 restarts of 750 ms each
		// unless it is cancelled first.
		mDegreeAnimation.setRepeatCount(mRotateAniTime);
		mDegreeAnimation.setDuration(mRotateAniTime * 5);
		mDegreeAnimation.setRepeatMode(ValueAnimator.RESTART);

	}

	private void reset() {
		mProgressView.setVisibility(View.INVISIBLE);
		mHeaderTv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		reset();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		mProgressView.setVisibility(View.VISIBLE);
		mHeaderTv.setVisibility(View.VISIBLE);
		// The prompt depends on the frame's mode, which decides whether crossing the offset alone
		// is enough to refresh.
		if (frame.isPullToRefresh()) {
			mHeaderTv.setText(R.string.cube_ptr_pull_down_to_refresh);
		} else {
			mHeaderTv.setText(R.string.cube_ptr_pull_down);
		}
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		mDegreeAnimation.start();
		mProgressView.setVisibility(View.VISIBLE);
		mHeaderTv.setVisibility(View.VISIBLE);
		mHeaderTv.setText(R.string.cube_ptr_refreshing);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// Cancelling leaves the progress view visible at its last angle until onUIReset hides it.
		mDegreeAnimation.cancel();
		mProgressView.setVisibility(View.VISIBLE);
		mHeaderTv.setVisibility(View.VISIBLE);
		mHeaderTv.setText(R.string.cube_ptr_refresh_complete);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		final int mOffsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = ptrIndicator.getCurrentPosY();
		final int lastPos = ptrIndicator.getLastPosY();

		// Detects a crossing back below the refresh offset, reacting only while the finger is down
		// in PREPARE state. With an offset of 100, lastPos 105 and currentPos 98 match this
		// branch.
		if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
			// 由大于等于变为小于
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				crossRotateLineFromBottomUnderTouch(frame);
				if (mPullProgressAnimation != null) {
					mPullProgressAnimation.start();
				}
			}
		} else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
			// 由小于变为大于
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				crossRotateLineFromTopUnderTouch(frame);
				if (mPullProgressAnimation != null) {
					mPullProgressAnimation.start();
				}
			}
		}
	}

	/**
	 * 向下拽长度超过刷新位置，提示松手刷新
	 */
	private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
		// In pull-to-refresh mode the text is left as it was.
		if (!frame.isPullToRefresh()) {
			mHeaderTv.setVisibility(View.VISIBLE);
			mHeaderTv.setText(R.string.cube_ptr_release_to_refresh);
		}
	}

	/**
	 * 向下拽长度回到刷新位置以内，提示下拉刷新
	 */
	private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
		mHeaderTv.setVisibility(View.VISIBLE);
		if (frame.isPullToRefresh()) {
			mHeaderTv.setText(R.string.cube_ptr_pull_down_to_refresh);
		} else {
			mHeaderTv.setText(R.string.cube_ptr_pull_down);
		}

	}

}
