/*
 * Otto bus singleton whose post always reaches Otto from the main thread. It is built with
 * ThreadEnforcer.ANY so Otto itself accepts calls from any thread. Off the main thread, post
 * queues a Runnable on a main-looper Handler that calls post again, which then takes the direct
 * path.
 */
package com.telteren.myk;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class MainThreadBus extends Bus {
    private static final MainThreadBus instance = new MainThreadBus();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
        super(ThreadEnforcer.ANY);
    }

    public static MainThreadBus getInstance() {
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }
}
