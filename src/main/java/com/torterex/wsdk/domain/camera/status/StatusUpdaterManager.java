package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCollectionUtils;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A "manager" to handle multiple devices that can register for status.
 * <p/>
 * BLE will have it's own {@link IStatusUpdater} implementation
 * Wifi will also have it's own {@link IStatusUpdater} implementation
 * <p/>
 * The {@link IStatusUpdater} will take a command to register for status, and it will get the status using it's appropriate mechanism.
 * <p/>
 * The updater implementations will create their own connections.
 *
 */
public class StatusUpdaterManager implements IRadioInfoState, IStatusUpdater {
    public static final String TAG = StatusUpdaterManager.class.getSimpleName();

    /**
     * Used when the caller passes a null or empty order, so WIFI is preferred over BLE whenever
     * both are connected and both support a status.
     */
    private static final GpNetworkType[] DEFAULT_NETWORK_PRIORITY_ORDER = new GpNetworkType[] {
            GpNetworkType.WIFI,
            GpNetworkType.BLE,
    };

    // mUpdaters will hold the set of all available updaters
    private final Map<GpNetworkType, IStatusUpdater> mUpdaters;

    // mRegisteredWith defines the set of commands this object is currently registered to listen for
    private final ConcurrentHashMap<Integer, Registration> mRegisteredWith = new ConcurrentHashMap<Integer, Registration>();

    // The set of currently connected network types.  They have to be connected to be registered/used for status.
    private final ConcurrentHashMap<GpNetworkType, IStatusUpdater> mConnectedUpdaters;

    // The connections settings for deciding if the networks are restartable
    private final ConnectionSettings mConnectionSettings;

    // The set of currently ENABLED network types (a subset of supported) - these are the networks that will be connected
    private final IRadioInfoState mRadioInfoStates;

    private final Context mContext;
    private final String mCameraGuid;
    private final LocalBroadcastManager mBroadcaster;
    private final BroadcastReceiver mNetworkStatusReceiver;
    private final ArrayMap<GpNetworkType, Integer> mLastRadioStateEvent;
    private final GpNetworkType[] mDefaultNetworkPriorityOrder;

    /**
     * Construct a {@link StatusUpdaterManager} for polling a camera's status via multiple pathways
     *
     * @param context                   the context object
     * @param cameraGuid                the guid associated with the camera
     * @param updaters                  the map of all supported network types from a device to their {@link IStatusUpdater} implementations
     * @param defaultNetworkPriorityOrder the default priority order to use for networks
     * @param requestedRadioConnections the set of radio types we want to be positively connected, may or may not be already connected
     * @param connSettings              the connection settings
     */
    public StatusUpdaterManager(Context context, String cameraGuid, Map<GpNetworkType, IStatusUpdater> updaters, GpNetworkType[] defaultNetworkPriorityOrder, EnumSet<GpNetworkType> requestedRadioConnections, ConnectionSettings connSettings) {
        mContext = context.getApplicationContext();
        mCameraGuid = cameraGuid;
        mBroadcaster = LocalBroadcastManager.getInstance(context);

        // -1 matches none of the radio states 1, 2 or 3, so the first event for BLE and for WIFI
        // is always broadcast rather than treated as a repeat.
        mLastRadioStateEvent = new ArrayMap<>();
        mLastRadioStateEvent.put(GpNetworkType.BLE, -1);
        mLastRadioStateEvent.put(GpNetworkType.WIFI, -1);

        if (defaultNetworkPriorityOrder == null || defaultNetworkPriorityOrder.length <= 0) {
            mDefaultNetworkPriorityOrder = DEFAULT_NETWORK_PRIORITY_ORDER;
        } else {
            mDefaultNetworkPriorityOrder = defaultNetworkPriorityOrder;
        }

        // Wrapped as unmodifiable so this class can only look up updaters here, never add or
        // remove them.
        mUpdaters = Collections.unmodifiableMap(GPCollectionUtils.newArrayMap(updaters));
        mConnectedUpdaters = new ConcurrentHashMap<>();
        // The supported radios are exactly the keys of the updater map, so the radios this manager
        // knows about are fixed at construction.
        mRadioInfoStates = new RadioInfoState(EnumSet.copyOf(updaters.keySet()));

        // Each requested radio is marked enabled and connected (state 2) and placed in the
        // connected set, but no event is broadcast here. sendEventForInitiallyConnectedNetworks
        // sends those events.
        for (GpNetworkType type : requestedRadioConnections) {
            mConnectedUpdaters.put(type, updaters.get(type));
            mRadioInfoStates.setRadioEnabled(type, true);

            // Requested radios start out in the connected state
            setRadioState(type, 2);
        }

        mConnectionSettings = connSettings;
        mNetworkStatusReceiver = new NetworkStateChangeReceiver();
        // Registered only after all state above is set, so a radio event cannot arrive before the
        // maps it touches exist.
        mBroadcaster.registerReceiver(mNetworkStatusReceiver, new IntentFilter("gopro.intent.internal.action.RADIO_STATE_CHANGED"));
    }

    /**
     * Construct a {@link StatusUpdaterManager} for polling a camera's status via multiple pathways
     *
     * @param context                   the context object
     * @param cameraGuid                the guid associated with the camera
     * @param updaters                  the map of all supported network types from a device to their {@link IStatusUpdater} implementations
     * @param requestedRadioConnections the set of radio types we want to be positively connected, may or may not be already connected
     * @param connSettings              the connection settings
     */
    public StatusUpdaterManager(Context context, String cameraGuid, Map<GpNetworkType, IStatusUpdater> updaters, EnumSet<GpNetworkType> requestedRadioConnections, ConnectionSettings connSettings) {
        this(context, cameraGuid, updaters, DEFAULT_NETWORK_PRIORITY_ORDER, requestedRadioConnections, connSettings);
    }

    /**
     * Broadcasts CONNECTED for each supported radio already in state 2, covering radios the
     * constructor marked connected without an event. Because repeated states are suppressed,
     * calling this a second time sends nothing new.
     */
    public void sendEventForInitiallyConnectedNetworks() {
        for (GpNetworkType type : mRadioInfoStates.getSupportedRadios()) {
            GpRadioInfo radioInfo = mRadioInfoStates.getRadioInfo(type);
            IStatusUpdater updater = mUpdaters.get(type);

            if (radioInfo != null && radioInfo.getRadioState() == 2 && updater != null) {
                String networkId = updater.getNetworkId();
                Log.v(TAG, "sendEventForInitiallyConnectedNetworks: " + type + "/" + networkId);
                sendNetworkStateChangeEvent(type, 2, networkId);
            }
        }
    }

    /**
     * Register this object as a listener for the specified {@link ICameraStatusCommand}.
     * <p/>
     * The command will be registered with a {@link IStatusUpdater} based on network priority, and connectivity status.
     *
     * @param cameraStatusCommand the parsing command to register
     */
    @Override
    public void registerStatus(ICameraStatusCommand cameraStatusCommand) {
        // Picks the network this status should use now. If the command is already registered on a
        // different network, it is moved. If no connected network supports the status, it is
        // recorded against UNKNOWN so a later connection change can move it.
        final int statusId = cameraStatusCommand.getStatusId();
        final GpNetworkType shouldBeRegisteredWith = shouldBeRegisteredWith(statusId);
        final Registration existinRegistrationForCommand = mRegisteredWith.get(statusId);

        if (existinRegistrationForCommand == null) {
            // simple register thusly...
            Log.d(TAG, "registering for status on: " + shouldBeRegisteredWith);
            register(shouldBeRegisteredWith, cameraStatusCommand);
        } else {
            final GpNetworkType currentlyRegisteredWith = existinRegistrationForCommand.mNetworkType;

            if (currentlyRegisteredWith != shouldBeRegisteredWith) {
                Log.d(TAG, "unregistering for status on: " + currentlyRegisteredWith + ", re-registering with: " + shouldBeRegisteredWith);
                unregister(currentlyRegisteredWith, cameraStatusCommand);
                register(shouldBeRegisteredWith, cameraStatusCommand);
            } else {
                Log.d(TAG, "already registered for this status on: " + shouldBeRegisteredWith);
            }
        }
    }

    /**
     * Call this when you no longer wish to be notified of status.
     *
     * @param cameraStatusCommand
     * @param allowRadioDisconnect unused
     */
    @Override
    public void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean allowRadioDisconnect) {
        // An unregistered status id is a no-op. allowRadioDisconnect is ignored; unregister works
        // out its own flag from the radio state.
        if (!mRegisteredWith.containsKey(cameraStatusCommand.getStatusId())) {
            return;
        }

        Registration registration = mRegisteredWith.get(cameraStatusCommand.getStatusId());
        unregister(registration.mNetworkType, registration.mCameraStatusCommand);
    }


    /**
     * All supported status fields in all updater implementations
     *
     * @return true only if available networks support the give status id
     */
    @Override
    public boolean supportsStatus(int statusId) {
        // Check only networks that are able to be updated
        for (GpNetworkType networkType : mUpdaters.keySet()) {
            // Only enabled radios count, so a supported but disabled radio never makes a status
            // look available.
            if (mRadioInfoStates.getRadioInfo(networkType).isEnabled() && mUpdaters.get(networkType).supportsStatus(statusId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For disconnecting and consuming the updates from an external connection, connect calls are not made
     * directly on the StatusUpdaterManager object.
     */
    @Override
    public void connect() {
        throw new UnsupportedOperationException("not supported from manager, relies on specific implementations to connect");
    }

    /**
     * For disconnecting and consuming the updates from an external connection, networkId calls are not made
     * directly on the StatusUpdaterManager object.
     */
    @Override
    public String getNetworkId() {
        throw new UnsupportedOperationException("not supported from manager, relies on specific implementations to know network ids");
    }

    /**
     * Support disconnecting from all of the radios at once
     */
    @Override
    public void disconnect() {
        Log.v(TAG, "SUM: disconnect");
        // Captured before the states are reset, because afterwards every radio is in state 3 and
        // no disconnected event would be sent.
        boolean isConnected = hasConnectedNetwork();
        setAllNetworkStatesToDisconnected();
        for (IStatusUpdater updater : mUpdaters.values()) {
            updater.disconnect();
        }

        if (isConnected) {
            GoProInternalActions.sendExternalCameraDisconnectedEvent(mContext, getCameraName());
        }
    }

    /**
     * Support clean up so this doesn't maintain any state about the camera.
     */
    @Override
    public void finish() {
        Log.v(TAG, "SUM: finish");
        // Captured before the reset for the same reason as in disconnect.
        boolean isConnected = hasConnectedNetwork();
        setAllNetworkStatesToDisconnected();
        for (IStatusUpdater updater : mUpdaters.values()) {
            updater.finish();
        }

        if (isConnected) {
            GoProInternalActions.sendExternalCameraDisconnectedEvent(mContext, getCameraName());
        }
    }

    private void setAllNetworkStatesToDisconnected() {
        // Stops radio events first, so a late event cannot set a radio back to connected while
        // everything is being torn down.
        mBroadcaster.unregisterReceiver(mNetworkStatusReceiver);
        for (GpNetworkType type : GpNetworkType.values()) {
            unregisterAllStatusForNetwork(type);
            // Sets the state without broadcasting it; the only event sent for this teardown is the
            // external disconnected event.
            setRadioState(type, 3);
        }
    }

    private boolean hasConnectedNetwork() {
        for (GpNetworkType type : GpNetworkType.values()) {
            if (2 == getRadioInfo(type).getRadioState()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public EnumSet<GpNetworkType> getSupportedRadios() {
        return mRadioInfoStates.getSupportedRadios();
    }

    @Override
    public boolean setRadioEnabled(GpNetworkType type, boolean isEnabled) {
        boolean stateChanged = mRadioInfoStates.setRadioEnabled(type, isEnabled);
        // Re-enabling BLE while it is scanning (state 1) does not change the enabled flag. The
        // change flag is forced true anyway, so connect is called again while the state stays
        // scanning.
        if (type == GpNetworkType.BLE && isEnabled && !stateChanged && mRadioInfoStates.getRadioInfo(type).getRadioState() == 1) {
            // If the network was left to disconnect and is currently scanning, we should attempt to reconnect while keeping
            // the disconnected state for the rest of the app.
            Log.v(TAG, "setRadioEnabled: reconnecting BLE radio while it is scanning...");
            stateChanged = true;
        }

        Log.v(TAG, "setRadioEnabled: networkType=" + type + ", isEnabled=" + isEnabled + ", stateChanged=" + stateChanged);

        if (stateChanged) {
            IStatusUpdater statusUpdater = mUpdaters.get(type);
            if (isEnabled) {
                statusUpdater.connect();
            } else {
                // State is set and the DISCONNECTED event broadcast before the updater
                // disconnects, using the network id the updater still reports.
                setRadioState(type, 3);
                sendNetworkStateChangeEvent(type, 3, statusUpdater.getNetworkId());
                statusUpdater.disconnect();
            }
        }

        return stateChanged;
    }

    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType type) {
        return mRadioInfoStates.getRadioInfo(type);
    }

    // Check to see if the give network id and type are the ones we're set to use
    private boolean shouldHandleNetworkEvent(GpNetworkType type, String networkId) {
        // Ignores events for radio types this camera has no updater for, and events from another
        // network of the same type. TextUtils.equals treats two null ids as equal.
        return mUpdaters.containsKey(type) && TextUtils.equals(mUpdaters.get(type).getNetworkId(), networkId);
    }

    private void setRadioState(GpNetworkType networkType, int radioState) {
        getRadioInfo(networkType).setRadioState(radioState);
    }

    /**
     * The status id means the same on every network, though each updater may poll it differently.
     * UNKNOWN skips the updater call but still records the registration, so
     * onConnectedUpdatersChanged can later move it to a real network.
     */
    private void register(GpNetworkType networkType, ICameraStatusCommand cmd) {
        // The statusId should be valid for all implementations, the statusCommand used to poll for status may be different in each implementation
        if (networkType != GpNetworkType.UNKNOWN) {
            mUpdaters.get(networkType).registerStatus(cmd);
        }
        Log.v(TAG, "register " + networkType + ", " + cmd.getStatusId());
        mRegisteredWith.put(cmd.getStatusId(), new Registration(cmd, networkType));
    }

    private void unregister(GpNetworkType networkType, ICameraStatusCommand cmd) {
        if (networkType != GpNetworkType.UNKNOWN) {
            // While the radio is scanning (state 1), the updater is told not to let the radio
            // disconnect.
            final boolean allowRadioToDisconnect = getRadioInfo(networkType).getRadioState() != 1;
            mUpdaters.get(networkType).unregisterStatus(cmd, allowRadioToDisconnect);
        }

        Registration existingRegistration = mRegisteredWith.get(cmd.getStatusId());
        // Removes the record only when it points at this network. This lets
        // unregisterAllStatusForNetwork call this for every registration without dropping those
        // held by other networks, and it keeps a registration that has already moved elsewhere.
        if (existingRegistration != null && existingRegistration.mNetworkType == networkType) {
            mRegisteredWith.remove(cmd.getStatusId());
        }
    }

    /**
     * Returns the first network in priority order that is connected and supports the status. For
     * example, with WIFI then BLE both connected: WIFI if it supports the id, otherwise BLE,
     * otherwise UNKNOWN.
     */
    private GpNetworkType shouldBeRegisteredWith(int statusId) {
        if (mConnectedUpdaters.isEmpty()) {
            return GpNetworkType.UNKNOWN;
        } else {
            // Here we could get more robust and use whatever is available at the moment in priority order, for now priority order only applies and is configurable
            for (GpNetworkType which : mDefaultNetworkPriorityOrder) {
                if (mConnectedUpdaters.containsKey(which)) {
                    if (mConnectedUpdaters.get(which).supportsStatus(statusId)) {
                        return which;
                    }
                }
            }
        }

        return GpNetworkType.UNKNOWN;
    }

    // ** BEGIN  LISTENERS

    private void onConnectedUpdatersChanged() {
        Log.v(TAG, "onConnectedUpdatersChanged: number of registrations: " + mRegisteredWith.size());
        // register and unregister change mRegisteredWith during this loop. ConcurrentHashMap
        // iteration allows that without throwing.
        for (int statusId : mRegisteredWith.keySet()) {
            final GpNetworkType idealNetwork = shouldBeRegisteredWith(statusId);
            final Registration existingRegistration = mRegisteredWith.get(statusId);

            if (idealNetwork != existingRegistration.mNetworkType) {
                Log.v(TAG, "onConnectedUpdatersChanged: currently registered to " + existingRegistration.mNetworkType + " but should be using: " + idealNetwork);
                // re-register for this one
                unregister(existingRegistration.mNetworkType, existingRegistration.mCameraStatusCommand);
                register(idealNetwork, existingRegistration.mCameraStatusCommand);
            } else {
                Log.v(TAG, "onConnectedUpdatersChanged: already using right network: " + idealNetwork);
            }
        }
    }

    private void onNetworkConnected(GpNetworkType networkType, String networkId) {
        Log.d(TAG, "onNetworkConnected: networkType/networkID=" + networkType + "/" + networkId);
        // Added to the connected set before registrations are rebalanced, so they can move onto
        // this network.
        mConnectedUpdaters.put(networkType, mUpdaters.get(networkType));
        setRadioState(networkType, 2);
        onConnectedUpdatersChanged();
        sendNetworkStateChangeEvent(networkType, 2, networkId);
    }

    private void onNetworkScanning(GpNetworkType networkType, String networkId) {
        Log.d(TAG, "onNetworkScanning:  networkType/networkID=" + networkType + "/" + networkId);
        setRadioState(networkType, 1);
        sendNetworkStateChangeEvent(networkType, 1, networkId);
    }

    private void onNetworkDisconnected(GpNetworkType networkType, String networkId) {
        Log.d(TAG, "onNetworkDisconnected:  networkType/networkID=" + networkType + "/" + networkId);
        setRadioState(networkType, 3);
        sendNetworkStateChangeEvent(networkType, 3, networkId);

        // When the last connected network goes away, DISCONNECTED_ALL is broadcast and the method
        // returns, so no registrations are moved and no retry is started.
        synchronized (mConnectedUpdaters) {
            mConnectedUpdaters.remove(networkType);

            if (mConnectedUpdaters.isEmpty()) {
                Log.d(TAG, "onNetworkDisconnected: TOTALLY DISCONNECTED ON ALL NETWORKS");
                mBroadcaster.sendBroadcast(new Intent("gopro.intent.action.DISCONNECTED_ALL"));
                return;
            }
        }

        onConnectedUpdatersChanged();

        // Retry a disconnected network, if it is configured to retry on disconnect and if the radio is enabled
        if (shouldRetryDisconnectedNetwork(networkType)) {
            // The retry is announced as SCANNING before connect is called. Status registrations on
            // this network are dropped in both branches.
            setRadioState(networkType, 1);
            IStatusUpdater updater = mUpdaters.get(networkType);
            sendNetworkStateChangeEvent(networkType, 1, networkId);
            updater.connect();
            unregisterAllStatusForNetwork(networkType);
        } else {
            // Unregister status for this network if it's going away and not retrying...
            unregisterAllStatusForNetwork(networkType);
        }
    }

    private boolean shouldRetryDisconnectedNetwork(GpNetworkType networkType) {
        if (!mRadioInfoStates.getRadioInfo(networkType).isEnabled()) {
            Log.d(TAG, "shouldRetryDisconnectedNetwork: " + networkType + ": false. Network is disabled");
            return false;
        }

        // WIFI and any other type always retry when enabled; only BLE takes the setting.
        boolean retry = true;  // wifi default dictates we have to reconnect
        switch (networkType) {
            case BLE:
                retry = mConnectionSettings.BleConnectionSettings_2.RetryOnDisconnect;
                break;
            case WIFI:
            default:
                break;
        }

        Log.d(TAG, "shouldRetryDisconnectedNetwork: " + networkType + ": " + retry);
        return retry;
    }

    private void unregisterAllStatusForNetwork(GpNetworkType networkType) {
        if (!mUpdaters.containsKey(networkType)) {
            return;
        }

        for (Registration value: mRegisteredWith.values()) {
            unregister(networkType, value.mCameraStatusCommand);
        }
    }

    /**
     * Broadcasts only when the state differs from the last one sent for this network. For example,
     * CONNECTED followed by CONNECTED sends once. Every sent change also goes out as an external
     * camera state event.
     */
    private void sendNetworkStateChangeEvent(GpNetworkType networkType, int radioState, String networkId) {

        // State change should only be sent when it has changed
        if (mLastRadioStateEvent.get(networkType) == radioState) {
            Log.d(TAG, "sendNetworkStateChangeEvent: network state same as previous. Skipping broadcast of " + networkType + "/" + toRadioStateDebugString(radioState));
            return;
        }

        Log.d(TAG, "sendNetworkStateChangeEvent: sending network state change:" + networkType + "/" + toRadioStateDebugString(radioState));
        mLastRadioStateEvent.put(networkType, radioState);

        Intent broadcast = CameraNetworkStatusReceiver.createNetworkBroadcast(networkType, radioState, networkId);
        mBroadcaster.sendBroadcast(broadcast);

        // Also send the external camera state event
        GoProInternalActions.sendExternalCameraStateEvent(mContext, getCameraName(), networkType, radioState);
    }

    // Constructs the camera name from what the camera data model provides
    private String getCameraName() {
        // Empty string when the camera is not in the collection or has no name, so callers never
        // get null.
        String id = "";

        GoProCamera camera = CameraCollection.getInstance().get(mCameraGuid);
        if (camera != null) {
            id = camera.getName();
        }

        if (id == null) {
            id = "";
        }

        return id;
    }

    private String toRadioStateDebugString(int radioState) {
        switch (radioState) {
            case 1:
                return "SCANNING";
            case 2:
                return "CONNECTED";
            case 3:
                return "DISCONNECTED";
            default:
                return "UNKNOWN";
        }
    }

    // ** END  LISTENERS

    private class NetworkStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"gopro.intent.internal.action.RADIO_STATE_CHANGED".equals(intent.getAction())) {
                return;
            }

            GpNetworkType networkType;
            try {
                // An unrecognised type name is logged and the event dropped.
                networkType = GpNetworkType.valueOf(intent.getStringExtra("network_type"));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "NetworkStateChangeReceiver: error", e);
                return;
            }

            final String networkId = intent.getStringExtra("network_id");
            // A missing radio_state reads as -1, which matches no case below, so the event is
            // ignored.
            final int radioState = intent.getIntExtra("radio_state", -1);

            if (!shouldHandleNetworkEvent(networkType, networkId)) {
                Log.w(TAG, "NetworkStateChangeReceiver: ignoring state change for networkType/networkId: " + networkType + "/" + networkId);
                return;
            }

            Log.d(TAG, "NetworkStateChangeReceiver: networkType/networkId/radioState: " + networkType + "/" + networkId + "/" + toRadioStateDebugString(radioState));

            switch (radioState) {
                case 1:
                    onNetworkScanning(networkType, networkId);
                    break;
                case 2:
                    onNetworkConnected(networkType, networkId);
                    break;
                case 3:
                    onNetworkDisconnected(networkType, networkId);
                    break;
            }
        }
    }

    // The global connection management uses a simple object to track registered commands.
    private static class Registration {
        public final ICameraStatusCommand mCameraStatusCommand;
        public final GpNetworkType mNetworkType;

        private Registration(ICameraStatusCommand command, GpNetworkType networkType) {
            mCameraStatusCommand = command;
            mNetworkType = networkType;
        }
    }

}
