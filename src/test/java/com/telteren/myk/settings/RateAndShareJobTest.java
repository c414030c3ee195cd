/*
 * Checks two store-related flows by driving the app through the harness: the rating prompt that
 * appears on the home screen after repeated launches, and sharing the app from the settings. The
 * preferences store uses the same host context as the app, so values seeded before App.onCreate
 * and values the app writes later are both visible to the assertions. The rating test has to seed
 * the session count, rerun onCreate and drain the main looper before starting the activity, so
 * that the prompt's decision sees the seeded count. Each test starts the harness itself, and
 * tearDown stops it.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppHarness;
import testsupport.Wait;

/** The rate prompt on the home screen, and sharing the app from the settings. */
@RunWith(RobolectricTestRunner.class)
public class RateAndShareJobTest {
    private final AppHarness harness = new AppHarness();
    /**
     * The host context comes from the harness before anything starts, so the preferences below
     * read and write what the app itself sees.
     */
    private final Context app = harness.host();
    private final VideoPreferencesStore prefs = new VideoPreferencesStore(app);

    @After
    public void tearDown() {
        // Stopping after each test lets the next test's harness start from a fresh screen stack.
        harness.stop();
    }

    @Test
    public void onTheTenthLaunchAFiveStarRatingGoesToTheStoreAndEarnsFiveDownloads() throws Exception {
        // Nine sessions are already counted, so the onCreate call below is the launch the test
        // name calls the tenth.
        prefs.setSessionsCount(9);
        ((App) app).onCreate();
        // Runs whatever onCreate posted to the main looper before the activity starts, so the
        // launch count is settled when the home screen decides whether to show the prompt.
        ShadowLooper.idleMainLooper();
        harness.start();

        // getShownDialogs also lists dialogs that were shown and later dismissed, so the loop
        // keeps only one that is still showing and contains the rating bar; if several match, the
        // last one wins.
        Dialog rating = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.rating_bar) != null) {
                rating = dialog;
            }
        }
        assertNotNull("the rate dialog shows", rating);
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);
        // performClick returns true only when a click listener was attached and ran.
        assertTrue(rating.findViewById(R.id.tv_submit).performClick());
        // The store intent is recorded as started for a result, which is what lets the test feed a
        // result back to the activity below.
        ShadowActivity.IntentForResult store = shadowOf(harness.activity).getNextStartedActivityForResult();
        assertEquals(4567, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals("market://details?id=com.telteren.myk", store.intent.getDataString());

        // Returning RESULT_OK with no data through the activity is what triggers the bonus;
        // without it no bonus is granted here.
        shadowOf(harness.activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(5, prefs.getFreeUserLimitation().getBonusDownloadCount());
        assertTrue(prefs.isAppReviewed());
        assertFalse("asked once", prefs.isShowRateDialog());
        // the camera connected while the dialog held up the home screen's pages: its tiles still open
        harness.awaitConnected();
        assertTrue(harness.view(R.id.download_layout).hasOnClickListeners());
    }

    @Test
    public void sharingTheAppFromTheSettingsSendsTheStoreLinkThroughTheChooser() throws Exception {
        // start returns the harness, so the connection wait chains onto it.
        harness.start().awaitConnected();
        harness.click(R.id.settings_layout);
        // The first visit to settings shows a quick-tour tip on top, and it has to be closed
        // before SettingsFragment is on top.
        Wait.until("the settings tip shows", () -> harness.top() instanceof QuickTourFragment);
        harness.click(R.id.btn_quick_tour_close);
        assertTrue(harness.top() instanceof SettingsFragment);

        harness.click(R.id.share_layout);
        ShadowActivity.IntentForResult share = shadowOf(harness.activity).getNextStartedActivityForResult();
        assertEquals(5678, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the type and text are read
        // from the inner intent.
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text uses the http store link, unlike the market: scheme the rating flow
        // opens.
        assertEquals("http://play.google.com/store/apps/details?id=com.telteren.myk",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
