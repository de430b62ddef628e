/*
 * Stand-in for the auto-scrolling banner ViewPager of the com.autoscrollview module, which is not
 * served: the members the app calls. While started it moves to the next page every interval and,
 * with cycle on, wraps from the last page to the first.
 */
package com.autoscrollview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 1500;
    private boolean mCycle = true;
    private boolean mBorderAnimation = true;
    private boolean mRunning;

    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            scrollOnce();
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            if (!mCycle) {
                return;
            }
            setCurrentItem(0, mBorderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    public void startAutoScroll() {
        mRunning = true;
        mHandler.removeCallbacks(mScroll);
        mHandler.postDelayed(mScroll, mInterval);
    }

    public void stopAutoScroll() {
        mRunning = false;
        mHandler.removeCallbacks(mScroll);
    }

    public void setInterval(long interval) {
        mInterval = interval;
        if (mRunning) {
            startAutoScroll();
        }
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    /** Only mode 0 (no special handling of a swipe past the border), the one the app sets, is kept. */
    public void setSlideBorderMode(int slideBorderMode) {
    }
}
