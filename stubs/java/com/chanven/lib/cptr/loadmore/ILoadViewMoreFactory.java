package com.chanven.lib.cptr.loadmore;

import android.view.View;

/**
 * Stand-in for CommonPullToRefresh's ILoadViewMoreFactory (the library is not served here): makes
 * the load-more footer, which adds its view through a FootViewAdder and shows the load states.
 */
public interface ILoadViewMoreFactory {

    ILoadMoreView madeLoadMoreView();

    interface ILoadMoreView {

        void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener);

        void showNormal();

        void showLoading();

        void showFail(Exception exception);

        void showNomore();
    }

    interface FootViewAdder {

        /** Inflates the layout as a footer of the list and returns its view. */
        View addFootView(int layoutId);
    }
}
