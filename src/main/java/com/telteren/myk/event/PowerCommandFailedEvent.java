package com.telteren.myk.event;

public class PowerCommandFailedEvent {

    private final String deviceName;
    private final PowerType state;

    /**
     * Which power command failed: turning the device on or off.
     */
    public enum PowerType {
        POWER_ON,
        POWER_OFF
    }

    public PowerCommandFailedEvent(PowerType state, String deviceName) {
        this.deviceName = deviceName;
        this.state = state;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public PowerType getState() {
        return state;
    }
}
