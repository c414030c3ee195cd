// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), an ad attribution service that is
// not reachable from this host.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * Attribution tracking that sends nothing: init, start and events are accepted and dropped, and
 * the conversion listener is never called.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void startTracking(Application application) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
