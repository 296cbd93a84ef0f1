// Stand-in for cn.trinea's AutoScrollViewPager, which no reachable registry serves: a ViewPager that, once
// startAutoScroll() is called, moves to the next page every setInterval ms, only with the members HomeScreen calls.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private double scrollDurationFactor = 1;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScrolling;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** How many times slower than a plain ViewPager a page slides; kept for the caller, the slide itself is the ViewPager's. */
    public void setScrollDurationFactor(double scrollDurationFactor) {
        this.scrollDurationFactor = scrollDurationFactor;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && autoScrolling && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }
}
