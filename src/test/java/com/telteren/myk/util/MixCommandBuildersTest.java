/*
 * Runs the commands of both mix builders through the FFMpegTask wrapper on a real ffmpeg, then
 * inspects each output with ffprobe and ffmpeg. The run helper starts an external process, merges
 * its error output into its standard output and fails the test on a nonzero exit; streams turns a
 * file into compact per-stream lines plus the format duration; phoneAudio synthesises the
 * replacement audio in the temporary folder; execute waits until the task's success or error
 * callback has fired. ffmpeg and ffprobe must therefore be on the PATH, and the clip must exist
 * under the working directory.
 */
package com.telteren.myk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilevex.ffmpeg.task.FFMpegExecutors;
import com.prilevex.ffmpeg.task.FFMpegTask;
import com.prilevex.ffmpeg.task.TaskToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.Wait;

/** The mix commands (auto and editor) run through FFMpegTask on the native ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class MixCommandBuildersTest {
    /**
     * A fresh folder for each test holds the generated inputs and outputs and is removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The path is resolved against the working directory, so the tests must run from the directory
     * that holds stubs/.
     */
    private static final String CLIP = new File("stubs/camera/resources/standin/camera/clip.mp4").getAbsolutePath();

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        // The output is drained fully before waitFor, so a process that writes a lot cannot stall
        // on a full pipe.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // The captured log is the assertion message, so a failing ffmpeg run shows what it
        // printed.
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    private static String streams(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,sample_rate,channels:format=duration",
                "-of", "compact", file.getAbsolutePath());
    }

    /** A 3 s 44.1 kHz stereo tone: the phone's recording (the clip's own sound is 22.05 kHz mono). */
    private File phoneAudio() throws Exception {
        File wav = new File(dir.getRoot(), "phone.wav");
        // The lavfi sine source gives 3 s of 440 Hz at 44.1 kHz, and -ac 2 makes it stereo, so the
        // mixed audio can be told apart from the clip's own track.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=3:sample_rate=44100", "-ac", "2",
                wav.getAbsolutePath());
        return wav;
    }

    /** Runs the command as MixingPresenter does; returns the error code, or 0 on success. */
    private static int execute(String command, boolean cancel) throws Exception {
        // -1 means still running: success stores 0 and an error stores its code, so the wait below
        // ends on either outcome.
        AtomicInteger result = new AtomicInteger(-1);
        TaskToken token = new FFMpegTask()
                .onSuccess(() -> result.set(0), FFMpegExecutors.UI_EXECUTOR)
                .onError((code, message) -> result.set(code), FFMpegExecutors.UI_EXECUTOR)
                .command(command)
                .execute(FFMpegExecutors.BACKGROUND_EXECUTOR);
        // The 300 ms pause lets ffmpeg get going first, so the cancel reaches a running process.
        if (cancel) {
            Thread.sleep(300);
            token.cancel();
        }
        // Fails the test if neither callback has fired within 30 s.
        Wait.until("ffmpeg ends", 30, () -> result.get() >= 0);
        return result.get();
    }

    @Test
    public void autoMixCarriesThePhoneAudioAndTheWatermark() throws Exception {
        File watermark = new File(dir.getRoot(), "watermark.png");
        // A single 32×10 red frame serves as the watermark.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=32x10", "-frames:v", "1",
                watermark.getAbsolutePath());
        File out = new File(dir.getRoot(), "mix.mp4");
        FfmpegCommandBuilder builder = new FfmpegCommandBuilder();
        builder.setInputPath(CLIP);
        builder.setStartTime("00:00:00.000");
        // Video size 240 puts the watermark 4 px in from the corner (240 × 2% = 4.8, truncated).
        builder.setVideoSize(240);
        builder.setSecondInputPath(phoneAudio().getAbsolutePath());
        // Starting 1 s into the 3 s tone leaves exactly 2 s of audio for the 2 s duration.
        builder.setSecondStartTime("00:00:01.000");
        builder.setThirdInputPath(watermark.getAbsolutePath());
        builder.setDuration("00:00:02.000");
        builder.setOutputPath(out.getAbsolutePath());
        assertEquals(0, execute(builder.buildCommand(), false));

        String streams = streams(out);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of video streams; the watermark must not add a second one.
        assertEquals(streams, 1, streams.split("codec_type=video", -1).length - 1);
        // The audio must carry the tone's 44.1 kHz stereo format rather than the clip's own sound.
        assertTrue(streams, streams.contains("codec_type=audio|sample_rate=44100|channels=2"));
        // the watermark sits in the bottom-left corner, 2% of the height (4 px) in
        String corner = run("ffmpeg", "-v", "error", "-i", out.getAbsolutePath(), "-frames:v", "1", "-vf",
                "crop=2:2:10:228,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "pipe:1");
        // The crop takes the 2×2 block at x 10, y 228 of the first frame, averaged to one RGB
        // pixel; a 10 px high watermark placed 4 px above the bottom of 240 covers rows 226 to 235
        // and x from 4, so that block is red, and the first byte is its red channel.
        assertTrue("corner: " + (int) corner.charAt(0), corner.charAt(0) > 150);

        // a cancelled mix ends with code 2 (MixingPresenter shows no error for it)
        File longOut = new File(dir.getRoot(), "long.mp4");
        // testsrc for 30 s read at real-time speed (-re) keeps ffmpeg busy long enough to be
        // cancelled, and a cancel reports code 2.
        assertEquals(2, execute("ffmpeg -y -re -f lavfi -i testsrc=d=30 " + longOut.getAbsolutePath(), true));
    }

    @Test
    public void editorMixTrimsOffsetsAndSetsVolumes() throws Exception {
        File out = new File(dir.getRoot(), "manual.mp4");
        // The editor builder takes millisecond trims, an audio offset and per-track volumes
        // instead of timestamp strings.
        ManualFfmpegCommandBuilder builder = new ManualFfmpegCommandBuilder();
        builder.setOutputPath(out.getAbsolutePath());
        builder.setVideoDuration(2000);
        builder.setVideoInputPath(CLIP);
        // Trimming keeps 500 to 1500 ms of the 2000 ms video, so the output should last about 1 s.
        builder.setTrimStartMillis(500);
        builder.setTrimEndMillis(1500L);
        // With these values the command seeks an input to 1.500 s, the 500 ms trim start less the
        // -1000 ms offset, which the check below looks for.
        builder.setAudioOffsetMillis(-1000);
        builder.setVideoVolume(0f);
        builder.setAudioVolume(1f);
        builder.setAudioInputPath(phoneAudio().getAbsolutePath());
        String command = builder.buildCommand();
        // volume=0.00 on the [a0] label matches the muted video volume set above.
        assertTrue(command, command.contains(" -ss 00:00:01.500 -i ") && command.contains("volume=0.00[a0]"));
        assertEquals(0, execute(command, false));

        String streams = streams(out);
        assertTrue(streams, streams.contains("codec_type=video") && streams.contains("codec_type=audio"));
        // The regex keeps only the number after format|duration=, and (?s) lets .* run across the
        // line breaks.
        double duration = Double.parseDouble(streams.replaceAll("(?s).*format\\|duration=([0-9.]+).*", "$1"));
        // The output must last the trimmed 1 s, to within 0.15 s.
        assertEquals(1.0, duration, 0.15);
    }
}
