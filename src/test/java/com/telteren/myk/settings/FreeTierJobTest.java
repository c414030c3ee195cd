/*
 * Checks the free-download limits kept in VideoPreferencesStore. Some tests write a
 * FreeUserLimitation directly through saveLimitation, select media on the connected camera and tap
 * the low-quality download, which must open ProMembershipFragment with the expected title. Another
 * reruns App.onCreate to see whether the stored counts are kept or reset, and one grants review
 * and share bonuses and reads the stored bonus back. The store is built on the harness's host
 * Context, the same object nextLaunch casts to App.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.util.ReviewPrompt;
import com.telteren.myk.util.SharePrompt;
import com.telteren.myk.util.VideoPreferencesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * The free tier with the app's Remote Config defaults (5 free downloads a month, 5 more for a
 * review or a share, one download at a time): the download screen's limits, the monthly reset at
 * the app's start and the bonus rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeTierJobTest {
    private final AppHarness harness = new AppHarness();
    private final Context app = harness.host();
    /**
     * Fields are set up in order of declaration, so the harness exists before its host Context is
     * taken and the store is built on that Context.
     */
    private final VideoPreferencesStore prefs = new VideoPreferencesStore(app);

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void aFreeUserWhoUsedTheMonthsFreeDownloadsIsOfferedProInsteadOfADownload() throws Exception {
        // Five downloads used this month with no bonus, so a single selected file is refused with
        // the monthly-limit title.
        saveLimitation(5, 0, System.currentTimeMillis());
        selectCameraMedia(1);
        harness.click(R.id.download_low_layout);
        assertUpsell(R.string.restriction_message_downloads_limit);
    }

    @Test
    public void aFreeUserDownloadingSeveralFilesAtOnceIsOfferedPro() throws Exception {
        // Nothing has been used, so the only reason for the offer is that two files are selected
        // at once.
        saveLimitation(0, 0, System.currentTimeMillis());
        selectCameraMedia(2);
        harness.click(R.id.download_low_layout);
        assertUpsell(R.string.limit_multiple_downloads_alert_title);
    }

    @Test
    public void theFreeDownloadsAndBonusesStartAgainInANewMonth() {
        long now = System.currentTimeMillis();
        saveLimitation(5, 5, now);
        nextLaunch();
        assertEquals("same month: kept", 5, prefs.getFreeUserLimitation().getDownloadCount());
        // The reset date is kept to the millisecond, which shows no new period was started.
        assertEquals(now, prefs.getFreeUserLimitation().getResetDate());

        // 40 days is 3,456,000,000 ms, more than an int holds (2,147,483,647), hence the long
        // literal; no month is longer than 31 days, so this date always falls in an earlier month.
        saveLimitation(5, 5, now - 40L * 24 * 3600 * 1000);
        nextLaunch();
        FreeUserLimitation limitation = prefs.getFreeUserLimitation();
        assertEquals(0, limitation.getDownloadCount());
        assertEquals(0, limitation.getBonusDownloadCount());
        // The new period's reset date is at or after the time read before the launch.
        assertTrue("a new period starts now", limitation.getResetDate() >= now);
    }

    @Test
    public void aReviewAddsFiveDownloadsEachTimeAndAShareOnceAMonth() {
        // A bare Activity is enough to host the prompts' dialogs; their bonuses are read back
        // through prefs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ReviewPrompt(activity).grantReviewBonus();
        assertEquals(5, prefs.getFreeUserLimitation().getBonusDownloadCount());
        assertEquals("Thank you for your review. You get 5 more free downloads.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Starting from no bonus, each review adds 5 with no monthly cap: 5, then 10.
        new ReviewPrompt(activity).grantReviewBonus();
        assertEquals(10, prefs.getFreeUserLimitation().getBonusDownloadCount());

        new SharePrompt(activity).grantShareBonusWithMessage();
        assertEquals(15, prefs.getFreeUserLimitation().getBonusDownloadCount());
        // Keeps the share's thank-you dialog, so the test can check that the second share opens no
        // new one.
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        new SharePrompt(activity).grantShareBonusWithMessage();
        assertEquals("a second share this month", 15, prefs.getFreeUserLimitation().getBonusDownloadCount());
        assertEquals("and no second message", thanks, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The app starts again in this process (its Remote Config answers on the main looper). */
    private void nextLaunch() {
        ((App) app).onCreate();
        // Runs the work that onCreate queued on the main looper before the caller reads the stored
        // limitation.
        ShadowLooper.idleMainLooper();
    }

    private void selectCameraMedia(int count) throws Exception {
        harness.start().awaitConnected();
        harness.click(R.id.download_layout);
        // Waits for at least count rows to be laid out, since getChildAt only sees rows the
        // RecyclerView has bound; the loop then taps the first count of them.
        Wait.until("the camera's media show", () -> harness.top() instanceof MediaDownloadFragment
                && ((RecyclerView) harness.view(R.id.rv_media_list)).getChildCount() >= count);
        RecyclerView list = harness.view(R.id.rv_media_list);
        for (int i = 0; i < count; i++) {
            assertTrue(list.getChildAt(i).performClick());
        }
    }

    private void saveLimitation(int downloads, int bonus, long resetDate) {
        // Loads the stored limitation and overwrites only these three fields, so any other fields
        // stored with it are saved back unchanged.
        FreeUserLimitation limitation = prefs.getFreeUserLimitation();
        limitation.setDownloadCount(downloads);
        limitation.setBonusDownloadCount(bonus);
        limitation.setResetDate(resetDate);
        prefs.saveFreeUserLimitation(limitation);
    }

    /** The Pro offer shows with the title given. */
    private void assertUpsell(int title) throws Exception {
        // Waits rather than asserting at once, because the offer opens only after the download
        // tap's work; the title is compared with the app's own string resource.
        Wait.until("the Pro products show", () -> harness.top() instanceof ProMembershipFragment);
        TextView shown = harness.top().getView().findViewById(R.id.tv_pro_title);
        assertEquals(app.getString(title), shown.getText().toString());
    }
}
