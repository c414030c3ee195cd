/*
 * Builds the screennail URI for a file on the camera, and both execute overloads share create.
 * Videos are delegated to ThumbnailUrlCommand through the same sender. A photo path must be
 * "dir/filename" after one leading slash is dropped. It is parsed again, placed in a "p" query
 * with "t=scr", and aimed at the gpMediaMetadata2 endpoint for the front point of view or
 * gpMediaMetadata otherwise, with the sender's IP address filled into the template.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.common.GpStringUtils;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilename;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilenameParser;
import com.torterex.wsdk.domain.camera.operation.media.filename.PointOfView;

import java.util.Locale;

/**
 * {@link com.torterex.wsdk.domain.camera.operation.ICameraCommand} to screennail URI for the given GPCameraMedia.
 */
public class ScreennailUrlCommand extends CameraCommandBase<Uri>
{
    private final String mFilePathOnCamera;
    private final boolean mIsVideo;

    public ScreennailUrlCommand(String filePathOnCamera, boolean isVideo)
    {
        mFilePathOnCamera = filePathOnCamera;
        mIsVideo = isVideo;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender commandSender)
    {
        return create(commandSender);
    }

    @Override
    public CameraCommandResult<Uri> execute(LegacyCameraCommandSender commandSender)
    {
        return create(commandSender);
    }

    private CameraCommandResult<Uri> create(HttpSenderBase commandSender)
    {
        if (mIsVideo)
        {
            return commandSender.process(new ThumbnailUrlCommand(mFilePathOnCamera));
        }

        String folderAndFilename = mFilePathOnCamera;
        if (GpStringUtils.isEmpty(folderAndFilename))
        {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename);
        }

        // The length check leaves a bare "/" as it is. It then splits into zero parts and fails
        // the count check below.
        if (folderAndFilename.startsWith("/") && folderAndFilename.length() > 1)
        {
            folderAndFilename = folderAndFilename.substring(1);
        }
        String[] pathSegments = folderAndFilename.split("/");
        // "A/B/C" fails here. "//A.JPG" loses one slash, becomes "/A.JPG" and splits into "" and
        // "A.JPG", so it passes this check and is caught as an empty folder next.
        if (pathSegments.length != 2)
        {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename);
        }

        if (GpStringUtils.isEmpty(pathSegments[0]) || GpStringUtils.isEmpty(pathSegments[1]))
        {
            return new CameraCommandResult<>("create: invalid folderAndFilename: " + folderAndFilename + ". Empty folder or filename");
        }

        GpFilename gpFilename = new GpFilenameParser().parse(pathSegments[0], pathSegments[1]);
        String relativePath = "/" + gpFilename.getDirectoryName() + "/" + gpFilename.getFileName();
        // If the parser keeps the names as given, "/100DIR/A.JPG" yields "?p=/100DIR/A.JPG&t=scr".
        String query = "?p=" + Uri.decode(relativePath) + "&t=scr";

        // %1$s receives the IP address in the format call below.
        String urlTemplate = (gpFilename.getPointOfView() == PointOfView.FRONT)
                ? "http://%1$s:8080/gp/gpMediaMetadata2" + query
                : "http://%1$s:8080/gp/gpMediaMetadata" + query;

        return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, urlTemplate, commandSender.getIpAddress())));
    }

    @Override
    public String getCommandKey()
    {
        return "LOCAL_WIFI";
    }
}
