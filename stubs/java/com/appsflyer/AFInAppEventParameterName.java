// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), an ad attribution service that is
// not reachable from this host.
package com.appsflyer;

/**
 * Predefined in-app event parameter names.
 */
public interface AFInAppEventParameterName {

    String REVENUE = "af_revenue";
    String CONTENT_TYPE = "af_content_type";
    String CONTENT_ID = "af_content_id";
    String CURRENCY = "af_currency";
}
