// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), an ad attribution service that is
// not reachable from this host.
package com.appsflyer;

/**
 * Predefined in-app event names.
 */
public interface AFInAppEventType {

    String PURCHASE = "af_purchase";
}
