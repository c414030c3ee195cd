/*
 * Builds a timed sequence of camera power states and encodes it as a RequestSetSuspendSequence
 * message. The Builder collects entries in int codes. The private constructor converts each entry
 * into a SuspendInstructionEntry once, and encode() wraps that list into message bytes on each
 * call.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPowerState;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumTimeUnit;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.RequestSetSuspendSequence;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PowerPolicy {
    public static final int POWER_STATE_OFF = 1;
    public static final int POWER_STATE_BLE = 2;
    public static final int POWER_STATE_BLE_STA = 3;
    public static final int POWER_STATE_BLE_STA_AP = 4;

    /**
     * Source-retained marker annotations for the POWER_STATE_ and TIME_UNIT_ ints; they are
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PowerState {
    }

    public static final int TIME_UNIT_MINUTES = 1;
    public static final int TIME_UNIT_HOURS = 2;
    public static final int TIME_UNIT_DAYS = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeUnit {
    }

    /**
     * One step of the sequence, still in int codes; the PowerPolicy constructor maps these codes
     * to the message enums.
     */
    static class PowerStateEntry {
        public final int TimeUnit;
        public final int TimeValue;
        public final int PowerState;

        public PowerStateEntry(@TimeUnit int timeUnit, int timeValue, @PowerState int powerState) {
            this.TimeUnit = timeUnit;
            this.TimeValue = timeValue;
            this.PowerState = powerState;
        }
    }

    private final List<RequestSetSuspendSequence.SuspendInstructionEntry> entries = new ArrayList<>();

    public static class Builder {
        ArrayList<PowerStateEntry> entries = new ArrayList<>();

        public Builder(@PowerState int initialState) {
            // The first state starts with a zero-minute time value, which andThen overwrites when
            // another state follows.
            this.entries.add(new PowerStateEntry(TIME_UNIT_MINUTES, 0, initialState));
        }

        /**
         * Moves the given time onto the current last state and appends powerState with zero
         * minutes, so each state carries the time from the call that follows it. For example, new
         * Builder(POWER_STATE_BLE_STA_AP).andThen(5, TIME_UNIT_MINUTES,
         * POWER_STATE_BLE).andThen(2, TIME_UNIT_HOURS, POWER_STATE_OFF) yields (5 min,
         * BLE_STA_AP), (2 h, BLE), (0 min, OFF).
         */
        public Builder andThen(int timeValue, @TimeUnit int timeUnit, @PowerState int powerState) {
            int last = this.entries.size() - 1;
            PowerStateEntry lastEntry = this.entries.get(last);
            // The last entry is replaced rather than edited because the PowerStateEntry fields are
            // final.
            this.entries.remove(lastEntry);
            this.entries.add(new PowerStateEntry(timeUnit, timeValue, lastEntry.PowerState));
            this.entries.add(new PowerStateEntry(TIME_UNIT_MINUTES, 0, powerState));
            return this;
        }

        public PowerPolicy build() {
            return new PowerPolicy(this);
        }
    }

    public byte[] encode() {
        return new RequestSetSuspendSequence.Builder().entries(entries).build().encode();
    }

    private PowerPolicy(Builder builder) {
        for (PowerStateEntry entry : builder.entries) {
            this.entries.add(new RequestSetSuspendSequence.SuspendInstructionEntry.Builder()
                    .time_value(entry.TimeValue)
                    .power_state(toPowerState(entry.PowerState))
                    .time_unit(toTimeUnit(entry.TimeUnit))
                    .build());
        }
    }

    private static EnumPowerState toPowerState(int powerState) {
        switch (powerState) {
            case POWER_STATE_OFF:
                return EnumPowerState.OFF;
            case POWER_STATE_BLE:
                return EnumPowerState.BLE;
            case POWER_STATE_BLE_STA:
                return EnumPowerState.BLE_STA;
            case POWER_STATE_BLE_STA_AP:
                return EnumPowerState.BLE_STA_AP;
        }
        // Codes outside 1 to 4 become UNKNOWN rather than throwing.
        return EnumPowerState.UNKNOWN;
    }

    private static EnumTimeUnit toTimeUnit(int timeUnit) {
        switch (timeUnit) {
            case TIME_UNIT_MINUTES:
                return EnumTimeUnit.TIMEUNIT_MINUTES;
            case TIME_UNIT_HOURS:
                return EnumTimeUnit.TIMEUNIT_HOURS;
            case TIME_UNIT_DAYS:
                return EnumTimeUnit.TIMEUNIT_DAYS;
        }
        // Codes outside 1 to 3 become TIMEUNIT_UNKNOWN rather than throwing.
        return EnumTimeUnit.TIMEUNIT_UNKNOWN;
    }
}
