/*
 * Builds, without contacting the camera, a metadata URL for one file on port 8080 of the connected
 * camera's IP address. Both execute overloads pass their sender to create. It trims the stored
 * path, splits it into folder and filename, and parses the filename to pick the endpoint from the
 * point of view. Any malformed path yields a failed result carrying an error message instead of a
 * URL.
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
 * Command to get the thumbnail URL of the specified filename.
 * This command requires Wifi connect to a GoPro camera
 */
public class ThumbnailUrlCommand extends CameraCommandBase<Uri> {
    private static final String TAG = ThumbnailUrlCommand.class.getSimpleName();
    private final String mFilePathOnCamera;

    /**
     * Constructs {@code ThumbnailUrlCommand} with the given file path that thumbnail will be generated for.
     *
     * @param filePathOnCamera the file path on camera, in the format <dir-name>/<filename-with-extension>
     */
    public ThumbnailUrlCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender cameraConnection) {
        return create(cameraConnection);
    }

    @Override
    public CameraCommandResult<Uri> execute(LegacyCameraCommandSender cameraConnection) {
        return create(cameraConnection);
    }

    private CameraCommandResult<Uri> create(HttpSenderBase cameraConnection) {
        String filePath = mFilePathOnCamera;

        if (GpStringUtils.isEmpty(filePath)) {
            String error = "create: invalid folderAndFilename: " + filePath;
            return new CameraCommandResult<Uri>(error);
        }

        // Only one leading slash is removed, and a bare "/" is kept; that then splits into zero
        // parts and fails the count check.
        if (filePath.startsWith("/") && filePath.length() > 1) {
            filePath = filePath.substring(1);
        }

        String[] folderFilename = filePath.split("/");
        // Exactly one separator is accepted: "a/b/c" gives three parts, and "a/" gives one because
        // split drops trailing empty strings.
        if (folderFilename.length != 2) {
            String error = "create: invalid folderAndFilename: " + filePath;
            return new CameraCommandResult<Uri>(error);
        }

        // Catches an empty folder that still splits into two parts, such as "//x.JPG", which
        // becomes "" and "x.JPG".
        if (!GpStringUtils.isEmpty(folderFilename[0]) &&
                        !GpStringUtils.isEmpty(folderFilename[1])) {
            GpFilenameParser parser = new GpFilenameParser();
            GpFilename gpFile = parser.parse(folderFilename[0], folderFilename[1]);
            String path = "/" + gpFile.getDirectoryName() + "/" + gpFile.getFileName();
            String query = "?p=" + Uri.decode(path);

            String urlTemplate;
            // The parser reports FRONT for "FR" at positions 2–3 or 'F' at position 1; those files
            // use gpMediaMetadata2, every other point of view uses gpMediaMetadata.
            if (gpFile.getPointOfView() == PointOfView.FRONT) {
                urlTemplate = "http://%1$s:8080/gp/gpMediaMetadata2";
            } else {
                urlTemplate = "http://%1$s:8080/gp/gpMediaMetadata";
            }

            urlTemplate += query;
            Uri result = Uri.parse(String.format(Locale.US, urlTemplate, cameraConnection.getIpAddress()));
            return new CameraCommandResult<Uri>(true, result);
        }
        else {
            String error = "create: invalid folderAndFilename: " + filePath + ". Emply folder or filename";
            return new CameraCommandResult<Uri>(error);
        }
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }
}
