/*
 * Removes the tag at a position in a video on the camera with one gpControl command. The path and
 * the position go into the query unchanged, as in
 * "...playback/remove?p=100GOPRO/GOPR0001.MP4&tag=4200". The add command answers the position, but
 * this one answers only a success flag.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Removes the HiLight tag at a position from a video on the camera
 * (/gp/gpControl/command/storage/tag_moment/playback/remove?p=&lt;path&gt;&amp;tag=&lt;position&gt;).
 */
public class RemoveHiLightDuringPlaybackCommand extends CameraCommandBase<Boolean> {

    private final String mFilePathOnCamera;
    private final long mPosition;

    public RemoveHiLightDuringPlaybackCommand(String filePathOnCamera, long position) {
        mFilePathOnCamera = filePathOnCamera;
        mPosition = position;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender commandSender) {
        final boolean success = commandSender.sendCommand("/command/storage/tag_moment/playback/remove?p="
                + mFilePathOnCamera + "&tag=" + mPosition);
        // The data repeats the success flag, so it is never null.
        return new CameraCommandResult<>(success, success);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT";
    }
}
