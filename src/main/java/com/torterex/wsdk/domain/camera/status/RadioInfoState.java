/*
 * Keeps one GpRadioInfo per network type plus its own copy of the supported set. getRadioInfo
 * hands out the live GpRadioInfo objects, so link-state changes made through them show up here,
 * while the enabled flag is switched through setRadioEnabled.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Plain {@link IRadioInfoState}: one {@link GpRadioInfo} per network type, all starting disabled
 * and disconnected. Only the supported radios can be enabled.
 */
class RadioInfoState implements IRadioInfoState {

    private final EnumSet<GpNetworkType> mSupportedRadios;
    private final Map<GpNetworkType, GpRadioInfo> mRadioInfos = new EnumMap<>(GpNetworkType.class);

    RadioInfoState(EnumSet<GpNetworkType> supportedRadios) {
        // Copied so later changes to the caller's set don't alter this one; the EnumSet overload
        // of copyOf also accepts an empty set.
        mSupportedRadios = EnumSet.copyOf(supportedRadios);
        // Every constant gets an entry, so getRadioInfo returns an object for any network type,
        // supported or not.
        for (GpNetworkType type : GpNetworkType.values()) {
            mRadioInfos.put(type, new GpRadioInfo());
        }
    }

    @Override
    public EnumSet<GpNetworkType> getSupportedRadios() {
        // A copy, so callers can't change which radios are supported.
        return EnumSet.copyOf(mSupportedRadios);
    }

    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType type) {
        return mRadioInfos.get(type);
    }

    @Override
    public boolean setRadioEnabled(GpNetworkType type, boolean isEnabled) {
        // An unsupported radio stays disabled and is reported as unchanged.
        if (!mSupportedRadios.contains(type)) {
            return false;
        }
        return mRadioInfos.get(type).setEnabled(isEnabled);
    }
}
