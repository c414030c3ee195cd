package com.torterex.wsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.torterex.wsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sdkDistribution";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.26.0.2876";
    // Fields from the variant
    public static final boolean IS_MOCK = false;
    // Fields from build type: release
    public static final boolean DEBUG_WIFI_ASYNC_STATUS_UPDATER_OVERRIDE = false;
    // Fields from default config.
    public static final boolean WSDK_CMD_EVTS = false;
    public static final boolean FEATURE_ENABLED_SETTINGS_CACHE = true;
    public static final boolean DEBUG_MOCK_GPDP_THIRD_PARTY_APP = false;
}
