package com.torterex.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer list that hands out copies, so observers may register or unregister while others are
 * being notified.
 */
public class SafeStateObservable<T> {
    protected final List<T> mObservers = new ArrayList<>();

    public void registerObserver(T observer) {
        if (observer == null) {
            throw new NullPointerException("Null Observer");
        }
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregisterObserver(T observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public List<T> getObservers() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }
}
