/*
 * Wraps an EasyPermissions request for a fragment with a rationale message, OK and Cancel button
 * labels and a fixed dialog theme. Results come back through the normal EasyPermissions handling
 * under the given request code.
 */
package com.telteren.myk.util;

import android.support.v4.app.Fragment;

import com.telteren.myk.R;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionHelper {

    public static void requestPermissions(Fragment fragment, int requestCode, String[] permissions, int messageStringRes) {
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(fragment, requestCode, permissions)
                .setRationale(messageStringRes)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.cancel)
                .setTheme(4)
                .build());
    }
}
