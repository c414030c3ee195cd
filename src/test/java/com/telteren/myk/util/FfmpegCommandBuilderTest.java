/*
 * Checks the exact ffmpeg command string the builder produces for one shared set of inputs in
 * three cases: an audio swap alone, a watermark plus two gauge image sequences, and a centered
 * watermark. Each case starts from a fresh builder made by the builder helper, so no setting
 * carries over from one case to the next. The gauge helper makes telemetry entries whose start
 * point is where that gauge's bottom-right corner lands, since the overlay expression subtracts
 * the image's width and height from it.
 */
package com.telteren.myk.util;

import static org.junit.Assert.assertEquals;

import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.TelemetryGaugeType;

import java.util.Arrays;

import org.junit.Test;

/** The ffmpeg command of a mix: plain audio swap, and with watermark and telemetry gauges. */
public class FfmpegCommandBuilderTest {

    @Test
    public void mixCommands() {
        FfmpegCommandBuilder plain = builder();
        // With no overlays the video stream is copied unchanged, and each -ss sits before its own
        // -i so it seeks only that input; -map takes video from input 0 and audio from input 1.
        assertEquals("ffmpeg -y -ss 00:00:02 -i v.mp4 -ss 00:00:01.5 -i a.wav -map 0:v -map 1:a -c:v copy -t 10 out.mp4",
                plain.buildCommand());

        FfmpegCommandBuilder overlays = builder();
        overlays.setThirdInputPath("wm.png");
        overlays.setSpeedometerPath("speed/img-%04d.png");
        overlays.setDistancePath("dist/img-%04d.png");
        // The entries are passed distance first, yet the expected chain overlays the speedometer
        // sequence (input 3, at 100,200) before the distance one (input 4, at 300,400): overlay
        // order follows the order of the image inputs, and each position comes from the entry of
        // the matching type.
        overlays.setTelemetryData(Arrays.asList(gauge(TelemetryGaugeType.DISTANCE, 300, 400),
                gauge(TelemetryGaugeType.SPEEDOMETER, 100, 200)));
        // Any overlay switches the video to a libx264 re-encode; the watermark sits 38 px from the
        // left and bottom edges, 2% of the video size 1920 (38.4, truncated), and becomes the
        // first link [ovr0] of the chain.
        assertEquals("ffmpeg -y -ss 00:00:02 -i v.mp4 -ss 00:00:01.5 -i a.wav -i wm.png"
                + " -framerate 6 -i speed/img-%04d.png -framerate 2 -i dist/img-%04d.png"
                + " -filter_complex [0][2]overlay=(38):(H-h-38)[ovr0];[ovr0][3]overlay=(100.0-w):(200.0-h)[ovr1]"
                + ";[ovr1][4]overlay=(300.0-w):(400.0-h)"
                + " -map 0:v -map 1:a -c:v libx264 -preset ultrafast -crf 23 -t 10 out.mp4", overlays.buildCommand());

        FfmpegCommandBuilder centered = builder();
        centered.setThirdInputPath("wm.png");
        // Centering replaces the corner offsets with the midpoint formula (W-w)/2:(H-h)/2, and
        // with no gauges there is no labelled output.
        centered.setCenterOverlay(true);
        assertEquals("ffmpeg -y -ss 00:00:02 -i v.mp4 -ss 00:00:01.5 -i a.wav -i wm.png"
                + " -filter_complex [0][2]overlay=(W-w)/2:(H-h)/2"
                + " -map 0:v -map 1:a -c:v libx264 -preset ultrafast -crf 23 -t 10 out.mp4", centered.buildCommand());
    }

    /**
     * Shared base: 10 s of v.mp4 from 2 s in, mixed with a.wav from 1.5 s in, at video size 1920.
     */
    private static FfmpegCommandBuilder builder() {
        FfmpegCommandBuilder b = new FfmpegCommandBuilder();
        b.setInputPath("v.mp4");
        b.setStartTime("00:00:02");
        b.setSecondInputPath("a.wav");
        b.setSecondStartTime("00:00:01.5");
        b.setDuration("10");
        b.setVideoSize(1920);
        b.setOutputPath("out.mp4");
        return b;
    }

    private static LiveTelemetryData gauge(TelemetryGaugeType type, float x, float y) {
        LiveTelemetryData data = new LiveTelemetryData();
        data.setType(type);
        data.setGaugeStartX(x);
        data.setGaugeStartY(y);
        return data;
    }
}
