// Stand-in for FFmpegMediaMetadataRetriever (com.github.wseemann:FFmpegMediaMetadataRetriever), whose
// class loads Android-only native libraries and so cannot run on this host. It runs Debian's
// ffprobe instead.
package wseemann.media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a media file's metadata with ffprobe and answers as strings: "duration" in whole
 * milliseconds, and for the first video stream "video_width", "video_height" and "framerate"
 * (frames per second as a decimal). A value the file does not have reads as null.
 */
public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_DURATION = "duration";

    private static final String FFPROBE = "/usr/bin/ffprobe";

    private Map<String, String> metadata = Collections.emptyMap();

    /**
     * @throws IllegalArgumentException when the path is null or ffprobe cannot read the file
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        ProcessBuilder builder = new ProcessBuilder(FFPROBE, "-v", "error",
                "-select_streams", "v:0",
                "-show_entries", "format=duration:stream=width,height,avg_frame_rate,r_frame_rate",
                "-of", "default=noprint_wrappers=1", path);
        builder.redirectErrorStream(true);
        Map<String, String> fields = new HashMap<>();
        StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            Process process = builder.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    int separator = line.indexOf('=');
                    if (separator > 0) {
                        fields.put(line.substring(0, separator), line.substring(separator + 1).trim());
                    }
                }
            }
            exitCode = process.waitFor();
        } catch (IOException e) {
            throw new IllegalArgumentException("setDataSource failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalArgumentException("setDataSource interrupted", e);
        }
        if (exitCode != 0) {
            throw new IllegalArgumentException("setDataSource failed: " + output.toString().trim());
        }

        Map<String, String> values = new HashMap<>();
        String duration = fields.get("duration");
        if (isNumber(duration)) {
            values.put(METADATA_KEY_DURATION,
                    String.valueOf(new BigDecimal(duration).movePointRight(3).longValue()));
        }
        if (isNumber(fields.get("width"))) {
            values.put("video_width", fields.get("width"));
        }
        if (isNumber(fields.get("height"))) {
            values.put("video_height", fields.get("height"));
        }
        Double frameRate = parseRate(fields.get("avg_frame_rate"));
        if (frameRate == null) {
            frameRate = parseRate(fields.get("r_frame_rate"));
        }
        if (frameRate != null) {
            values.put("framerate", String.valueOf(frameRate));
        }
        metadata = values;
    }

    public String extractMetadata(String key) {
        return metadata.get(key);
    }

    public void release() {
        metadata = Collections.emptyMap();
    }

    private static boolean isNumber(String value) {
        return value != null && value.matches("\\d+(\\.\\d+)?");
    }

    /**
     * A rate such as "30000/1001"; "0/0" and other unknown rates give null.
     */
    private static Double parseRate(String rate) {
        if (rate == null || !rate.matches("\\d+/\\d+")) {
            return null;
        }
        String[] parts = rate.split("/");
        double numerator = Double.parseDouble(parts[0]);
        double denominator = Double.parseDouble(parts[1]);
        return numerator > 0 && denominator > 0 ? numerator / denominator : null;
    }
}
