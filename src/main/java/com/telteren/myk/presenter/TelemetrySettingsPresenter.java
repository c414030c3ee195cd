/*
 * Keeps a telemetry toggle and the stored telemetry setting in step. A change is saved to
 * preferences and then announced on the bus, and TELEMETRY_CHANGED events from any poster update
 * the view's toggle. Reads always go back to the preference store.
 */
package com.telteren.myk.presenter;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.LoadingToggleView;
import com.squareup.otto.Subscribe;

public class TelemetrySettingsPresenter {

    private final LoadingToggleView view;
    private final MainThreadBus eventBus;
    private VideoPreferencesStore prefs;

    public TelemetrySettingsPresenter(LoadingToggleView view) {
        this.view = view;
        eventBus = MainThreadBus.getInstance();
        prefs = new VideoPreferencesStore(view.getContext());
    }

    @Subscribe
    public void onAppSettingsChanged(AdvancedMixSyncEvent event) {
        // Other change types posted on the same event class are ignored here.
        if (event.getKey() == AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED) {
            AppSettings appSettings = event.getSettings();
            // An event without settings leaves the toggle as it is.
            if (appSettings != null) {
                view.showTelemetryEnabled(appSettings.isTelemetryEnabled());
            }
        }
    }

    public void subscribe() {
        eventBus.register(this);
    }

    public void unsubscribe() {
        eventBus.unregister(this);
    }

    public AppSettings getSettings() {
        return prefs.getAppSettings();
    }

    /**
     * Saves first and posts TELEMETRY_CHANGED only on success, as SettingsPresenter does, so the
     * gauge page (TelemetryEnabledPresenter) follows the menu tile.
     */
    public boolean setTelemetryEnabled(boolean enable) {
        boolean success = prefs.setTelemetryEnabled(enable);

        if (success) {
            // A fresh settings object holding only the telemetry flag, so subscribers should read
            // nothing else from it.
            AppSettings appSettings = new AppSettings();
            appSettings.setTelemetryEnabled(enable);
            eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, appSettings));
        }

        return success;
    }

    public boolean isTelemetryEnabled() {
        // Reads the stored settings on each call, so a change saved just before shows up at once.
        AppSettings settings = getSettings();
        return settings.isTelemetryEnabled();
    }
}
