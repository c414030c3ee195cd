/*
 * Turns touch events on a view into four swipe callbacks that subclasses override; the base
 * versions do nothing. A GestureDetector receives every touch event, and its fling handler chooses
 * the dominant axis, then checks distance and speed against thresholds before choosing a
 * direction.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {

    private GestureDetector detector;

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, new FlingListener());
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whatever the detector reports as handled; for a down event that is the false
        // from onDown.
        return detector.onTouchEvent(event);
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both thresholds are strict: a move of exactly 100 pixels, or a speed of exactly 100
         * pixels per second, is not a swipe.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();

                // The larger of the two displacements decides the axis, so a diagonal fling
                // triggers at most one callback. For example diffX 150, diffY 40 and velocityX 300
                // call onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Reports false whether or not a swipe callback ran.
            return result;
        }

    }
}
