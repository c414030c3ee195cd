/*
 * Reads named flags and counts from Firebase Remote Config on every getter call, with nothing
 * cached here, so each value reflects the config active at that moment. A key with no remote or
 * default value yields the library's static defaults, false for booleans and 0 for numbers.
 */
package com.telteren.myk.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigFlags {

    public boolean isDownloadsLimited() {
        return FirebaseRemoteConfig.getInstance().getBoolean("isDownloadsLimited");
    }

    public int getFreeDownloadsCount() {
        // Remote numbers come back as long; the cast keeps only the low 32 bits, so a value
        // outside the int range would wrap.
        return (int) FirebaseRemoteConfig.getInstance().getLong("freeDownloadsCount");
    }

    public int getDownloadsGainForReview() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("downloadsGainForReview");
    }

    public int getDownloadsGainForShare() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("downloadsGainForShare");
    }

    public boolean isMultiDownloadRestricted() {
        return FirebaseRemoteConfig.getInstance().getBoolean("isMultiDownloadRestricted");
    }

    public boolean isFullScreenWatermarkEnabled() {
        // The key is spelled with a capital M in WaterMark, unlike the method name; the key string
        // is what Remote Config matches.
        return FirebaseRemoteConfig.getInstance().getBoolean("isFullScreenWaterMarkEnabled");
    }

    public boolean isProUser() {
        return FirebaseRemoteConfig.getInstance().getBoolean("ProUser");
    }

    public boolean isProUserMonthly() {
        return FirebaseRemoteConfig.getInstance().getBoolean("ProUserMonthly");
    }

    public boolean isProUserHalfYear() {
        return FirebaseRemoteConfig.getInstance().getBoolean("ProUserHalfYear");
    }

    public boolean isProUserLifeTime() {
        return FirebaseRemoteConfig.getInstance().getBoolean("ProUserLifeTime");
    }

    public boolean isWatermarksDisabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("isWatermarksDisabled");
    }
}
