/*
 * Covers the support and legal flows reached from settings: mailing the app log through a chooser,
 * the about page and its legal WebViews, and when each quick-tour tip appears. The mail test
 * registers an activity with a mailto filter on the package manager so the app finds a mail
 * handler. startAndCloseThePairingTip starts the harness, advances the looper 2 s and closes tip
 * 1; openSettings builds on it and also closes the settings tip. assertTour matches the shown
 * title against the quick_tour_titles array by index.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppHarness;
import testsupport.Wait;

/** Mail to support with the log, the about and legal pages, the quick tour, FAQ and tips. */
@RunWith(RobolectricTestRunner.class)
public class SupportAndLegalJobTest {
    private final AppHarness harness = new AppHarness();
    private final Context app = harness.host();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void contactSupportMailsTheAppLogToTheSupportAddresses() throws Exception {
        File log = new File(app.getExternalFilesDir("Myk"), "logs/application.log");
        // The log is checked for content before the mail handler is set up, so the attachment read
        // later has text to find.
        Wait.until("the app logs from its start", () -> log.length() > 0);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        // A component with a DEFAULT-category VIEW filter on the mailto scheme gives the package
        // manager a handler for mailto intents.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);

        openSettings();
        harness.click(R.id.contact_support_layout);

        Intent chooser = shadowOf(harness.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The data is a bare mailto: and the recipients come from the EXTRA_EMAIL array instead.
        assertEquals("mailto:", message.getDataString());
        assertArrayEquals(app.getResources().getStringArray(R.array.contact_support_email_to_array),
                message.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = message.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log file is exposed through a content URI, and reading it through the resolver below
        // proves the URI maps back to the log file.
        assertEquals("content://com.telteren.myk/myk_files/logs/application.log", attachment.toString());
        assertTrue("the mail app may read it", (message.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream attached = app.getContentResolver().openInputStream(attachment)) {
            assertTrue(new String(attached.readAllBytes(), StandardCharsets.UTF_8).contains("App start => Device Info"));
        }
    }

    @Test
    public void aboutShowsTheVersionAndEachLegalPageFromTheAppsRawPages() throws Exception {
        openSettings();
        harness.click(R.id.about_layout);
        assertTrue(harness.top() instanceof DefaultFragment);
        // The about screen shows version name 1.0 and code 1 in this form.
        assertEquals("Version 1.0 (1)", ((TextView) harness.top().getView().findViewById(R.id.txt_version)).getText());

        int[] rows = {R.id.privacy_policy_layout, R.id.end_user_license_layout, R.id.return_and_refund_layout,
                R.id.terms_and_conditions_layout};
        // Parallel to rows: index i pairs each settings row with the raw page it must load.
        String[] pages = {"privacy_policy", "end_user_agreement", "refund_and_return", "terms_and_conditions"};
        for (int i = 0; i < rows.length; i++) {
            harness.click(rows[i]);
            assertTrue(harness.top() instanceof BackActionFragment);
            WebView web = harness.top().getView().findViewById(R.id.webview);
            assertEquals("file:///android_res/raw/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            // getIdentifier returns 0 when no raw resource has that name.
            assertNotEquals(pages[i] + " is in res/raw", 0,
                    app.getResources().getIdentifier(pages[i], "raw", app.getPackageName()));
            harness.activity.onBackPressed();
            assertTrue("back returns to about", harness.top() instanceof DefaultFragment);
        }
    }

    @Test
    public void eachTipShowsOnceWhereTheAppOpensItAndTheTourAndFaqOnRequest() throws Exception {
        VideoPreferencesStore prefs = new VideoPreferencesStore(app);
        startAndCloseThePairingTip();
        assertTrue(prefs.isQuickTourMainSliderShown());

        harness.click(R.id.settings_layout);
        assertTour(3);
        closeTour();
        harness.click(R.id.quick_tour_layout);
        assertTour(0);
        // Back does not remove the tour opened on request; tip 0 is still asserted on top.
        harness.activity.onBackPressed();
        assertTour(0);
        closeTour();
        harness.click(R.id.faq_layout);
        assertTour(4);
        closeTour();
        harness.activity.onBackPressed();
        harness.click(R.id.settings_layout);
        // A second visit opens settings directly because the settings tip has already been shown.
        assertTrue("the settings tip shows once", harness.top() instanceof SettingsFragment);
        harness.activity.onBackPressed();

        harness.click(R.id.mix_layout);
        assertTour(2);
        closeTour();
        assertTrue(harness.top() instanceof MixSelectionFragment);
        assertTrue(prefs.isQuickTourMixSliderShown());
        // Opening mixing marks only the mix tip as shown, not the editor tip.
        assertFalse(prefs.isQuickTourEditorSliderShown());
    }

    private void openSettings() throws Exception {
        startAndCloseThePairingTip();
        harness.click(R.id.settings_layout);
        closeTour();
        assertTrue(harness.top() instanceof SettingsFragment);
    }

    /** The "camera paired" dialog closes itself after 2 s, then the after-pairing tip shows. */
    private void startAndCloseThePairingTip() throws Exception {
        harness.start().awaitConnected();
        // Advances the main looper clock 2 s so the pairing dialog's delayed close runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTour(1);
        closeTour();
    }

    private void assertTour(int type) {
        assertTrue("a tip shows", harness.top() instanceof QuickTourFragment);
        TextView title = harness.top().getView().findViewById(R.id.tv_quick_tour_title);
        // The tip type is an index into quick_tour_titles, for example 3 for the settings tip.
        assertEquals(app.getResources().getStringArray(R.array.quick_tour_titles)[type], title.getText().toString());
    }

    private void closeTour() {
        assertTrue(harness.top() instanceof QuickTourFragment);
        harness.top().getView().findViewById(R.id.btn_quick_tour_close).performClick();
        // Runs the posted work from the close click so the next assertion sees the screen beneath.
        ShadowLooper.idleMainLooper();
    }
}
