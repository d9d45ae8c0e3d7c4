package com.chanven.lib.cptr;

import com.chanven.lib.cptr.indicator.PtrIndicator;

/**
 * Stand-in for CommonPullToRefresh's PtrUIHandler (the library is not served here): told of each
 * refresh state and header move, in the order prepare, position changes, begin, complete, reset.
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
