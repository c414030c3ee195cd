/*
 * Exercises the shared utility classes: byte decoding with bounds and defaults, number parsing
 * with fallbacks, text and duration formatting, HTTP status checks, completion observers, the job
 * manager's cancel path, and a few Android and file helpers under Robolectric. Each test builds
 * its own objects, and none depends on another.
 */
package com.torterex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torterex.common.concurrent.JobBase;
import com.torterex.common.concurrent.JobManager;
import com.torterex.common.contract.ICompletable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void bytesAreReadAsUnsignedNumbersInEitherOrder() {
        // Index 1 and 2 hold 0xff and 0x01, the pair the two byte orders below read differently.
        byte[] data = {(byte) 0x02, (byte) 0xff, (byte) 0x01, (byte) 0x80};
        assertEquals(255, GPByteUtils.unsignedByteToInt((byte) 0xff));
        // The boolean picks byte order: true reads data[1] as the high byte (0xff01), false reads
        // it as the low byte (0x01ff).
        assertEquals(0xff01, GPByteUtils.getIntFromUnsignedBytes(data, 1, 2, -1, true));
        assertEquals(0x01ff, GPByteUtils.getIntFromUnsignedBytes(data, 1, 2, -1, false));
        // All four bytes read high byte first into a long, with 0xff and 0x80 kept unsigned rather
        // than sign-extended.
        assertEquals(0x02ff0180L, GPByteUtils.getLongFromUnsignedBytes(data, 0, 4, -1, true));
        // past the end, or no data: the default
        assertEquals(-1, GPByteUtils.getIntFromUnsignedBytes(data, 3, 2, -1, true));
        // Offset 3 plus length 2 runs past the four-byte array, so -1 is returned; with null data
        // the given default 7 comes back.
        assertEquals(7, GPByteUtils.getIntFromUnsignedBytes(null, 0, 1, 7, true));
        assertEquals("ok", GPByteUtils.getStringFromBytes("xok".getBytes(), 1, 2, ""));
        // Two bytes from offset 1 of "xok" give "ok", while offset 3 with length 5 overruns data
        // and returns the default "d".
        assertEquals("d", GPByteUtils.getStringFromBytes(data, 3, 5, "d"));
        // With null passed as the second argument the four-byte high-byte-first form comes back:
        // 258 = 0x0102.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, GPByteUtils.intToBytes(258, null));
        // The one-byte range is 0 to 255, so 256 and -1 both fall outside.
        assertTrue(GPByteUtils.canFitInOneUnsignedByte(255));
        assertFalse(GPByteUtils.canFitInOneUnsignedByte(256));
        assertFalse(GPByteUtils.canFitInOneUnsignedByte(-1));
        assertTrue(GPByteUtils.isEmpty(GPByteUtils.EMPTY_BYTES));
        // Each byte prints as two lowercase hex digits, space separated, in brackets; -1 shows as
        // ff.
        assertEquals("[02 ff]", GPByteUtils.dumpBytes(new byte[]{2, -1}));
    }

    @Test
    public void numbersFallBackToTheDefault() {
        // A leading space is accepted, but trailing text as in "4x", or null, gives the fallback.
        assertEquals(42, GPNumberUtil.tryParseInt(" 42", -1));
        assertEquals(-1, GPNumberUtil.tryParseInt("4x", -1));
        assertEquals(-1, GPNumberUtil.tryParseInt(null, -1));
        assertEquals(2.5f, GPNumberUtil.tryParseFloat("2.5", 0f), 0f);
        assertEquals(0f, GPNumberUtil.tryParseFloat("v2", 0f), 0f);
    }

    @Test
    public void textRules() {
        // 65 s is 1:05 in minutes mode; minutes mode still adds an hour field once the value
        // reaches 3600 s.
        assertEquals("1:05", GPTextUtil.getDurationString(65, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES));
        assertEquals("0:01:05", GPTextUtil.getDurationString(65, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_HOURS));
        assertEquals("1:00:00", GPTextUtil.getDurationString(3600, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES));
        assertTrue(GPTextUtil.endsWithIgnoreCase("GOPR0001.MP4", ".mp4"));
        // A text that is shorter than the suffix cannot end with it.
        assertFalse(GPTextUtil.endsWithIgnoreCase("mp4", ".mp4"));
        assertArrayEquals(new String[]{"100GOPRO/GOPR0001", "JPG"},
                GPTextUtil.splitFilePathExtension("100GOPRO/GOPR0001.JPG"));
        // A dot only in the directory part yields a single element, with no extension split off.
        assertEquals(1, GPTextUtil.splitFilePathExtension("DCIM.1/GOPR0001").length);
        assertEquals("GP-1", GPTextUtil.unquote("\"GP-1\""));
        // A quote without its partner is left in place.
        assertEquals("\"GP", GPTextUtil.unquote("\"GP"));
        assertEquals("a:b", GPTextUtil.join(Arrays.asList("a", "b"), ":"));
        assertTrue(GpStringUtils.isEmpty(""));
        // 204 counts as success and 301 does not.
        assertTrue(GPHttpUtil.isSuccess(204));
        assertFalse(GPHttpUtil.isSuccess(301));
    }

    @Test
    public void observersAreToldOnceAllTasksAreDone() {
        final AtomicInteger completions = new AtomicInteger();
        // Two named tasks must both complete before registered observers hear onComplete.
        MultiSubjectObservable observable = new MultiSubjectObservable(true);
        observable.registerTask("info");
        observable.registerTask("settings");
        observable.register(new ICompletable() {
            @Override
            public void onComplete() {
                completions.incrementAndGet();
            }
        });
        observable.taskCompleted("info");
        assertEquals(0, completions.get());
        observable.taskCompleted("settings");
        // Completing the same task a second time must not notify again, so the count stays at 1.
        observable.taskCompleted("settings");
        assertEquals(1, completions.get());

        SafeStateObservable<String> observers = new SafeStateObservable<>();
        // Registering one observer twice, then unregistering while iterating getObservers(), must
        // neither throw nor leave an entry behind.
        observers.registerObserver("a");
        observers.registerObserver("a");
        for (String o : observers.getObservers()) {
            observers.unregisterObserver(o);
        }
        assertTrue(observers.getObservers().isEmpty());
    }

    @Test
    public void jobManagerRunsAndCancelsJobs() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch ran = new CountDownLatch(1);
        // One thread means the second job can only run after the cancelled one gives that thread
        // up.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        JobManager<JobBase> manager = new JobManager<>(executor);
        JobBase blocking = new JobBase(1) {
            @Override
            public Void call() throws Exception {
                started.countDown();
                Thread.sleep(10_000);
                return null;
            }
        };
        manager.enqueueJob(blocking);
        // Waits until the blocking job is running, so the cancel hits a started job and not a
        // queued one.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // cancelJob returns the job it cancelled; the 5 s wait below only passes if the cancel
        // frees the thread long before the 10 s sleep ends.
        assertEquals(blocking, manager.cancelJob(1));
        manager.enqueueJob(new JobBase(2) {
            @Override
            public Void call() {
                ran.countDown();
                return null;
            }
        });
        // the cancelled job gave its thread back
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        manager.release();
    }

    @Test
    public void androidHelpers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
            }
        };
        context.registerReceiver(receiver, new IntentFilter("x"));
        // The first call unregisters the receiver, so the second one meets a receiver that is no
        // longer registered, which the helper must absorb.
        GPCommon.safeUnregisterReceiver(context, receiver);
        // a second time is ignored
        GPCommon.safeUnregisterReceiver(context, receiver);

        File dir = Files.createTempDirectory("gp").toFile();
        new File(dir, "a/b").mkdirs();
        new File(dir, "a/b/c.txt").createNewFile();
        // A tree with nested folders and a file must be removed whole, and the call returns true.
        assertTrue(GPFileUtil.deleteFile(dir));
        assertFalse(dir.exists());
        assertTrue(VersionUtil.hasJellyBeanMR2());
    }
}
