/*
 * Turns a camera's settings description (a JSON stream or a Settings object) into a
 * CameraDefinition, and stores and reads settings bytes in SettingsJsonCache keyed by firmware
 * version. Each public createCameraDefinition overload parses into SettingParseResults plus a tags
 * map and a per-network command map, then hands off to the private overload. That overload fills
 * in missing camera info and may swap in a bundled raw settings file with a higher Version. It
 * then derives capabilities and extra commands from tags, command sets and the settings Version.
 * The gzip helpers inflate a byte array from an offset, and each cache call runs init, one read or
 * write, then finish.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonParseException;
import com.torterex.common.GPByteUtils;
import com.torterex.common.GPNumberUtil;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BluetoothEnabler;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.cache.SettingsJsonCache;
import com.torterex.wsdk.domain.camera.setting.parser.GsonSettingModels;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Holds no state: every call builds its own parser, maps and cache, so one instance can be shared
 * between callers.
 */
class CameraDefinitionHelper {

    /**
     * Thrown when the settings cannot be parsed or no camera info can be found; it carries no
     * message or cause, and callers only learn that a retry is needed.
     */
    public static class NeedsRetryException extends Exception {
    }

    public static final String TAG = CameraDefinitionHelper.class.getSimpleName();

    /**
     * Returns the inflated contents, or EMPTY_BYTES when no gzip stream could be opened. If
     * reading fails partway, the bytes inflated so far are returned instead of an error.
     */
    public byte[] getUncompressedBytes(byte[] bytes, int offset) {
        GZIPInputStream is = getUncompressedStream(bytes, offset);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (is != null) {
            byte[] buffer = new byte[2000];
            int len;
            try {
                // Reads in 2000-byte chunks until read returns -1; a read of 0 bytes writes
                // nothing and the loop continues.
                while ((len = is.read(buffer)) >= 0) {
                    baos.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Log.w(TAG, "getUncompressedBytes: unable to read uncompressed settings.json", e);
            }

            // Closing happens after the loop, so both streams are also closed after an
            // IOException.
            GPStreamUtil.closeQuietly(is);
            GPStreamUtil.closeQuietly(baos);
            return baos.toByteArray();
        }
        return GPByteUtils.EMPTY_BYTES;
    }

    /**
     * Never throws. The GZIPInputStream constructor reads the gzip header at once, so non-gzip
     * data, an offset past the data or null bytes all end in the catch and yield null.
     */
    public GZIPInputStream getUncompressedStream(byte[] bytes, int offset) {
        GZIPInputStream is = null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes, offset, bytes.length - offset);
            is = new GZIPInputStream(bais);
        } catch (Throwable e) {
            Log.w(TAG, "getUncompressedStream: error", e);
        }
        return is;
    }

    /**
     * Opens the cache with init(true), reads the entry for this firmware version and closes it.
     * The result is passed back exactly as getJson returns it.
     */
    public byte[] getCachedSettingsProto(Context context, String firmwareVersion) {
        byte[] bytes;
        SettingsJsonCache cache = new SettingsJsonCache(context);
        cache.init(true);
        bytes = cache.getJson(firmwareVersion);
        cache.finish();
        return bytes;
    }

    /**
     * With inflateZip the data is inflated from offset, and a failed inflate stores an empty
     * array. Without it the whole array is stored and offset is ignored. The result is always
     * true.
     */
    public boolean saveCachedSettingsProto(Context context, String firmwareVersion, byte[] bytes, int offset, boolean inflateZip) {
        Log.d(TAG, "saveCachedSettingsProto: firmwareVersion=" + firmwareVersion);
        byte[] toSave;
        if (inflateZip) {
            toSave = getUncompressedBytes(bytes, offset);
        } else {
            toSave = bytes;
        }

        SettingsJsonCache cache = new SettingsJsonCache(context);
        cache.init(false);
        cache.createOrUpdateJson(firmwareVersion, toSave);
        cache.finish();
        return true;
    }

    /**
     * Parses the JSON stream, converts it to Settings and stores the encoded form uncompressed.
     * Only JsonParseException is caught and logged; other failures reach the caller and nothing is
     * stored.
     */
    public void saveCachedSettingsProto(Context context, String firmwareVersion, InputStream inputStream) {
        try {
            GsonSettingModels.GsonSettingResponse gsonSettingResponse =
                    GsonSettingModels.GsonSettingResponse.newInstance(inputStream);
            Settings settings = gsonSettingResponse.toProto();

            saveCachedSettingsProto(context, firmwareVersion, settings.encode(), 0, false);
        } catch (JsonParseException e) {
            Log.w(TAG, "saveCachedSettingsProto: error saving settings.json to cache", e);
        }
    }

    /**
     * Splits the text form of the settings version into major and minor numbers for
     * getJsonResourceId.
     */
    private Pair<Integer, Integer> getMajorMinorVersions(float v) {
        //Strip out the major and minor
        String versionString = Float.toString(v);
        if (versionString.indexOf(".") == -1) {
            // A string with no dot uses the truncated value as major and 0 as minor.
            return new Pair<>((int) v, 0);
        } else {
            String[] parts = TextUtils.split(versionString, ".");
            // Passes (int) v and 0 as the fallback values to tryParseInt.
            return new Pair<>(GPNumberUtil.tryParseInt(parts[0], (int) v), GPNumberUtil.tryParseInt(parts[1], 0));
        }
    }

    /**
     * Maps a model string and settings major/minor to a bundled raw settings resource. 0 means
     * there is none. For example, HD3.22 with major 2 and minor 1 gives hd3_22_2_2_settings, while
     * minor 2 or an unknown model gives 0.
     */
    private int getJsonResourceId(String model, GpVersion gpVersion, int major, int minor) {
        int resourceId = 0;
        if (model.equals("HD4.01")) {
            if (major != 1) {
                return 0;
            } else
                resourceId = R.raw.hd4_01_1_settings;
        } else if (model.equals("HD4.02")) {
            if (major == 1) {
                resourceId = R.raw.hd4_02_1_settings;
            } else if (major == 4) {
                // gpVersion is the camera firmware version, not the settings version. So HD4.02
                // with settings major 4 picks its file by the firmware major number.
                if (5 == gpVersion.getMajorVersion()) {
                    Log.d(TAG, "getJsonResourceId: hd4_02_5_settings");
                    resourceId = R.raw.hd4_02_5_settings;
                } else {
                    Log.d(TAG, "getJsonResourceId: hd4_02_4_settings");
                    resourceId = R.raw.hd4_02_4_settings;
                }
            }

        } else if (model.equals("HD3.22")) {
            if (major != 2) {
                resourceId = 0;
            } else {
                if (minor < 2) {
                    resourceId = R.raw.hd3_22_2_2_settings;
                }
            }
        } else if (model.equals("HX1.01")) {
            if (major != 2) {
                resourceId = 0;
            } else {
                if (minor < 1) {
                    resourceId = R.raw.hx1_01_2_1_settings;
                }
            }
        } else if (model.equals("HD3.21")) {
            if (major != 2) {
                resourceId = 0;
            } else {
                if (minor < 1) {
                    resourceId = R.raw.hd3_21_2_1_settings;
                }
            }
        }

        return resourceId;
    }

    public CameraDefinition createCameraDefinition(Context context, InputStream is,
                                                   ILabelLookup lookup) throws NeedsRetryException {
        // Passes no fallback camera info, so a stream that lacks camera info throws
        // NeedsRetryException.
        return createCameraDefinition(context, is, lookup, null);
    }

    public CameraDefinition createCameraDefinition(Context context, InputStream is,
                                                   ILabelLookup lookup, GsonSettingModels.CameraInfo cameraInfo)
            throws NeedsRetryException {
        // BLE and WIFI sets are put in before parsing because the private overload calls
        // get(...).size() on both without a null check.
        Map<String, String> tags = new ArrayMap<>();
        Map<GpNetworkType, Set<String>> supportedCommands = new ArrayMap<>();
        supportedCommands.put(GpNetworkType.BLE, new HashSet<String>());
        supportedCommands.put(GpNetworkType.WIFI, new HashSet<String>());

        SettingParser.SettingParseResults sections = null;
        try {
            final SettingParser parser = new SettingParser(lookup);
            // A JsonParseException leaves sections null, which becomes NeedsRetryException below.
            sections = parser.parseSettingSections(is, tags, supportedCommands);
        } catch (JsonParseException e) {
            Log.w(TAG, "createCameraDefinition: json parse exception", e);
        }

        if (sections == null) {
            Log.w(TAG, "createCameraDefinition: error parsing settings.json setting sections");
            throw new NeedsRetryException();
        }

        if (sections.CameraInfo == null) {
            if (cameraInfo == null) {
                Log.w(TAG, "createCameraDefinition: camera info not set");
                throw new NeedsRetryException();
            } else {
                // The caller's camera info is used only when the parsed settings carry none.
                sections.CameraInfo = cameraInfo;
            }
        }

        // Camera info is already settled here, so no fallback is passed on.
        return createCameraDefinition(context, sections, tags, supportedCommands, lookup, null);
    }

    /**
     * Unlike the stream overload, parse failures are not caught here; the info fallback is applied
     * in the private overload.
     */
    public CameraDefinition createCameraDefinition(Context context, Settings settings,
                                                   ILabelLookup lookup, GsonSettingModels.CameraInfo info) throws
            NeedsRetryException {
        Map<String, String> tags = new ArrayMap<>();
        Map<GpNetworkType, Set<String>> supportedCommands = new ArrayMap<>();
        supportedCommands.put(GpNetworkType.BLE, new HashSet<String>());
        supportedCommands.put(GpNetworkType.WIFI, new HashSet<String>());
        final SettingParser parser = new SettingParser(lookup);
        SettingParser.SettingParseResults sections = parser.parseSettingSections(settings, tags,
                supportedCommands);
        return createCameraDefinition(context, sections, tags, supportedCommands, lookup, info);
    }

    /**
     * The camera's tags and supportedCommands maps are changed in place and then passed into the
     * returned CameraDefinition.
     */
    private CameraDefinition createCameraDefinition(Context context, SettingParser.SettingParseResults sections,
                                                    Map<String, String> tags, Map<GpNetworkType, 
                                                    Set<String>> supportedCommands, ILabelLookup
                                                            lookup,
                                                    GsonSettingModels.CameraInfo info) throws NeedsRetryException {
        if (sections == null) {
            Log.e(TAG, "createCameraDefinition: settings is null");
            throw new NeedsRetryException();
        }

        if (sections.CameraInfo == null) {
            if (info == null) {
                throw new NeedsRetryException();
            } else {
                sections.CameraInfo = info;
            }
        }

        // The model string and firmware version come from firmware_version. The settings Version
        // is split separately, and both feed the bundled-file lookup.
        final CameraDefinition.VersionParseResult version = CameraDefinition.parseCameraVersion(sections.CameraInfo.firmware_version);
        Pair<Integer, Integer> majorMinor = getMajorMinorVersions(sections.Version);
        int settingsJsonId = getJsonResourceId(version.modelString,
                version.gpVersion, majorMinor.first, majorMinor.second);
        SettingParser.SettingParseResults result = sections;

        // Only a nonzero id means a bundled settings file matches this model and version.
        if (settingsJsonId > 0) {
            Log.d(TAG, "createCameraDefinition: loading camera definition locally for "
                    + sections.CameraInfo.firmware_version);
            InputStream rawStream = context.getResources().openRawResource(settingsJsonId);
            if (rawStream != null) {
                // The bundled file is parsed into its own tags and supportedCommands maps. Its
                // entries are added to the camera's maps only when its result is kept.
                Map<String, String> bundledTags = new ArrayMap<>();
                Map<GpNetworkType, Set<String>> bundledCommands = new ArrayMap<>();
                bundledCommands.put(GpNetworkType.BLE, new HashSet<String>());
                bundledCommands.put(GpNetworkType.WIFI, new HashSet<String>());
                try {
                    result = new SettingParser(lookup).parseSettingSections(rawStream, bundledTags, bundledCommands);
                } finally {
                    GPStreamUtil.closeQuietly(rawStream);
                }
                // The bundled result is kept only if its Version is strictly higher. It takes the
                // camera's CameraInfo so the hardware info built below still describes the
                // connected camera.
                if (result.Version > sections.Version) {
                    Log.d(TAG, "createCameraDefinition: using local JSON file.");
                    result.CameraInfo = sections.CameraInfo;
                    tags.putAll(bundledTags);
                    // Both maps hold a set for BLE and one for WIFI.
                    for (Map.Entry<GpNetworkType, Set<String>> entry : bundledCommands.entrySet()) {
                        supportedCommands.get(entry.getKey()).addAll(entry.getValue());
                    }
                } else {
                    // On an equal or lower bundled Version, the bundled parse is discarded and its
                    // tags and commands are never merged.
                    result = sections;
                }
            } else {
                result = sections;
            }
        }

        // Every definition starts with these four capabilities, whatever the settings contain.
        EnumSet<CameraCapability> capabilities = EnumSet.of(CameraCapability.CAMERA_ROLL,
                CameraCapability.HAS_LTP, CameraCapability.OTA_UPDATABLE, CameraCapability.PAIRABLE);

        if (tags.containsKey("GPCAMERA_TAG_MOMENT")) {
            capabilities.add(CameraCapability.HI_LIGHT);
        }

        // The local WIFI commands are added only when some WIFI command was reported, so an empty
        // WIFI set stays empty here.
        if (supportedCommands.get(GpNetworkType.WIFI).size() > 0) { // If WIFI supported do these
            supportedCommands.get(GpNetworkType.WIFI).add("LOCAL_WIFI");
            supportedCommands.get(GpNetworkType.WIFI).add("LOCAL_INIT_CAMERA");
        }

        if (supportedCommands.get(GpNetworkType.BLE).size() > 0) {  //then ble must be supported
            // Drop BLE commands when this device has no BLE support
            if(! BluetoothEnabler.isBleSupported()) {
                // Clearing the set leaves the BLE key in place, so later get calls still return a
                // set.
                supportedCommands.get(GpNetworkType.BLE).clear();
            } else {
                supportedCommands.get(GpNetworkType.BLE).add("GPCAMERA_GET_STATUS");
                supportedCommands.get(GpNetworkType.BLE).add("LOCAL_INIT_CAMERA");
            }
        }

        // Settings below 4.0 get commands and capabilities from CameraServices. This runs after
        // the WIFI block, so a pre-4 camera with no parsed WIFI commands gets LOCAL_INIT_CAMERA
        // from the compatibility list but not LOCAL_WIFI.
        if (result.Version < 4.0F) {
            addCompatibilitySupportedCommandMap(result.CameraServices, supportedCommands);
            addCompatibilityCapabilities(result.CameraServices, capabilities);
        } else {
            // Every definition with Version 4.0 or higher gets CLIPPING.
            capabilities.add(CameraCapability.CLIPPING);

            // Here the check is on the tags map, while the pre-4 path adds GPCAMERA_PREVIEW_V2 to
            // the WIFI command set.
            if (tags.containsKey("GPCAMERA_PREVIEW_V2")) {
                capabilities.add(CameraCapability.VARIABLE_LENGTH_LTP);
            }
        }

        // Default credentials count as true only when ap_has_default_credentials is exactly "1";
        // null or any other string gives false.
        CameraDefinition cameraDefinition = new CameraDefinition(
                new CameraHardwareInfo.Builder()
                        .setFirmwareVersion(result.CameraInfo.firmware_version)
                        .setModelNumber(result.CameraInfo.model_number)
                        .setSsid(result.CameraInfo.ap_ssid)
                        .setWifiMacAddress(result.CameraInfo.ap_mac)
                        .setDefaultCredentials(TextUtils.equals(result.CameraInfo
                                .ap_has_default_credentials, "1"))
                        .setSerialNumber(result.CameraInfo.serial_number)
                        .setBluetoothAddress(result.CameraInfo.bluetooth_address)
                        .build(),
                tags,
                supportedCommands,
                capabilities,
                new CameraDefinitionModeMapper(result),
                100000L);

        // Settings refers to whichever result was chosen, which may be the bundled file's parse.
        cameraDefinition.Settings = result;
        return cameraDefinition;
    }

    /**
     * Adds capabilities derived from the camera services for settings older than version 4.
     *
     * @param cameraServices
     * @param capabilities
     */
    private void addCompatibilityCapabilities(
            Map<String, GsonSettingModels.CameraService> cameraServices,
            EnumSet<CameraCapability> capabilities) {
        // Having live_stream_stop_v2 in the services map is enough; its value is not checked.
        if (cameraServices.containsKey("live_stream_stop_v2")) {
            capabilities.add(CameraCapability.VARIABLE_LENGTH_LTP);
        }

        if(cameraServices.containsKey("supports_app_clipping")) {
            GsonSettingModels.CameraService service = cameraServices.get("supports_app_clipping");
            if (service != null) {
                // Clipping is granted if the service has a url or is flagged as supported, so an
                // entry with neither adds nothing.
                if (service.url != null || service.supported) {
                    capabilities.add(CameraCapability.CLIPPING);
                }
            }
        }
    }
    /**
     * Adds supported WIFI commands derived from the camera services for settings older than version 4.
     *
     * @param cameraServices
     * @param supportedCommands
     */
    private void addCompatibilitySupportedCommandMap(Map<String, GsonSettingModels.CameraService> cameraServices,
                                                     Map<GpNetworkType, Set<String>> supportedCommands) {
        // Note - some hard-coded additions that aren't represented in the services
        Set<String> set = supportedCommands.get(GpNetworkType.WIFI);
        // Callers in this class always put in a WIFI set, so a new set is made only for a map
        // missing that key.
        if (set == null) {
            set = new HashSet<>();
            supportedCommands.put(GpNetworkType.WIFI, set);
        }

        // These commands are added to every pre-4 camera, whatever its services.
        set.add("GPCAMERA_GENERIC");
        set.add("LOCAL_INIT_CAMERA");
        set.add("GPCAMERA_CHANGE_SETTING");
        set.add("GPCAMERA_INFO");
        set.add("GPCAMERA_INFO_NAME_ID");
        set.add("GPCAMERA_SET_WIFI_CONFIG");
        set.add("GPCAMERA_WIFI_RESET_MODULE");
        set.add("GPCAMERA_PREVIEW_ENABLED");

        // The same service key that sets VARIABLE_LENGTH_LTP also adds the preview v2 command.
        if (cameraServices.containsKey("live_stream_stop_v2")) {
            set.add("GPCAMERA_PREVIEW_V2");
        }

        if (cameraServices.containsKey("live_stream_start")) {
            set.add("GPCAMERA_PREVIEW");
        }
        if (cameraServices.containsKey("analytics_file_clear")) {
            set.add("GPCAMERA_ANALYTICS_FILE_CLEAR");
        }
        if (cameraServices.containsKey("analytics_file_get")) {
            set.add("GPCAMERA_ANALYTICS_FILE_GET");
        }

        if(cameraServices.containsKey("media_list")) {
            set.add("GPCAMERA_MEDIA_LIST");
        }
        if (cameraServices.containsKey("media_metadata")) {
            set.add("GPCAMERA_MEDIA_METADATA");
        }
    }
}
