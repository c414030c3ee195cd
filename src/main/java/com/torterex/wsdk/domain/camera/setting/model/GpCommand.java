package com.torterex.wsdk.domain.camera.setting.model;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

/**
 * A command the camera's settings JSON lists (e.g. a Protune reset button), kept under its key.
 */
public class GpCommand extends GpCommandBase {

    private final String mKey;

    public GpCommand(String key, String displayName, int precedence) {
        super(displayName);
        mKey = key;
        mPrecedence = precedence;
    }

    @Override
    public void notifyVisibilityChanged() {
        for (ISettingObserver c : mObservers)
            c.onEnabledChanged(mKey, mVisible);
    }
}
