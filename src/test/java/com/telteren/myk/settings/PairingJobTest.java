package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattStatusCodeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import standin.host.BillingServiceStandIn;
import standin.host.PhoneHost;
import testsupport.AppHarness;
import testsupport.Wait;

/**
 * A new camera, the phone on none of its networks. The discovery dialog's "Pair" opens the
 * pairing screen (its looping guide video); back closes it with the one-time tour. "pair" pairs
 * over BLE: with no camera advertising, or Bluetooth off, it fails; with the camera in pairing
 * mode (played through Robolectric's Bluetooth shadows) the phone bonds with it, the discovery
 * that follows finds the camera's access point, asks for its password, the phone joins it and
 * the pairing screen closes on the connected camera. The legacy guide opens from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingJobTest {
    private static final String CAMERA_BLE_ADDRESS = "D4:D9:19:00:00:02";
    private static final String CAMERA_WIFI_PASSWORD = "goprohero";
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void pairANewCameraFromTheDiscoveryDialog() throws Exception {
        // The phone's Bluetooth is on; its Wi-Fi is on but joined to no network and knows none of
        // the camera's; the camera is not in pairing mode yet: nothing of it is in range.
        harness.camera.start(PhoneHost.CAMERA_HOST);
        Application app = AppHarness.hostOffTheCameraNetwork(new BillingServiceStandIn());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        harness.launch();

        // Neither scan finds a camera: the dialog offers to pair. Back closes the pairing screen
        // and shows the one-time tour.
        pairFromTheNotFoundDialog();
        // The pairing screen covers the home screen: a tap on its empty part, over the home
        // screen's Settings tile, stays on it.
        harness.tap(harness.view(R.id.settings_layout));
        assertTrue(harness.top() instanceof PairingFragment);
        harness.activity.onBackPressed();
        assertTrue(harness.top() instanceof QuickTourFragment);
        harness.click(R.id.btn_quick_tour_close);
        assertTrue(harness.top() instanceof MainFragment);
        assertTrue(new VideoPreferencesStore(harness.activity).isQuickTourMainSliderShown());

        // "Connect" searches again and finds nothing again.
        harness.click(R.id.connect_to_layout);
        pairFromTheNotFoundDialog();
        PlayerView video = harness.view(R.id.player_view);
        Player player = video.getPlayer();
        assertNotNull(player);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE);

        // "pair": the BLE scan finds no camera in pairing mode; after its 30 s the error shows.
        harness.click(R.id.tv_camera_pair);
        assertEquals(View.VISIBLE, screenView(R.id.progress_container).getVisibility());
        idleFor(31);
        closeConnectionError();
        assertEquals(View.GONE, screenView(R.id.progress_container).getVisibility());

        // With Bluetooth off the attempt fails at once.
        shadowOf(adapter).setEnabled(false);
        harness.click(R.id.tv_camera_pair);
        closeConnectionError();
        shadowOf(adapter).setEnabled(true);

        // The legacy guide, and back to the pairing screen.
        harness.click(R.id.tv_legacy_camera_guide);
        assertTrue(harness.top() instanceof ThirdFragment);
        WebView page = harness.view(R.id.webview);
        assertEquals(harness.activity.getString(R.string.legacy_camera_guide_help_url), shadowOf(page).getLastLoadedUrl());
        harness.activity.onBackPressed();
        assertTrue(harness.top() instanceof PairingFragment);

        // The camera in pairing mode: it advertises over BLE and its access point is up.
        BluetoothDevice camera = adapter.getRemoteDevice(CAMERA_BLE_ADDRESS);
        shadowOf(camera).setName(PhoneHost.CAMERA_SSID);
        shadowOf(camera).setCreatedBond(true);
        // The host has no radio for the camera's GATT link: the stack reports it could not be set up.
        shadowOf(camera).setGattConnectionInterceptor(gatt -> shadowOf(gatt).getGattCallback().onConnectionStateChange(
                gatt, BleGattStatusCodeEnum.GATT_CONN_FAIL_ESTABLISH.getCode(), BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(pairingAdvertisement(camera));
        PhoneHost.cameraInRange(app);

        // "pair" finds the advertisement and bonds with the camera.
        harness.click(R.id.tv_camera_pair);
        Wait.until("the phone bonds with the camera", 10, () -> camera.getBondState() == BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(camera));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, camera)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        // Bonded, discovery runs again: the Wi-Fi scan finds the camera's access point, which the
        // phone does not know, so the app asks for its password.
        Wait.until("the password dialog", 15, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.enter_password) != null;
        });
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.enter_password)).setText(CAMERA_WIFI_PASSWORD);
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The app saves the network with that password and asks to join it; the phone joins it.
        Wait.until("the app asks to join the camera's network", 15, () -> shadowOf(wifi).getLastEnabledNetwork() != null
                && shadowOf(wifi).getLastEnabledNetwork().second);
        WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + PhoneHost.CAMERA_SSID + "\"", saved.SSID);
        assertEquals("\"" + CAMERA_WIFI_PASSWORD + "\"", saved.preSharedKey);
        assertEquals(saved.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // Connected: the pairing screen closes on the home screen showing the camera.
        Wait.until("the home screen shows the camera", 20, () -> harness.top() instanceof MainFragment
                && PhoneHost.CAMERA_SSID.equals(((TextView) harness.view(R.id.tv_camera_ssid)).getText().toString()));
        assertTrue(App.getInstance().getGoProApi().isWifiConnected());
        assertEquals(harness.activity.getString(R.string.connected_title), ((TextView) harness.view(R.id.wifi_state)).getText().toString());
        assertEquals(0, harness.activity.getSupportFragmentManager().getBackStackEntryCount());

        // The first connection's "paired" dialog closes itself after 2 s; the tour is not shown again.
        Dialog paired = ShadowDialog.getLatestDialog();
        assertTrue(paired.isShowing() && paired.findViewById(R.id.img_close) != null);
        idleFor(2);
        assertFalse(paired.isShowing());
        assertTrue(harness.top() instanceof MainFragment);

        // The BLE link to the bonded camera is tried too: twice (its one retry) with three GATT
        // attempts each, all refused by this host. Each refused GATT client is disconnected and
        // closed, which takes the disconnect timeout on the host's clock. No "unable to connect"
        // error has shown.
        Wait.until("the BLE connects to the bonded camera", 15, () -> {
            idleFor(1);
            return shadowOf(camera).getBluetoothGatts().size() == 6;
        });
        Wait.until("each refused GATT client is closed", () -> {
            idleFor(1);
            return shadowOf(camera).getBluetoothGatts().stream().allMatch(gatt -> shadowOf(gatt).isClosed());
        });
        assertEquals(6, shadowOf(camera).getBluetoothGatts().size());
        String error = harness.activity.getString(R.string.unable_to_connect_camera_message);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            assertFalse(shown.isShowing() && message != null && error.contentEquals(message.getText()));
        }
    }

    /** Waits for the camera-not-found dialog and takes its "Pair": the pairing screen opens. */
    private void pairFromTheNotFoundDialog() throws Exception {
        awaitDialog(R.string.camera_was_not_found_message, 30).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(harness.top() instanceof PairingFragment);
    }

    /** The pairing screen's error; its OK brings the pair button back. */
    private void closeConnectionError() throws Exception {
        awaitDialog(R.string.unable_to_connect_camera_message, 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(View.VISIBLE, screenView(R.id.tv_camera_pair).getVisibility());
    }

    /**
     * The camera's advertisement in pairing mode as BleScanResult and BleCameraScanDataParser read
     * it: service data with the camera's partial Wi-Fi MAC and serial, the maker's data (company 754)
     * with the status and capability flags, and the control service the scan filters on.
     */
    private static ScanResult pairingAdvertisement(BluetoothDevice camera) {
        UUID control = BleConstants.BleServices.GoProCP.getUuid();
        ByteBuffer bytes = ByteBuffer.allocate(47).order(ByteOrder.LITTLE_ENDIAN);
        bytes.put(new byte[] {2, 0x01, 0x06});
        // [uuid16 (not read)] [partial Wi-Fi MAC: last 4 bytes of d4:d9:19:00:00:01] [partial serial]
        bytes.put(new byte[] {9, 0x16, 0, 0, 0x19, 0x00, 0x00, 0x01, 0x00, 0x01});
        // version 1, status power|Wi-Fi|pairing, model 19, capability remote control, -, hash (6), status 2
        bytes.put(new byte[] {15, (byte) 0xFF, (byte) 0xF2, 0x02, 1, 0x07, 19, 0x01, 0, 0, 0, 0, 0, 0, 0, 0});
        bytes.put((byte) 17).put((byte) 0x07).putLong(control.getLeastSignificantBits()).putLong(control.getMostSignificantBits());
        return new ScanResult(camera, ScanRecord.parseFromBytes(bytes.array()), -50, 0);
    }

    /** A view of the screen on top (the home screen beneath has views of the same ids). */
    private View screenView(int id) {
        View view = harness.top().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the newest shown dialog to carry the message given. */
    private AlertDialog awaitDialog(int message, int seconds) throws Exception {
        String text = harness.activity.getString(message);
        Wait.until("a dialog: " + text, seconds, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            TextView shown = dialog.findViewById(android.R.id.message);
            return shown != null && text.contentEquals(shown.getText());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
