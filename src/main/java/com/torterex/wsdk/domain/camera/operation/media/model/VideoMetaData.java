package com.torterex.wsdk.domain.camera.operation.media.model;

import com.google.gson.annotations.SerializedName;

/**
 * Video info the camera answers for a clip (gpMediaMetadata, t=videoinfo), read with Gson.
 */
public class VideoMetaData {

    /**
     * HiLight tags of the clip; null when the camera sent none.
     */
    @SerializedName("tags")
    public int[] tags;
}
