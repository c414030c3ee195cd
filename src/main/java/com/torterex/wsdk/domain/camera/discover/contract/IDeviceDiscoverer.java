package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Discovers cameras over one network type and reports them to the listener given to
 * startDiscovery.
 */
public interface IDeviceDiscoverer<T> {

    /**
     * Used for a network type that has no discoverer; it never reports anything.
     */
    IDeviceDiscoverer EMPTY = new IDeviceDiscoverer() {
        @Override
        public void startDiscovery(IDiscoveryListener listener) {
        }

        @Override
        public void stopDiscovery() {
        }
    };

    void startDiscovery(IDiscoveryListener<T> listener);

    void stopDiscovery();
}
