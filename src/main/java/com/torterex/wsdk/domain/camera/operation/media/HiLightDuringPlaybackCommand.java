/*
 * Tags a moment in a video on the camera with one gpControl command and answers the tagged
 * position on success. The path and the position go into the query as given: path
 * "100GOPRO/GOPR0001.MP4" with position 4200 gives "...playback?p=100GOPRO/GOPR0001.MP4&tag=4200".
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Adds a HiLight tag to a video on the camera at a playback position
 * (/gp/gpControl/command/storage/tag_moment/playback?p=&lt;path&gt;&amp;tag=&lt;position&gt;). On success
 * the result holds the tagged position.
 */
public class HiLightDuringPlaybackCommand extends CameraCommandBase<Long> {

    private final String mFilePathOnCamera;
    private final long mPosition;

    public HiLightDuringPlaybackCommand(String filePathOnCamera, long position) {
        mFilePathOnCamera = filePathOnCamera;
        mPosition = position;
    }

    @Override
    public CameraCommandResult<Long> execute(GpControlHttpCommandSender commandSender) {
        final boolean success = commandSender.sendCommand("/command/storage/tag_moment/playback?p="
                + mFilePathOnCamera + "&tag=" + mPosition);
        // On failure the data is null rather than the position, so a non-null getData means the
        // camera accepted the tag.
        return new CameraCommandResult<>(success, success ? mPosition : null);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT";
    }
}
