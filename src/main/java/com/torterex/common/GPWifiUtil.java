/*
 * Reads Wi-Fi related system settings by name. It uses Settings.Global on API 17 (JELLY_BEAN_MR1)
 * and above, Settings.Secure on API 15 and 16, and returns false on anything older. Each lookup
 * uses -1 as the default, which marks a setting that is absent. A separate helper pulls the six
 * octets out of a MAC address string.
 */
package com.torterex.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for fun wifi related operations
 */
public class GPWifiUtil {

    public static final String WIFI_FREQUENCY_BAND = "wifi_frequency_band";
    public static final String AVOID_POOR = "wifi_watchdog_poor_network_test_enabled";
    public static final String WIFI_OPTIMIZATION = "wifi_suspend_optimizations_enabled";

    /**
     * A stored value of 1 means enabled. If the setting is absent, API 17 and above read a static
     * platform field through reflection and return false if it cannot be read, while API 15 and 16
     * assume true.
     */
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {

        ContentResolver cResolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int defaultValue = -1;
            int value = Settings.Global.getInt(cResolver, AVOID_POOR, defaultValue);

            if (value != defaultValue) {
                return value == 1;
            }

            // Setting not present; fall back to the platform default via reflection
            try {
                Class klass = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
                // getField finds only public fields; the setAccessible call below covers the case
                // where access checks still apply.
                Field field = klass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field.getBoolean(null);
            } catch (IllegalAccessException
                    | NoSuchFieldException
                    | ClassNotFoundException
                    | IllegalArgumentException e) {
                return false;
            }

        } else if (Build.VERSION.SDK_INT >= 15) {
            int defaultValue = -1;
            int value = Settings.Secure.getInt(cResolver, AVOID_POOR, defaultValue);

            if (value != defaultValue) {
                return value == 1;
            }

            return true;
        }

        return false;
    }

    public static boolean isWifi5GhzOnly(Context context) {
        ContentResolver cResolver = context.getContentResolver();
        int defaultValue = -1;

        // Only a stored value of 1 counts as 5 GHz only; an absent setting (-1) and any other
        // value give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int value = Settings.Global.getInt(cResolver, WIFI_FREQUENCY_BAND, defaultValue);
            return value == 1;
        } else if (Build.VERSION.SDK_INT >= 15) {
            int value = Settings.Secure.getInt(cResolver, WIFI_FREQUENCY_BAND, defaultValue);

            return value == 1;
        } else {
            return false;
        }
    }

    /**
     * Any positive value counts as enabled, while 0 and an absent setting give false.
     */
    public static boolean isWifiOptimizationEnabled(Context context) {
        ContentResolver cResolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= 17) {
            int value = Settings.Global.getInt(cResolver, WIFI_OPTIMIZATION, -1);
            return value > 0;
        } else if (Build.VERSION.SDK_INT >= 15) {
            int value = Settings.Secure.getInt(cResolver, WIFI_OPTIMIZATION, -1);
            return value > 0;
        }

        return false;
    }

    /**
     * Semicolons become colons. A string of exactly 12 letters or digits is split into
     * colon-separated pairs, so a1b2c3d4e5f6 becomes a1:b2:c3:d4:e5:f6. The first hex MAC with -
     * or : separators found anywhere in the string is then returned as six parts, for example
     * AA-BB-CC-DD-EE-FF gives AA through FF. Input with no match throws IllegalArgumentException.
     */
    public static String[] validateMac(String wifiSsid) throws IllegalArgumentException {
        String modifiedWifiSsid = wifiSsid.replace(";", ":");
        if (modifiedWifiSsid.matches("([a-zA-Z0-9]){12}")) {
            String tempString = "";
            for (int i = 0; i < modifiedWifiSsid.length(); i++) {
                // Inserting before indexes 2, 4, 6, 8 and 10 adds exactly five colons.
                if (i > 1 && i % 2 == 0) {
                    tempString += ":";
                }
                tempString += modifiedWifiSsid.charAt(i);
            }
            modifiedWifiSsid = tempString;
        }

        Pattern macPattern = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
        Matcher macMatcher = macPattern.matcher(modifiedWifiSsid);
        if (macMatcher.find()) {
            modifiedWifiSsid = macMatcher.group();
            String[] charArray = modifiedWifiSsid.split("(\\:|\\-)");

            return charArray;
        }

        throw new IllegalArgumentException("Invalid MAC address");
    }
}
