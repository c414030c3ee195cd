package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telteren.myk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * The home screen's power button puts the camera to sleep (after the confirm dialog), and on
 * the "camera off" screen the same button wakes it by wake-on-LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerJobTest {
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void powerButtonSleepsAndWakesTheCamera() throws Exception {
        harness.start().awaitConnected();
        TextView connectText = harness.view(R.id.tv_camera_connect);
        View ssid = harness.view(R.id.tv_camera_ssid);
        View powerButton = harness.view(R.id.power_off_layout);

        // Off: confirm, the camera's sleep command, then the status polls time out: "camera off".
        harness.click(R.id.power_off_layout);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until("the camera sleeps", () -> harness.camera.isAsleep());
        Wait.until("the home screen shows the camera off", 30, () -> connectText.getVisibility() == View.VISIBLE
                && harness.activity.getString(R.string.camera_off).contentEquals(connectText.getText()));
        assertEquals(View.GONE, ssid.getVisibility());

        // On: the same button, no dialog; wake-on-LAN wakes the camera and the screen shows it on.
        Wait.until("the power button is back", () -> powerButton.getVisibility() == View.VISIBLE);
        harness.click(R.id.power_off_layout);
        Wait.until("the camera wakes", () -> !harness.camera.isAsleep());
        Wait.until("the home screen shows the camera on", 30, () -> ssid.getVisibility() == View.VISIBLE
                && connectText.getVisibility() == View.GONE && powerButton.getVisibility() == View.VISIBLE);
    }
}
