/*
 * Assembles one ffmpeg command line from the paths and settings given through the setters.
 * buildCommand numbers each extra input in a fixed order and chains one overlay filter per image
 * input onto the main video. It re-encodes the video when any overlay exists and copies the stream
 * otherwise. Each gauge position comes from the matching LiveTelemetryData entry. buildCommand
 * advances the label and counter fields and never resets them, so one instance builds one command.
 */
package com.telteren.myk.util;

import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.TelemetryGaugeType;

import java.util.ArrayList;
import java.util.List;

public class FfmpegCommandBuilder {
    private String inputPath;
    private String secondInputPath;
    private String speedometerPath;
    private String dateTimePath;
    private String maxSpeedPath;
    private String elevationPath;
    private String altitudePath;
    private String distancePath;
    private String outputPath;
    private boolean centerOverlay;

    /**
     * Used only to derive the overlay margin, which is 2 percent of this value.
     */
    private int videoSize;

    /**
     * The last ffmpeg input index handed out; index 0 belongs to the main input, so extra inputs
     * start at 1.
     */
    private int inputCounter;
    private String secondStartTime;
    private String startTime;
    private String duration;

    private int secondInputIndex;
    private int speedometerIndex;
    private int dateTimeIndex;
    private int maxSpeedIndex;
    private int elevationIndex;
    private int altitudeIndex;
    private int distanceIndex;

    /**
     * The input side of the next overlay filter. After the first overlay it holds the previous
     * output label with a leading ';', which separates filters in the graph.
     */
    private String filterLabel = "[0]";
    /**
     * The output label of the next overlay, written as [ovrN] with N taken from overlayCount.
     */
    private String overlayLabel = "[ovr0]";
    private int overlayCount = 0;
    private String thirdInputPath;
    private int thirdInputIndex;

    private List<LiveTelemetryData> telemetryData = new ArrayList<>();

    public void setInputPath(String path) {
        inputPath = path;
    }

    public void setSecondInputPath(String path) {
        secondInputPath = path;
    }

    public void setThirdInputPath(String thirdInputPath) {
        this.thirdInputPath = thirdInputPath;
    }

    public void setDistancePath(String distancePath) {
        this.distancePath = distancePath;
    }

    public void setAltitudePath(String altitudePath) {
        this.altitudePath = altitudePath;
    }

    public void setElevationPath(String elevationPath) {
        this.elevationPath = elevationPath;
    }

    public void setMaxSpeedPath(String maxSpeedPath) {
        this.maxSpeedPath = maxSpeedPath;
    }

    public void setDateTimePath(String dateTimePath) {
        this.dateTimePath = dateTimePath;
    }

    public void setSpeedometerPath(String speedometerPath) {
        this.speedometerPath = speedometerPath;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCenterOverlay(boolean centerOverlay) {
        this.centerOverlay = centerOverlay;
    }

    /**
     * Clears this builder's own list and copies the entries into it, so later changes to data are
     * not seen here; addAll throws NullPointerException for a null list.
     */
    public void setTelemetryData(List<LiveTelemetryData> data) {
        telemetryData.clear();
        telemetryData.addAll(data);
    }

    public String buildCommand() {
        // Integer arithmetic, so videoSize 1920 gives 1920*2/100 = 38 pixels.
        int margins = videoSize * 2 / 100;
        StringBuilder result = new StringBuilder("ffmpeg -y");

        // Placing -ss before -i seeks that input to startTime before decoding; the main input is
        // always index 0.
        result.append(String.format(" -ss %s -i %s", startTime, inputPath));
        if (secondInputPath != null) {
            secondInputIndex = nextInputIndex();
            result.append(String.format(" -ss %s -i %s", secondStartTime, secondInputPath));
        }
        if (thirdInputPath != null) {
            thirdInputIndex = nextInputIndex();
            result.append(String.format(" -i %s", thirdInputPath));
        }
        if (speedometerPath != null) {
            speedometerIndex = nextInputIndex();
            // Each image input is read at a fixed frame rate: 6 per second for the speedometer, 1
            // for date and time, and 2 for each of the other gauges.
            result.append(String.format(" -framerate %s -i %s", 6, speedometerPath));
        }
        if (dateTimePath != null) {
            dateTimeIndex = nextInputIndex();
            result.append(String.format(" -framerate %s -i %s", 1, dateTimePath));
        }
        if (maxSpeedPath != null) {
            maxSpeedIndex = nextInputIndex();
            result.append(String.format(" -framerate %s -i %s", 2, maxSpeedPath));
        }
        if (elevationPath != null) {
            elevationIndex = nextInputIndex();
            result.append(String.format(" -framerate %s -i %s", 2, elevationPath));
        }
        if (altitudePath != null) {
            altitudeIndex = nextInputIndex();
            result.append(String.format(" -framerate %s -i %s", 2, altitudePath));
        }
        if (distancePath != null) {
            distanceIndex = nextInputIndex();
            result.append(String.format(" -framerate %s -i %s", 2, distancePath));
        }

        // Example with only a third input and the speedometer, centerOverlay false and margins 38.
        // The third input is index 1 and the speedometer index 2, giving
        // [0][1]overlay=(38):(H-h-38)[ovr0];[ovr0][2]overlay=(X-w):(Y-h)[ovr1], where X and Y are
        // the gauge start values. The trailing [ovr1] is then removed.
        if (hasOverlays()) {
            result.append(" -filter_complex ");
            if (thirdInputPath != null) {
                if (centerOverlay) {
                    // W and H are the main video size and w and h the overlay size, so this
                    // centres the overlay.
                    result.append(String.format("%s[%s]overlay=(W-w)/2:(H-h)/2%s", filterLabel, thirdInputIndex, overlayLabel));
                } else {
                    // Places the overlay margins pixels in from the left edge and from the bottom
                    // edge.
                    result.append(String.format("%s[%s]overlay=(%s):(H-h-%s)%s", filterLabel, thirdInputIndex, margins, margins, overlayLabel));
                }
                // The next overlay takes this one's output as its input.
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            if (speedometerPath != null) {
                LiveTelemetryData speedometerTelemetryData = findGaugeData(TelemetryGaugeType.SPEEDOMETER);
                // Gauge start X and Y act as the overlay's right and bottom edges, because w and h
                // are subtracted from them.
                result.append(String.format("%s[%s]overlay=(%s-w):(%s-h)%s", filterLabel, speedometerIndex, speedometerTelemetryData.getGaugeStartX(), speedometerTelemetryData.getGaugeStartY(), overlayLabel));
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            if (dateTimePath != null) {
                LiveTelemetryData dateTimeData = findGaugeData(TelemetryGaugeType.DATE_TIME);
                result.append(String.format("%s[%s]overlay=(%s-w):(%s-h)%s", filterLabel, dateTimeIndex, dateTimeData.getGaugeStartX(), dateTimeData.getGaugeStartY(), overlayLabel));
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            if (maxSpeedPath != null) {
                LiveTelemetryData maxSpeedData = findGaugeData(TelemetryGaugeType.MAX_SPEED);
                result.append(String.format("%s[%s]overlay=(%s-w):(%s-h)%s", filterLabel, maxSpeedIndex, maxSpeedData.getGaugeStartX(), maxSpeedData.getGaugeStartY(), overlayLabel));
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            if (elevationPath != null) {
                LiveTelemetryData elevationData = findGaugeData(TelemetryGaugeType.ELEVATION);
                result.append(String.format("%s[%s]overlay=(%s-w):(%s-h)%s", filterLabel, elevationIndex, elevationData.getGaugeStartX(), elevationData.getGaugeStartY(), overlayLabel));
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            if (altitudePath != null) {
                LiveTelemetryData altitudeData = findGaugeData(TelemetryGaugeType.ALTITUDE);
                result.append(String.format("%s[%s]overlay=(%s-w):(%s-h)%s", filterLabel, altitudeIndex, altitudeData.getGaugeStartX(), altitudeData.getGaugeStartY(), overlayLabel));
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            if (distancePath != null) {
                LiveTelemetryData distanceData = findGaugeData(TelemetryGaugeType.DISTANCE);
                result.append(String.format("%s[%s]overlay=(%s-w):(%s-h)%s", filterLabel, distanceIndex, distanceData.getGaugeStartX(), distanceData.getGaugeStartY(), overlayLabel));
                filterLabel = String.format(";%s", overlayLabel);
                overlayLabel = String.format("[ovr%s]", ++overlayCount);
            }
            // strip the trailing output label so the last overlay feeds the encoder directly
            result.replace(result.length() - overlayLabel.length(), result.length(), "");
        }


        if (secondInputPath != null) {
            // Takes video from the main input and audio from the second input.
            result.append(String.format(" -map 0:v -map %s:a", secondInputIndex));
        }
        if (hasOverlays()) {
            // Filtered video has to be re-encoded; without overlays the video stream is copied
            // unchanged.
            result.append(" -c:v libx264 -preset ultrafast -crf 23");
        } else {
            result.append(" -c:v copy");
        }

        // -t limits the output to duration, and the -y at the start lets ffmpeg overwrite
        // outputPath.
        result
                .append(String.format(" -t %s", duration))
                .append(" ")
                .append(outputPath);
        return result.toString();
    }

    /**
     * True when any image input is set; this decides both whether -filter_complex is written and
     * whether the video is re-encoded.
     */
    private boolean hasOverlays() {
        return thirdInputPath != null
                || speedometerPath != null
                || dateTimePath != null
                || maxSpeedPath != null
                || elevationPath != null
                || altitudePath != null
                || distancePath != null;
    }


    /**
     * Pre-increment, so the first call returns 1.
     */
    private int nextInputIndex() {
        return ++inputCounter;
    }

    /**
     * Returns the first entry whose type equals gaugeType. When none matches, or gaugeType is
     * null, it returns a new LiveTelemetryData that carries only that type, so callers never get
     * null.
     */
    private LiveTelemetryData findGaugeData(TelemetryGaugeType gaugeType) {
        for (LiveTelemetryData data : telemetryData) {
            if (gaugeType != null && gaugeType.equals(data.getType())) {
                return data;
            }
        }
        LiveTelemetryData emptyData = new LiveTelemetryData();
        emptyData.setType(gaugeType);
        return emptyData;
    }
}
