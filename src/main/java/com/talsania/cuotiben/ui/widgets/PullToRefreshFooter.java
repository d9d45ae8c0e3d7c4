/*
 * Supplies the load-more footer for the pull-to-refresh list. Each footer created by
 * madeLoadMoreView adds the pulltorefresh_footer layout, binds its text and circular progress
 * view, and switches between four states: normal, loading, failed and no more data. Only the
 * loading state runs the spinner animation, which rotates a 95% arc; normal and failed let a tap
 * on the text trigger the refresh listener.
 */
package com.talsania.cuotiben.ui.widgets;

import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.ILoadViewMoreFactory;
import com.talsania.cuotiben.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.obbelix.widgets.CycleView;

public class PullToRefreshFooter implements ILoadViewMoreFactory {
    /**
     * The arc is drawn 95% full so the gap shows the rotation, and the start angle sweeps from -90
     * to 270 degrees, exactly one full turn.
     */
    private static final int MAXPROGRESS = 95;
    private static final int MINSTARTDEGREE = -90;
    private static final int MAXSTARTDEGREE = 270;

    /**
     * A new footer object is returned on every call, so each list gets its own views and animator.
     */
    public ILoadMoreView madeLoadMoreView() {
        return new LoadMoreHelper();
    }

    private class LoadMoreHelper implements ILoadViewMoreFactory.ILoadMoreView {
        private View mRootView;
        protected TextView mFooterTv;
        private CycleView mProgressView;
        private ValueAnimator mDegreeAnimation;
        protected View.OnClickListener onClickRefreshListener;
        private int mRotateAniTime = 150;

        @Override
        public void init(ILoadViewMoreFactory.FootViewAdder footViewHolder, View.OnClickListener onClickRefreshListener) {
            mRootView = footViewHolder.addFootView(R.layout.pulltorefresh_footer);
            mFooterTv = (TextView) mRootView.findViewById(R.id.footer_txt);
            mProgressView = (CycleView) mRootView.findViewById(R.id.footer_progress);
            this.onClickRefreshListener = onClickRefreshListener;

            // The animator must exist before showNormal, which cancels it.
            buildAnimation();
            showNormal();
        }

        private void buildAnimation() {
            mDegreeAnimation = ValueAnimator.ofInt(MINSTARTDEGREE, MAXSTARTDEGREE);
            mDegreeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The progress is set back to 95 on every frame, so the arc stays 95% full
                    // while it spins.
                    mProgressView.setProgress(MAXPROGRESS);
                    int startDegree = (int) valueAnimator.getAnimatedValue();
                    mProgressView.setStartDegree(startDegree);
                }
            });
            // 150 repeats at 150 * 5 = 750 ms per turn gives 151 turns, about 113 seconds, before
            // the spinner stops on its own; RESTART jumps from 270 back to -90, which is the same
            // angle, so the turns join smoothly.
            mDegreeAnimation.setRepeatCount(mRotateAniTime);
            mDegreeAnimation.setDuration(mRotateAniTime * 5);
            mDegreeAnimation.setRepeatMode(ValueAnimator.RESTART);
        }

        @Override
        public void showNormal() {
            mRootView.setVisibility(View.VISIBLE);
            mFooterTv.setText(R.string.cube_ptr_pull_up_to_load);
            mDegreeAnimation.cancel();
            mProgressView.setVisibility(View.VISIBLE);
            // In the normal and failed states a tap on the text calls the refresh listener;
            // loading and no-more clear it so no tap can start a second load.
            mFooterTv.setOnClickListener(onClickRefreshListener);
        }

        @Override
        public void showLoading() {
            mRootView.setVisibility(View.VISIBLE);
            mFooterTv.setText(R.string.cube_ptr_loading);
            mDegreeAnimation.start();
            mProgressView.setVisibility(View.VISIBLE);
            mFooterTv.setOnClickListener(null);
        }

        @Override
        public void showFail(Exception exception) {
            mRootView.setVisibility(View.VISIBLE);
            mFooterTv.setText(R.string.cube_ptr_load_error);
            mDegreeAnimation.cancel();
            // INVISIBLE hides the spinner but keeps its space, so the text does not move between
            // states.
            mProgressView.setVisibility(View.INVISIBLE);
            mFooterTv.setOnClickListener(onClickRefreshListener);
        }

        @Override
        public void showNomore() {
            mRootView.setVisibility(View.VISIBLE);
            mFooterTv.setText(R.string.cube_ptr_load_nomore);
            mDegreeAnimation.cancel();
            mProgressView.setVisibility(View.INVISIBLE);
            mFooterTv.setOnClickListener(null);
        }
    }


}
