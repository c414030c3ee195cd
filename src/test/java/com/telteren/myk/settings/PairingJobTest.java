package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattStatusCodeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import standin.host.PhoneHost;
import testsupport.AppHarness;
import testsupport.Wait;

/**
 * J2: the discovery dialog's "Pair" opens the pairing screen (its looping guide video); "pair"
 * pairs over BLE: with no camera advertising, or Bluetooth off, it fails; with the camera in
 * pairing mode (played through Robolectric's Bluetooth shadows) the phone bonds with it and
 * discovery connects to it over BLE; the legacy guide opens; back leaves the screen without a
 * second tour.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingJobTest {
    private static final String CAMERA_BLE_ADDRESS = "D4:D9:19:00:00:02";
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void pairFromTheDiscoveryDialog() throws Exception {
        // The phone's Bluetooth is on; the stand-in camera has no BLE radio.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        harness.start().awaitConnected();

        // The first connection's "paired" dialog closes itself after 2 s and opens the one-time tour.
        Wait.until("the one-time tour", () -> {
            idleFor(1);
            return harness.top() instanceof QuickTourFragment;
        });
        harness.click(R.id.btn_quick_tour_close);
        assertTrue(new VideoPreferencesStore(harness.activity).isQuickTourMainSliderShown());

        // No BLE camera answers the scan: the dialog offers to pair.
        AlertDialog discovery = awaitDialog(R.string.ble_connection_timeout, 20);
        discovery.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(harness.top() instanceof PairingFragment);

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
        AlertDialog error = awaitDialog(R.string.unable_to_connect_camera_message, 5);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(View.VISIBLE, harness.view(R.id.tv_camera_pair).getVisibility());
        assertEquals(View.GONE, screenView(R.id.progress_container).getVisibility());

        // With Bluetooth off the attempt fails at once.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        harness.click(R.id.tv_camera_pair);
        awaitDialog(R.string.unable_to_connect_camera_message, 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);

        // Bluetooth on, the camera in pairing mode: "pair" finds its advertisement and bonds with it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice camera = adapter.getRemoteDevice(CAMERA_BLE_ADDRESS);
        shadowOf(camera).setName(PhoneHost.CAMERA_SSID);
        shadowOf(camera).setCreatedBond(true);
        // The host has no radio for the camera's GATT link: the stack reports it could not be set up.
        shadowOf(camera).setGattConnectionInterceptor(gatt -> shadowOf(gatt).getGattCallback().onConnectionStateChange(
                gatt, BleGattStatusCodeEnum.GATT_CONN_FAIL_ESTABLISH.getCode(), BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(pairingAdvertisement(camera));
        harness.click(R.id.tv_camera_pair);
        assertEquals(View.VISIBLE, screenView(R.id.progress_container).getVisibility());
        Wait.until("the phone bonds with the camera", 10, () -> camera.getBondState() == BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(camera));
        harness.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, camera)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        // Bonded, the attempt posts the discovery event: the BLE scan finds the camera bonded (no
        // pairing dialog again) and the fallback connection connects to it, twice (its one retry)
        // with three GATT attempts each, all refused by this host.
        Wait.until("the BLE connects to the bonded camera", 15, () -> shadowOf(camera).getBluetoothGatts().size() == 6);
        // The camera's Wi-Fi was already connected, so no Wi-Fi event ends the wait: after its 10 s
        // the pairing screen shows the error.
        awaitDialog(R.string.unable_to_connect_camera_message, 15).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(View.VISIBLE, harness.view(R.id.tv_camera_pair).getVisibility());
        assertEquals(6, shadowOf(camera).getBluetoothGatts().size());

        // The legacy guide, and back to the pairing screen.
        harness.click(R.id.tv_legacy_camera_guide);
        assertTrue(harness.top() instanceof ThirdFragment);
        WebView page = harness.view(R.id.webview);
        assertEquals(harness.activity.getString(R.string.legacy_camera_guide_help_url), shadowOf(page).getLastLoadedUrl());
        harness.activity.onBackPressed();
        assertTrue(harness.top() instanceof PairingFragment);

        // Back: the pairing screen closes to the home screen; the tour was shown once already.
        harness.activity.onBackPressed();
        assertTrue(harness.top() instanceof MainFragment);
        assertEquals(0, harness.activity.getSupportFragmentManager().getBackStackEntryCount());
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
