/*
 * Two HTTP helpers: a 2xx range test on answer codes, and a "package/version" user-agent part read
 * from the package manager.
 */
package com.torterex.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * HTTP helpers.
 */
public final class GPHttpUtil {
    private GPHttpUtil() {
    }

    /**
     * True for the 2xx answers.
     */
    public static boolean isSuccess(int responseCode) {
        // For example, 200 and 204 pass, while 199 and 304 do not.
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * The application part of the user agent: "<package>/<version>".
     */
    public static String getHeaderUserAgent(Context context) {
        // Stays "?" when the package info lookup throws, so the header then reads "<package>/?".
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("GPHttpUtil", "no package info", e);
        }
        return context.getPackageName() + "/" + version;
    }
}
