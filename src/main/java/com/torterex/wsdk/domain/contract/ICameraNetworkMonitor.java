package com.torterex.wsdk.domain.contract;

/**
 * Tells the status code about the phone's current network.
 */
public interface ICameraNetworkMonitor {

    /**
     * "Not set" marker: callers that get it build the real monitor instead. It sees no camera
     * network and does not ask for Wi-Fi strength.
     */
    ICameraNetworkMonitor EMPTY = new ICameraNetworkMonitor() {
        @Override
        public boolean isCurrentNetworkACamera() {
            return false;
        }

        @Override
        public boolean shouldMonitorWifiStrength() {
            return false;
        }
    };

    /**
     * @return true when the phone's current Wi-Fi network is a camera's access point
     */
    boolean isCurrentNetworkACamera();

    /**
     * @return true when the camera's Wi-Fi signal level should be followed
     */
    boolean shouldMonitorWifiStrength();
}
