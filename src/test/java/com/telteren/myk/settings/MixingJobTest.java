package com.telteren.myk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telteren.myk.R;
import com.telteren.myk.audio.wav.WavFileWriter;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.Telemetry;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.util.VideoPreferencesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import testsupport.AppHarness;
import testsupport.Wait;
import timber.log.Timber;

/** Pick a video and an audio, mix them with ffmpeg, edit a mix. */
@RunWith(RobolectricTestRunner.class)
public class MixingJobTest {
    private final AppHarness harness = new AppHarness();
    private File video;
    private File audio;
    private MetaInfo metaInfo;
    /** What the app logs, while planted. */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Timber.Tree logged = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            log.add(message);
        }
    };

    @After
    public void tearDown() {
        harness.stop();
        if (Timber.forest().contains(logged)) {
            Timber.uproot(logged);
        }
    }

    /** A downloaded clip and a recorded WAV with their meta_info row, as the app's jobs leave them. */
    private void placeUserFiles(boolean telemetry, boolean manualMix) throws Exception {
        Application app = harness.host();
        long now = System.currentTimeMillis();
        File videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Myk/download/videos");
        videos.mkdirs();
        // the download job passes each clip through DCIM/Myk/.tmp and leaves that folder behind
        new File(videos.getParentFile().getParentFile(), ".tmp").mkdirs();
        video = new File(videos, "myk_1_" + now + "_hr.mp4");
        Files.copy(Paths.get("stubs/camera/resources/standin/camera/clip.mp4"), video.toPath());
        // the clips here are 2 s: the phone's player prepares any of them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File audios = new File(app.getExternalFilesDir("Myk"), "audios");
        audios.mkdirs();
        audio = new File(audios, "myk_" + now + ".wav");
        WavFileWriter writer = new WavFileWriter(audio.getAbsolutePath(), 44100, 1, 16);
        writer.open();
        byte[] pcm = new byte[44100 * 2 * 3];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        writer.write(pcm);
        writer.close();

        metaInfo = new MetaInfo();
        metaInfo.setVideoPath(video.getAbsolutePath());
        metaInfo.setAudioPath(audio.getAbsolutePath());
        metaInfo.setAudioStartDate(now - 1000);
        metaInfo.setVideoStartDate(now);
        metaInfo.setVideoEndDate(now + 2000);
        metaInfo.setFileIdInCamera(1);
        metaInfo.setTelemetryEnabled(telemetry);
        // the user's choice in Settings (on by default)
        new VideoPreferencesStore(app).setManualMix(manualMix);
        metaInfo.setId(inBackground(() -> AppDatabase.getInstance(app).metaInfoDao().insert(metaInfo)));
        if (telemetry) {
            // the recording job stores a location fix per update while the clip is filmed: here a
            // climb at 5 m/s, a fix each 250 ms from the audio's start to past the video's end
            inBackground(() -> {
                for (long t = now - 1000; t <= now + 3000; t += 250) {
                    double seconds = (t - now + 1000) / 1000.0;
                    AppDatabase.getInstance(app).telemetryDao().insert(new Telemetry(metaInfo.getId(),
                            48.0 + seconds * 4e-5, 11.0, 500 + seconds * 3, 5f, t));
                }
                return null;
            });
        }
    }

    private static String ffmpeg(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Room refuses the main thread, as on the phone. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** The gauges drawn for the chosen clip are shown over its frame. */
    private void awaitGauges() throws Exception {
        Wait.until("the gauges are shown", () -> harness.view(R.id.iv_live_speedometer).getVisibility() == View.VISIBLE
                && harness.view(R.id.iv_live_distance).getVisibility() == View.VISIBLE);
    }

    private List<TelemetryPosition> gaugePositions() throws Exception {
        return inBackground(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication())
                .telemetryPositionDao().queryByMetaInfoId(metaInfo.getId()));
    }

    /** One frame's area of a clip at 1 s, one byte of gray per pixel. */
    private static String gray(File clip, String crop) throws Exception {
        return ffmpeg("ffmpeg", "-v", "error", "-ss", "1", "-i", clip.getAbsolutePath(), "-frames:v", "1", "-vf",
                "crop=" + crop, "-f", "rawvideo", "-pix_fmt", "gray", "pipe:1");
    }

    private Fragment awaitTop(Class<?> type) throws Exception {
        Wait.until(type.getSimpleName() + " is shown", 30, () -> type.isInstance(harness.top()));
        return harness.top();
    }

    /** When the mix is done its player opens; the first mixes' Pro offer may show above it. */
    private void awaitPlayer() throws Exception {
        Wait.until("the player is shown", 30, () -> harness.shown(VideoPlayerFragment.class) != null);
    }

    /** Clicks the first row of a list as the user taps it. */
    private void clickRow(RecyclerView list) throws Exception {
        Wait.until("the list has rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        assertTrue(list.getChildAt(0).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Home → mix tile → (tip closed) → the mix selection with the lists loaded. */
    private MixSelectionFragment openMixSelection() throws Exception {
        harness.start().awaitConnected();
        harness.click(R.id.mix_layout);
        awaitTop(QuickTourFragment.class);
        harness.click(R.id.btn_quick_tour_close);
        MixSelectionFragment selection = (MixSelectionFragment) awaitTop(MixSelectionFragment.class);
        Wait.until("the lists are loaded", () -> selection.getView().findViewById(R.id.progress_container)
                .getVisibility() == View.GONE);
        return selection;
    }

    /** The editor opens with its first-time tip on top; the user closes it. */
    private VideoEditorFragment awaitEditor() throws Exception {
        awaitTop(QuickTourFragment.class);
        harness.click(R.id.btn_quick_tour_close);
        return (VideoEditorFragment) awaitTop(VideoEditorFragment.class);
    }

    @Test
    public void pickVideoAndAudioAndLayOutGauges() throws Exception {
        placeUserFiles(true, false);
        // a user who has seen the home tour: the first connection's "paired" note opens nothing as it closes
        new VideoPreferencesStore(RuntimeEnvironment.getApplication()).setQuickTourMainSliderShown();
        MixSelectionFragment selection = openMixSelection();
        // the video picked, its gauges' first-time hint runs; back from the selection the home
        // screen stays past the hint's 450 ms restart delay, and the user opens the selection again
        clickRow(selection.getView().findViewById(R.id.video_files_list));
        awaitGauges();
        harness.activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(harness.top() instanceof MainFragment);
        harness.click(R.id.mix_layout);
        View root = awaitTop(MixSelectionFragment.class).getView();
        clickRow(root.findViewById(R.id.video_files_list));
        RecyclerView audios = root.findViewById(R.id.audio_files_list);
        Wait.until("the recording's audio is chosen with the video",
                () -> audios.findViewHolderForAdapterPosition(0) != null
                        && audios.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_selection_tick)
                        .getVisibility() == View.VISIBLE);
        // the six gauges are laid out over the clip's frame (positions in percent of the frame)
        awaitGauges();
        assertEquals(6, gaugePositions().size());
        for (TelemetryPosition position : gaugePositions()) {
            assertTrue(position.type + " at " + position.getGaugeX() + "," + position.getGaugeY(),
                    position.getGaugeX() > 0 && position.getGaugeX() <= 100
                            && position.getGaugeY() > 0 && position.getGaugeY() <= 100);
        }
        // the user long-presses the small gauges, drags them up and left over the picture and
        // taps Done; the video tapped off and on again shows them where they were left
        FrameLayout stack = awaitStack();
        assertTrue(stack.performLongClick());
        long t = SystemClock.uptimeMillis();
        for (float[] move : new float[][] {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 0, 0},
                {MotionEvent.ACTION_MOVE, -60, -40}, {MotionEvent.ACTION_UP, -60, -40}}) {
            stack.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, (int) move[0], 100 + move[1], 100 + move[2], 0));
        }
        float left = stack.getX();
        float top = stack.getY();
        harness.click(R.id.txt_done);
        clickRow(root.findViewById(R.id.video_files_list));
        clickRow(root.findViewById(R.id.video_files_list));
        awaitGauges();
        stack = awaitStack();
        assertEquals(left, stack.getX(), 1);
        assertEquals(top, stack.getY(), 1);
        // the stack's box on the picture, in the video's pixels (320x240)
        float bottom = 0;
        for (int i = 0; i < stack.getChildCount(); i++) {
            bottom = Math.max(bottom, stack.getChildAt(i).getY() + stack.getChildAt(i).getHeight());
        }
        RectF box = new RectF(left, top, left + stack.getWidth(), top + bottom);
        ImageView frame = harness.view(R.id.img_video_frame);
        Matrix toVideo = new Matrix();
        frame.getImageMatrix().invert(toVideo);
        toVideo.postScale(320f / frame.getDrawable().getIntrinsicWidth(), 240f / frame.getDrawable().getIntrinsicHeight());
        box.offset(-frame.getLeft(), -frame.getTop());
        toVideo.mapRect(box);
        harness.click(R.id.btn_mix);

        awaitTop(MixingFragment.class);
        // a free user's mix gets the watermark
        assertEquals(View.VISIBLE, harness.view(R.id.tv_watermark_process_hint).getVisibility());
        assertEquals(6, gaugePositions().size());
        // in a frame of the mix the gauges are burned in in that box, and nowhere else above the
        // speedometer
        awaitPlayer();
        File mix = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/mix").listFiles()[0];
        String source = gray(video, "320:170:0:0");
        String mixed = gray(mix, "320:170:0:0");
        int inside = 0;
        int outside = 0;
        for (int i = 0; i < source.length(); i++) {
            if (Math.abs(source.charAt(i) - mixed.charAt(i)) > 64) {
                if (box.contains(i % 320 + 0.5f, i / 320 + 0.5f)) {
                    inside++;
                } else {
                    outside++;
                }
            }
        }
        assertTrue(box + ": " + inside + " pixels changed inside, " + outside + " outside", inside > 100 && outside < 10);
    }

    /** The small gauges' stack of the layout screen, once laid out. */
    private FrameLayout awaitStack() throws Exception {
        FrameLayout stack = harness.view(R.id.ll_other_gauges_container);
        Wait.until("the gauges are laid out", () -> stack.getWidth() > 0 && stack.getHeight() > 0);
        return stack;
    }

    @Test
    public void videoEditorAfterManualPreparation() throws Exception {
        placeUserFiles(false, true);
        MixSelectionFragment selection = openMixSelection();
        clickRow(selection.getView().findViewById(R.id.video_files_list));
        harness.click(R.id.btn_mix);

        awaitEditor();
        File tmp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/.tmp");
        String[] made = tmp.list();
        assertTrue(String.join(",", made), String.join(",", made).matches(".*only_audio_.*\\.aac.*"));
        // the user turns both sounds down to nothing
        ((SeekBar) harness.view(R.id.sb_gopro_audio)).setProgress(0);
        ((SeekBar) harness.view(R.id.sb_myk_audio)).setProgress(0);
        harness.click(R.id.btn_save_video);
        // the editor's values go to the manual mix (startManualMixing)
        assertTrue(((MixingFragment) awaitTop(MixingFragment.class)).isManualMixing());
        awaitPlayer();
        File[] mixes = new File(tmp.getParentFile(), "mix").listFiles();
        assertEquals(1, mixes.length);
        String streams = ffmpeg("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "compact",
                mixes[0].getAbsolutePath());
        assertTrue(streams, streams.contains("codec_type=video") && streams.contains("codec_type=audio"));
        String volume = ffmpeg("ffmpeg", "-i", mixes[0].getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        assertTrue(volume, volume.contains("max_volume: -91"));
    }

    @Test
    public void editorOpensWhenThePhoneCannotPlayTheExtraAudio() throws Exception {
        placeUserFiles(false, true);
        MixSelectionFragment selection = openMixSelection();
        clickRow(selection.getView().findViewById(R.id.video_files_list));
        // the phone's player cannot prepare the audio the editor adds
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        harness.click(R.id.btn_mix);

        awaitEditor();
        assertEquals("Unable to play audio. File could be corrupted", ShadowToast.getTextOfLatestToast());
        ((SeekBar) harness.view(R.id.sb_myk_audio)).setProgress(50);
        harness.click(R.id.btn_save_video);
        awaitPlayer();
    }

    @Test
    public void mixedVideosListOpensTheEditor() throws Exception {
        placeUserFiles(false, true);
        File mixDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk/mix");
        mixDir.mkdirs();
        File mix = new File(mixDir, System.currentTimeMillis() + ".mp4");
        Files.copy(video.toPath(), mix.toPath());

        harness.start().awaitConnected();
        harness.click(R.id.editor_layout);
        MixedVideoFilesFragment mixes = (MixedVideoFilesFragment) awaitTop(MixedVideoFilesFragment.class);
        clickRow(mixes.getView().findViewById(R.id.video_files_list));
        harness.click(R.id.btn_edit);
        awaitEditor();
        harness.click(R.id.btn_save_video);
        awaitPlayer();
        assertEquals(2, mixDir.listFiles().length);
        assertTrue(mix.exists());
        // the user changed no volume: the new mix keeps the sound
        File edited = Arrays.stream(mixDir.listFiles()).filter(f -> !f.equals(mix)).findFirst().get();
        String volume = ffmpeg("ffmpeg", "-i", edited.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        Matcher max = Pattern.compile("max_volume: (-?[\\d.]+) dB").matcher(volume);
        assertTrue(volume, max.find() && Double.parseDouble(max.group(1)) > -30);
    }

    @Test
    public void mixAudioIntoVideoWithFfmpeg() throws Exception {
        placeUserFiles(true, false);
        Timber.plant(logged);
        MixSelectionFragment selection = openMixSelection();
        clickRow(selection.getView().findViewById(R.id.video_files_list));
        awaitGauges();
        harness.click(R.id.btn_mix);
        awaitTop(MixingFragment.class);

        awaitPlayer();
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk");
        File[] mixes = new File(dcim, "mix").listFiles();
        assertEquals(1, mixes.length);
        assertEquals(0, new File(dcim, ".tmp").listFiles((d, name) -> name.endsWith(".mp4")).length);
        // the video with the phone's recording (44.1 kHz; the clip's own sound is 22.05 kHz)
        String streams = ffmpeg("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,sample_rate",
                "-of", "compact", mixes[0].getAbsolutePath());
        assertTrue(streams, streams.contains("codec_type=video|width=320") && streams.contains("sample_rate=44100"));
        // the free user's watermark in the bottom-left corner (the clip is black there)
        String corner = ffmpeg("ffmpeg", "-v", "error", "-i", mixes[0].getAbsolutePath(), "-frames:v", "1", "-vf",
                "crop=2:2:10:225,scale=1:1", "-f", "rawvideo", "-pix_fmt", "gray", "pipe:1");
        assertTrue("corner " + (int) corner.charAt(0), corner.charAt(0) > 60);
        // the six telemetry gauges, drawn (text and all) as PNG sequences, are ffmpeg's overlay inputs
        File[] sequences = new File(dcim, ".tmp").listFiles(File::isDirectory);
        assertEquals(List.of("altitude", "date_time", "elevation", "max_speed", "speedometer", "track_route"),
                Arrays.stream(sequences).map(f -> f.getName().replaceAll("_\\d+$", "")).sorted().collect(Collectors.toList()));
        String command = log.stream().filter(line -> line.startsWith("ffmpeg command: ")).findFirst().get();
        for (File sequence : sequences) {
            Bitmap first = BitmapFactory.decodeFile(new File(sequence, "img-0000.png").getPath());
            int[] pixels = new int[first.getWidth() * first.getHeight()];
            first.getPixels(pixels, 0, first.getWidth(), 0, 0, first.getWidth(), first.getHeight());
            assertTrue(sequence.getName() + " is drawn", Arrays.stream(pixels).anyMatch(pixel -> pixel != 0));
            assertTrue(command, command.contains(" -i " + sequence + "/img-%04d.png"));
        }
        // gauges burned in over the picture, right of the watermark (the speedometer alone is 91x57)
        String source = gray(video, "220:240:100:0");
        String mixed = gray(mixes[0], "220:240:100:0");
        int changed = 0;
        for (int i = 0; i < source.length(); i++) {
            changed += Math.abs(source.charAt(i) - mixed.charAt(i)) > 64 ? 1 : 0;
        }
        assertTrue("pixels changed by the gauge: " + changed, changed > 200);
    }
}
