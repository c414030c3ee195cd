/*
 * A message with final fields that pairs an AppSettings object with the kind of change it reports,
 * so a receiver can switch on getKey before reading the settings.
 */
package com.telteren.myk.event;

import com.telteren.myk.model.AppSettings;

public class AdvancedMixSyncEvent {

    private final AppSettingsChangeType key;
    private final AppSettings settings;

    public AdvancedMixSyncEvent(AppSettingsChangeType key, AppSettings settings) {
        this.key = key;
        this.settings = settings;
    }

    public AppSettingsChangeType getKey() {
        return key;
    }

    public AppSettings getSettings() {
        return settings;
    }

    /**
     * The kinds of settings change that a receiver can tell apart through getKey.
     */
    public enum AppSettingsChangeType {
        VIDEO_AUTO_DOWNLOAD_RESOLUTION,
        TELEMETRY_MEASURE,
        AUTO_DOWNLOAD_AND_MIX,
        TELEMETRY_CHANGED,
        ADVANCED_MIX_SYNC
    }
}
