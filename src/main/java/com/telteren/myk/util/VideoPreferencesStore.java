/*
 * Extends the shared preference store with video, mixing and pairing settings, all written into
 * the same preferences file as the parent. Mix and headset options reuse the parent's AppSettings
 * read-modify-write cycle. First-run markers are plain booleans, the mix selection list is stored
 * as a JSON array, and paired device addresses are kept as a string set.
 */
package com.telteren.myk.util;

import android.content.Context;

import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.MixSelectionMetaInfo;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoPreferencesStore extends PreferencesStore {

    public VideoPreferencesStore(Context context) {
        super(context);
    }

    /**
     * Loads AppSettings, changes one field and commits the whole object, like the parent's
     * setters; the return value is commit's success flag.
     */
    public boolean setAdvancedMixSyncEnabled(boolean advancedMixSyncEnabled) {
        AppSettings settings = getAppSettings();
        settings.setAdvancedMixSyncEnabled(advancedMixSyncEnabled);
        return saveAppSettings(settings);
    }

    public boolean setManualMix(boolean manualMix) {
        AppSettings settings = getAppSettings();
        settings.setManualMix(manualMix);
        return saveAppSettings(settings);
    }

    public boolean setUseBluetoothHeadsetIfConnected(boolean enabled) {
        AppSettings settings = getAppSettings();
        settings.setUseBluetoothHeadsetIfConnected(enabled);
        return saveAppSettings(settings);
    }

    /**
     * Parses the full stored JSON on every call to read this one field, and falls back to the
     * default settings when nothing is saved.
     */
    public boolean isUseBluetoothHeadsetIfConnected() {
        AppSettings settings = getAppSettings();
        return settings.useBluetoothHeadsetIfConnected();
    }

    public boolean setVideoAutoDownloadResolution(VideoAutoDownloadResolution resolution) {
        AppSettings settings = getAppSettings();
        settings.setVideoAutoDownloadResolution(resolution);
        return saveAppSettings(settings);
    }

    public boolean setFirstTimeConnectedToGopro56(boolean isFirstTime) {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("io.mykapp.myk_prefs_first_time_connected_to_gopro_5_6_key", isFirstTime)
                .commit();
    }

    /**
     * Reads false until first written, whereas isFirstTimeTelemetryEdit defaults to true.
     */
    public boolean isFirstTimeConnectedToGopro56() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getBoolean("io.mykapp.myk_prefs_first_time_connected_to_gopro_5_6_key", false);
    }

    public List<MixSelectionMetaInfo> getMixSelectionMetaInfo() {
        String srlzd = context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getString("io.mykapp.myk_prefs_mix_selection_meta_into_key", null);
        if (srlzd != null) {
            // Gson needs the TypeToken to know the element type; without it, elements would come
            // back as generic maps rather than MixSelectionMetaInfo.
            Type type = new TypeToken<ArrayList<MixSelectionMetaInfo>>(){}.getType();
            // Saving a null list stores the JSON text null, which reads back here as null rather
            // than an empty list.
            List<MixSelectionMetaInfo> metaInfo = gson.fromJson(srlzd, type);
            return metaInfo;
        } else {
            // An absent key gives a new, empty and modifiable list that is not saved until
            // saveMixSelectionMetaInfo runs.
            return new ArrayList<>();
        }
    }

    public boolean saveMixSelectionMetaInfo(List<MixSelectionMetaInfo> metaInfo) {
        String srlzd = gson.toJson(metaInfo);
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .edit()
                .putString("io.mykapp.myk_prefs_mix_selection_meta_into_key", srlzd)
                .commit();
    }

    /**
     * Returns whether the address was already stored, not whether it was added, so true means
     * nothing was written.
     */
    public boolean addPairedDevice(String address) {
        // copy: the set returned by getStringSet must not be modified
        Set<String> addresses = new HashSet<>(context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getStringSet("io.mykapp.myk_prefs_pairing_success_key", new HashSet<String>()));
        // Addresses match by exact string, so the same address in different letter case counts as
        // two entries.
        boolean alreadyContains = addresses.contains(address);
        if (!alreadyContains) {
            addresses.add(address);
            // apply writes in the background, so the caller gets no success flag for this write.
            context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("io.mykapp.myk_prefs_pairing_success_key", addresses)
                    .apply();
        }
        return alreadyContains;
    }

    public boolean setFirstTimeTelemetryEdit(boolean enabled) {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("io.mykapp.myk_prefs_first_time_telemetry_edit_key", enabled)
                .commit();
    }

    /**
     * Defaults to true, unlike the other flags here, so any read before a write reports a
     * first-time edit.
     */
    public boolean isFirstTimeTelemetryEdit() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getBoolean("io.mykapp.myk_prefs_first_time_telemetry_edit_key", true);
    }
}
