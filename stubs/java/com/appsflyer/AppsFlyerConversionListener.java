// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), an ad attribution service that is
// not reachable from this host.
package com.appsflyer;

import java.util.Map;

/**
 * Receives install and app-open attribution data. The stand-in never has any to give.
 */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
