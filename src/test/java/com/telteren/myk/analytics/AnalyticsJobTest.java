/*
 * Starts the app to its connected home screen and reads the lines that the analytics library
 * writes under the tag "FA" from Robolectric's ShadowLog. It checks the user properties set at
 * start-up, the camera model event, and the select_content event that a home tile logs with its
 * item, group and locale.
 */
package com.telteren.myk.analytics;

import static org.junit.Assert.assertTrue;

import com.telteren.myk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * The screens' events reach Firebase Analytics through AnalyticsLogger, each with its item id,
 * the user's group and locale (read from what the analytics stand-in writes to the log).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void theHomeScreenSetsTheUsersPropertiesAndItsTilesLogTheScreensChosen() throws Exception {
        harness.start().awaitConnected();
        assertTrue(analytics().contains("Setting user property: Language, en"));
        assertTrue(analytics().contains("Setting user property: User_type, Free"));
        // The camera model event arrives only after connecting, so it is polled rather than
        // asserted once.
        Wait.until("the camera model is logged", () -> event("Camera_Models", "item_id=id-HD5.02") != null);

        harness.click(R.id.file_manager_layout);
        String screen = event("select_content", "item_id=id-Media Screen");
        // The whole line is the assertion message, so a failure shows which part is missing.
        assertTrue(screen, screen.contains("item_name=Media Screen") && screen.contains("content_type=Media Screen")
                && screen.contains("group_id=free_user") && screen.contains("System_locale=en"));
    }

    /**
     * Rebuilt on every call, so each check sees the lines logged up to that moment.
     */
    private static List<String> analytics() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Returns the first line for the event that contains the given part, or null. The ", " after
     * the name keeps an event name from matching a longer name that starts with it.
     */
    private static String event(String name, String part) {
        for (String line : analytics()) {
            if (line.startsWith("Logging event: " + name + ", ") && line.contains(part)) {
                return line;
            }
        }
        return null;
    }
}
