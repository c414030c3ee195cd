/*
 * Shared static constants: threeten-bp formatters for showing dates and times, the billing product
 * ids treated as pro, and groups of Android permissions that are requested together. Every field
 * is a static final that other classes read, so writing into one of these lists or arrays changes
 * it for all callers.
 */
package com.telteren.myk.util;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

import org.threeten.bp.format.DateTimeFormatter;

public class AppConstants {
    /**
     * ofPattern uses the default locale, so MMM gives the short month name in that locale; HH is
     * the 24-hour clock.
     */
    public static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("MMM dd, yyyy");
    public static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("MMM dd, yyyy 'at' HH:mm:ss");
    /**
     * Same layout as timeFormat with SSS added, which is three digits of milliseconds.
     */
    public static final DateTimeFormatter timeMillisFormat = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    public static final List<String> proProductIds = Arrays.asList(
            "pro_1499",
            "pro_one_month",
            "pro_six_months"
    );
    /**
     * Holds every entry of proProductIds plus the lifetime product; Arrays.asList gives a
     * fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> allProProductIds = Arrays.asList(
            "pro_lifetime",
            "pro_1499",
            "pro_one_month",
            "pro_six_months");

    /**
     * The union of recordingPermissions and the two location permissions.
     */
    public static final String[] allPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };

    /**
     * audioPermissions plus both storage permissions and READ_PHONE_STATE.
     */
    public static final String[] recordingPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

}
