package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.common.GpStringUtils;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.filename.FileType;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilename;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaQuality;

import java.util.Locale;

/**
 * Command to get the download URL for the specified video file. This command requires Wifi connection to the GoPro camera.
 */
public class VideoDownloadUrlCommand extends MediaDownloadUrlCommand {

    /**
     * Constructs the command to download low-res rendition file or high-res native file.
     *
     * @param primaryFilePathOnCamera  the path for the primary path on camera file, in the format <dir-name>/<filename-with-extension>
     * @param isHighRes determining if high-res media should be downloaded.
     */
    public VideoDownloadUrlCommand(String primaryFilePathOnCamera, boolean isHighRes) {
        super(primaryFilePathOnCamera, isHighRes);
    }

    /**
     * urlTemplate needs the IP address as its first format argument and the result of
     * getDCIMRootPath as its second. The file path is appended to the template before formatting.
     */
    @Override
    protected CameraCommandResult<Uri> create(HttpSenderBase cameraConnection, String urlTemplate) {
        String filePathOnCamera = mPrimaryFilePathOnCamera;

        // Unlike the thumbnail command, a lone "/" is also stripped here. That leaves an empty
        // path, which fails the check below.
        if (filePathOnCamera.startsWith("/")) {
            filePathOnCamera = filePathOnCamera.substring(1);
        }

        String[] folderFilename = filePathOnCamera.split("/");
        if (folderFilename.length == 2 &&
                !GpStringUtils.isEmpty(folderFilename[0]) &&
                !GpStringUtils.isEmpty(folderFilename[1])) {

            // E.g. 100GOPRO/GH010123.MP4 becomes 100GOPRO/GL010123.lrv.
            if (!mIsHighRes) {
                filePathOnCamera = getLowResVideoFilePath(folderFilename[0], folderFilename[1]);
            }

            String dirName = getDCIMRootPath(folderFilename[0], folderFilename[1]);
            // Keeps exactly one slash between the template and the file path.
            String urlPostfix = filePathOnCamera.startsWith("/") ? filePathOnCamera : "/" + filePathOnCamera;
            String relativePath = String.format(Locale.US, urlTemplate + urlPostfix,
                    cameraConnection.getIpAddress(),
                    dirName);

            return new CameraCommandResult<>(true, Uri.parse(relativePath));
        } else {
            return new CameraCommandResult<>(false, null, "Invalid file path format.  Expect <dirName>/<filename>: " + mPrimaryFilePathOnCamera);
        }
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }

    private String getLowResVideoFilePath(String folder, String filename) {
        GpFilename gpFile = mGpFilenameParser.parse(folder, filename, MediaQuality.LOW,
                FileType.LRV);
        return folder + "/" + gpFile.getFileName();
    }
}
