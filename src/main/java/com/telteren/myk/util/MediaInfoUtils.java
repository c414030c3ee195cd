/*
 * Static helpers for media display and diagnostics: download percentages, duration text, megabyte
 * sizes, date and time formatting through AppConstants patterns, a device and app summary for
 * logs, and reading video dimensions from a file. The methods share no state; the three date
 * formatters all convert epoch milliseconds through one private helper that returns a
 * ZonedDateTime.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Pair;

import com.telteren.myk.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class MediaInfoUtils {

    /**
     * A finished download always reads 100 regardless of the counts. Otherwise the value is
     * multiplied before dividing so integer division keeps whole percents: 37 of 80 gives 3700 /
     * 80 = 46.
     */
    public static int percentage(long value, long length, boolean fileDownloaded) {
        if (fileDownloaded) {
            return 100;
        }

        long percentage = 100 * value / length;
        return (int)percentage;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds for the string resource: 3725 gives 1,
     * 2, 5. The Integer is unboxed, so it must not be null.
     */
    public static String formatDurationSeconds(Context context, Integer intDuration) {
        int hours = intDuration / 3600;
        int minutes = (intDuration % 3600) / 60;
        int seconds = intDuration % 60;

        return context.getString(R.string.media_duration_as_string_value, hours, minutes, seconds);
    }

    /**
     * Subtracts each whole unit before taking the next smaller one: 3723456 ms gives 1 hour, 2
     * minutes, 3 seconds and 456 ms.
     */
    public static String formatDurationMillis(Context context, long duration) {
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long hoursInMillis = TimeUnit.HOURS.toMillis(hours);
        duration = duration - hoursInMillis;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        long minutesInMillis = TimeUnit.MINUTES.toMillis(minutes);
        duration = duration - minutesInMillis;

        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        long secondsInMillis = TimeUnit.SECONDS.toMillis(seconds);
        duration = duration - secondsInMillis;

        long millis = duration;
        return context.getString(R.string.media_duration_as_string_with_millis_value, hours, minutes, seconds, millis);
    }

    /**
     * Zero returns at once. Other sizes are divided by 1048576 and rounded up to two decimals, so
     * 1048577 bytes, about 1.000001, becomes 1.01.
     */
    public static double bytesToMegabytes(long bytes) {
        if (bytes == 0)
            return bytes;

        double megabytes = bytes / 1048576.0;
        BigDecimal truncatedMegabytes = new BigDecimal(megabytes);
        truncatedMegabytes = truncatedMegabytes.setScale(2, RoundingMode.CEILING);
        return truncatedMegabytes.doubleValue();
    }

    public static String formatDate(long millis, ZoneId zoneId) {
        return toZonedDateTime(millis, zoneId).toLocalDate().format(AppConstants.dateFormat);
    }

    public static String formatTime(long millis, ZoneId zoneId) {
        return toZonedDateTime(millis, zoneId).toLocalTime().format(AppConstants.timeFormat);
    }

    /**
     * Unlike formatDate and formatTime, this one always uses the device's default time zone.
     */
    public static String formatDateTime(long millis) {
        return toZonedDateTime(millis, ZoneOffset.systemDefault()).toLocalDateTime().format(AppConstants.dateTimeFormat);
    }

    private static ZonedDateTime toZonedDateTime(long millis, ZoneId zoneId) {
        Instant instant = Instant.ofEpochMilli(millis);
        ZonedDateTime zonedDateTime = instant.atZone(zoneId);
        return zonedDateTime;
    }

    /**
     * Builds a multi-line summary with System.lineSeparator between lines and none after the last.
     * If the app's own package info cannot be read, the two version lines are left out and the
     * rest still follows.
     */
    public static String buildDeviceInfo(Context context, boolean distributedThroughGoogleStore) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("App start => Device Info =>").append(System.lineSeparator());

        stringBuilder.append(String.format("Google store user: %s", distributedThroughGoogleStore)).append(System.lineSeparator());

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            stringBuilder.append(String.format("Version Name: %s", versionName)).append(System.lineSeparator());
            stringBuilder.append(String.format("Version Code: %s", versionCode)).append(System.lineSeparator());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        stringBuilder.append(String.format("Manufacture: %s", Build.MANUFACTURER)).append(System.lineSeparator());
        stringBuilder.append(String.format("Brand: %s", Build.BRAND)).append(System.lineSeparator());
        stringBuilder.append(String.format("MODEL: %s", Build.MODEL)).append(System.lineSeparator());
        stringBuilder.append(String.format("Android Version: %s", Build.VERSION.RELEASE)).append(System.lineSeparator());
        stringBuilder.append(String.format("Android SDK: %s", Build.VERSION.SDK_INT)).append(System.lineSeparator());
        stringBuilder.append(String.format("Device: %s", Build.DEVICE));

        return stringBuilder.toString();
    }

    /**
     * Returns width and height in pixels, or null when the file cannot be read or either value is
     * missing, because Integer.valueOf on null throws a NumberFormatException, which is a
     * RuntimeException.
     */
    public static Pair<Integer, Integer> getVideoSize(final File file) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());

            final String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            return new Pair<>(Integer.valueOf(width), Integer.valueOf(height));

        } catch (RuntimeException ex) {
            Timber.i("getVideoSize() => unable to retrieve meta data of file => error: %s", ex.getMessage());
            return null;
        } finally {
            // The retriever is released on every path; a failure to release is only logged, so it
            // never replaces the returned value.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (RuntimeException | IOException ex) {
                    Timber.i("getVideoSize() => unable to release retriever => error: %s", ex.getMessage());
                }
            }
        }
    }
}
