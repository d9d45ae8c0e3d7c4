/*
 * Pull-to-refresh container that installs a PullToRefreshHeader as its header view when it is
 * constructed. getHeader returns that same instance.
 */
package com.talsania.cuotiben.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.chanven.lib.cptr.PtrFrameLayout;

public class PullToRefreshFrameLayout extends PtrFrameLayout {
    private PullToRefreshHeader mHeader;

    public PullToRefreshFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Each constructor calls this, so the header is present however the layout is created; adding
     * it as a UI handler lets the header receive pull and refresh state changes.
     */
    private void initViews() {
        mHeader = new PullToRefreshHeader(getContext());
        setHeaderView(mHeader);
        addPtrUIHandler(mHeader);
    }

    public PullToRefreshHeader getHeader() {
        return mHeader;
    }
}
