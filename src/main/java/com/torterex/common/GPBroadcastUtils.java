/*
 * Unregisters a receiver from the app's LocalBroadcastManager and does nothing when the context or
 * the receiver is null.
 */
package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Local broadcast helpers.
 */
public final class GPBroadcastUtils {
    private GPBroadcastUtils() {
    }

    public static void safeUnregisterLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        // A null context has no manager to look up, so either null returns before any call.
        if (context == null || receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
