/*
 * Drives the app's settings screens under Robolectric and checks each change on the harness's
 * camera, whose settings, clock and locate state the tests read back. Every test first calls
 * startAtHome, which waits for the connection, lets the two-second "paired" note expire and closes
 * the first-pairing tip. openSettings then taps the settings tile and closes that screen's tip, so
 * it only works after startAtHome. The static helpers take a harness so other tests can reuse
 * them, and the private overloads bind this test's harness. Camera-side effects arrive
 * asynchronously, so they are polled with Wait.until rather than asserted at once.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.SDCardCapacityItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.host.PhoneHost;
import testsupport.AppHarness;
import testsupport.Wait;

/**
 * Jobs 5-7 from the screens against the stand-in camera: change a camera setting on the settings
 * screen and in the home screen's quick carousel, set the camera clock, locate the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own harness and no
     * app or camera state carries over between tests.
     */
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        harness.stop();
    }

    /** A view of the screen on top. */
    static <T extends View> T onTop(AppHarness harness, int id) {
        // Searches only the top fragment's view, so a view with the same id on a fragment
        // underneath is not found; on failure the message names the id's resource entry and the
        // fragment on top.
        T view = harness.top().getView().findViewById(id);
        assertNotNull("no view " + harness.activity.getResources().getResourceEntryName(id) + " on " + harness.top(), view);
        return view;
    }

    static void clickOnTop(AppHarness harness, int id) {
        // performClick returns false when the view has no click listener, so this fails on a view
        // that is not wired; idling the main looper then runs the transaction or other work the
        // click posted.
        assertTrue(onTop(harness, id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Taps a switch of the screen on top. */
    static void toggleOnTop(AppHarness harness, int id) {
        CompoundButton button = onTop(harness, id);
        // Keeps the state from before the tap, so the assertion proves the tap flipped it (false
        // before, true after); a switch that is reset in the same looper pass fails here.
        boolean was = button.isChecked();
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!was, button.isChecked());
    }

    /**
     * The app connected: the "paired" note closes itself after two seconds, then the user closes
     * the tip shown after a first pairing and is on the home screen.
     */
    static void startAtHome(AppHarness harness) throws Exception {
        harness.start().awaitConnected();
        // Moves Robolectric's main-looper clock forward two seconds without real waiting, so the
        // note's delayed close runs before the tip's close button is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickOnTop(harness, R.id.btn_quick_tour_close);
        // Prefixing "" makes the top fragment's string form the failure message.
        assertTrue("" + harness.top(), harness.top() instanceof MainFragment);
    }

    /** Home → settings (closing the first-visit tip over it). */
    static void openSettings(AppHarness harness) {
        harness.click(R.id.settings_layout);
        // On the first visit the tip covers settings, so its close button is on top and must be
        // tapped before SettingsFragment is.
        clickOnTop(harness, R.id.btn_quick_tour_close);
        assertTrue("" + harness.top(), harness.top() instanceof SettingsFragment);
    }

    private <T extends View> T onTop(int id) {
        return onTop(harness, id);
    }

    private void clickOnTop(int id) {
        clickOnTop(harness, id);
    }

    private void startAtHome() throws Exception {
        startAtHome(harness);
    }

    private void openSettings() {
        openSettings(harness);
    }

    private void awaitHomeText(int id, String text) throws Exception {
        // Looks in the whole activity rather than the top fragment, so the home views are found
        // wherever they are; a null view counts as not shown yet and the poll goes on.
        Wait.until("home shows " + text, () -> {
            TextView view = harness.activity.findViewById(id);
            return view != null && text.equals(view.getText().toString());
        });
    }

    @Test
    public void cameraSettingChangesFromSettingsScreenAndCarousel() throws Exception {
        startAtHome();
        assertEquals(Integer.valueOf(9), harness.camera.getSetting(2));   // 1080
        awaitHomeText(R.id.videoResolution, "1080");

        openSettings();
        clickOnTop(R.id.resolution_layout);
        assertTrue("" + harness.top(), harness.top() instanceof CameraSettingsDetailsFragment);
        ListView options = onTop(R.id.listview);
        // The list has four resolutions; position 1 is 2.7K, which the camera then stores as value
        // 4 in setting 2.
        assertEquals(4, options.getAdapter().getCount());
        shadowOf(options).performItemClick(1);   // 2.7K
        Wait.until("the camera films 2.7K", () -> Integer.valueOf(4).equals(harness.camera.getSetting(2)));
        // Picking an option returns to the settings screen, and the row text is read only after
        // that.
        Wait.until("the option list closes", () -> harness.top() instanceof SettingsFragment);
        TextView resolution = onTop(R.id.txt_resolution);
        assertEquals("2.7K", resolution.getText().toString());
        awaitHomeText(R.id.videoResolution, "2.7K");

        // Back home; the carousel on its second page sets the frame rate.
        harness.activity.onBackPressed();
        // Back pops settings, and the idle runs the pop, so the home pager exists when it is
        // looked up.
        ShadowLooper.idleMainLooper();
        ViewPager home = harness.view(R.id.view_pager_mid);
        home.setCurrentItem(1);
        // One second on the paused looper lets the page change's delayed work run before the
        // frame-rate pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager fps = harness.view(R.id.vp_fps);
        assertEquals(3, fps.getAdapter().getCount());
        // The frame-rate pager holds three rates with 30 in the middle; moving to page 0 picks 60,
        // which the camera stores as value 5 in setting 3.
        assertEquals(1, fps.getCurrentItem());   // 30
        fps.setCurrentItem(0);                   // 60
        ShadowLooper.idleMainLooper();
        Wait.until("the camera films 60 fps", () -> Integer.valueOf(5).equals(harness.camera.getSetting(3)));
        awaitHomeText(R.id.videoFPS, "60");
    }

    /**
     * Each camera row of the settings screen lists its setting's options; picking one changes that
     * setting on the camera, closes the list and shows the new value on the row.
     */
    @Test
    public void everyCameraSettingRowChangesItsSetting() throws Exception {
        startAtHome();
        openSettings();
        // row, its text, setting id, option position, option value, option name
        Object[][] rows = {
                {R.id.fields_of_view_layout, R.id.txt_fields_of_view, 4, 3, 4, "Linear"},
                {R.id.frames_per_second_layout, R.id.txt_frames, 3, 2, 9, "25"},
                {R.id.voice_control_layout, R.id.txt_voice_control, 86, 1, 1, "On"},
                {R.id.led_blink_layout, R.id.txt_led_blink, 55, 0, 0, "Off"},
                {R.id.led_orientation_layout, R.id.txt_orientation, 52, 2, 2, "Down"},
                {R.id.beep_layout, R.id.txt_beep, 56, 1, 1, "70%"},
        };
        // Each row lists a settings row, its text view, the camera setting it changes, the list
        // position tapped, the value the camera must then hold and the text the row must then
        // show. For example, the first row taps position 3 in the field-of-view list, expects
        // setting 4 to become 4 and the row to read "Linear".
        for (Object[] row : rows) {
            // The row's resource name labels every wait, so a timeout names the row that failed.
            String name = harness.activity.getResources().getResourceEntryName((Integer) row[0]);
            clickOnTop((Integer) row[0]);
            assertTrue(name + ": " + harness.top(), harness.top() instanceof CameraSettingsDetailsFragment);
            ListView options = onTop(R.id.listview);
            shadowOf(options).performItemClick((Integer) row[3]);
            // row[4] is a boxed Integer, so equals matches only an Integer of the same value.
            Wait.until(name + " changes the camera", () -> row[4].equals(harness.camera.getSetting((Integer) row[2])));
            Wait.until(name + ": the option list closes", () -> harness.top() instanceof SettingsFragment);
            // The text view is fetched after the list has closed, so it comes from the settings
            // fragment now on top; the next wait allows for the row updating after that.
            TextView text = onTop((Integer) row[1]);
            Wait.until(name + " shows " + row[5], () -> row[5].equals(text.getText().toString()));
        }
        clickOnTop(R.id.sd_card_capacity_layout);
        // The card's counts from the camera's status: 2 videos, 2 h of video left (7200 s), 1 photo,
        // 1000 photos left.
        ListView capacity = onTop(R.id.listview);
        // The video time is built from the app's own string with 2 hours and 0 minutes, so the
        // expected text follows the resource rather than a fixed string.
        String[] values = {"2", harness.activity.getString(R.string.sd_card_capacity_available_video_hour_and_minutes, 2L, 0L), "1", "1000"};
        assertEquals(values.length, capacity.getAdapter().getCount());
        for (int i = 0; i < values.length; i++) {
            // Items are compared in adapter order: videos, video time left, photos, photos left.
            assertEquals(values[i], ((SDCardCapacityItem) capacity.getAdapter().getItem(i)).getValue());
        }
    }

    @Test
    public void setDateTimeSendsThePhoneClock() throws Exception {
        startAtHome();
        // The camera's clock is off by years.
        HttpURLConnection wrong = (HttpURLConnection) new URL("http://" + PhoneHost.CAMERA_HOST
                + "/gp/gpControl/command/setup/date_time?p=%0f%01%01%00%00%00").openConnection();
        // The request goes straight to the camera host, outside the app, and must answer 200; the
        // year 2015 then shows the camera's clock was moved away from the phone's.
        assertEquals(200, wrong.getResponseCode());
        assertEquals(2015, harness.camera.getClock().getYear());

        openSettings();
        clickOnTop(R.id.set_date_time_layout);
        // Five seconds either way is allowed because LocalDateTime.now() and the camera's clock
        // are read at different moments.
        Wait.until("the camera's clock is the phone's", () ->
                Math.abs(Duration.between(LocalDateTime.now(), harness.camera.getClock()).getSeconds()) < 5);
        // The progress view turning GONE marks the request as finished.
        Wait.until("the progress is hidden", () -> onTop(R.id.progress_container).getVisibility() == View.GONE);
    }

    @Test
    public void locateSwitchTurnsLocateOnAndOff() throws Exception {
        startAtHome();
        openSettings();
        // A freshly started camera has locate off; each toggle checks that the switch flipped
        // before the camera's state is awaited.
        assertFalse(harness.camera.isLocateOn());
        toggleOnTop(harness, R.id.locate_camera_switch);
        Wait.until("the camera locates", harness.camera::isLocateOn);
        Wait.until("the progress is hidden", () -> onTop(R.id.progress_container).getVisibility() == View.GONE);
        toggleOnTop(harness, R.id.locate_camera_switch);
        Wait.until("the camera stops locating", () -> !harness.camera.isLocateOn());

        // The camera no longer answers: the switch goes back off once and stays off.
        harness.camera.stop();
        CompoundButton locate = onTop(R.id.locate_camera_switch);
        // A plain click is used instead of toggleOnTop, since that helper asserts the switch stays
        // flipped after its idle, and here it may already be back off.
        locate.performClick();
        Wait.until("the switch goes back off", () -> !locate.isChecked()
                && onTop(R.id.progress_container).getVisibility() == View.GONE);
        // For three real seconds, idling every 20 ms, the switch must never read checked, so a
        // late callback that checks it again fails the test.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            assertFalse("the switch turned on again by itself", locate.isChecked());
        }
    }
}
