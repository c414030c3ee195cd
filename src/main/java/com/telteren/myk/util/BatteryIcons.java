/*
 * Maps a raw battery level to a drawable id with one switch; the private constructor keeps the
 * class from being instantiated.
 */
package com.telteren.myk.util;

import com.telteren.myk.R;

/**
 * Icon for the camera's raw battery level: 0 empty, 1 low, 2 half, 3 full, 4 charging.
 */
public final class BatteryIcons {

    private BatteryIcons() {
    }

    public static int getIcon(int batteryLevel) {
        switch (batteryLevel) {
            case 0:
                return R.drawable.battery_empty;
            case 1:
                return R.drawable.battery_low;
            case 2:
                return R.drawable.battery_half;
            case 4:
                return R.drawable.battery_charging;
            // Level 3 and any value not listed, such as -1 or 5, get the full icon.
            default:
                return R.drawable.battery_full;
        }
    }
}
