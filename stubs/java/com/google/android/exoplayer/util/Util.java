// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: platform helpers.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The platform level and the user agent a media request is sent with.
 */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /**
     * "applicationName/versionName (Linux;Android release) ExoPlayerLib/1.5.16".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1.5.16";
    }
}
