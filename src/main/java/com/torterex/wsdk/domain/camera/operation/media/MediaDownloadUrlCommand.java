/*
 * Base class for commands that produce a download URI for a media file. The two execute overloads
 * differ only in the DCIM root format string they pass to the subclass's create. The
 * control-channel sender gets a fixed template, and the legacy sender supplies its own through
 * getDCIMRootFormatString. Subclasses can call getDCIMRootPath to choose between the primary and
 * secondary video path segments. It decides by the point of view parsed from the file name and
 * directory.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilename;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilenameParser;
import com.torterex.wsdk.domain.camera.operation.media.filename.PointOfView;

public abstract class MediaDownloadUrlCommand extends CameraCommandBase<Uri> {

    private static final String MEDIA_PRIMARY_VIDEOS_DCIM_PATH = "videos";
    private static final String MEDIA_SECONDARY_VIDEOS_DCIM_PATH = "videos2";
    private static final String MEDIA_DCIM_ROOT_URL = "http://%1$s:8080/%2$s/DCIM";
    /**
     * These fields are package-private and final so that subclasses in this package can read them
     * when building the URI in create.
     */
    final GpFilenameParser mGpFilenameParser;
    final String mPrimaryFilePathOnCamera;
    final boolean mIsHighRes;

    public MediaDownloadUrlCommand(String filePathOnCamera, boolean isHighRes) {
        super();
        mPrimaryFilePathOnCamera = filePathOnCamera;
        mIsHighRes = isHighRes;
        mGpFilenameParser = new GpFilenameParser();
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender sender) {
        return create(sender, MEDIA_DCIM_ROOT_URL);
    }

    @Override
    public CameraCommandResult<Uri> execute(LegacyCameraCommandSender sender) {
        // The format string comes from the legacy sender itself instead of the fixed template used
        // above.
        return create(sender, sender.getDCIMRootFormatString());
    }

    /**
     * Only a FRONT point of view maps to "videos2"; every other parsed value falls through to
     * "videos".
     */
    protected String getDCIMRootPath(String fileName, String directory) {
        final GpFilename parseResult = mGpFilenameParser.parse(fileName, directory);
        if (parseResult.getPointOfView() == PointOfView.FRONT) {
            return MEDIA_SECONDARY_VIDEOS_DCIM_PATH;
        }
        else {
            return MEDIA_PRIMARY_VIDEOS_DCIM_PATH;
        }
    }

    /**
     * Receives the sender and the chosen root format string, and must return the finished URI
     * result.
     */
    protected abstract CameraCommandResult<Uri> create(HttpSenderBase sender, String urlFormatString);
}
