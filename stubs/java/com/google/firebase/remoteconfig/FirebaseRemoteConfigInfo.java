// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served.
package com.google.firebase.remoteconfig;

/**
 * The state of a Remote Config instance: the settings it was given.
 */
public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
