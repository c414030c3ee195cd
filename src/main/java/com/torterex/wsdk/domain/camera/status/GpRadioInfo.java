package com.torterex.wsdk.domain.camera.status;

/**
 * State of one radio (Wi-Fi or BLE) towards a camera: whether the app wants it used (enabled)
 * and its link state (1 = scanning, 2 = connected, 3 = disconnected).
 */
public class GpRadioInfo {

    private volatile boolean mEnabled = false;
    private volatile int mRadioState = 3;

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * @return true when the flag changed
     */
    boolean setEnabled(boolean enabled) {
        boolean changed = mEnabled != enabled;
        mEnabled = enabled;
        return changed;
    }

    public int getRadioState() {
        return mRadioState;
    }

    public void setRadioState(int radioState) {
        mRadioState = radioState;
    }
}
