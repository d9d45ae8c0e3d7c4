package com.chanven.lib.cptr;

import android.view.View;

/**
 * Stand-in for CommonPullToRefresh's PtrHandler (the library is not served here): decides whether
 * a pull may start and runs the refresh.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
