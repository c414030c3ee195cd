package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Small Android helpers shared by the SDK.
 */
public final class GPCommon {
    private GPCommon() {
    }

    /**
     * Turns an item into the text that a joined list shows for it.
     */
    public interface IPrintDelegate<T> {
        String print(T t);
    }

    /**
     * Unregisters the receiver; one that was never registered (or is gone already) is ignored.
     */
    public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.d("GPCommon", "receiver was not registered: " + receiver);
        }
    }
}
