/*
 * Builds, without any network request, the URL from which the camera serves the audio track of a
 * media file. execute passes the sender to create, which checks that the stored path is exactly
 * one folder and one file name, runs both through GpFilenameParser, and picks the metadata
 * endpoint from the parsed point of view. The sender only supplies its IP address, which fills the
 * %1$s host placeholder. Failures come back as a CameraCommandResult carrying an error message.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.common.GpStringUtils;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilename;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilenameParser;
import com.torterex.wsdk.domain.camera.operation.media.filename.PointOfView;

import java.util.Locale;

/**
 * Creates the url file path
 *
 */
public class AudioTrackUrlCommand extends CameraCommandBase<Uri> {

    /**
     * Path such as "/100GOPRO/GOPR0001.MP4"; the leading slash is optional.
     */
    private final String mFilePathOnCamera;

    public AudioTrackUrlCommand(String filePathOnCamera) {
        this.mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender sender) {
        return create(sender);
    }

    private CameraCommandResult<Uri> create(HttpSenderBase sender) {
        String folderAndFilename = mFilePathOnCamera;
        if (GpStringUtils.isEmpty(folderAndFilename)) {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename);
        }

        // Dropping one leading slash makes "/100GOPRO/GOPR0001.MP4" split into two parts rather
        // than three with an empty first one.
        if (folderAndFilename.startsWith("/") && folderAndFilename.length() > 1) {
            folderAndFilename = folderAndFilename.substring(1);
        }

        String[] parts = folderAndFilename.split("/");
        if (parts.length != 2) {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename);
        }

        // A path such as "//X.MP4" becomes "/X.MP4" and splits into "" and "X.MP4", so it passes
        // the count check but fails here.
        if (!GpStringUtils.isEmpty(parts[0]) && !GpStringUtils.isEmpty(parts[1])) {
            GpFilename fn = new GpFilenameParser().parse(parts[0], parts[1]);
            // The path is rebuilt from the parser's directory and file name and percent-decoded
            // before it goes into the query.
            final String decodedFilePathOnCamera = Uri.decode("/" + fn.getDirectoryName() + "/" + fn.getFileName());
            String queryStart = "?t=tracks&trackNames=audio&p=" + decodedFilePathOnCamera;
            String httpPattern;
            // front-facing media is served from the second metadata endpoint
            if (fn.getPointOfView() == PointOfView.FRONT) {
                httpPattern = "http://%1$s:8080/gp/gpMediaMetadata2" + queryStart;
            } else {
                httpPattern = "http://%1$s:8080/gp/gpMediaMetadata" + queryStart;
            }

            final Uri url = Uri.parse(String.format(Locale.US, httpPattern, sender.getIpAddress()));
            return new CameraCommandResult<>(true, url);
        } else {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename + ". Empty folder or filename");
        }

    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_GET_AUDIO_TRACK";
    }
}
