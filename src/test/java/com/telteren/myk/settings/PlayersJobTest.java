/*
 * Two end-to-end tests of the file manager's players, each on a fresh harness started in the test
 * and stopped after it. The audio test writes a generated WAV into the app's audios folder and
 * registers its 2 s length with Robolectric's media player shadow. It then opens the recording,
 * waits for the waveform and for the store's "not Pro" answer in the app's log, plays one second,
 * and shares, which must open the Pro offer. The video test places a downloaded clip and checks
 * the FileProvider share intent. It then feeds back two activity results that add bonus downloads,
 * and taps the watermark, which must open the Pro offer.
 */
package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.telteren.myk.R;
import com.telteren.myk.util.VideoPreferencesStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppHarness;
import testsupport.Wait;

/**
 * A recorded audio played with its waveform, a downloaded video played and shared
 * through the FileProvider, the share/review bonuses and the Pro offers of a free user.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersJobTest {
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void playsARecordedAudioAndOffersProForSharing() throws Exception {
        harness.start().awaitConnected();
        File audios = new File(harness.activity.getExternalFilesDir("Myk"), "audios");
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // left by an earlier run; the assert fails only if the folder can't be there at all.
        assertTrue(audios.mkdirs() || audios.isDirectory());
        File wav = new File(audios, "myk_1797492700000.wav");
        Files.write(wav.toPath(), wav(2));
        // the phone's media framework knows the recording: 2 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The same 2000 ms entry is registered a second time under the Uri form of the path, so
        // the player resolves the recording's length whether it opens it by path or by Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(harness.activity, Uri.parse(wav.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        // The count is taken before the player opens, so the wait further down needs a new answer,
        // not one logged at startup.
        int answered = storeAnswers();
        harness.click(R.id.file_manager_layout);
        harness.click(R.id.audio_files_layout);
        RecyclerView list = harness.top().getView().findViewById(R.id.media_file_list);
        Wait.until("the recording listed", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TagFragment player = (TagFragment) harness.top();
        View wave = player.getView().findViewById(R.id.wave);
        View play = player.getView().findViewById(R.id.iv_play);
        Wait.until("the waveform shown and play enabled", () -> wave.getVisibility() == View.VISIBLE && play.isEnabled());
        Wait.until("the store's answer to the player", () -> storeAnswers() > answered);
        // the store's answer ends the wait: a finger's tap on Play plays
        harness.tap(play);
        // Idling the main looper for one second advances the shadow player's clock, which is why
        // the elapsed label reads exactly one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:01", ((TextView) player.getView().findViewById(R.id.tv_time_elapsed)).getText().toString());

        player.getView().findViewById(R.id.fl_share_audio).performClick();
        Wait.until("the Pro offer", () -> harness.shown(ProMembershipFragment.class) != null);
        assertEquals(harness.activity.getString(R.string.purchase_info_header_text_copy),
                ((TextView) harness.shown(ProMembershipFragment.class).getView().findViewById(R.id.tv_pro_title)).getText().toString());
    }

    @Test
    public void playsAndSharesADownloadedVideoAndGrantsTheBonuses() throws Exception {
        harness.host();
        File video = LocalFilesJobTest.placeDownloadedVideos(LocalFilesJobTest.resource("standin/camera/clip.mp4"), 1)[0];
        harness.start().awaitConnected();
        harness.click(R.id.file_manager_layout);
        harness.click(R.id.video_files_layout);
        RecyclerView list = harness.top().getView().findViewById(R.id.media_file_list);
        Wait.until("the video listed", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoPlayerFragment player = (VideoPlayerFragment) harness.top();
        assertNotNull(((PlayerView) player.getView().findViewById(R.id.player_view)).getPlayer());
        TextView timeLeft = player.getView().findViewById(R.id.tv_time_left);
        // The clip's length shows only once the player has prepared it, so the test polls the
        // label instead of reading it at once.
        Wait.until("the 2 s clip's time", () -> "00:00:02".contentEquals(timeLeft.getText()));

        player.getView().findViewById(R.id.iv_share).performClick();
        // Share starts a chooser for a result; the SEND intent it wraps is the one carrying the
        // video.
        Intent chooser = shadowOf(harness.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.telteren.myk", stream.getAuthority());
        // A content Uri under the app's package authority whose path ends in download/videos and
        // the file name shows the FileProvider mapped the downloaded file rather than exposing its
        // raw path.
        assertTrue(stream.getPath(), stream.getPath().endsWith("/download/videos/" + video.getName()));

        // the review and the share the app asked for come back: 5 more free downloads each
        shadowOf(harness.activity).callOnActivityResult(4567, Activity.RESULT_OK, null);
        shadowOf(harness.activity).callOnActivityResult(5678, Activity.RESULT_OK, null);
        assertEquals(10, new VideoPreferencesStore(harness.activity).getFreeUserLimitation().getBonusDownloadCount());

        player.getView().findViewById(R.id.watermark_layout_container).performClick();
        Wait.until("the Pro offer", () -> harness.shown(ProMembershipFragment.class) != null);
        assertEquals(harness.activity.getString(R.string.purchase_info_header_text),
                ((TextView) harness.shown(ProMembershipFragment.class).getView().findViewById(R.id.tv_pro_title)).getText().toString());
    }

    /** How often the app's log tells of the store's answer "not Pro". */
    private int storeAnswers() throws Exception {
        File log = new File(harness.activity.getExternalFilesDir("Myk"), "logs/application.log");
        // The limit of -1 keeps trailing empty pieces, so occurrences = pieces - 1 even when the
        // log ends on the phrase: "a X b X" splits into "a ", " b " and "", giving 2, where a
        // split without the limit would drop the last piece and give 1. No log yet counts as 0.
        return log.isFile() ? new String(Files.readAllBytes(log.toPath())).split("pro membership is expired or canceled", -1).length - 1 : 0;
    }

    /** A mono 16-bit 8 kHz PCM WAV of a 440 Hz tone. */
    private static byte[] wav(int seconds) {
        // At 8000 samples a second, 2 s gives 16000 samples of 2 bytes: 32000 data bytes after a
        // 44-byte header, 32044 in all.
        int samples = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // A canonical PCM header: the RIFF size is the file length minus 8 (36 + data), fmt chunk
        // of 16 bytes, format 1, one channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2,
        // 16 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Amplitude 8000 stays well inside a signed 16-bit sample, and i / 8000.0 is the
            // sample's time in seconds.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return b.array();
    }
}
