package com.telteren.myk.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

/**
 * Reports scroll changes as they happen and, while a monitor runs, one stop event once the
 * position holds still for a full check interval.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollChangedListener {
        void onScrollStopped();

        void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }

    // our public listener
    public OnScrollChangedListener scrollListener;
    // delay to wait before considering the scroll has stopped (consider this in [ms])
    private int scrollCheckDelay = 100;
    // our handler lodged in the UI thread
    private final Handler handler = new Handler();

    // private helpers
    private int lastScrollX;
    /**
     * Position recorded by stopScrollMonitor; a later stop at this same position is not reported.
     */
    private int settledScrollX;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;


    // our runnable that is used to periodically check the view
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollX();
            // Two samples one delay apart with equal X mean the scroll has settled; the checker
            // then stops rescheduling itself.
            if (lastScrollX - newPosition == 0) {//has stopped
                if (newPosition != settledScrollX && scrollListener != null) // if it stopped in a scrolled state
                    scrollListener.onScrollStopped();
            } else {
                lastScrollX = getScrollX();
                CustomHorizontalScrollView.this.handler.postDelayed(scrollChecker, scrollCheckDelay);
            }
        }
    };

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false; // Always return false, since child views should get all touch events.
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Detectors are used only when both are set, and their result then replaces the one from
        // super.
        if (gestureDetector != null && scaleDetector != null) {
            super.dispatchTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            boolean handled = gestureDetector.onTouchEvent(event);

            return handled;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Set the OnScrollChangedListener
     *
     * @param listener listener
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    public void setScaleGestureDetectorListener(ScaleGestureDetector scaleDetector) {
        this.scaleDetector = scaleDetector;
    }

    public void setGestureDetectorListener(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }


    /**
     * Records the current X so that a monitored stop at the same place is ignored.
     */
    public void stopScrollMonitor() {
        stopScrollCheck();
        settledScrollX = getScrollX();
    }

    public void startScrollMonitor() {
        // remember the position and start the scrollChecker runnable
        lastScrollX = getScrollX();
        // Calling this again before a stop queues a second checker; stopScrollCheck removes all of
        // them.
        handler.postDelayed(scrollChecker, scrollCheckDelay);
    }

    public void stopScrollCheck() {
        handler.removeCallbacks(scrollChecker);
    }
}
