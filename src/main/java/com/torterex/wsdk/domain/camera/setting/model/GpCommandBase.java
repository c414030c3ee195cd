package com.torterex.wsdk.domain.camera.setting.model;

import android.database.Observable;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

/**
 * Common part of the camera's settings and commands: label, widget type, display precedence,
 * visibility and the observers told about changes. Registering an observer twice, or
 * unregistering one that is not registered, throws IllegalStateException.
 */
public abstract class GpCommandBase extends Observable<ISettingObserver> {

    protected String mDisplayName;
    protected WidgetType mType = WidgetType.Unknown;
    protected int mPrecedence;
    protected boolean mVisible = true;

    public GpCommandBase(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * Tells the observers the current visibility.
     */
    public abstract void notifyVisibilityChanged();

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Shows or hides the item; observers are told only when it changes.
     */
    public void setVisibility(boolean visible) {
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        notifyVisibilityChanged();
    }

    public void setType(WidgetType type) {
        mType = type;
    }
}
