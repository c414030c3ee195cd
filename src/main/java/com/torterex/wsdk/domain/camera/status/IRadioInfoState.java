package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumSet;

/**
 * The radios a camera can be reached over and the state of each.
 */
public interface IRadioInfoState {

    EnumSet<GpNetworkType> getSupportedRadios();

    /**
     * @return the radio's state; implementations answer for every network type
     */
    GpRadioInfo getRadioInfo(GpNetworkType type);

    /**
     * @return true when the enabled flag of the radio changed
     */
    boolean setRadioEnabled(GpNetworkType type, boolean isEnabled);
}
