package com.torterex.wsdk.domain.camera.setting.parser;

import com.google.gson.annotations.SerializedName;

/**
 * The camera's answer to gpControl/info, read with Gson: {"info": {...}}.
 */
public class GsonCameraInfoResponse {

    @SerializedName("info")
    public GsonSettingModels.CameraInfo info;
}
