/*
 * Robolectric test of deleting downloaded videos from the file manager. It writes three copies of
 * a clip into DCIM/Myk/download/videos, then opens the file manager and checks the total video
 * size. It then opens the video list, switches to edit mode, selects the first two rows and
 * confirms the delete. It checks that one row and one file remain and that the size text now shows
 * a single clip. The files are written after host() and before start(), so they are already on
 * disk when the app starts.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telteren.myk.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * The file-manager tile, the sizes of the downloads, the downloaded videos listed, two deleted
 * in edit mode, the list and the sizes updated.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesJobTest {
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void deletesTwoDownloadedVideos() throws Exception {
        byte[] clip = resource("standin/camera/clip.mp4");
        // host() runs before the files are written and start() after, so the folder is complete
        // before the app starts.
        harness.host();
        File[] videos = placeDownloadedVideos(clip, 3);
        harness.start();
        harness.click(R.id.file_manager_layout);
        FileManagerFragment manager = (FileManagerFragment) harness.top();
        TextView videoSize = manager.getView().findViewById(R.id.video_files_size);
        // The expected text is built from three times the clip's byte count, the same value the
        // three written files add up to.
        assertEquals(sizeText(3 * clip.length), videoSize.getText().toString());

        harness.click(R.id.video_files_layout);
        MediaFilesFragment files = (MediaFilesFragment) harness.top();
        RecyclerView list = files.getView().findViewById(R.id.media_file_list);
        // The wait also needs a bound holder at position 2, so the clicks on rows 0 and 1 below
        // find laid-out views.
        Wait.until("three videos listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null);

        assertTrue(shadowOf(harness.activity).clickMenuItem(R.id.action_edit));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        harness.click(R.id.delete_layout);
        // Confirms the delete dialog; the following idle runs the main-thread work it posts, so
        // the list count is current when asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getItemCount());
        // Counts the surviving files on disk, whichever two were deleted.
        int left = 0;
        for (File video : videos) {
            left += video.exists() ? 1 : 0;
        }
        assertEquals(1, left);
        harness.activity.onBackPressed();
        assertTrue(harness.top() instanceof FileManagerFragment);
        // The same TextView is read again after going back, so this checks that the size was
        // updated to one clip.
        assertEquals(sizeText(clip.length), videoSize.getText().toString());
    }

    private String sizeText(long bytes) {
        // Converts bytes to MiB as a double before formatting, e.g. 3,145,728 bytes gives 3.0.
        return harness.activity.getString(R.string.download_file_size, bytes / 1024.0 / 1024.0);
    }

    /** Videos that the download job saved earlier, on the phone's shared storage. */
    static File[] placeDownloadedVideos(byte[] clip, int n) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/download/videos");
        // mkdirs() returns false when the folder already exists, so isDirectory() accepts an
        // existing folder.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            // The name carries i + 1 and i, so the n names are distinct and follow the
            // myk_<n>_…_hr.mp4 shape.
            files[i] = new File(dir, "myk_" + (i + 1) + "_179749270000" + i + "_hr.mp4");
            Files.write(files[i].toPath(), clip);
        }
        return files;
    }

    static byte[] resource(String name) throws Exception {
        try (InputStream in = LocalFilesJobTest.class.getClassLoader().getResourceAsStream(name)) {
            // getResourceAsStream returns null for a missing resource, so a wrong name fails here
            // with a NullPointerException.
            return in.readAllBytes();
        }
    }
}
