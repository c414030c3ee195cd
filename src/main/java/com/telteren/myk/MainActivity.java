/*
 * Host activity that shows fragments in R.id.container and routes purchase requests from them to a
 * ProPurchaseHandler. A fresh start creates the goProApi connection in App and shows the main
 * fragment. onStart and onStop toggle the handler's expired state and cancel or start a
 * five-minute inactivity timer, which finishes the activity unless the shutter is on or the
 * DownloadQueueFragment check restarts it. Back presses and results for three request codes go to
 * the visible fragment, and the default uncaught exception handler is wrapped once with
 * UncaughtExceptionLogger.
 */
package com.telteren.myk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.telteren.myk.settings.BackActionFragment;
import com.telteren.myk.settings.DownloadQueueFragment;
import com.telteren.myk.settings.MixSelectionFragment;
import com.telteren.myk.settings.MixingFragment;
import com.telteren.myk.settings.PairingFragment;
import com.telteren.myk.settings.PreviewFragment;
import com.telteren.myk.settings.ProMembershipBaseFragment;
import com.telteren.myk.settings.ProMembershipFragment;
import com.telteren.myk.settings.QuickTourFragment;
import com.telteren.myk.settings.VideoEditorFragment;
import com.telteren.myk.settings.VideoPlayerFragment;
import com.telteren.myk.util.BillingHandler;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.ProPurchaseHandler;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity implements FragmentEventListener {

    private BillingHandler activityHelper;
    private Timer inactivityTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The instanceof check stops each recreated activity from wrapping the handler again,
        // which would log every crash once per wrap.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof UncaughtExceptionLogger)) {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(previous));
        }

        activityHelper = new ProPurchaseHandler(this);

        // Null only on a fresh start; after recreation the fragment manager restores the
        // fragments, so main is not shown again.
        if (savedInstanceState == null) {
            App.getInstance().initGoProApi();

            //If it is first start of application we need to show MainFragment
            //if other cases we don't need to open other fragment
            FragmentNavigator.showMain(getSupportFragmentManager());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels any pending countdown, so returning within five minutes keeps the activity
        // alive.
        activityHelper.clearExpired();
        cancelInactivityTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityHelper.markExpired();
        // Each stop schedules a new five-minute countdown.
        startInactivityTimer();
    }

    @Override
    protected void onDestroy() {
        activityHelper.stop();
        // Cancelling sets inactivityTimer to null, so a task whose delay has already passed
        // returns at its owner check instead of calling finish.
        cancelInactivityTimer();
        super.onDestroy();
    }

    @Override
    public void handleFragmentToggle(final ProMembershipBaseFragment fragment, final boolean isChecked, final String sku) {
        activityHelper.loadInventory(fragment, isChecked, sku);
    }

    @Override
    public void handleFragmentEventWithArgs(ProMembershipBaseFragment fragment, String sku, String basePlanId) {
        activityHelper.startPurchase(fragment, sku, basePlanId);
    }

    @Override
    public void handleFragmentEvent(ProMembershipBaseFragment fragment, String sku) {
        activityHelper.requestPurchase(fragment, sku);
    }

    @Override
    public void showMainFragment(String sku) {
        // Clears the back stack, then looks up the fragment tagged main_tag; a purchase is
        // requested only if that fragment is a ProMembershipBaseFragment.
        FragmentNavigator.popAllBackStack(getSupportFragmentManager());

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("main_tag");

        if (fragment != null && fragment instanceof ProMembershipBaseFragment) {
            activityHelper.requestPurchase((ProMembershipBaseFragment) fragment, sku);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for these request codes go to the fragment now in the container instead of the
        // purchase handler; super is called afterwards in both cases.
        if (requestCode == 606
                || requestCode == 4567
                || requestCode == 5678) {
            //results for these requests are handled by the visible fragment
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.container);

            if (topFragment != null) {
                topFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            activityHelper.handleActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Each listed fragment type handles back itself and returns; any other fragment, or none,
        // falls through to the default back navigation.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (fragment != null) {
            if (fragment instanceof PreviewFragment) {
                ((PreviewFragment) fragment).handleBackAction();
                return;
            } else if (fragment instanceof BackActionFragment) {
                ((BackActionFragment) fragment).handleBack();
                return;
            } else if (fragment instanceof VideoPlayerFragment) {
                ((VideoPlayerFragment) fragment).showDialogForCaller();
                return;
            } else if (fragment instanceof MixSelectionFragment) {
                ((MixSelectionFragment) fragment).navigateAfterCancel();
                return;
            } else if (fragment instanceof MixingFragment) {
                ((MixingFragment) fragment).cancelMixing();
                return;
            } else if (fragment instanceof DownloadQueueFragment) {
                ((DownloadQueueFragment) fragment).handleBack();
                return;
            } else if (fragment instanceof QuickTourFragment) {
                ((QuickTourFragment) fragment).doNothing();
                return;
            } else if (fragment instanceof ProMembershipFragment) {
                ((ProMembershipFragment) fragment).closeFragment();
                return;
            } else if (fragment instanceof PairingFragment) {
                ((PairingFragment) fragment).checkCamera();
                return;
            } else if (fragment instanceof VideoEditorFragment) {
                ((VideoEditorFragment) fragment).exitEditor();
                return;
            }
        }

        //don't need to double check for instance because all "cases" above
        //always return with result
        super.onBackPressed();
    }

    /**
     * 300000 ms is five minutes. The new Timer is assigned before the task is built so that the
     * task's owner field captures it; the method locks the activity, the same monitor the task's
     * run holds.
     */
    private synchronized void startInactivityTimer() {
        inactivityTimer = new Timer();
        TimerTask timerTask = new InactivityTimerTask();
        inactivityTimer.schedule(timerTask, 300000L);
    }

    /**
     * Setting the field to null also invalidates any task already scheduled on the old timer,
     * through its owner check.
     */
    private synchronized void cancelInactivityTimer() {
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread; holding the activity's monitor keeps start, cancel and this
     * check from interleaving.
     */
    private class InactivityTimerTask extends TimerTask {
        // The timer this task was scheduled on; a task whose timer was cancelled or replaced
        // does nothing.
        private final Timer owner = inactivityTimer;

        @Override
        public void run() {
            synchronized (MainActivity.this) {
                if (inactivityTimer != owner) {
                    return;
                }

                // While the shutter is on, a new timer replaces inactivityTimer, so the countdown
                // starts again from five minutes; the lock is reentrant, so calling
                // startInactivityTimer here does not block.
                if (App.getInstance().getGoProApi() != null && App.getInstance().getGoProApi().isShutterOn()) {
                    Timber.i("run() => shutter is on, going to restart inactivity timer");
                    //we need to finish timer and to restart it again
                    startInactivityTimer();
                    return;
                }

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

                // If the visible fragment is DownloadQueueFragment and isTaskRunning returns
                // false, the countdown restarts instead of finishing.
                if (fragment != null && fragment instanceof DownloadQueueFragment) {
                    if (!((DownloadQueueFragment) fragment).isTaskRunning()) {
                        Timber.i("run() => download service is running, going to restart inactivity timer");
                        startInactivityTimer();
                        return;
                    }
                }

                Timber.i("run() => disconnecting connections due to inactivity");
                // Finishing leads to onDestroy, which stops the purchase handler and cancels the
                // timer.
                finish();
            }
        }
    }
}
