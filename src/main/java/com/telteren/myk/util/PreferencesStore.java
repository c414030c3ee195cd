/*
 * Persists app state in one private SharedPreferences file. Three objects (app settings, telemetry
 * settings and free-user limits) are stored as Gson JSON strings, alongside plain booleans, an int
 * and a long under their own keys. Each per-field setter loads the whole object, changes one field
 * and writes everything back, keeping the other fields as last saved. Reads fall back to a new
 * default object, or a fixed default value, when the key is absent. Object and flag writes use
 * commit and report success, while the counter, share date and rating flags use apply and return
 * nothing.
 */
package com.telteren.myk.util;

import android.content.Context;

import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.TelemetrySettings;
import com.google.gson.Gson;

public abstract class PreferencesStore {
    /**
     * Used for every preferences lookup; each call reopens the same named file through it.
     */
    protected final Context context;
    /**
     * One Gson instance serves every JSON read and write in this class and its subclasses.
     */
    protected final Gson gson;

    protected PreferencesStore(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    // app settings
    public boolean saveAppSettings(AppSettings settings) {
        // The whole object is serialised by field name, so renaming an AppSettings field leaves
        // its saved value unreadable under the new name.
        String srlzd = gson.toJson(settings);
        // commit writes synchronously and returns whether the write reached storage, so this
        // blocks the calling thread for the disk write.
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .edit()
                .putString("io.mykapp.myk_prefs_settings_key", srlzd)
                .commit();
    }

    public AppSettings getAppSettings() {
        String srlzd = context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getString("io.mykapp.myk_prefs_settings_key", null);
        // No JSON saved yet: a new default object is returned, and nothing is written until a
        // save.
        if (srlzd == null) {
            return new AppSettings();
        } else {
            // Malformed stored JSON makes Gson throw, and the exception propagates to the caller.
            AppSettings settings = gson.fromJson(srlzd, AppSettings.class);
            return settings;
        }
    }

    /**
     * Read-modify-write: loads the current or default settings, flips one field and commits the
     * whole object. The same pattern applies to the setters below.
     */
    public boolean setAutoDownloadAndMix(boolean autoDownloadAndMix) {
        AppSettings settings = getAppSettings();
        settings.setAutoDownloadAndMix(autoDownloadAndMix);
        return saveAppSettings(settings);
    }

    public boolean setDeleteTempVideoFiles(boolean deleteTempVideoFiles) {
        AppSettings settings = getAppSettings();
        settings.setDeleteTempVideoFiles(deleteTempVideoFiles);
        return saveAppSettings(settings);
    }

    public boolean setTelemetryEnabled(boolean enabled) {
        AppSettings settings = getAppSettings();
        settings.setTelemetryEnabled(enabled);
        return saveAppSettings(settings);
    }

    /**
     * Gson omits null fields by default, so passing null leaves this field out of the stored JSON.
     */
    public boolean setTelemetryMeasure(MeasureType type) {
        AppSettings settings = getAppSettings();
        settings.setTelemetryMeasure(type);
        return saveAppSettings(settings);
    }

    // binary prefs
    public boolean setQuickTourMainSliderShown() {
        // Each quick-tour flag only ever moves one way: the setter can write only true and the
        // reader defaults to false. A tour therefore reads as not shown until its setter has run
        // once.
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_quick_tour_main_slider_key", true).commit();
    }

    public boolean isQuickTourMainSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_quick_tour_main_slider_key", false);
    }

    public boolean setQuickTourMixSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_quick_tour_mix_slider_key", true).commit();
    }

    public boolean isQuickTourMixSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_quick_tour_mix_slider_key", false);
    }

    public boolean setQuickTourSettingsSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_quick_tour_settings_slider_key", true).commit();
    }

    public boolean isQuickTourSettingsSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_quick_tour_settings_slider_key", false);
    }

    public boolean setQuickTourEditorSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_quick_tour_editor_slider_key", true).commit();
    }

    public boolean isQuickTourEditorSliderShown() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_quick_tour_editor_slider_key", false);
    }

    /**
     * Unlike the quick-tour flags, this flag can be set back to false; it reads false until first
     * written.
     */
    public boolean setInAppBilling(boolean inAppBilling) {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_in_app_billing_key", inAppBilling).commit();
    }

    public boolean isInAppBilling() {
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_in_app_billing_key", false);
    }

    // telemetry settings
    public boolean saveTelemetrySettings(TelemetrySettings settings) {
        String srlzd = gson.toJson(settings);
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .edit()
                .putString("io.mykapp.myk_prefs_telemetry_settings_key", srlzd)
                .commit();
    }

    public TelemetrySettings getTelemetrySettings() {
        String srlzd = context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getString("io.mykapp.myk_prefs_telemetry_settings_key", null);
        // The telemetry default is built with true, whereas AppSettings and FreeUserLimitation
        // defaults use their no-argument constructors.
        if (srlzd == null) {
            return new TelemetrySettings(true);
        } else {
            TelemetrySettings settings = gson.fromJson(srlzd, TelemetrySettings.class);
            return settings;
        }
    }

    /**
     * Same read-modify-write cycle on the telemetry object: every toggle commits the full
     * telemetry JSON, not just one field.
     */
    public boolean setDateTimeEnabled(boolean enabled) {
        TelemetrySettings settings = getTelemetrySettings();
        settings.setDateTimeEnabled(enabled);
        return saveTelemetrySettings(settings);
    }

    public boolean setSpeedometerEnabled(boolean enabled) {
        TelemetrySettings settings = getTelemetrySettings();
        settings.setSpeedometerEnabled(enabled);
        return saveTelemetrySettings(settings);
    }

    public boolean setAltitudeEnabled(boolean enabled) {
        TelemetrySettings settings = getTelemetrySettings();
        settings.setAltitudeEnabled(enabled);
        return saveTelemetrySettings(settings);
    }

    public boolean setElevationEnabled(boolean enabled) {
        TelemetrySettings settings = getTelemetrySettings();
        settings.setElevationEnabled(enabled);
        return saveTelemetrySettings(settings);
    }

    public boolean setTrackRouteEnabled(boolean enabled) {
        TelemetrySettings settings = getTelemetrySettings();
        settings.setTrackRouteEnabled(enabled);
        return saveTelemetrySettings(settings);
    }

    public boolean saveFreeUserLimitation(FreeUserLimitation limitation) {
        String srlzd = gson.toJson(limitation);
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .edit()
                .putString("io.mykapp.myk_prefs_free_user_limitation_key", srlzd)
                .commit();
    }

    /**
     * Returns a fresh default when nothing is saved; that default is not persisted until
     * saveFreeUserLimitation is called.
     */
    public FreeUserLimitation getFreeUserLimitation() {
        String srlzd = context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE)
                .getString("io.mykapp.myk_prefs_free_user_limitation_key", null);
        if (srlzd == null) {
            return new FreeUserLimitation();
        } else {
            FreeUserLimitation limitation = gson.fromJson(srlzd, FreeUserLimitation.class);
            return limitation;
        }
    }

    public void setSessionsCount(int count) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getSessionsCount sees the new value, but no success result is available.
        context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putInt("io.mykapp.myk_prefs_sessions_count_key", count).apply();
    }

    public int getSessionsCount() {
        // Reads 0 until first set; this method never increments, so a caller must read, add one
        // and write back.
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getInt("io.mykapp.myk_prefs_sessions_count_key", 0);
    }

    public void setAppShareDate(long time) {
        context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putLong("io.mykapp.myk_prefs_app_share_date_key", time).apply();
    }

    public long getAppShareDate() {
        // Reads 0 when absent, so a stored 0 and a missing value look the same.
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getLong("io.mykapp.myk_prefs_app_share_date_key", 0);
    }

    public void setAppReviewed(boolean reviewed) {
        context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_app_review_key", reviewed).apply();
    }

    public boolean isAppReviewed() {
        // Defaults to false, so a user reads as not having reviewed until setAppReviewed(true)
        // runs.
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_app_review_key", false);
    }

    public void setShowRateDialog(boolean value) {
        context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).edit().putBoolean("io.mykapp.myk_prefs_app_show_rate_dialog_key", value).apply();
    }

    public boolean isShowRateDialog() {
        // Defaults to false until written, meaning the dialog is off unless something sets it.
        return context.getSharedPreferences("io.mykapp.myk_prefs_name", Context.MODE_PRIVATE).getBoolean("io.mykapp.myk_prefs_app_show_rate_dialog_key", false);
    }
}
