/*
 * Runs one Wi-Fi pairing attempt at a time and turns its outcome into view states. An atomic flag
 * blocks a second start while one is running. After the first stage succeeds, it posts a discovery
 * event and starts a 10-second timeout. Bus events for connect, failure or authentication then
 * clear the flag and cancel the timer, and if none arrives in time the timeout shows an error on
 * the main thread.
 */
package com.telteren.myk.presenter;

import android.os.Handler;
import android.os.Looper;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.DiscoveryEvent;
import com.telteren.myk.event.WifiConnectFailedEvent;
import com.telteren.myk.event.WifiConnectedEvent;
import com.telteren.myk.event.WifiPairingAuthenticatedEvent;
import com.telteren.myk.util.PairingAttempt;
import com.telteren.myk.view.RetryView;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiPairingPresenter {

    private final RetryView view;

    private final MainThreadBus eventBus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set while a pairing is in progress. Every success, failure and timeout path clears it, so
     * startPairing can run again.
     */
    private AtomicBoolean pairing = new AtomicBoolean(false);

    private Timer timer;

    public WifiPairingPresenter(RetryView view) {
        this.view = view;
        this.eventBus = MainThreadBus.getInstance();
    }

    public void startPairing() {
        // compareAndSet lets only one caller through, and repeated taps while a pairing is running
        // do nothing.
        if(pairing.compareAndSet(false, true)) {
            view.showLoading();

            PairingAttempt pairingAttempt = new PairingAttempt(view.getContext(), new PairingAttempt.PairingCallback() {
                @Override
                public void onSuccess() {
                    // The first stage succeeding does not end pairing. The flag stays set until a
                    // bus event or the timeout clears it.
                    scheduleTimeout();
                }

                @Override
                public void onFailure() {
                    pairing.set(false);
                    view.showConnectionError();
                }
            });

            pairingAttempt.start();
        }
    }

    public boolean isIdle() {
        return !pairing.get();
    }


    private void scheduleTimeout() {
        eventBus.post(new DiscoveryEvent());

        timer = new Timer();
        // 10000 ms is 10 seconds. The task runs on the Timer's own thread, which is why it posts
        // back through the main-looper handler.
        timer.schedule(new PairingTimeoutTask(), 10000L);
    }

    @Subscribe
    public void onWiFiPairingSuccess(WifiConnectedEvent event) {
        pairing.set(false);

        if (timer != null) {
            timer.cancel();
        }

        view.closeScreen();
    }

    @Subscribe
    public void onWiFiPairingFailure(WifiConnectFailedEvent event) {
        pairing.set(false);

        if (timer != null) {
            timer.cancel();
        }

        view.showConnectionError();
    }

    /**
     * Only clears the flag and stops the timer, and leaves the view as it is, unlike the connect
     * and failure handlers.
     */
    @Subscribe
    public void onWiFiPairingAuthentication(WifiPairingAuthenticatedEvent event) {
        pairing.set(false);

        if (timer != null) {
            timer.cancel();
        }
    }

    public void register() {
        eventBus.register(this);
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    private class PairingTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // The view may be touched only on the main thread, so the timeout work is posted to
            // the handler bound to the main looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pairing.set(false);
                    view.showConnectionError();
                }
            });
        }

    }

}
