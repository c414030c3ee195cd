package com.telteren.myk.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;

import com.telteren.myk.R;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * JOB 12, live preview: from the home menu's preview tile (and "tap to preview" on the record
 * screen) the camera's stream reaches the preview window's player; leaving the screen or tapping
 * the preview stops it; a busy or switched-off camera is named in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewJobTest {
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static boolean portFree() {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(8554))) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void previewStreamsTheCameraUntilLeftOrTapped() throws Exception {
        // the host's part: the phone has an AVC decoder (Robolectric has none)
        PreferenceManager.getDefaultSharedPreferences(harness.host()).edit()
                .putBoolean("avc_codec_supported", true).commit();
        harness.start().awaitConnected();

        // mode 0: the menu's preview tile
        Wait.until("preview tile enabled", () -> harness.view(R.id.preview_layout).hasOnClickListeners());
        harness.click(R.id.preview_layout);
        assertTrue(harness.top() instanceof PreviewFragment);
        TextureView surface = harness.view(R.id.surface_preview);
        awaitStream("camera streams to the window");
        Wait.until("stream data ends the starting state", () -> !visible(harness.view(R.id.progress_starting_preview)));
        // the renderer read the stream's format: the video is fitted to the window (pillarbox)
        Wait.until("video size reaches the view", () -> !surface.getTransform(new Matrix()).isIdentity());
        assertFalse(visible(harness.view(R.id.txt_camera_off)));
        assertFalse(visible(harness.view(R.id.txt_camera_busy)));

        // the camera gets busy, then free again: the window says so while it lasts
        harness.camera.setBusy(true);
        Wait.until("busy message", () -> visible(harness.view(R.id.txt_camera_busy)));
        harness.camera.setBusy(false);
        Wait.until("busy message gone", () -> !visible(harness.view(R.id.txt_camera_busy)));

        // leaving the screen stops the stream and frees the socket
        harness.activity.onBackPressed();
        awaitNoStream("leaving the screen stops the stream");
        assertTrue(harness.top() instanceof MainFragment);

        // mode 2 (camera-only record): tap to preview, tap the preview to stop it
        harness.click(R.id.go_pro_layout);
        assertTrue(harness.top() instanceof PreviewFragment);
        harness.click(R.id.tv_tap_to_preview);
        awaitStream("tap to preview streams");
        assertFalse(visible(harness.view(R.id.tv_tap_to_preview)));
        harness.click(R.id.preview_window);
        awaitNoStream("tapping the preview stops it");
        assertTrue(visible(harness.view(R.id.tv_tap_to_preview)));

        // the camera is switched off at its button: the window says so
        harness.camera.setShutdownPending(true);
        Wait.until("camera-off message", () -> visible(harness.view(R.id.txt_camera_off)));
    }

    private void awaitStream(String what) throws Exception {
        Wait.until(what, () -> harness.camera.isStreaming());
    }

    private void awaitNoStream(String what) throws Exception {
        Wait.until(what, () -> !harness.camera.isStreaming() && portFree());
    }
}
