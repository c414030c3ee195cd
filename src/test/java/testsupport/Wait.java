/*
 * Checks the condition first and returns at once if it already holds. Otherwise it idles the
 * Robolectric main looper and sleeps 20 ms between checks, and fails with "timed out: " plus the
 * description once the deadline has passed (15 seconds unless another time is given).
 */
package testsupport;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

/** Waits for a condition while the main looper runs; fails after the time given. */
public final class Wait {
    public interface Condition {
        boolean holds() throws Exception;
    }

    private Wait() {
    }

    public static void until(String what, Condition condition) throws Exception {
        until(what, 15, condition);
    }

    public static void until(String what, int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
