/*
 * Builds the URI that fetches a file's telemetry track from the camera's metadata endpoint. The
 * stored path must be exactly "dir/filename" after one leading slash is dropped. It is parsed
 * again and placed in a query that asks for the "telemetry" track. A front point of view selects
 * the gpMediaMetadata2 endpoint, and any other uses gpMediaMetadata, with the sender's IP address
 * filled into the template.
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
 * {@link com.torterex.wsdk.domain.camera.operation.ICameraCommand} to telemetry track URI for the given GPCameraMedia.
 */
public class TelemetryTrackUrlCommand extends CameraCommandBase<Uri>
{
    private final String mFilePathOnCamera;

    public TelemetryTrackUrlCommand(String filePathOnCamera)
    {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender commandSender)
    {
        return create(commandSender);
    }

    private CameraCommandResult<Uri> create(HttpSenderBase commandSender)
    {
        String folderAndFilename = mFilePathOnCamera;
        if (GpStringUtils.isEmpty(folderAndFilename))
        {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename);
        }

        // A lone "/" is not shortened, so it splits into zero parts and the count check rejects
        // it.
        if (folderAndFilename.startsWith("/") && folderAndFilename.length() > 1)
        {
            folderAndFilename = folderAndFilename.substring(1);
        }
        String[] pathSegments = folderAndFilename.split("/");
        // "A.MP4" gives one part and "a/b/c" gives three, so both are rejected.
        if (pathSegments.length != 2)
        {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename);
        }

        // Catches paths such as "//A.MP4", which split into an empty folder and a filename.
        if (GpStringUtils.isEmpty(pathSegments[0]) || GpStringUtils.isEmpty(pathSegments[1]))
        {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename + ". Empty folder or filename");
        }

        GpFilename gpFilename = new GpFilenameParser().parse(pathSegments[0], pathSegments[1]);
        String relativePath = "/" + gpFilename.getDirectoryName() + "/" + gpFilename.getFileName();
        // If the parser keeps the names as given, "100DIR/A.MP4" yields
        // "?t=tracks&trackNames=telemetry&p=/100DIR/A.MP4".
        String query = "?t=tracks&trackNames=telemetry&p=" + Uri.decode(relativePath);

        String urlTemplate = (gpFilename.getPointOfView() == PointOfView.FRONT)
                ? "http://%1$s:8080/gp/gpMediaMetadata2" + query
                : "http://%1$s:8080/gp/gpMediaMetadata" + query;

        // The only format argument is the IP address, which replaces %1$s.
        return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, urlTemplate, commandSender.getIpAddress())));
    }

    @Override
    public String getCommandKey()
    {
        return "GPCAMERA_MEDIA_GET_TELEMETRY_TRACK";
    }
}
