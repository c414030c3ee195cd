/*
 * Robolectric tests of downloading camera media. openCameraMedia starts the app against the
 * harness camera and sets the Remote Config values that control download limits. It then opens the
 * download tile and waits for the three listed files. The first test downloads a photo and a video
 * through the queue and checks the saved bytes, the names and the free-download count. It also
 * checks that a pending meta_info row receives the video path. The second cancels a held download,
 * retries it, and checks that a second copy of a clip gets a clone row that takes over the gauge
 * layout. The third checks that a user with no free downloads gets the Pro offer instead of a
 * download.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telteren.myk.R;
import com.telteren.myk.adapter.DownloadQueueAdapter;
import com.telteren.myk.adapter.GoProMediaAdapter;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.util.VideoPreferencesStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * The menu's download tile, the camera's media with thumbnails, a selection downloaded through
 * the queue and the download service into DCIM/Myk/download; cancel; the free-download limit.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadJobTest {
    private final AppHarness harness = new AppHarness();
    @After
    public void tearDown() {
        // Releases any hold set by the cancel test, even if that test failed before its own
        // release, before the harness stops.
        harness.camera.holdDownloads(false);
        harness.stop();
    }

    @Test
    public void downloadsTwoSelectedFilesThroughTheQueue() throws Exception {
        // Multi-download is allowed and five free downloads remain, so two files may go in one
        // batch.
        RecyclerView list = openCameraMedia(false, 5);
        Wait.until("thumbnails shown", () -> thumbnail(list, 0) && thumbnail(list, 1) && thumbnail(list, 2));
        // sorted by file id, newest first: GOPR0003.JPG, GOPR0002.MP4, GOPR0001.MP4
        CameraMediaProxy clip = ((GoProMediaAdapter) list.getAdapter()).getDisplayedList().get(1);
        // Confirms that position 1 is the MP4 with file id 2, which the meta_info row below refers
        // to.
        assertEquals("/100GOPRO/GOPR0002.MP4", clip.getFilePathOnCamera());
        // the phone recorded audio for this clip: its meta_info row waits for the video
        MetaInfo recorded = new MetaInfo();
        // The file id and chapter match the clip, so after the download this row is expected to
        // carry the saved video's path (checked at the end).
        recorded.setFileIdInCamera(2);
        recorded.setFileChapterNumberInCamera(clip.getChapterNumber());
        recorded.setAudioPath("/audios/myk_1.wav");
        long recordedId = db(() -> AppDatabase.getInstance(harness.activity).metaInfoDao().insert(recorded));

        // Positions 0 and 1 are GOPR0003.JPG and GOPR0002.MP4, one photo and one video.
        select(list, 0, 1);
        assertEquals(View.VISIBLE, harness.view(R.id.ll_download_type_selection).getVisibility());
        harness.click(R.id.download_high_layout);
        DownloadQueueFragment queue = (DownloadQueueFragment) harness.top();

        File videos = downloads("videos");
        File photos = downloads("photos");
        // Photos and videos go to separate folders, and exactly one file is expected in each.
        Wait.until("a video and a photo saved", () -> count(videos) == 1 && count(photos) == 1);
        File video = videos.listFiles()[0];
        File photo = photos.listFiles()[0];
        // The number after myk_ is the camera file id: 2 for GOPR0002, 3 for GOPR0003.
        assertTrue(video.getName(), video.getName().matches("myk_2_\\d+_hr\\.mp4"));
        assertTrue(photo.getName(), photo.getName().matches("myk_3_\\d+_hr\\.jpg"));
        assertArrayEquals(resource("standin/camera/clip.mp4"), Files.readAllBytes(video.toPath()));
        assertArrayEquals(resource("standin/camera/photo.jpg"), Files.readAllBytes(photo.toPath()));

        // Each finished file adds one to the free-download counter, so two downloads give 2.
        Wait.until("the queue shows both done and counted", () -> rowsIn(queue, CameraMediaProxy.DownloadState.DOWNLOADED) == 2
                && new VideoPreferencesStore(harness.activity).getFreeUserLimitation().getDownloadCount() == 2);
        View done = queue.getView().findViewById(R.id.mix_layout);
        Wait.until("the mix button shows", () -> done.getVisibility() == View.VISIBLE);
        assertEquals("Mix", ((TextView) queue.getView().findViewById(R.id.tv_mix_title)).getText().toString());
        // The row is read on a background thread and must now hold the saved video's absolute
        // path, with its audio path unchanged.
        MetaInfo matched = db(() -> AppDatabase.getInstance(harness.activity).metaInfoDao().getById(recordedId));
        assertEquals(video.getAbsolutePath(), matched.getVideoPath());
        assertEquals("/audios/myk_1.wav", matched.getAudioPath());
    }

    @Test
    public void cancelStopsADownloadAndRetryCompletesIt() throws Exception {
        // Multi-download is restricted here, so only one file is selected.
        RecyclerView list = openCameraMedia(true, 5);
        // an earlier download of this clip already holds its meta_info row and gauge layout
        MetaInfo earlier = new MetaInfo();
        earlier.setFileIdInCamera(1);
        // Position 2 is GOPR0001.MP4, matching file id 1.
        earlier.setFileChapterNumberInCamera(((GoProMediaAdapter) list.getAdapter()).getDisplayedList().get(2).getChapterNumber());
        earlier.setVideoPath("/DCIM/Myk/download/videos/myk_1_1_hr.mp4");
        earlier.setAudioPath("/audios/myk_2.wav");
        long earlierId = db(() -> AppDatabase.getInstance(harness.activity).metaInfoDao().insert(earlier));
        TelemetryPosition gauge = new TelemetryPosition();
        gauge.setMetaInfoId(earlierId);
        gauge.setType(com.telteren.myk.model.TelemetryGaugeType.ALTITUDE);
        // One altitude gauge belongs to the earlier row; the retry below checks that it moves to
        // the clone.
        db(() -> AppDatabase.getInstance(harness.activity).telemetryPositionDao().insert(gauge));
        // The camera holds back part of the clip, so the download stays running long enough to be
        // cancelled.
        harness.camera.holdDownloads(true);
        select(list, 2);
        harness.click(R.id.download_high_layout);
        DownloadQueueFragment queue = (DownloadQueueFragment) harness.top();
        RecyclerView rows = queue.getView().findViewById(R.id.rv_download_queues);
        CameraMediaProxy row = ((DownloadQueueAdapter) rows.getAdapter()).getMediaList().get(0);
        // Cancelling only after 40 % of progress makes sure a running transfer is stopped, not one
        // still queued.
        Wait.until("half the clip arrived", () -> row.getDownloadProgress() >= 40);

        View stateIcon = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_download_state);
        // A tap on the state icon of a running row asks for confirmation; idling lets the dialog
        // appear before its button is pressed.
        stateIcon.performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until("the stopped download reported", () -> row.getDownloadState() == CameraMediaProxy.DownloadState.FAILED);
        // A cancelled download leaves no file and does not count against the free limit.
        assertEquals(0, count(downloads("videos")));
        assertEquals(0, new VideoPreferencesStore(harness.activity).getFreeUserLimitation().getDownloadCount());

        // retry, on a camera that now sends the whole clip
        harness.camera.holdDownloads(false);
        // Tapping the icon of the FAILED row starts the download again.
        stateIcon.performClick();
        ShadowLooper.idleMainLooper();
        Wait.until("the clip saved and counted", () -> row.getDownloadState() == CameraMediaProxy.DownloadState.DOWNLOADED
                && new VideoPreferencesStore(harness.activity).getFreeUserLimitation().getDownloadCount() == 1);
        File video = downloads("videos").listFiles()[0];
        assertTrue(video.getName(), video.getName().matches("myk_1_\\d+_hr\\.mp4"));
        assertArrayEquals(resource("standin/camera/clip.mp4"), Files.readAllBytes(video.toPath()));
        // the second copy gets a clone of the row, and the gauge layout moves to the clone
        MetaInfo clone = db(() -> AppDatabase.getInstance(harness.activity).metaInfoDao().getByVideoPath(video.getAbsolutePath()));
        // The clone points back to the earlier row and takes its audio path.
        assertEquals(earlierId, clone.getCloneOf());
        assertEquals("/audios/myk_2.wav", clone.getAudioPath());
        // The gauge layout is moved, not copied: one position on the clone and none left on the
        // earlier row.
        assertEquals(1, (int) db(() -> AppDatabase.getInstance(harness.activity).telemetryPositionDao().queryByMetaInfoId(clone.getId()).size()));
        assertEquals(0, (int) db(() -> AppDatabase.getInstance(harness.activity).telemetryPositionDao().queryByMetaInfoId(earlierId).size()));
    }

    @Test
    public void aFreeUserPastTheFreeDownloadsGetsTheProOffer() throws Exception {
        // Zero free downloads, so even a single file exceeds the limit.
        RecyclerView list = openCameraMedia(true, 0);
        select(list, 1);
        harness.click(R.id.download_high_layout);
        Wait.until("the limit's Pro offer", () -> harness.shown(ProMembershipFragment.class) != null);
        assertEquals(harness.activity.getString(R.string.restriction_message_downloads_limit),
                ((TextView) harness.shown(ProMembershipFragment.class).getView().findViewById(R.id.tv_pro_title)).getText().toString());
        // Idling first lets any download start posted to the main thread run before the
        // notifications are checked.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) harness.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // No posted notification is taken to mean that no download service ran.
        assertTrue("no download started", shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Starts the program, mounts 2 GB of free storage and opens the download tile. */
    private RecyclerView openCameraMedia(boolean multiDownloadRestricted, int freeDownloads) throws Exception {
        harness.start().awaitConnected();
        // The values are set before the tile is opened, so the download screen reads them.
        remoteConfig(multiDownloadRestricted, freeDownloads);
        harness.click(R.id.download_layout);
        assertTrue(harness.top() instanceof MediaDownloadFragment);
        RecyclerView list = harness.view(R.id.rv_media_list);
        // Waiting for a bound holder at position 2 lets select() click any of the three rows.
        Wait.until("the camera's three files are listed", () -> list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null);
        return list;
    }

    private void select(RecyclerView list, int... positions) {
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // Runs the work the clicks posted, so the selection state is current for the caller's
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    /** What Remote Config serves: the app's defaults but for multi-download and the free count. */
    private static void remoteConfig(boolean multiDownloadRestricted, int freeDownloads) {
        Map<String, Object> values = new HashMap<>();
        values.put("isDownloadsLimited", true);
        values.put("freeDownloadsCount", freeDownloads);
        values.put("downloadsGainForReview", 5);
        values.put("downloadsGainForShare", 5);
        values.put("isMultiDownloadRestricted", multiDownloadRestricted);
        values.put("isFullScreenWaterMarkEnabled", false);
        values.put("isWatermarksDisabled", false);
        // Firebase returns default values wherever no fetched value overrides them, so these act
        // as the served configuration.
        FirebaseRemoteConfig.getInstance().setDefaults(values);
    }

    private static boolean thumbnail(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns false while the row is not laid out or its image is not yet set, so Wait.until
        // keeps polling.
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.iv_thumb)).getDrawable() != null;
    }

    private static int rowsIn(DownloadQueueFragment queue, CameraMediaProxy.DownloadState state) {
        RecyclerView rows = queue.getView().findViewById(R.id.rv_download_queues);
        int n = 0;
        for (CameraMediaProxy proxy : ((DownloadQueueAdapter) rows.getAdapter()).getMediaList()) {
            // Counts the rows of the queue adapter's list that are in the given state.
            n += proxy.getDownloadState() == state ? 1 : 0;
        }
        return n;
    }

    private static File downloads(String kind) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/download/" + kind);
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // list() returns null for a missing folder, so waits before the first download report 0
        // rather than fail.
        return names == null ? 0 : names.length;
    }

    /** Room refuses the main thread. */
    private static <T> T db(Callable<T> call) throws Exception {
        // Each call uses a fresh single-thread executor, and get() blocks the caller until the
        // result is ready, rethrowing any failure as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = MediaDownloadJobTest.class.getClassLoader().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
