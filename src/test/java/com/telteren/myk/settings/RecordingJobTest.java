/*
 * End-to-end recording tests: each test starts the app at home, clears the meta_info rows left by
 * earlier tests, and starts recording either from a home-screen tile or through the camera's own
 * HTTP shutter. It then polls the Room database on a single background thread until the rows the
 * app writes appear. The start helper clears state, record clicks a tile, waits for the camera,
 * runs the caller's action and stops, and awaitMetaInfo polls the newest row until a predicate
 * holds. A Microphone source feeds AudioRecord a known 440 Hz tone, so the saved WAV can be
 * checked byte by byte. tearDown stops the harness and removes that source so later tests read no
 * sound.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telteren.myk.R;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.db.Telemetry;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.model.TelemetryGaugeType;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.camera.StandInCamera;
import standin.host.PhoneHost;
import testsupport.AppHarness;
import testsupport.Wait;

/** Recording jobs driven from the home screen against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest {
    private final AppHarness harness = new AppHarness();

    /**
     * The field is static, so one thread serves every test in the class and database calls run one
     * at a time.
     */
    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        harness.stop();
        // Removes the microphone source so a later test that never sets one reads no tone from
        // this test.
        ShadowAudioRecord.clearSource();
    }

    /** The app started at home; the meta_info rows of earlier tests are gone. */
    private void start() throws Exception {
        // start returns the harness, so the connection wait chains onto it; the application is
        // taken from the started activity.
        Application app = harness.start().awaitConnected().activity.getApplication();
        // the database outlives the test (a process-wide instance) while the stand-in's card starts anew
        offMain(() -> {
            MetaInfoDao dao = AppDatabase.getInstance(app).metaInfoDao();
            for (MetaInfo row : dao.getAll()) {
                dao.delete(row);
            }
            // The Callable form requires a return value, so null is returned.
            return null;
        });
    }

    /** Lets this much time pass while the app runs (the recording's length). */
    private void pass(long millis) throws Exception {
        // Counts wall-clock time rather than advancing the looper clock, so the app's own threads
        // really run for this long.
        long end = System.currentTimeMillis() + millis;
        Wait.until(millis + " ms", 60, () -> System.currentTimeMillis() >= end);
    }

    /** Room refuses queries on the main thread. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        // Future.get blocks the caller until the query has run and rethrows its failure wrapped in
        // an ExecutionException.
        return DB_THREAD.submit(query).get();
    }

    /** The newest meta_info row, once the recording's file id has been filled in. */
    private MetaInfo awaitFinishedMetaInfo() throws Exception {
        // The camera file id is filled in only once the recording has finished, so a value above
        // zero marks a complete row.
        return awaitMetaInfo("meta_info holds the clip", info -> info.getFileIdInCamera() > 0);
    }

    /** The newest meta_info row, once it holds what the job writes. */
    private MetaInfo awaitMetaInfo(String what, Predicate<MetaInfo> done) throws Exception {
        // A one-element array lets the polling lambda hand the row back, since a lambda can only
        // capture effectively final locals.
        final MetaInfo[] found = new MetaInfo[1];
        Wait.until(what, 20, () -> {
            List<MetaInfo> all = offMain(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).metaInfoDao().getAll());
            // The last row from getAll is taken as the newest; an empty table gives null, and
            // polling goes on.
            found[0] = all.isEmpty() ? null : all.get(all.size() - 1);
            return found[0] != null && done.test(found[0]);
        });
        return found[0];
    }

    /** Camera-only mode from the home screen: start, the given action while recording, stop. */
    private void record(long millis, Wait.Condition during) throws Exception {
        harness.click(R.id.go_pro_layout); // mode 2 goes straight into the start flow
        assertTrue(harness.top() instanceof PreviewFragment);
        Wait.until("the camera records", 15, () -> harness.camera.isRecording());
        pass(millis);
        // The caller's action runs while the camera is still recording, before the stop click.
        during.holds();
        harness.click(R.id.iv_stop_shutter);
        Wait.until("the camera stops", 15, () -> !harness.camera.isRecording());
    }

    @Test
    public void cameraOnlyRecording() throws Exception {
        start();
        // With the automatic workflow off, no download or mix follows, so the test ends once the
        // row is written.
        harness.view(R.id.automatic_workflow_off).performClick(); // a radio button: no click listener of its own
        ShadowLooper.idleMainLooper();
        // The count is taken before recording so that exactly one new video can be checked
        // afterwards.
        int videos = harness.camera.getVideoCount();
        long before = System.currentTimeMillis();
        record(2000, () -> true); // the app stamps start and stop when it sees the shutter change, a little late at each end
        assertEquals(videos + 1, harness.camera.getVideoCount());
        MetaInfo info = awaitFinishedMetaInfo();
        // The start stamp can only be at or after the time taken before the click.
        assertTrue(info.getVideoStartDate() >= before);
        // The clip ran for 2000 ms, but only 1000 ms is required between the stamps, leaving room
        // for the late stamps at each end.
        assertTrue(info.getVideoEndDate() >= info.getVideoStartDate() + 1000);
        assertEquals(4, info.getFileIdInCamera()); // GOPR0004.MP4, after the card's files 0001-0003
        assertEquals(0, info.getFileChapterNumberInCamera()); // GOPR: the first chapter
        Wait.until("back on the home screen", () -> harness.top() instanceof MainFragment);
    }

    @Test
    public void hiLightDuringRecording() throws Exception {
        start();
        harness.view(R.id.automatic_workflow_off).performClick();
        record(600, () -> {
            View tag = harness.view(R.id.iv_tag);
            // Waits until the tag button is both visible and has a click listener, so the click
            // below does something.
            Wait.until("the tag button is shown", () -> tag.isShown() && tag.hasOnClickListeners());
            harness.click(R.id.iv_tag);
            pass(600);
            return true;
        });
        // one tag marks the start (the audio sync mark), the other is the user's
        String metadata = get("/gp/gpMediaMetadata?p=/100GOPRO/GOPR0004.MP4&t=videoinfo");
        // Requires exactly two numeric entries in the metadata's tags array.
        assertTrue(metadata, metadata.matches(".*\\\"tags\\\":\\[\\d+,\\d+\\].*"));
    }

    private static String get(String path) throws Exception {
        // Requests go straight to the camera's HTTP server on port 8080, outside the app.
        URL url = new URL("http://" + PhoneHost.CAMERA_HOST + ":8080" + path);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void afterRecordingAutoDownloadAndMix() throws Exception {
        start(); // automatic workflow: on by default
        record(600, () -> true);
        assertEquals(4, awaitFinishedMetaInfo().getFileIdInCamera());
        // the download queue fetches the clip, then the mix screen opens for it
        Wait.until("the clip is downloaded and mixing opens", 30, () -> harness.top() instanceof MixingFragment);
        MetaInfo info = awaitMetaInfo("meta_info holds the download", row -> row.getVideoPath() != null);
        // The downloaded clip is stored under DCIM in the app's download/videos folder.
        assertTrue(info.getVideoPath(), info.getVideoPath().contains("/DCIM/Myk/download/videos/"));
        byte[] clip;
        // The clip.mp4 resource next to StandInCamera is compared byte for byte with the
        // downloaded file.
        try (InputStream in = StandInCamera.class.getResourceAsStream("clip.mp4")) {
            clip = in.readAllBytes();
        }
        assertTrue(Arrays.equals(clip, Files.readAllBytes(new File(info.getVideoPath()).toPath())));
        // the mix runs by itself; when it is done the player opens for it (the first mix's offer may follow)
        Wait.until("the mix is done and the player opens", 60, () -> harness.shown(VideoPlayerFragment.class) != null);
        // Exactly one mp4 in DCIM/Myk/mix means the mix wrote a single output file.
        File[] mixes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/mix")
                .listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, mixes.length);
        // Needs ffprobe on the PATH; stderr is merged into stdout so any error text shows in the
        // assertion message.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width",
                "-of", "compact", mixes[0].getAbsolutePath()).redirectErrorStream(true).start();
        String streams = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit code means ffprobe could not read the file; its output becomes the
        // failure message.
        assertEquals(streams, 0, probe.waitFor());
        assertTrue(streams, streams.contains("codec_type=video|width=320"));
    }

    /** The phone's microphone: a 440 Hz tone, 16-bit mono at 44.1 kHz, delivered in real time. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * volatile because the app's recording thread advances it while the test thread reads it.
         */
        volatile long position;

        static byte expected(long position) {
            // Two bytes make one sample, so position/2 is the sample index; at position 2 the
            // index is 1 and the value is 8000·sin(2π·440/44100) ≈ 501.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (position / 2) / 44100.0));
            // Little-endian: the even byte is the low byte and the odd byte the high one, so for
            // 501 position 2 gives (byte) 0xF5 = -11 and position 3 gives 1.
            return (byte) (position % 2 == 0 ? sample : sample >> 8);
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // 44100 samples/s × 2 bytes × 0.02 s = 1764 bytes; & ~1 rounds an odd request down,
            // for example 1001 to 1000, so no sample is split across reads.
            int n = Math.min(size, 1764) & ~1; // 20 ms
            try {
                // Sleeping for the span the chunk covers makes sound arrive at about real-time
                // speed, so recording length matches elapsed time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // If interrupted, nothing is read and the position stays put, so the tone stays
                // continuous.
                return 0;
            }
            // The position carries over between calls, so consecutive reads continue one unbroken
            // tone.
            for (int i = 0; i < n; i++) {
                data[offset + i] = expected(position++);
            }
            return n;
        }
    }

    /** The app started with the automatic workflow off, and the phone's microphone giving sound. */
    private Microphone startWithTheMicrophone() throws Exception {
        start();
        harness.view(R.id.automatic_workflow_off).performClick();
        Microphone microphone = new Microphone();
        // Set after start, so the source is in place before any recording asks for sound.
        ShadowAudioRecord.setSource(microphone);
        return microphone;
    }

    @Test
    public void phoneAudioWhileCameraRecords() throws Exception {
        startWithTheMicrophone();
        harness.click(R.id.myk_layout); // mode 1 goes straight into the start flow
        assertTrue(harness.top() instanceof PreviewFragment);
        Wait.until("the camera records", 15, () -> harness.camera.isRecording());
        pass(1000);
        harness.click(R.id.iv_stop_shutter);
        Wait.until("the camera stops", 15, () -> !harness.camera.isRecording());
        MetaInfo info = awaitMetaInfo("meta_info holds the audio and the clip",
                row -> row.getAudioPath() != null && row.getFileIdInCamera() > 0);
        File wav = new File(info.getAudioPath());
        // The finished WAV is moved into the app's own external files under Myk/audios, not into
        // DCIM.
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Myk"), "audios"), wav.getParentFile());
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // WAV header fields are little-endian, so the buffer order has to match before getInt and
        // getShort are read.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF chunk size counts everything after its first 8 bytes.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(20)); // PCM
        assertEquals(1, header.getShort(22)); // mono
        assertEquals(44100, header.getInt(24));
        // Byte rate = 44100 samples/s × 1 channel × 16 bits / 8 = 88200.
        assertEquals(88200, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, StandardCharsets.US_ASCII));
        // A 44-byte header is assumed, so the data size is the file length minus 44.
        assertEquals(bytes.length - 44, header.getInt(40));
        // 44100 bytes are 22050 16-bit samples, half a second at 44.1 kHz.
        assertTrue("at least half a second of sound", bytes.length - 44 > 44100);
        // Every data byte must equal the tone from position 0 onward, so the file holds the first
        // byte read and nothing in between was dropped or reordered.
        for (int i = 44; i < bytes.length; i++) {
            assertEquals("sample byte " + (i - 44), Microphone.expected(i - 44), bytes[i]);
        }
        // The audio may start at most 5000 ms before the video's start stamp.
        assertTrue(info.getAudioStartDate() >= info.getVideoStartDate() - 5000);
    }

    @Test
    public void telemetryOverlayWhileRecording() throws Exception {
        start(); // telemetry and all its gauges: on by default
        // Filled in inside the lambda and checked after recording stops, when the gauge positions
        // have been stored.
        float[] dragged = new float[2];
        harness.view(R.id.automatic_workflow_off).performClick();
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A length of 0 means the action below sets the pace of the recording.
        record(0, () -> {
            for (int i = 0; i < 4; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                // Latitude steps by 0.0001 over four fixes, up to 46.5003, all within the 0.001
                // tolerance checked below.
                fix.setLatitude(46.5 + i * 0.0001);
                fix.setLongitude(7.9);
                fix.setAltitude(1200);
                fix.setSpeed(8);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(gps).simulateLocation(fix);
                pass(100);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the phone's clock runs on (fix rate, the service's 500 ms poll)
            }
            ImageView speedometer = harness.view(R.id.iv_live_speedometer);
            Wait.until("the speedometer is drawn", 10, () -> speedometer.isShown() && speedometer.getDrawable() != null);
            // drag the speedometer: a long press arms it, the moves carry it 30 px right and 50 px down
            View gauge = harness.view(R.id.fl_speedometer_gauge_container);
            float x0 = gauge.getX();
            float y0 = gauge.getY();
            assertTrue(gauge.performLongClick());
            for (float[] at : new float[][] {{100, 100}, {115, 130}, {130, 150}}) {
                gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0], at[1], 0));
            }
            gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 150, 0));
            // The moves go from (100,100) to (130,150), a shift of +30 in x and +50 in y.
            assertEquals(x0 + 30, gauge.getX(), 0.01);
            assertEquals(y0 + 50, gauge.getY(), 0.01);
            View preview = harness.view(R.id.video_preview);
            // The position is the speedometer's far corner (gauge offset plus inner offset plus
            // size) as a percentage of the preview; for example, a corner at 200 px in a 400 px
            // preview gives 50.
            dragged[0] = (gauge.getX() + speedometer.getX() + speedometer.getWidth()) * 100f / preview.getWidth();
            dragged[1] = (gauge.getY() + speedometer.getY() + speedometer.getHeight()) * 100f / preview.getHeight();
            // A zero-sized preview would give an infinite or NaN percentage, which the comparison
            // below could not match.
            assertTrue(Float.isFinite(dragged[0]) && Float.isFinite(dragged[1]));
            return true;
        });
        MetaInfo info = awaitFinishedMetaInfo();
        assertTrue(info.isTelemetryEnabled());
        List<Telemetry> rows = offMain(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).telemetryDao()
                .getOverlapping(info.getId(), info.getVideoStartDate(), info.getVideoEndDate()));
        // At least two rows overlap the clip's time span out of the four fixes sent.
        assertTrue("telemetry rows: " + rows.size(), rows.size() >= 2);
        for (Telemetry row : rows) {
            assertEquals(46.5, row.getLatitude(), 0.001);
            assertEquals(1200, row.getAltitude(), 0.001);
            assertEquals(8, row.getSpeed(), 0.001);
        }
        // the stop stores where each gauge sits, in percent of the preview
        List<TelemetryPosition> gauges = offMain(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication())
                .telemetryPositionDao().queryByMetaInfoId(info.getId()));
        // Six gauge positions are stored for the row, but only the dragged speedometer's values
        // are compared.
        assertEquals(6, gauges.size());
        for (TelemetryPosition position : gauges) {
            if (position.getType() == TelemetryGaugeType.SPEEDOMETER) {
                assertEquals(dragged[0], position.getGaugeX(), 0.01);
                assertEquals(dragged[1], position.getGaugeY(), 0.01);
            }
        }
    }

    @Test
    public void phoneCallPausesThePhoneAudioAndItGoesOnAfter() throws Exception {
        Microphone microphone = startWithTheMicrophone();
        harness.click(R.id.myk_layout);
        Wait.until("the camera records", 15, () -> harness.camera.isRecording());
        pass(500);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK); // a call answered: the audio pauses
        pass(500);
        // Taken after 500 ms of the call, so a read already under way when the call began has
        // finished.
        long beforeCall = microphone.position;
        pass(300);
        // The position stays unchanged over 300 ms only if the recorder reads nothing while the
        // call lasts.
        assertEquals("no sound is read during the call", beforeCall, microphone.position);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE); // the call ends: the audio goes on
        // More than 44100 further bytes, half a second of sound, shows that reading resumed.
        Wait.until("the microphone is read again", 10, () -> microphone.position > beforeCall + 44100);
        assertTrue(harness.camera.isRecording());
        harness.click(R.id.iv_stop_shutter);
        MetaInfo info = awaitMetaInfo("meta_info holds the audio", row -> row.getAudioPath() != null);
        long samples = new File(info.getAudioPath()).length() - 44;
        // More data bytes than were read before the call proves that sound from after the call was
        // kept.
        assertTrue("audio from after the call: " + samples + " bytes, " + beforeCall + " before it", samples > beforeCall);
        // The file cannot hold more bytes than the microphone delivered.
        assertTrue(samples <= microphone.position);
    }

    private void phoneState(String state) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        Wait.until("the broadcast is handled", 5, () -> true);
    }

    @Test
    public void cameraStartedFromItsOwnButtonRecordsPhoneAudioToo() throws Exception {
        Microphone microphone = startWithTheMicrophone();
        get("/gp/gpControl/command/shutter?p=1"); // the camera's own shutter button
        Wait.until("the recording screen opens", 20, () -> harness.top() instanceof PreviewFragment);
        // 44100 bytes read shows the phone recorded at least half a second, although the app did
        // not start the camera.
        Wait.until("the phone records audio", 10, () -> microphone.position > 44100);
        harness.click(R.id.iv_stop_shutter);
        Wait.until("the camera stops", 15, () -> !harness.camera.isRecording());
        MetaInfo info = awaitMetaInfo("meta_info holds the audio and the clip",
                row -> row.getAudioPath() != null && row.getFileIdInCamera() > 0);
        assertEquals(4, info.getFileIdInCamera());
        // Header plus more than half a second of sound.
        assertTrue(new File(info.getAudioPath()).length() > 44 + 44100);
    }

    @Test
    public void backDuringPhoneAudioDiscardsIt() throws Exception {
        Microphone microphone = startWithTheMicrophone();
        harness.click(R.id.myk_layout);
        Wait.until("the camera records", 15, () -> harness.camera.isRecording());
        Wait.until("the phone records audio", 10, () -> microphone.position > 44100);
        harness.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until("the camera stops", 15, () -> !harness.camera.isRecording());
        Wait.until("back on the home screen", 15, () -> harness.top() instanceof MainFragment);
        // the recorder's thread may finish the buffer it is reading; then nothing more is read
        Wait.until("the microphone is closed", 15, () -> {
            long read = microphone.position;
            pass(300);
            return read == microphone.position;
        });
        File audios = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Myk"), "audios");
        File[] kept = audios.listFiles();
        // listFiles returns null when the folder does not exist, so that case counts as nothing
        // kept.
        assertTrue("no audio is kept", kept == null || kept.length == 0);
    }
}
