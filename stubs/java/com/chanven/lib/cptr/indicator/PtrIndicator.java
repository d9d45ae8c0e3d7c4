package com.chanven.lib.cptr.indicator;

/**
 * Stand-in for CommonPullToRefresh's PtrIndicator (the library is not served here): how far, in
 * px, the content is pulled down now and before the last move.
 */
public class PtrIndicator {

    private int mCurrentPosY;
    private int mLastPosY;

    public void setCurrentPos(int posY) {
        mLastPosY = mCurrentPosY;
        mCurrentPosY = posY;
    }

    public int getCurrentPosY() {
        return mCurrentPosY;
    }

    public int getLastPosY() {
        return mLastPosY;
    }
}
