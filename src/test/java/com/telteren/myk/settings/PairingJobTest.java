package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * J2: the discovery dialog's "Pair" opens the pairing screen (its looping guide video); "pair"
 * pairs over BLE, which this host cannot give, so the attempt ends on the code's timeout and
 * Bluetooth-off paths; the legacy guide opens; back leaves the screen without a second tour.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingJobTest {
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
