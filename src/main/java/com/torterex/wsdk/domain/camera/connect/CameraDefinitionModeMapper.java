package com.torterex.wsdk.domain.camera.connect;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.parser.GsonSettingModels;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps the SDK's camera modes to the camera's own mode and sub-mode numbers and back, using the
 * camera_mode_map of the camera's settings. Entries marked "read" only translate status values into
 * modes, entries marked "write" only give the numbers to set a mode, "read_write" do both.
 */
public class CameraDefinitionModeMapper implements ICameraModeMapper {

    private final List<GsonSettingModels.CameraModeMap> mModeMaps;

    CameraDefinitionModeMapper(SettingParser.SettingParseResults parseResults) {
        mModeMaps = parseResults.ModeMaps != null
                ? new ArrayList<>(parseResults.ModeMaps)
                : Collections.<GsonSettingModels.CameraModeMap>emptyList();
    }

    /**
     * The group the camera files the mode under, or Unknown when the camera does not map the mode.
     */
    @Override
    public CameraModes.ModeGroup getModeGroup(CameraModes mode) {
        for (GsonSettingModels.CameraModeMap modeMap : mModeMaps) {
            if (toCameraMode(modeMap.wsdkModeKey) == mode) {
                CameraModes.ModeGroup group = toModeGroup(modeMap.wsdkModeGroupKey);
                if (group != null) {
                    return group;
                }
            }
        }
        return CameraModes.ModeGroup.Unknown;
    }

    /**
     * The camera's mode and sub-mode numbers for the mode, taken from a writable entry if there is
     * one; (-1, -1) when the camera does not map the mode.
     */
    @Override
    public Pair<Integer, Integer> getModeValue(CameraModes mode) {
        GsonSettingModels.CameraModeMap found = null;
        for (GsonSettingModels.CameraModeMap modeMap : mModeMaps) {
            if (toCameraMode(modeMap.wsdkModeKey) != mode) {
                continue;
            }
            if (isWritable(modeMap.mappingType)) {
                found = modeMap;
                break;
            }
            if (found == null && isReadable(modeMap.mappingType)) {
                found = modeMap;
            }
        }
        if (found == null) {
            return Pair.create(-1, -1);
        }
        return Pair.create(found.modeValue, found.subModeValue);
    }

    /**
     * The mode a readable entry gives for the camera's mode and sub-mode numbers (status 43 and
     * 44); CameraModes.Unknown when no entry matches.
     */
    @Override
    public CameraModes readModeFromValues(int modeValue, int subModeValue) {
        for (GsonSettingModels.CameraModeMap modeMap : mModeMaps) {
            if (modeMap.modeValue == modeValue && modeMap.subModeValue == subModeValue
                    && isReadable(modeMap.mappingType)) {
                return toCameraMode(modeMap.wsdkModeKey);
            }
        }
        return CameraModes.Unknown;
    }

    private static boolean isReadable(Settings.ModeMap.Mapping mapping) {
        return mapping == Settings.ModeMap.Mapping.Read || mapping == Settings.ModeMap.Mapping.ReadWrite;
    }

    private static boolean isWritable(Settings.ModeMap.Mapping mapping) {
        return mapping == Settings.ModeMap.Mapping.Write || mapping == Settings.ModeMap.Mapping.ReadWrite;
    }

    private static CameraModes.ModeGroup toModeGroup(Settings.ModeMap.WsdkModeGroup group) {
        if (group == null) {
            return null;
        }
        switch (group) {
            case GroupVideo:
                return CameraModes.ModeGroup.Video;
            case GroupPhoto:
                return CameraModes.ModeGroup.Photo;
            case GroupMultishot:
                return CameraModes.ModeGroup.Multishot;
            default:
                return null;
        }
    }

    /**
     * The camera mode for a mode-map entry's mode; Unknown for none.
     */
    public static CameraModes toCameraMode(Settings.ModeMap.WsdkMode mode) {
        if (mode == null) {
            return CameraModes.Unknown;
        }
        switch (mode) {
            case Video:
                return CameraModes.Video;
            case Photo:
                return CameraModes.Photo;
            case Burst:
                return CameraModes.Burst;
            case Night:
                return CameraModes.Night;
            case TimeLapse:
                return CameraModes.TimeLapse;
            case NightLapse:
                return CameraModes.NightLapse;
            case VideoPlusPhoto:
                return CameraModes.VideoPlusPhoto;
            case Looping:
                return CameraModes.Looping;
            case VideoTimeLapse:
                return CameraModes.VideoTimeLapse;
            default:
                return CameraModes.Unknown;
        }
    }
}
