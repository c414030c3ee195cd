/*
 * Wraps FirebaseAnalytics so that events logged through it carry the same extra parameters: an
 * item id and name built from the content name, a content type, a pro or free group read from
 * VideoPreferencesStore, and the system locale's language. Each public log method differs only in
 * its event name and optional extra bundle, and each one passes its work to sendEvent.
 * setUserProperties records the same language and billing status as user properties rather than as
 * per-event parameters.
 */
package com.telteren.myk.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telteren.myk.util.VideoPreferencesStore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class AnalyticsLogger {

    private FirebaseAnalytics firebaseAnalytics;
    private Context context;
    private VideoPreferencesStore userSettings;

    public AnalyticsLogger(FirebaseAnalytics firebaseAnalytics, Context context) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.context = context;
        // The store is created once, but isInAppBilling is queried again on every event and on
        // each setUserProperties call, so the pro or free label follows the current store value.
        this.userSettings = new VideoPreferencesStore(context);
    }

    public void logExecutedFunction(String functionName) {
        sendEvent("executed_function", functionName, null, null);
    }

    public void logContentSelected(String contentItem) {
        sendEvent("select_content", contentItem, null, null);
    }

    public void logEvent(String eventName, String contentName) {
        sendEvent(eventName, contentName, null, null);
    }

    public void setUserProperties() {

        String language = "Unknown";

        // Falls back to "Unknown" when the configuration has no locale or the locale's language is
        // empty.
        final Locale localeSystem = context.getResources().getConfiguration().locale;
        if (localeSystem != null) {
            if (!TextUtils.isEmpty(localeSystem.getLanguage())) {
                language = localeSystem.getLanguage();
            }

        }

        firebaseAnalytics.setUserProperty("Language", language);
        firebaseAnalytics.setUserProperty("User_type", userSettings.isInAppBilling() ? "Pro" : "Free");
    }

    public void logFunctionWithParams(String functionName, Bundle bundle) {
        sendEvent("executed_function", functionName, null, bundle);
    }

    private void sendEvent(String eventName, String contentName, String contentType, Bundle params) {

        // Only spaces are rewritten. For example, "share audio" becomes "share_audio", and other
        // characters pass through unchanged.
        eventName = eventName.replaceAll(" ", "_");
        // Every caller in this class passes a null contentType, so the content type ends up equal
        // to the content name.
        contentType = TextUtils.isEmpty(contentType) ? contentName : contentType;

        String group = userSettings.isInAppBilling() ? "pro_user" : "free_user";

        String language = "Unknown";

        final Locale localeSystem = context.getResources().getConfiguration().locale;

        if (localeSystem != null) {
            if (!TextUtils.isEmpty(localeSystem.getLanguage())) {
                language = localeSystem.getLanguage();
            }
        }

        // The caller's bundle is copied so that adding the standard keys does not alter the
        // caller's own object. The standard keys overwrite any caller keys with the same names.
        if (params == null) {
            params = new Bundle();
        } else {
            Bundle temp = new Bundle();
            temp.putAll(params);
            params = temp;
        }
        // For "settings" the id is "id-settings". A null name gives "id-null" through
        // String.format.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.format("id-%s", contentName));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString("group_id", group);
        params.putString("System_locale", language);

        firebaseAnalytics.logEvent(eventName, params);
    }
}
