package com.torterex.media;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import com.torterex.media.player.MultiProgramStreamer;
import com.torterex.media.renderer.GpStreamingVideoRenderer;
import com.torterex.wsdk.domain.camera.CameraSdkTest;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.streaming.StreamerPipeline;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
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
 * The live-preview pipeline as the preview window builds it: the stand-in camera's datagrams go
 * through the UDP downloader, the LTP demux and the TS/PES parsers to timed samples at the video
 * renderer; broken TS packets are skipped and the stream goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewStreamTest {
    private final StandInCamera standIn = new StandInCamera();
    /**
     * Written on the renderer's thread and read on the test thread, so every access synchronises
     * on the list itself.
     */
    private final List<Long> sampleTimesUs = new ArrayList<>();
    private GoProCamera camera;
    /**
     * Held in fields so tearDown can release them even when an assertion fails partway through.
     */
    private MultiProgramStreamer streamer;

    @Before
    public void setUp() throws Exception {
        PhoneHost.pointCameraAddressHere();
        standIn.start(PhoneHost.CAMERA_HOST);
        PhoneHost.joinCameraWifi(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The null checks cover a test that failed before these were created.
        if (streamer != null) {
            streamer.teardown();
        }
        if (camera != null) {
            camera.finish();
        }
        standIn.stop();
    }

    private int samples() {
        synchronized (sampleTimesUs) {
            return sampleTimesUs.size();
        }
    }

    @Test
    public void datagramsBecomeTimedSamples() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        GpConnectionResponse response = CameraSdkTest.connect(new ArrayList<>());
        assertTrue(response.getErrorMessage(), response.isSuccess());
        camera = response.getCamera();

        // The same datagram limit goes to both the pipeline and the streamer builders.
        int datagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
        StreamerPipeline pipeline = new StreamerPipeline.Builder()
                .setUseLtp(true)
                .setIpAddress(camera.getIpAddress())
                .setMaxLtpDatagramSize(datagramSize)
                .setVideoPids(4113)
                .setBufferingThresholdUs(camera.getPreviewStreamBufferingThresholdUs())
                .setHandler(new Handler(Looper.getMainLooper()))
                .setVideoRendererFactory((source, player) ->
                        new GpStreamingVideoRenderer(app, source, player, player.getEventHandler()) {
                            // The subclass only records each timestamp and then leaves the work to
                            // the real renderer.
                            @Override
                            protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs,
                                    MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo info, int index,
                                    boolean shouldSkip) {
                                synchronized (sampleTimesUs) {
                                    // A time equal to the last one recorded is skipped, so
                                    // repeated calls for the same buffer count as one sample.
                                    if (sampleTimesUs.isEmpty()
                                            || sampleTimesUs.get(sampleTimesUs.size() - 1) != info.presentationTimeUs) {
                                        sampleTimesUs.add(info.presentationTimeUs);
                                    }
                                }
                                return super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, info,
                                        index, shouldSkip);
                            }
                        })
                .build();
        // The streamer is built from the pipeline's parts, so both drive the same downloader,
        // buffers and players.
        streamer = new MultiProgramStreamer.Builder()
                .setUseLtp(true)
                .setDownloader(pipeline.getDownloader())
                .setMaxDatagramSize(datagramSize)
                .setDownloadBuffers(pipeline.getDownloadBufferPool())
                .setDemuxFilters(pipeline.getDemuxFilters())
                .setPlayers(pipeline.getPlayers())
                .build();
        // The same guid is passed to pause and resume later.
        streamer.resume("test-guid");
        assertTrue(camera.getControlGateway().setPreviewEnabled(camera, true).isSuccess());
        // At 15 frames per second, 12 samples is under one second of video, and the loop below
        // checks the 11 gaps between them.
        Wait.until("first second of samples", () -> samples() >= 12);

        // the stand-in streams at 15 frames per second (a 90 kHz PTS step of 6000): the rebased
        // times step one source frame (66,667 us), or one 60 fps frame (16,667 us) while more
        // than the camera's buffering threshold is waiting
        synchronized (sampleTimesUs) {
            int sourceSteps = 0;
            for (int i = 1; i < 12; i++) {
                long step = sampleTimesUs.get(i) - sampleTimesUs.get(i - 1);
                // Each gap is either one source frame, allowing 1 us of rounding, or exactly one
                // 60 fps frame.
                assertTrue(sampleTimesUs.toString(), Math.abs(step - 66_667) <= 1 || step == 16_667);
                sourceSteps += step == 16_667 ? 0 : 1;
            }
            // At least 6 of the 11 gaps must be whole source frames, so the shorter steps cannot
            // make up most of the first second.
            assertTrue(sampleTimesUs.toString(), sourceSteps >= 6);
        }

        // datagrams whose TS packets have no sync byte are skipped; the stream goes on
        byte[] broken = new byte[12 + 188];
        broken[0] = (byte) 0x84; // version 2, payload type 1
        broken[7] = (byte) 188;  // segment size
        broken[11] = (byte) 188; // payload size
        try (DatagramSocket socket = new DatagramSocket()) {
            for (int i = 0; i < 3; i++) {
                socket.send(new DatagramPacket(broken, broken.length, InetAddress.getByName(PhoneHost.CAMERA_HOST),
                        StandInCamera.PREVIEW_PORT));
            }
        }
        // Ten more samples after the broken datagrams show that the parsers skipped them rather
        // than stalling.
        final int before = samples();
        Wait.until("samples after the broken packets", () -> samples() >= before + 10);

        // the preview goes to the background and back: the stream goes on, and each player keeps
        // one playback thread
        streamer.pause("test-guid");
        streamer.resume("test-guid");
        // Counted after the resume, so only samples decoded since then count.
        final int resumed = samples();
        Wait.until("samples after the resume", () -> samples() >= resumed + 10);
        // Counts live threads that carry the player's internal playback name; exactly one for each
        // player shows that pause and resume neither added a thread nor left a player without one.
        Wait.until("one playback thread a player", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ExoPlayerImplInternal")).count() == pipeline.getPlayers().length);

        assertTrue(camera.getControlGateway().setPreviewEnabled(camera, false).isSuccess());
        Wait.until("camera stops streaming", () -> !standIn.isStreaming());
    }
}
