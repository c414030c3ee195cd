/*
 * Mirrors the telemetry-enabled flag into a boolean view, using only TELEMETRY_CHANGED settings
 * events from the bus and ignoring every other key. It gets updates only between register() and
 * unregister().
 */
package com.telteren.myk.presenter;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.view.BooleanView;
import com.squareup.otto.Subscribe;

public class TelemetryEnabledPresenter {

    private final BooleanView view;

    private final MainThreadBus eventBus;

    public TelemetryEnabledPresenter(BooleanView view) {
        this.view = view;

        this.eventBus = MainThreadBus.getInstance();
    }

    @Subscribe
    public void onAppSettingsChanged(AdvancedMixSyncEvent event) {
        AdvancedMixSyncEvent.AppSettingsChangeType changeType = event.getKey();
        switch (changeType) {
            case TELEMETRY_CHANGED:
                AppSettings settings = event.getSettings();
                // Only the telemetry field is read, because the posting side fills only that
                // field, and a null AppSettings is skipped.
                if (settings != null) {
                    view.setEnabledFlag(settings.isTelemetryEnabled());
                }
                break;
        }
    }

    public void register() {
        this.eventBus.register(this);
    }

    public void unregister() {
        this.eventBus.unregister(this);
    }

}
