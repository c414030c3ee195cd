/*
 * Runs the app under Robolectric through an AppHarness and checks two jobs end to end. The first
 * is a second start that moves saved mix selections from the preferences into the Room table,
 * empties the DCIM temp folder, counts the session, and writes start-up and crash lines to the
 * file log. The second is the inactivity timer, which finishes the main activity once it has been
 * stopped, unless the camera's shutter is on. Both tests share the harness. tearDown must end
 * whatever the test left running, then close and drop the single open AppDatabase so that the next
 * test opens its own.
 */
package com.telteren.myk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Environment;

import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.model.MixSelectionMetaInfo;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.VideoPreferencesStore;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.BillingServiceStandIn;
import standin.host.PhoneHost;
import testsupport.AppHarness;
import testsupport.Wait;

/** The start-up, the file and crash log, and closing after 5 minutes in the background. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobTest {
    /**
     * JUnit creates a new test instance for each test method, so only static state such as
     * AppDatabase's instance can carry over between tests.
     */
    private final AppHarness harness = new AppHarness();
    /**
     * Set by the background test once it has paused and stopped the activity controller itself;
     * tearDown then finishes from that point (destroy, then stop the camera) instead of calling
     * harness.stop().
     */
    private boolean stopped;

    @After
    public void tearDown() throws Exception {
        if (stopped) {
            harness.controller.destroy();
            harness.camera.stop();
        } else {
            harness.stop();
        }
        // The database this sandbox opened must not outlive it (AppDatabase keeps one instance).
        Field instance = AppDatabase.class.getDeclaredField("instance");
        // The field is private and static, so reflection reads and writes it with a null receiver.
        instance.setAccessible(true);
        AppDatabase open = (AppDatabase) instance.get(null);
        // The database is closed only when a test opened it, and the field is then cleared so that
        // getInstance builds a fresh database next time.
        if (open != null) {
            open.close();
            instance.set(null, null);
        }
    }

    /** A second launch with old meta info in the preferences and a file left in the temp folder. */
    @Test
    public void startUpMigratesCleansCountsAndLogs() throws Exception {
        // Wait.until polls this list while the billing call adds to it, so a copy-on-write list
        // lets the reads and the writes overlap.
        List<String> askedOfTheStore = new CopyOnWriteArrayList<>();
        App app = (App) harness.host(new BillingServiceStandIn() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                // Records every product id the app asks about, then lets the base class answer as
                // usual, so the start-up still gets its normal reply.
                askedOfTheStore.addAll(skus.getStringArrayList("ITEM_ID_LIST"));
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        });
        // the first launch logs from its start and asks the store for the products
        File log = new File(app.getExternalFilesDir("Myk"), "logs/application.log");
        // The isFile check comes first because read throws when the file does not exist yet.
        Wait.until("App.onCreate's lines in the log", () -> log.isFile() && read(log).contains("App start => Device Info"));
        Wait.until("the start-up inventory asked the store", () -> askedOfTheStore.contains("pro_lifetime"));
        VideoPreferencesStore prefs = new VideoPreferencesStore(app);
        // Only the harness's own start has run so far, so the count is 1; the explicit onCreate
        // below must raise it to 2.
        assertEquals("first launch counted", 1, prefs.getSessionsCount());

        // An entry in the old preferences format. The migration must carry over its audio path,
        // its video path, its video time stamp 2000 (as the video start date) and its file id 7.
        MixSelectionMetaInfo old = new MixSelectionMetaInfo();
        old.setAudioPath("/audios/a.wav");
        old.setVideoPath("/videos/v.mp4");
        old.setAudioTimeStampMillis(1000L);
        old.setVideoTimeStampMillis(2000L);
        old.setFileIdOnCamera(7);
        old.setVideoFirstHilight(3);
        prefs.saveMixSelectionMetaInfo(Collections.singletonList(old));
        // A file in DCIM/Myk/.tmp that the next start-up should delete while keeping the folder.
        File leftOver = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/.tmp/old.mp4");
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(leftOver.getParentFile().mkdirs() || leftOver.getParentFile().isDirectory());
        assertTrue(leftOver.createNewFile());

        // Keeps the runner's handler and installs one that captures whatever is passed on. The
        // onCreate below must wrap this capture with the app's own crash handler, which the crash
        // check at the end relies on.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        try {
            // Calling onCreate again on the same application object plays the next launch: it
            // reads the old list, the temp folder and the session count.
            app.onCreate(); // the next launch of the process
            harness.launch().awaitConnected();

            // Each of the four channel ids must exist after start-up; getNotificationChannel
            // returns null for an id that was never created.
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            for (String id : new String[] {"com.telteren.media.download.channel", "com.telteren.audio.recording.channel",
                    "com.telteren.location.updates.channel", "com.telteren.firebase.notifications.channel"}) {
                assertNotNull("channel " + id, notifications.getNotificationChannel(id));
            }
            // rows queries on a worker thread; polling until the table is non-empty allows the
            // migration to finish after onCreate returns.
            Wait.until("the meta info moved into Room", () -> !rows(app).isEmpty());
            List<MetaInfo> rows = rows(app);
            assertEquals(1, rows.size());
            assertEquals("/audios/a.wav", rows.get(0).getAudioPath());
            assertEquals("/videos/v.mp4", rows.get(0).getVideoPath());
            // The old video time stamp, 2000, becomes the row's video start date.
            assertEquals(2000L, rows.get(0).getVideoStartDate());
            assertEquals(7, rows.get(0).getFileIdInCamera());
            Wait.until("the old list emptied", () -> prefs.getMixSelectionMetaInfo().isEmpty());
            Wait.until("the temp folder cleaned", () -> !leftOver.exists());
            // Only the folder's contents are removed; the folder itself stays.
            assertTrue(leftOver.getParentFile().isDirectory());

            assertEquals("second launch counted", 2, prefs.getSessionsCount());
            // A new RemoteConfigFlags reports the defaults: downloads limited, 5 free, watermarks
            // not disabled.
            RemoteConfigFlags flags = new RemoteConfigFlags();
            assertTrue(flags.isDownloadsLimited());
            assertEquals(5, flags.getFreeDownloadsCount());
            assertFalse(flags.isWatermarksDisabled());
            // A reset date above 0 shows that the start-up opened the free user's period.
            assertTrue("free period opened", prefs.getFreeUserLimitation().getResetDate() > 0);

            // The file log holds the start-up and connection lines; a crash is logged and passed on.
            Wait.until("the migration's line in the log", () -> read(log).contains("metaInfo migration => all meta info saved into db"));
            RuntimeException crash = new RuntimeException("crash for the log");
            // Calls the handler now installed, as the runtime would for an uncaught crash. It must
            // log the throwable and hand the same object on to the captured handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn.get());
            Wait.until("the crash in the log", () -> read(log).contains("crash for the log"));
        } finally {
            // Restores the runner's handler whatever the outcome, so that later crashes are not
            // swallowed by this test's capture.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** In the background the activity closes after the timer, but not while the camera records. */
    @Test
    public void backgroundTimerFinishesIdleActivity() throws Exception {
        harness.start().awaitConnected();
        MainActivity activity = harness.activity;
        // inactivityTimer is private; reading it by reflection shows whether the timer is armed.
        Field timer = MainActivity.class.getDeclaredField("inactivityTimer");
        timer.setAccessible(true);
        assertNull("no timer while visible", timer.get(activity));

        // Pausing and then stopping the controller moves the activity to the background, which
        // must arm the timer.
        harness.controller.pause().stop();
        stopped = true;
        assertNotNull("onStop armed the timer", timer.get(activity));
        // The timer's task is a private inner class whose first declared constructor takes the
        // activity. Building the task directly lets the test run it at once instead of waiting out
        // the delay.
        Constructor<?> task = Class.forName(MainActivity.class.getName() + "$InactivityTimerTask").getDeclaredConstructors()[0];
        task.setAccessible(true);

        // The user presses the camera's shutter: the timer re-arms instead of closing.
        cameraCommand("shutter?p=1");
        // The shutter state reaches the app over its camera connection, so the test waits until
        // getGoProApi reports it before running the task.
        Wait.until("the app sees the shutter on", () -> App.getInstance().getGoProApi().isShutterOn());
        ((Runnable) task.newInstance(activity)).run();
        assertFalse(activity.isFinishing());
        cameraCommand("shutter?p=0");
        Wait.until("the app sees the shutter off", () -> !App.getInstance().getGoProApi().isShutterOn());

        ((Runnable) task.newInstance(activity)).run();
        assertTrue("idle activity finished", activity.isFinishing());
    }

    /** Room refuses the main thread: the rows are read on another one. */
    private static List<MetaInfo> rows(App app) throws Exception {
        // A fresh single thread is used for each call and shut down afterwards; get() blocks and
        // rethrows any failure of the query, wrapped in an ExecutionException.
        ExecutorService db = Executors.newSingleThreadExecutor();
        try {
            return db.submit(() -> AppDatabase.getInstance(app).metaInfoDao().getAll()).get();
        } finally {
            db.shutdown();
        }
    }

    /**
     * Reads the whole log on every call, so each poll sees all lines written so far.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A button pressed on the camera itself. */
    private static void cameraCommand(String command) throws Exception {
        // Sends the command to the camera's control path on PhoneHost.CAMERA_HOST and requires a
        // 200 reply.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PhoneHost.CAMERA_HOST + "/gp/gpControl/command/" + command).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
