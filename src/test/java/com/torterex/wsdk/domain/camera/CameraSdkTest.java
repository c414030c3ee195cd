package com.torterex.wsdk.domain.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.torterex.wsdk.domain.camera.connect.GpCameraConnector;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.MediaResponse;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.StandInCamera;
import standin.host.PhoneHost;
import testsupport.Wait;

/**
 * The camera SDK against the stand-in camera on 127.0.0.1: connect, status, media, settings,
 * shutter, and a camera that does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSdkTest {
    private final StandInCamera standIn = new StandInCamera();
    /**
     * Collects each status the connector reports, to be shown in assertion messages.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private GoProCamera camera;

    @Before
    public void setUp() throws Exception {
        PhoneHost.pointCameraAddressHere();
        standIn.start(PhoneHost.CAMERA_HOST);
        PhoneHost.joinCameraWifi(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (camera != null) {
            camera.finish();
        }
        standIn.stop();
    }

    /** Connects to the camera on the phone's current Wi-Fi network, noting each connection status. */
    public static GpConnectionResponse connect(final List<Integer> statuses) throws InterruptedException {
        // Connects on the network the phone is already on; pairing requests are ignored, so setUp
        // must have joined the camera's Wi-Fi first.
        return new GpCameraConnector(RuntimeEnvironment.getApplication()).connectOnCurrentWifiNetwork(
                new IConnectionListener() {
                    @Override
                    public void onConnectionStatusChanged(int status) {
                        // Statuses are appended in the order they arrive.
                        statuses.add(status);
                    }

                    @Override
                    public void onWifiPairingNeeded(IWifiPairingHelper pairingHelper, int attempt) {
                    }
                });
    }

    @Test
    public void connectsAndFollowsTheCamerasState() throws Exception {
        GpConnectionResponse response = connect(statuses);
        assertTrue(response.getErrorMessage(), response.isSuccess());
        camera = response.getCamera();
        // the camera's info and settings document were read
        assertEquals(19, camera.getModel());
        assertEquals("GP50000001", camera.getBacPacSSID());
        GoProSetting resolution = camera.findSetting("2");
        assertNotNull(resolution);
        // At least two options are needed so that the change below can pick a value other than the
        // current one.
        assertTrue(resolution.getOptions().size() >= 2);

        // a status poll maps the camera's numbers onto its fields
        final List<EnumSet<CameraFields>> changes = new ArrayList<>();
        // Records the changed fields of each notification; the list is synchronised because the
        // test thread reads it too.
        camera.registerObserver(new ICameraObserver() {
            @Override
            public void onDataChanged(GoProCamera c, CameraFacade facade, EnumSet<CameraFields> fields) {
                synchronized (changes) {
                    changes.add(fields);
                }
            }
        });
        // The returned handle is what stopStatusUpdating needs to end this polling.
        String timer = camera.startStatusUpdating();
        // Waits for the first poll to land, since the power state and camera time are not known
        // before it.
        Wait.until("state", () -> camera.isCameraOn() && camera.getCameraTime() != null);
        assertEquals(SdCardStatus.OK, camera.getPrimarySdCardStatus());
        assertFalse(camera.isShutterOn());

        // the media list parses into the camera's files
        CameraCommandResult<MediaResponse<GpCameraMedia>> media = camera.getMediaGateway().getMediaList();
        assertTrue(media.isSuccess());
        assertEquals(standIn.getFileNames().size(), media.getData().getMedia().size());
        assertEquals(1, media.getData().getMedia().get(0).getFileId());

        // a setting change reaches the camera and shows in the next status
        final int other = resolution.getOptions().get(1).getValue() == resolution.getSelectedValue()
                ? resolution.getOptions().get(0).getValue() : resolution.getOptions().get(1).getValue();
        // The value chosen is option 1 unless that one is already selected, in which case it is
        // option 0, so the setting always changes.
        assertTrue(camera.getSettingGateway().setSetting(resolution.findOption(other)));
        assertEquals(Integer.valueOf(other), standIn.getSetting(2));
        Wait.until("state", () -> camera.findSetting("2").getSelectedValue() == other);

        // the shutter records a new clip on the camera
        int videos = standIn.getVideoCount();
        assertTrue(camera.getControlGateway().setShutter(true).isSuccess());
        Wait.until("state", camera::isShutterOn);
        assertTrue(camera.getControlGateway().setShutter(false).isSuccess());
        Wait.until("state", () -> !camera.isShutterOn());
        assertEquals(videos + 1, standIn.getVideoCount());

        // locate and the clock
        assertTrue(camera.getSetupGateway().setLocate(true).isSuccess());
        assertTrue(standIn.isLocateOn());
        Calendar clock = Calendar.getInstance();
        clock.set(2026, Calendar.MARCH, 4, 5, 6, 7);
        assertTrue(camera.getSetupGateway().setDateTime(clock.getTime()));
        assertEquals(LocalDateTime.of(2026, 3, 4, 5, 6), standIn.getClock().withSecond(0).withNano(0));
        // Polling ends here, and by now at least one poll must have notified the observer.
        camera.stopStatusUpdating(timer);
        synchronized (changes) {
            assertFalse(changes.isEmpty());
        }
    }

    @Test
    public void aCameraThatDoesNotAnswerFailsTheConnect() throws Exception {
        standIn.stop();
        GpConnectionResponse response = connect(statuses);
        assertFalse(response.isSuccess());
        // The final status must not be 2, and the statuses seen make up the failure message.
        assertTrue(statuses.toString(), response.getStatus() != 2);
    }
}
