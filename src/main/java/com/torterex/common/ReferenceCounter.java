/*
 * Keeps a set of objects as keys of a WeakHashMap and tells an optional listener when the set goes
 * from empty to non-empty (onNonEmpty) or from non-empty to empty (onEmpty). put and remove each
 * compare emptiness before and after their change, so adding a present key or removing an absent
 * one fires nothing.
 */
package com.torterex.common;

import android.util.Log;

import java.util.WeakHashMap;

/**
 * A Counter for objects.  Objects that are added and removed will notify their listener when
 * a non-empty and empty state occur.
 *
 */
public class ReferenceCounter<T> {
    private static final String TAG = ReferenceCounter.class.getSimpleName();

    /**
     * Keys are held weakly, so a garbage-collected object drops out without onEmpty firing; the
     * Boolean value is never read.
     */
    private final WeakHashMap<T, Boolean> map = new WeakHashMap<>();
    private Listener mListener;

    public void put(T o) {
        boolean initialState = isEmpty();
        int originalSize = size();
        map.put(o, true);
        Log.d(TAG, "put(" + o + ") " + originalSize + " => " + size());

        // Example: on an empty counter, put(x) moves size 0 => 1 and fires onNonEmpty, while a
        // later put(y) starts non-empty and fires nothing.
        if (initialState && !isEmpty()) {
            triggerOnNonEmpty();
        }
    }

    public void remove(T o) {
        boolean initialState = isEmpty();
        int originalSize = size();
        map.remove(o);
        Log.d(TAG, "remove(" + o + ") " + originalSize + " => " + size());

        if (!initialState && isEmpty()) {
            triggerOnEmpty();
        }
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    private int size() {
        return map.size();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void triggerOnNonEmpty() {
        if (mListener != null) {
            mListener.onNonEmpty();
        }
    }

    private void triggerOnEmpty() {
        if (mListener != null) {
            mListener.onEmpty();
        }
    }

    public interface Listener {
        void onEmpty();
        void onNonEmpty();
    }
}
