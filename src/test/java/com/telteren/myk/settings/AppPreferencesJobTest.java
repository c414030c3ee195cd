/*
 * Drives the settings screen, the home carousel and the telemetry gauge page through the
 * AppHarness and the helpers of CameraSettingsJobTest, and checks that VideoPreferencesStore holds
 * each change. The first test also listens on MainThreadBus for AdvancedMixSyncEvent keys,
 * expecting exactly three changes in order. It then recreates the activity and checks that each
 * control reads back its stored value. The second test toggles telemetry from the menu tile and
 * the settings switch, and toggles gauges from the gauge page, checking the stored flags and the
 * icons shown.
 */
package com.telteren.myk.settings;

import static com.telteren.myk.settings.CameraSettingsJobTest.clickOnTop;
import static com.telteren.myk.settings.CameraSettingsJobTest.onTop;
import static com.telteren.myk.settings.CameraSettingsJobTest.openSettings;
import static com.telteren.myk.settings.CameraSettingsJobTest.startAtHome;
import static com.telteren.myk.settings.CameraSettingsJobTest.toggleOnTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.util.VideoPreferencesStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * Jobs 8 and 9 from the screens: the app's switches and pickers persist and read back after the
 * activity is recreated; telemetry and its gauges switch on and off from the menu tile, the gauge
 * page and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesJobTest {
    private final AppHarness harness = new AppHarness();
    /**
     * Filled by the listener in the order the events arrive; switches that post no event leave it
     * unchanged.
     */
    private final List<AdvancedMixSyncEvent.AppSettingsChangeType> changes = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onAppSettingsChanged(AdvancedMixSyncEvent event) {
            changes.add(event.getKey());
        }
    };

    /**
     * Otto throws when asked to unregister an object that was never registered, so tearDown checks
     * this flag first.
     */
    private boolean listening;

    @After
    public void tearDown() {
        if (listening) {
            MainThreadBus.getInstance().unregister(listener);
        }
        harness.stop();
    }

    /**
     * Reads a switch on the fragment that is currently on top.
     */
    private boolean checked(int id) {
        return ((CompoundButton) onTop(harness, id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) onTop(harness, id)).getText().toString();
    }

    /** Opens a picker row of the settings screen and picks the option at a position. */
    private void pick(int row, int position) throws Exception {
        clickOnTop(harness, row);
        // The message names the fragment on top when it is not the details fragment.
        assertTrue("" + harness.top(), harness.top() instanceof CameraSettingsDetailsFragment);
        ListView options = onTop(harness, R.id.listview);
        shadowOf(options).performItemClick(position);
        Wait.until("the picker closes", () -> harness.top() instanceof SettingsFragment);
    }

    /**
     * Returns the resource id that Robolectric recorded for the image's background or foreground
     * drawable, so that icons can be compared by resource.
     */
    private static int drawableOf(ImageView view, boolean background) {
        return shadowOf(background ? view.getBackground() : view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsPersistAndReadBackAfterRecreate() throws Exception {
        startAtHome(harness);
        VideoPreferencesStore store = new VideoPreferencesStore(harness.activity);
        // The first connection to this camera model switched advanced mix sync off, once.
        assertFalse(store.getAppSettings().isAdvancedMixSyncEnabled());
        assertTrue(store.isFirstTimeConnectedToGopro56());
        // Registered after start-up, so only the changes made on the settings screen are recorded.
        MainThreadBus.getInstance().register(listener);
        listening = true;
        openSettings(harness);

        toggleOnTop(harness, R.id.delete_temp_files_switch);   // off -> on
        toggleOnTop(harness, R.id.use_bluetooth_switch);       // on -> off
        toggleOnTop(harness, R.id.manual_mix_switch);          // on -> off
        // Position 1 is the second option of each picker, and the row's text must change to it.
        pick(R.id.video_auto_download_resolution_layout, 1);   // Low -> High
        assertEquals(harness.activity.getString(R.string.download_video_resolution_high), text(R.id.auto_download_resolution));
        pick(R.id.measure_layout, 1);                          // metric -> imperial
        assertEquals(harness.activity.getString(R.string.settings_measure_unit_imperial), text(R.id.txt_measure_type));
        toggleOnTop(harness, R.id.download_and_mix_switch);    // on -> off
        // Turning auto download and mix off hides the resolution row.
        assertEquals(View.GONE, onTop(harness, R.id.video_auto_download_resolution_layout).getVisibility());
        // Only the resolution, measure and auto-download changes post events, in that order; the
        // three plain switches post none.
        assertEquals(List.of(AdvancedMixSyncEvent.AppSettingsChangeType.VIDEO_AUTO_DOWNLOAD_RESOLUTION,
                AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_MEASURE,
                AdvancedMixSyncEvent.AppSettingsChangeType.AUTO_DOWNLOAD_AND_MIX), changes);
        // The home carousel heard the auto-download change.
        RadioGroup workflow = harness.activity.findViewById(R.id.automatic_workflow_radio_group);
        // The home screen's radio group is found on the activity even while the settings screen is
        // on top.
        assertEquals(R.id.automatic_workflow_off, workflow.getCheckedRadioButtonId());

        AppSettings stored = store.getAppSettings();
        assertTrue(stored.isDeleteTempVideoFiles());
        assertFalse(stored.useBluetoothHeadsetIfConnected());
        assertFalse(stored.isManualMix());
        assertFalse(stored.isAutoDownloadAndMix());
        assertEquals(VideoAutoDownloadResolution.High, stored.getVideoAutoDownloadResolution());
        assertEquals(MeasureType.IMPERIAL, stored.getMeasureType());

        // recreate builds a new activity, so the harness must point at it. Idling the looper lets
        // the fragments restore before they are read.
        harness.controller.recreate();
        harness.activity = harness.controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue("" + harness.top(), harness.top() instanceof SettingsFragment);
        assertTrue(checked(R.id.delete_temp_files_switch));
        assertFalse(checked(R.id.use_bluetooth_switch));
        assertFalse(checked(R.id.manual_mix_switch));
        assertFalse(checked(R.id.download_and_mix_switch));
        assertEquals(harness.activity.getString(R.string.download_video_resolution_high), text(R.id.auto_download_resolution));
        assertEquals(harness.activity.getString(R.string.settings_measure_unit_imperial), text(R.id.txt_measure_type));

        // The carousel on the home screen's second page: auto-download back on, low resolution.
        harness.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ViewPager home = harness.view(R.id.view_pager_mid);
        home.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        workflow = harness.view(R.id.automatic_workflow_radio_group);
        assertEquals(R.id.automatic_workflow_off, workflow.getCheckedRadioButtonId());
        // Turning the workflow on shows the resolution carousel, whose adapter may be set only
        // later, so the next step waits for it.
        harness.view(R.id.automatic_workflow_on).performClick();
        ViewPager resolution = harness.view(R.id.vp_download_resolution);
        Wait.until("the resolution carousel is laid out", () -> resolution.getAdapter() != null);
        // Page 0 shows High, the value stored earlier; moving to page 1 stores Low together with
        // auto download on.
        assertEquals(0, resolution.getCurrentItem());          // High
        resolution.setCurrentItem(1);                          // Low
        ShadowLooper.idleMainLooper();
        stored = store.getAppSettings();
        assertTrue(stored.isAutoDownloadAndMix());
        assertEquals(VideoAutoDownloadResolution.Low, stored.getVideoAutoDownloadResolution());
    }

    @Test
    public void telemetryAndGaugesSwitchOnAndOff() throws Exception {
        startAtHome(harness);
        VideoPreferencesStore store = new VideoPreferencesStore(harness.activity);
        // Telemetry is enabled at the start.
        assertTrue(store.getAppSettings().isTelemetryEnabled());

        // The menu tile turns telemetry off.
        harness.click(R.id.telemetry_layout);
        assertFalse(store.getAppSettings().isTelemetryEnabled());
        // The plain telemetry icon marks telemetry as off; telemetry_active marks it as on.
        assertEquals(R.drawable.telemetry, drawableOf(harness.view(R.id.img_telemetry), false));

        // With telemetry off a gauge cannot be chosen: the page says so and changes nothing.
        ViewPager home = harness.view(R.id.view_pager_mid);
        // Page 2 of the home pager holds the gauges.
        home.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        harness.click(R.id.frame_speedometer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog, and the speedometer flag stays as it was.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(store.getTelemetrySettings().isSpeedometerEnabled());

        // The tile turns it on again (location permission granted); the gauge page chooses gauges.
        home.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        harness.click(R.id.telemetry_layout);
        assertTrue(store.getAppSettings().isTelemetryEnabled());
        assertEquals(R.drawable.telemetry_active, drawableOf(harness.view(R.id.img_telemetry), false));
        home.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Gauge state is shown on the image's background: speed_active while enabled and
        // speed_dimmed once switched off.
        assertEquals(R.drawable.speed_active, drawableOf(harness.view(R.id.img_speedometer), true));
        // Each click toggles one gauge, and the other three stay on.
        harness.click(R.id.frame_speedometer);
        harness.click(R.id.frame_altitude);
        TelemetrySettings gauges = store.getTelemetrySettings();
        assertFalse(gauges.isSpeedometerEnabled());
        assertFalse(gauges.isAltitudeEnabled());
        assertTrue(gauges.isDateTimeEnabled());
        assertTrue(gauges.isElevationEnabled());
        assertTrue(gauges.isTrackRouteEnabled());
        assertEquals(R.drawable.speed_dimmed, drawableOf(harness.view(R.id.img_speedometer), true));
        // A second click turns the speedometer back on.
        harness.click(R.id.frame_speedometer);
        assertTrue(store.getTelemetrySettings().isSpeedometerEnabled());

        // The settings screen's switch turns telemetry off; the gauge page and the tile follow.
        openSettings(harness);
        assertTrue(checked(R.id.telemetry_switch));
        // Switching telemetry off in settings dims the gauge icons and resets the tile's icon;
        // both are checked while settings are on top.
        toggleOnTop(harness, R.id.telemetry_switch);
        assertFalse(store.getAppSettings().isTelemetryEnabled());
        assertEquals(R.drawable.date_time_dimmed, drawableOf(harness.view(R.id.img_date_time), true));
        assertEquals(R.drawable.telemetry, drawableOf(harness.view(R.id.img_telemetry), false));
    }
}
