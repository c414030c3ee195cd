/*
 * Compares the running device's API level with Jelly Bean MR2, API 18.
 */
package com.torterex.common;

import android.os.Build;

/**
 * Android version checks.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
