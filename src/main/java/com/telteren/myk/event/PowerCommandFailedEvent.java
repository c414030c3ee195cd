/*
 * Reports a failed power command: whether it was POWER_ON or POWER_OFF, plus an error message.
 * Note that the constructor takes the power type first and the message second.
 */
package com.telteren.myk.event;

public class PowerCommandFailedEvent {

    private final String errorMessage;
    private final PowerType state;

    public enum PowerType {
        POWER_ON,
        POWER_OFF
    }

    public PowerCommandFailedEvent(PowerType state, String errorMessage) {
        this.errorMessage = errorMessage;
        this.state = state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PowerType getState() {
        return state;
    }
}
