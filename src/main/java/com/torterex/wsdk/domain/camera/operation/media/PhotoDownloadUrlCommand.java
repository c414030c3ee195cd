/*
 * Produces a photo's download URI. When the URL is not upscaled, the work goes to a
 * ScreennailUrlCommand processed by the same sender. Otherwise the stored path must be
 * "dir/filename", and the URI is formatted from the template plus that path, with the sender's IP
 * address and the inherited DCIM root path as arguments.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.common.GpStringUtils;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

import java.util.Locale;

public class PhotoDownloadUrlCommand extends MediaDownloadUrlCommand
{
    private final ICameraCommand<Uri> mScreennailUriCommand;

    public PhotoDownloadUrlCommand(String primaryFilePathOnCamera, boolean upscaledUrl)
    {
        super(primaryFilePathOnCamera, upscaledUrl);
        // The screennail command exists only for non-upscaled URLs, so its presence alone picks
        // the branch in create.
        mScreennailUriCommand = upscaledUrl ? null : new ScreennailUrlCommand(primaryFilePathOnCamera, false);
    }

    @Override
    protected CameraCommandResult<Uri> create(HttpSenderBase sender, String urlTemplate)
    {
        if (mScreennailUriCommand != null)
        {
            return sender.process(mScreennailUriCommand);
        }

        String fileRelativePath = this.mPrimaryFilePathOnCamera;
        if (fileRelativePath.startsWith("/"))
        {
            fileRelativePath = fileRelativePath.substring(1);
        }
        // One leading slash is removed first. "100DIR/A.JPG" splits into two parts and passes,
        // while "A.JPG" and "a/b/c" fail.
        String[] pathSegments = fileRelativePath.split("/");
        if (pathSegments.length != 2 || GpStringUtils.isEmpty(pathSegments[0]) || GpStringUtils.isEmpty(pathSegments[1]))
        {
            return new CameraCommandResult<>(false, null, "Invalid file path format.  Expect <dirName>/<filename>: " + mPrimaryFilePathOnCamera);
        }

        String dirName = pathSegments[0];
        String filename = pathSegments[1];

        String dcimRootPath = getDCIMRootPath(dirName, filename);

        String p = fileRelativePath.startsWith("/") ? fileRelativePath : ("/" + fileRelativePath);
        // The path is appended to the template before formatting, and the IP address and DCIM root
        // path are the format arguments.
        return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, urlTemplate + p, sender.getIpAddress(), dcimRootPath)));
    }

    @Override
    public String getCommandKey()
    {
        return "LOCAL_WIFI";
    }
}
