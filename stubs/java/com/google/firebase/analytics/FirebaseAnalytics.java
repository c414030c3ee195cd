// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not usable
// here: the served versions are AndroidX-based and cannot sit beside the support library.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics that sends nothing: events and user properties are only written to the log under the
 * library's tag "FA", as its verbose logging does.
 */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", "Logging event: " + name + ", " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.v("FA", "Setting user property: " + name + ", " + value);
    }

    /**
     * Standard event parameter names.
     */
    public static class Param {

        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";

        protected Param() {
        }
    }
}
