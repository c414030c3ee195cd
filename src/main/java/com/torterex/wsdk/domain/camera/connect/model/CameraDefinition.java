/*
 * Describes one connected camera: its hardware info, command tables per network type,
 * capabilities, mode mapper, buffering threshold and parsed settings, and whether WiFi status can
 * arrive as push notifications. The constructor computes that push-notification flag once from the
 * WiFi command set, and supportsWifiAsyncStatusUpdates can override it from global configuration.
 * getSupportedCommands turns a missing map or entry into an empty set, and getSupportedRadios
 * builds on it. The static EMPTY instance gives callers a non-null definition with no commands, no
 * capabilities and empty settings.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;
import com.torterex.wsdk.internal.GpConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CameraDefinition {

    /**
     * Read once when the class loads, so changing the configuration later has no effect on
     * existing or new definitions.
     */
    private static final boolean FORCE_ASYNC_HTTP_STATUS_UPDATER = GpConfiguration.getInstance().alwaysUseHttpAsyncStatusUpdater();

    public static CameraDefinition EMPTY;

    static {
        // EMPTY gets empty settings here because the constructor does not take settings; without
        // this block EMPTY.Settings would be null.
        SettingParser.SettingParseResults parseResults = new SettingParser.SettingParseResults();
        parseResults.SettingsFlatList = Collections.emptyList();
        parseResults.SettingSections = Collections.emptyList();
        parseResults.Filters = new ArrayList<>();
        parseResults.Commands = new ArrayMap<>();
        parseResults.Modes = EnumSet.noneOf(CameraModes.class);
        CameraHardwareInfo emptyCameraInfo = new CameraHardwareInfo.Builder().build();
        // With an empty supported-command map the WIFI lookup in the constructor yields null, so
        // EMPTY never reports WiFi push updates on its own.
        EMPTY = new CameraDefinition(emptyCameraInfo, new ArrayMap<String, String>(), new ArrayMap<GpNetworkType, Set<String>>(), EnumSet.noneOf(CameraCapability.class), ICameraModeMapper.EMPTY, 100000);
        EMPTY.Settings = parseResults;
    }

    /**
     * A Guid differentiating this camera and its specific connection/settings
     * from another camera or later connection.
     *
     * Currently this is a transient value per client connect.
     */
    private final String mCameraGuid = UUID.randomUUID().toString();

    /**
     * Not set by either constructor; stays null until a caller assigns parse results.
     */
    public SettingParser.SettingParseResults Settings;

    public static class VersionParseResult
    {
        public String modelString;
        public GpVersion gpVersion;
    }

    public static VersionParseResult parseCameraVersion(String cameraVersion)
    {

        if (TextUtils.isEmpty(cameraVersion))
        {
            return null;
        }

        String[] split = TextUtils.split(cameraVersion, "[.]");
        if (split != null && split.length != 0 && split.length > 3)
        {
            VersionParseResult result = new VersionParseResult();
            result.modelString = split[0] + "." + split[1];;

            GpVersion gpVersion = new GpVersion(Integer.parseInt(split[2]),
                                                Integer.parseInt(split[3]),
                                                split.length >= 5 ? Integer.parseInt(split[4]) : 0);

            result.gpVersion = gpVersion;
            return result;
        }

        return null;
    }

    private final Map<GpNetworkType, Set<String>> mSupportedCommandMap;
    private final EnumSet<CameraCapability> mCapabilities;
    private final Map<String, String> mCommandMap;
    private final Map<String, String> mLegacySettingMap;

    private final CameraHardwareInfo mCameraInfo;
    private final long mBufferingThreshold;
    private final boolean mSupportsWifiAsyncStatusUpdates;

    private final ICameraModeMapper mCameraModeMapper;

    /**
     * Same as the full constructor with no legacy setting map, so getLegacySettingMap returns null
     * for these definitions.
     */
    public CameraDefinition(CameraHardwareInfo cameraInfo, Map<String, String> commandMap, Map<GpNetworkType, Set<String>> supportedCommandMap,
                            EnumSet<CameraCapability> capabilities, ICameraModeMapper cameraModeMapper, long bufferingThreshold) {

        this(cameraInfo, commandMap, supportedCommandMap, capabilities, cameraModeMapper, bufferingThreshold, null);

    }

    public CameraDefinition(CameraHardwareInfo cameraInfo, Map<String, String> commandMap, Map<GpNetworkType, Set<String>> supportedCommandMap,
                            EnumSet<CameraCapability> capabilities, ICameraModeMapper cameraModeMapper, long bufferingThreshold,
                            Map<String, String> legacySettingsMap) {

        // Only cameraInfo is checked; supportedCommandMap is read below without a check, so it
        // must not be null here.
        if (cameraInfo == null) {
            throw new IllegalArgumentException("CameraInfo is a required field, can't be null");
        }
        // Maps and the capability set are stored by reference, not copied, so later changes by the
        // caller show through the getters.
        mLegacySettingMap = legacySettingsMap;
        mCommandMap = commandMap;
        mSupportedCommandMap = supportedCommandMap;
        mCapabilities = capabilities;
        mCameraInfo = cameraInfo;
        mBufferingThreshold = bufferingThreshold;
        mCameraModeMapper = cameraModeMapper;

        Set<String> wifiStrings = supportedCommandMap.get(GpNetworkType.WIFI);
        Log.d("CameraDefinition", "WIFI SUPPORTED COMMANDS: " + wifiStrings);
        // True only when the WIFI entry exists and the push-notification command is in both the
        // SDK-wide WiFi command list and this camera's WIFI set.
        mSupportsWifiAsyncStatusUpdates = wifiStrings != null && CommandConfig.getWifiSupportedCommands().contains("GPCAMERA_WIFI_PUSH_NOTIFICATION_ENABLED") && wifiStrings.contains("GPCAMERA_WIFI_PUSH_NOTIFICATION_ENABLED");
    }

    /**
     * @return String guid randomly generated for this camera definition instance.
     */
    public String getCameraGuid() {
        return mCameraGuid;
    }

    public String getCameraFirmwareVersion() {
        // Returns an empty string instead of null when no firmware version is known.
        if(mCameraInfo == null || mCameraInfo.getFirmwareVersion() == null) {
            return "";
        }
        return mCameraInfo.getFirmwareVersion();
    }

    public long getBufferingThreshold() {
        return mBufferingThreshold;
    }

    public CameraHardwareInfo getCameraInfo()
    {
        return mCameraInfo;
    }

    public EnumSet<CameraCapability> getCapabilities() {
        return mCapabilities;
    }

    public Map<String, String> getCommandMap() {
        return mCommandMap;
    }

    public ICameraModeMapper getCameraModeMapper() {
        return mCameraModeMapper;
    }

    /**
     * A network type counts as a supported radio only if it has at least one supported command;
     * types with no map entry are left out.
     */
    public EnumSet<GpNetworkType> getSupportedRadios() {
        EnumSet<GpNetworkType> radios = EnumSet.noneOf(GpNetworkType.class);
        GpNetworkType[] values = GpNetworkType.values();
        for (GpNetworkType value : values) {
            Set<String> supportedCommands = getSupportedCommands(value);
            if (supportedCommands.size() > 0) {
                radios.add(value);
            }
        }
        return radios;
    }

    /**
     * Never returns null, so callers can call size() or contains() directly.
     */
    public Set<String> getSupportedCommands(GpNetworkType type) {

        Set<String> result = Collections.emptySet();
        if (mSupportedCommandMap != null) {
            result = mSupportedCommandMap.get(type);
            if (result == null) {
                result = Collections.emptySet();
            }
        }
        return result;
    }

    public Map<String, String> getLegacySettingMap() {
        return mLegacySettingMap;
    }

    public boolean supportsWifiAsyncStatusUpdates() {

        // The configuration flag forces async updates only for a model number of 19; every other
        // model falls back to the value computed in the constructor.
        if(FORCE_ASYNC_HTTP_STATUS_UPDATER &&
                getCameraInfo().getModelNumber() == 19) {
            return true;
        }
        return mSupportsWifiAsyncStatusUpdates;
    }
}
