/*
 * Gives the rest of the SDK one entry point for media work on the camera: highlight tagging, media
 * listing, metadata, download and preview URIs, deletion and SD card queries. Each method builds
 * one command object and hands it to the injected ICameraCommandSender's process. Some methods
 * return the full CameraCommandResult. Others reduce it to getData, which the URI getters do, or
 * to isSuccess, which the delete methods do. fetchHilightTags builds on getVideoMetaData, and
 * getMediaList asks the sender which listing command it supports. The sender is the only state,
 * and it is shared by every call.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraSessionFile;
import com.torterex.wsdk.domain.camera.operation.media.model.GpPhotoMetaData;
import com.torterex.wsdk.domain.camera.operation.media.model.GpVideoMetaDataV4;
import com.torterex.wsdk.domain.camera.operation.media.model.GpVideoMetaDataV5;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;
import com.torterex.wsdk.domain.camera.operation.media.model.VideoMetaData;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GpMediaGateway {

    /**
     * Every call goes through this sender, and the gateway keeps no other state.
     */
    private final ICameraCommandSender mSenderManager;

    public GpMediaGateway(final ICameraCommandSender commandSender) {
        mSenderManager = commandSender;
    }

    public CameraCommandResult<Long> createHiLight(String filePathOnCamera, long duration) {
        return mSenderManager.process(new HiLightDuringPlaybackCommand(filePathOnCamera, duration));
    }

    public CameraCommandResult<Boolean> removeHiLight(String filePathOnCamera, long newtag) {
        return mSenderManager.process(new RemoveHiLightDuringPlaybackCommand(filePathOnCamera, newtag));
    }

    public CameraCommandResult<Boolean> createPhotoHiLight(String filePathOnCamera) {
        return mSenderManager.process(new HiLightPhotoCommand(filePathOnCamera));
    }

    public CameraCommandResult<Boolean> removePhotoHiLight(String filePathOnCamera) {
        return mSenderManager.process(new RemovePhotoHiLightCommand(filePathOnCamera));
    }
    
    /**
     * When the sender reports GPCAMERA_MEDIA_LIST_EX as available, the extended listing command is
     * used; otherwise the plain one is used. Both produce a MediaResponse of GpCameraMedia.
     */
    public CameraCommandResult<MediaResponse<GpCameraMedia>> getMediaList() {
        if (mSenderManager.isCommandAvailable("GPCAMERA_MEDIA_LIST_EX")) {
            return mSenderManager.process(GetCameraMediaExCommand.newInstance());
        }
        return mSenderManager.process(GetCameraMediaCommand.newInstance());
    }

    /**
     * Unlike the overload without arguments, this one never checks for the extended command and
     * always uses GetCameraMediaCommand with the caller's factory.
     */
    public <T> CameraCommandResult<MediaResponse<T>> getMediaList(ICameraMediaFactory<T> factory) {
        return mSenderManager.process(new GetCameraMediaCommand<T>(factory));
    }

    /**
     * Returns the plain VideoMetaData form, which fetchHilightTags relies on. The V4 and V5
     * variants below return their own model types.
     */
    public CameraCommandResult<VideoMetaData> getVideoMetaData(String filePathOnCamera) {
        return mSenderManager.process(new GetVideoInfoCommand(filePathOnCamera));
    }

    public CameraCommandResult<GpVideoMetaDataV4> getVideoMetaDataV4(String filePathOnCamera) {
        return mSenderManager.process(new GetVideoInfoCommandV4(filePathOnCamera));
    }

    public CameraCommandResult<GpVideoMetaDataV5> getVideoMetaDataV5(String filePathOnCamera) {
        return mSenderManager.process(new GetVideoInfoCommandV5(filePathOnCamera));
    }

    public CameraCommandResult<GpPhotoMetaData> getPhotoMetaData(String filePathOnCamera) {
        return mSenderManager.process(new GetPhotoInfoCommand(filePathOnCamera));
    }

    /**
     * Returns the raw bytes from the command, with no parsing at this level.
     */
    public CameraCommandResult<byte[]> getGlobalGpmf(String filePathOnCamera) { return mSenderManager.process(new GetGlobalGpmfCommand(filePathOnCamera)); }

    public CameraCommandResult<Integer> getVideoDuration(String filePathOnCamera) {
        return mSenderManager.process(new VideoDurationCommand(filePathOnCamera));
    }

    /**
     * Callers can tell three outcomes apart: null when the metadata command failed, an empty list
     * when it succeeded with no data or no tags, and otherwise the tags sorted in ascending order.
     */
    public List<Integer> fetchHilightTags(final String filePathOnCamera) {
        CameraCommandResult<VideoMetaData> commandResult = getVideoMetaData(filePathOnCamera);
        // A failure returns null rather than an empty list, so callers must null-check before
        // iterating.
        if (!commandResult.isSuccess()) {
            return null;
        }

        final VideoMetaData metaData = commandResult.getData();
        if (metaData == null || metaData.tags == null) {
            return new ArrayList<>();
        }

        // The list is presized to the tag count, and each tag is boxed in its original order
        // before sorting.
        List<Integer> tags = new ArrayList<>(metaData.tags.length);
        for (int i = 0; i < metaData.tags.length; i++) {
            tags.add(Integer.valueOf(metaData.tags[i]));
        }
        // Sort the result values.
        Collections.sort(tags, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Orders in ascending order. Equality is tested on intValue because == between two
                // Integer objects compares references. For example, tags 3000, 1200 and 4500 sort
                // to 1200, 3000 and 4500.
                return lhs > rhs ? 1 : (lhs.intValue() == rhs.intValue() ? 0 : -1);
            }
        });
        return tags;
    }

    /**
     * This getter and the other URI getters below return only getData and drop the success flag,
     * so the caller gets whatever data the result holds.
     */
    public Uri getThumbnailUri(String filePathOnCamera) {
        return mSenderManager.process(new ThumbnailUrlCommand(filePathOnCamera)).getData();
    }

    public Uri getScreennailUri(String filePathOnCamera, boolean forLowResMedia) {
        return mSenderManager.process(new ScreennailUrlCommand(filePathOnCamera, forLowResMedia)).getData();
    }

    public Uri getPhotoDownloadUri(String filePathOnCamera, boolean medium) {
        return mSenderManager.process(new PhotoDownloadUrlCommand(filePathOnCamera, medium)).getData();
    }

    public Uri getVideoDownloadUri(String filePathOnCamera, boolean forLowRes) {
        return mSenderManager.process(new VideoDownloadUrlCommand(filePathOnCamera, forLowRes)).getData();
    }

    public Uri getTelemetryUri(String filePathOnCamera) {
        return mSenderManager.process(new TelemetryTrackUrlCommand(filePathOnCamera)).getData();
    }

    /**
     * The delete methods reduce the command result to its success flag.
     */
    public boolean deleteFile(String filePathOnCamera) {
        return mSenderManager.process(new DeleteFileCommand(filePathOnCamera)).isSuccess();
    }

    public boolean deleteLastFileOnSD() {
        return mSenderManager.process(new DeleteLastFileCommand()).isSuccess();
    }

    public boolean deleteAllFilesOnSD() {
        return mSenderManager.process(new DeleteAllFilesCommand()).isSuccess();
    }

    public CameraCommandResult<MediaResponse<GpCameraSessionFile>> getSessionFiles() {
        return mSenderManager.process(GetSessionFilesCommand.newInstance());
    }

    public CameraCommandResult<String> getSdCardId() {
        return mSenderManager.process(new GetSdcardIdCommand());
    }

}
