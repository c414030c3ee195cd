package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.telteren.myk.App;
import com.telteren.myk.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.BillingServiceStandIn;
import standin.host.PhoneHost;
import testsupport.AppHarness;
import testsupport.Wait;

/** Finding and connecting over Wi-Fi, and the camera's live status on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobTest {
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    /** The home screen shows the connected camera, then follows what changes on the camera. */
    @Test
    public void homeScreenShowsCameraAndFollowsItsStatus() throws Exception {
        harness.start().awaitConnected();
        assertTrue(App.getInstance().getGoProApi().isWifiConnected());
        Wait.until("the camera's status shown", () -> text(R.id.videosOnCard).equals("2")
                && text(R.id.batteryPercentage).equals("100%") && text(R.id.videoResolution).equals("1080"));
        assertEquals("30", text(R.id.videoFPS));
        assertEquals("W", text(R.id.videoFov));
        assertEquals(harness.activity.getString(R.string.connected_title), text(R.id.wifi_state));
        assertTrue("download and preview tiles work once connected", harness.view(R.id.download_layout).hasOnClickListeners()
                && harness.view(R.id.preview_layout).hasOnClickListeners());

        // The camera's own menu and battery change: the next status poll shows them.
        cameraRequest("setting/2/4");
        harness.camera.setBattery(1, 9);
        Wait.until("2.7K and 9 % shown", () -> text(R.id.videoResolution).equals("2.7K") && text(R.id.batteryPercentage).equals("9%"));
        AlertDialog lowBattery = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("low battery dialog", lowBattery);
        assertEquals(String.format(harness.activity.getString(R.string.camera_low_battery_message), 9),
                String.valueOf(shadowOf(lowBattery).getMessage()));

        // A clip filmed with the camera's button while the app is in the background.
        harness.controller.pause().stop();
        cameraRequest("command/shutter?p=1");
        Wait.until("the app sees the recording", () -> App.getInstance().getGoProApi().isShutterOn());
        cameraRequest("command/shutter?p=0");
        Wait.until("3 videos on the card", () -> text(R.id.videosOnCard).equals("3"));
        harness.controller.start().resume();
        assertTrue("the recording is over: no preview opened", harness.top() instanceof MainFragment);
    }

    /** Camera switched off and the phone on no camera network: the not-found dialog offers a retry. */
    @Test
    public void cameraNotFoundShowsDialog() throws Exception {
        Application app = AppHarness.hostOffTheCameraNetwork(new BillingServiceStandIn());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launchWithoutCamera(app);

        // "Try later": the one-time home screen tour shows, and does not claim a camera is paired.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until("the tour shows", () -> harness.top() instanceof QuickTourFragment);
        View tour = harness.top().getView();
        String shown = ((TextView) tour.findViewById(R.id.tv_quick_tour_title)).getText() + "\n"
                + ((TextView) tour.findViewById(R.id.tv_quick_tour_text)).getText();
        assertFalse(shown, shown.contains("paired"));
    }

    /** The same on a phone without Bluetooth LE: only the Wi-Fi scan runs. */
    @Test
    public void cameraNotFoundWithoutBluetoothShowsDialog() throws Exception {
        launchWithoutCamera(AppHarness.hostOffTheCameraNetwork(new BillingServiceStandIn()));
    }

    private void launchWithoutCamera(Application app) throws Exception {
        harness.launch();
        String message = app.getString(R.string.camera_was_not_found_message);
        Wait.until("the not-found dialog", 30, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The phone is on no network but knows the camera's: the scan finds the camera and the app joins it. */
    @Test
    public void discoveryJoinsTheCameraNetworkFoundInTheScan() throws Exception {
        harness.camera.start(PhoneHost.CAMERA_HOST);
        Application app = AppHarness.hostOffTheCameraNetwork(new BillingServiceStandIn());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + PhoneHost.CAMERA_SSID + "\"";
        int cameraNetwork = wifi.addNetwork(saved);
        PhoneHost.cameraInRange(app);

        harness.launch();
        Wait.until("the app asks to join the camera's network", 30, () -> shadowOf(wifi).getLastEnabledNetwork() != null
                && shadowOf(wifi).getLastEnabledNetwork().first == cameraNetwork);

        // The phone joins it.
        Wait.until("the home screen shows the camera", 30, () -> PhoneHost.CAMERA_SSID.equals(
                ((TextView) harness.activity.findViewById(R.id.tv_camera_ssid)).getText().toString()));
        assertTrue(App.getInstance().getGoProApi().isWifiConnected());
    }

    private String text(int id) {
        return ((TextView) harness.view(id)).getText().toString();
    }

    /** A request to the camera that its own buttons would make. */
    private static void cameraRequest(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PhoneHost.CAMERA_HOST + "/gp/gpControl/" + path).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
