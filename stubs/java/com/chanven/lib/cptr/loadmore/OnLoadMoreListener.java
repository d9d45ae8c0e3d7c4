package com.chanven.lib.cptr.loadmore;

/**
 * Stand-in for CommonPullToRefresh's OnLoadMoreListener (the library is not served here): called
 * when the list's end is reached or the footer is tapped while load-more is enabled.
 */
public interface OnLoadMoreListener {

    void loadMore();
}
