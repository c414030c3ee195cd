/*
 * Runs a PreviewWindow under Robolectric against a StandInCamera on PhoneHost.CAMERA_HOST and
 * checks which status view the window shows as the camera's state changes. The test first stores a
 * preference that marks the phone as having no AVC decoder. It then starts the camera, connects to
 * it through CameraSdkTest.connect and starts status updates. Finally it mounts the window in a
 * bare activity and changes the camera's busy and shutdown flags, waiting for the expected view
 * after each change. tearDown releases what the test made, in the reverse order.
 */
package com.torterex.wsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraSdkTest;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.camera.StandInCamera;
import standin.host.PhoneHost;
import testsupport.Wait;

/**
 * The preview window's status views: one at a time, the camera's state before the player's, and
 * "not supported" instead of the spinner on a phone without an AVC decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewWindowStatusTest {
    /**
     * shown() scans only these ids, so a visible status view missing from this list would slip
     * past the one-at-a-time check.
     */
    private static final int[] STATUS_VIEWS = {
            R.id.progress_starting_preview, R.id.txt_camera_off, R.id.txt_camera_busy,
            R.id.txt_preview_not_supported, R.id.txt_wifi_not_attached
    };

    private final StandInCamera standIn = new StandInCamera();
    private GoProCamera camera;
    private String statusToken;
    private PreviewWindow window;

    @After
    public void tearDown() {
        // Each release is guarded because a failed assertion can end the test before the field is
        // set, and tearDown runs after failures too.
        if (window != null) {
            window.onPause();
        }
        if (camera != null) {
            if (statusToken != null) {
                camera.stopStatusUpdating(statusToken);
            }
            camera.finish();
        }
        standIn.stop();
    }

    /** The one status view shown, or 0 for none. */
    private int shown() {
        int shownId = 0;
        for (int id : STATUS_VIEWS) {
            // Every id listed must exist in the window's layout; otherwise findViewById returns
            // null and this call throws.
            if (window.findViewById(id).getVisibility() == View.VISIBLE) {
                // Fails on the second visible view. For example, if the spinner and txt_camera_off
                // are both visible, shownId already holds the spinner's id when txt_camera_off is
                // reached.
                assertEquals("two status views at once", 0, shownId);
                shownId = id;
            }
        }
        return shownId;
    }

    @Test
    public void cameraStateComesBeforeThePlayersState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's recorded probe: no AVC decoder
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("avc_codec_supported", false).commit();
        PhoneHost.pointCameraAddressHere();
        standIn.start(PhoneHost.CAMERA_HOST);
        PhoneHost.joinCameraWifi(app);
        GpConnectionResponse response = CameraSdkTest.connect(new ArrayList<>());
        assertTrue(response.getErrorMessage(), response.isSuccess());
        camera = response.getCamera();
        // The token is kept so that tearDown can stop these updates.
        statusToken = camera.startStatusUpdating();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new PreviewWindow(activity);
        activity.setContentView(window);
        window.setCamera(camera).onResume();
        Wait.until("no decoder: not supported instead of the spinner",
                () -> shown() == R.id.txt_preview_not_supported);

        // busy and switching off at once: the camera is named off
        standIn.setBusy(true);
        // With busy and shutdown both set, the expected view is txt_camera_off, so the shutdown
        // state must outrank busy.
        standIn.setShutdownPending(true);
        Wait.until("camera off", () -> shown() == R.id.txt_camera_off);
        // Busy is still set, so clearing only the shutdown flag must bring up txt_camera_busy.
        standIn.setShutdownPending(false);
        Wait.until("camera busy", () -> shown() == R.id.txt_camera_busy);
    }
}
