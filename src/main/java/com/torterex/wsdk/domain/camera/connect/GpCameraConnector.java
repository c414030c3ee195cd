/*
 * Connects a camera over Wi-Fi or BLE and builds a ready-to-use camera object from the result.
 * Each public entry point ends in the private connect. That method picks one IConnectable from the
 * request, preferring BLE over Wi-Fi, and hands it to createResponse. createResponse connects and
 * runs the init command through the sender it got back to obtain a CameraDefinition. It then adds
 * a command sender and status updater for the other radio where that applies, wraps everything in
 * managers, creates the camera, registers it in CameraCollection and sends optional setup
 * commands. Listener callbacks are re-posted to the main thread, and most failures come back as an
 * unsuccessful GpConnectionResponse rather than as exceptions.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.common.GPCommon;
import com.torterex.common.GPTextUtil;
import com.torterex.common.contract.IFunc;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.WifiDisconnectionListener;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.connect.model.GpWifiNetworkConfiguration;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdaterFactory;
import com.torterex.wsdk.domain.camera.network.ble.BluetoothEnabler;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceConnectionListener;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceFactory;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;
import com.torterex.wsdk.domain.camera.network.wifi.CameraNetworkMonitorImpl;
import com.torterex.wsdk.domain.camera.network.wifi.DefaultWifiConnectionCheck;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.WifiStatusUpdaterFactory;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.operation.internal.analytics.SetClientInfoCommand;
import com.torterex.wsdk.domain.camera.operation.setup.AppPowerOnStartEventCommand;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.CommandSenderManager;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterManager;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;
import com.torterex.wsdk.internal.GpConfiguration;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Connects network radios and sets up the camera for communication
 */
public class GpCameraConnector {

    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = GpCameraConnector.class.getSimpleName();

    /**
     * Application context taken from the constructor argument, and passed to every helper, monitor
     * and manager created here.
     */
    private final Context mContext;

    /**
     * Used to read the SSID and MAC of the current Wi-Fi network and to replace stored network
     * configs in setWifiPassword.
     */
    private final CameraWifiManager mWifiManager;

    /**
     * Called once per connection attempt to make a fresh init command; getCommandDefinition casts
     * that command's result data to CameraDefinition, so the factory must produce a command whose
     * data is one.
     */
    private final IFunc<? extends ICameraCommand<CameraDefinition>> mInitCameraCommandFactory;

    /**
     * Uses ILabelLookup.EMPTY as the label lookup for the init command.
     */
    public GpCameraConnector(final Context context) {
        this(context, ILabelLookup.EMPTY);
    }

    /**
     * Each execute builds a new InitCameraCommand from the same context and label lookup, so every
     * connection attempt runs its own command instance.
     */
    public GpCameraConnector(final Context context, final ILabelLookup labelLookup) {
        this(context, new IFunc<InitCameraCommand>() {
            @Override
            public InitCameraCommand execute() {
                return new InitCameraCommand(context, labelLookup);
            }
        });
    }

    /**
     * Package-private entry that accepts any init command factory; context must be non-null
     * because getApplicationContext is called on it at once.
     */
    GpCameraConnector(final Context context,
            final IFunc<? extends ICameraCommand<CameraDefinition>> initCameraCommandFactory) {
        mContext = context.getApplicationContext();
        mWifiManager = new CameraWifiManager(mContext);
        mInitCameraCommandFactory = initCameraCommandFactory;
    }

    /**
     * Connects current network.
     *
     * @return response object containing the connectivity information
     */
    public GpConnectionResponse connectOnCurrentWifiNetwork(final IConnectionListener listener)
            throws InterruptedException {

        // Builds a Wi-Fi configuration from only the SSID and MAC the device is on right now, then
        // delegates to the overload that takes a configuration.
        GpWifiNetworkConfiguration ssidInfo =
                new GpWifiNetworkConfiguration.Builder().setMacAddress(mWifiManager.getCurrentMacAddress())
                        .setSsid(mWifiManager.getCurrentSsid()).build();
        return connectOnCurrentWifiNetwork(ssidInfo, listener);
    }

    /**
     * Connects on the current network.
     *
     * @param ssidInfo describes the SSID info
     * @param listener listens for changes to the connectivity state
     * @return response object containing the connectivity information
     */
    public GpConnectionResponse connectOnCurrentWifiNetwork(final GpWifiNetworkConfiguration ssidInfo,
            final IConnectionListener listener) throws InterruptedException {

        // A configuration carrying ICameraNetworkMonitor.EMPTY gets a new CameraNetworkMonitorImpl
        // instead; the chosen monitor is used both in the request and as the monitor handed to the
        // created camera.
        ICameraNetworkMonitor camNetworkDetector = ssidInfo.getCameraNetworkDetector();
        if (ICameraNetworkMonitor.EMPTY.equals(camNetworkDetector)) {
            camNetworkDetector = new CameraNetworkMonitorImpl(mContext);
        }

        // The built result is not used
        new ApScanResult.Builder(mContext).setIpAddress(ssidInfo.getIpAddress())
                .setMacAddress(ssidInfo.getMacAddress())
                .setSsid(ssidInfo.getSsid())
                .setDisconnectionMonitor(ssidInfo.getDisconnectionMonitor())
                .setCameraNetworkDetector(camNetworkDetector)
                .setConnectOnCurrentNetwork(true)
                .build();

        // Only WIFI is requested, so the private connect can choose nothing but a Wi-Fi
        // connectable for this request.
        GpConnectionRequest req = new GpConnectionRequest(mContext, EnumSet.of(GpNetworkType.WIFI), null);
        req.setWifi(ssidInfo, true, camNetworkDetector);

        return connect(req, listener, camNetworkDetector);
    }

    /**
     * Attempts to connect the networks specified by the {@link GpConnectionRequest}.
     *
     * @param request specifying the connectivity
     * @param listener listening to events like pairing
     * @return response object containing the connectivity information
     */
    public GpConnectionResponse connect(GpConnectionRequest request, final IConnectionListener listener)
            throws InterruptedException {
        // This path always hands a new CameraNetworkMonitorImpl to the camera as its network
        // monitor.
        return connect(request, listener, new CameraNetworkMonitorImpl(mContext));
    }

    /**
     * Chooses the first radio to connect: BLE when it is both requested and offered, else Wi-Fi
     * under the same test. For example, request {BLE, WIFI} with both connectables goes to BLE,
     * and Wi-Fi is then stood up inside createResponse; request {WIFI} with only a BLE connectable
     * returns a failure.
     */
    private GpConnectionResponse connect(GpConnectionRequest req, final IConnectionListener listener,
            ICameraNetworkMonitor maybeOverride) throws InterruptedException {

        // Wraps the caller's listener so that connection callbacks, fired on whatever thread is
        // connecting, run on the main looper.
        final HandlerListener handlerListener = new HandlerListener(new Handler(Looper.getMainLooper()), listener);

        try {
            EnumSet<GpNetworkType> myNetworks = req.getNetworkTypes();
            // Keyed by each connectable's network type; see toMap for how duplicates resolve.
            final Map<GpNetworkType, IConnectable> connectables = toMap(req.getConnectables());

            if (myNetworks.contains(GpNetworkType.BLE) && connectables.containsKey(GpNetworkType.BLE)) {
                return createResponse(connectables.get(GpNetworkType.BLE), req, maybeOverride, handlerListener);
            } else if (myNetworks.contains(GpNetworkType.WIFI) && connectables.containsKey(GpNetworkType.WIFI)) {
                return createResponse(connectables.get(GpNetworkType.WIFI), req, maybeOverride, handlerListener);
            } else {
                // Failure with status 0, naming both sets, e.g. "Requested connection using WIFI
                // but camera only supports networks: BLE".
                return new GpConnectionResponse(false, 0,
                        "Requested connection using " + printSet(myNetworks) + " but camera only supports networks: "
                                + printSet(connectables.keySet()),
                        req);
            }
        } catch (CameraNotInitializedException e) {
            // Thrown only by getCommandDefinition when the init command fails; the camera has not
            // been added to CameraCollection yet, and the exception message becomes the failure
            // message.
            Log.w(TAG, "camera not added...error");
            return new GpConnectionResponse(false, 0, e.getMessage(), req);
        }
    }

    /**
     * Joins the enum names with ", ", so a set holding BLE and WIFI prints as "BLE, WIFI"; an
     * empty set gives an empty join.
     */
    private static String printSet(final Set<GpNetworkType> types) {
        return GPTextUtil.join(types, new GPCommon.IPrintDelegate<GpNetworkType>() {
            @Override
            public String print(GpNetworkType t) {
                return t.name();
            }
        }, ", ");
    }

    /**
     * Cancels any attempts to continue the connection.
     *
     * @param request to cancel
     * @param listener to respond to events
     * @return response for the cancelled request
     */
    public GpConnectionResponse cancelConnect(GpConnectionRequest request, final IConnectionListener listener) {
        // Asks every connectable in the request to stop; the response is always success with
        // status 0, whether or not anything was in progress.
        for (IConnectable connectable : request.getConnectables()) {
            connectable.cancelConnection();
        }

        return new GpConnectionResponse(true, 0, null, request);
    }

    /**
     * Sets the password for the provided ssid
     *
     * @param ssid of the camera
     * @param password of the camera
     */
    public void setWifiPassword(final String ssid, final String password) {
        // Existing configs for the SSID are removed before the new one is added, so the stored
        // config carries only the new password.
        mWifiManager.removeAllNetworkConfigs(ssid);
        mWifiManager.addNetworkConfig(password, ssid);
    }

    /**
     * A later connectable with the same network type replaces an earlier one; an empty iterable
     * gives an empty map.
     */
    private static Map<GpNetworkType, IConnectable> toMap(final Iterable<? extends IConnectable> connectables) {
        Map<GpNetworkType, IConnectable> result = new ArrayMap<GpNetworkType, IConnectable>();
        for (IConnectable connectable : connectables) {
            result.put(connectable.getNetworkType(), connectable);
        }
        return result;
    }

    /**
     * Connects the chosen radio, builds the camera from what the connection returned and registers
     * it. Failures from the connectable come back as a failure response, while init failures throw
     * CameraNotInitializedException to the caller.
     */
    private GpConnectionResponse createResponse(final IConnectable connectable, final GpConnectionRequest req,
            final ICameraNetworkMonitor cameraNetworkMonitorOverride, final IConnectionListener delegate)
            throws InterruptedException, CameraNotInitializedException {

        Log.d(TAG, "connecting to: " + connectable.toString());
        GpNetworkType networkType = connectable.getNetworkType();

        // The delegate is the main-thread HandlerListener, so pairing and status callbacks raised
        // during connect reach the caller on the main thread.
        ConnectionResult connResult = connectable.connect(delegate);

        Map<GpNetworkType, IStatusUpdater> statusUpdaters;
        Map<GpNetworkType, ICameraCommandSender> commandSenders;
        CameraDefinition camDef;

        GoProCamera cam;

        if (connResult.isSuccess()) {

            // The sender for the radio that just connected; it is the only sender used to run the
            // init command.
            ICameraCommandSender initialCommandSender = connResult.getCommandSenders().get(networkType);

            Log.d(TAG, "connected, we've figured out camera protocol and handled pairing - " + (
                    initialCommandSender != ICameraCommandSender.EMPTY) + ", on thread: "
                    + Thread.currentThread().getName());

            // If the init command fails, the exception leaves here before any manager or camera is
            // built.
            camDef = getCommandDefinition(initialCommandSender);

            // Update Command Senders
            ArrayMap<GpNetworkType, ICameraCommandSender> mAllCommandSenders = new ArrayMap<>();
            // Copies into new maps so entries for the second radio can be added without touching
            // the maps held by connResult.
            mAllCommandSenders.putAll(connResult.getCommandSenders());
            commandSenders = mAllCommandSenders;

            // Update Status Updaters
            ArrayMap<GpNetworkType, IStatusUpdater> mAllStatusUpdaters = new ArrayMap<>();
            mAllStatusUpdaters.putAll(connResult.getStatusUpdaters(camDef));
            statusUpdaters = mAllStatusUpdaters;

            // Three exclusive cases: a legacy sender only learns its model number; a Wi-Fi-first
            // connection adds BLE when the device supports BLE and the camera lists BLE commands;
            // a BLE-first connection adds Wi-Fi. Any other Wi-Fi case keeps only the senders and
            // updaters from the connection.
            if (initialCommandSender instanceof LegacyCameraCommandSender) {
                // Since we don't know the camera version, we need to tell the command sender which protocol to speak
                ((LegacyCameraCommandSender) initialCommandSender).setModelNumber(
                        camDef.getCameraInfo().getModelNumber());
            } else if (networkType == GpNetworkType.WIFI && BluetoothEnabler.isBleSupported()
                    && !camDef.getSupportedCommands(GpNetworkType.BLE).isEmpty()) {
                // BLE Processing
                // If our first connection is over wifi and we support BLE, then attempt to stand up BLE

                Wireless20Device device = null;
                // A BLE connectable already in the request is reused to create the device; it must
                // be a Wireless20DeviceFactory or the cast fails.
                Map<GpNetworkType, IConnectable> connectMap = toMap(req.getConnectables());
                IConnectable bleConnectable = connectMap.get(GpNetworkType.BLE);
                if (bleConnectable != null) {
                    Log.d(TAG, "createResponse WIFI: create BLE command sender/updater from ConnectRequest");
                    device = ((Wireless20DeviceFactory) bleConnectable).create();
                } else {
                    // TODO:  this does not support re-pairing nor passing the disconnect listener
                    Log.d(TAG, "createResponse WIFI: create BLE command sender/updater from scratch");
                    Wireless20DeviceConnectionListener disconnectionMonitor =
                            new Wireless20DeviceConnectionListener(mContext);

                    // Built for the currently connected Wi-Fi MAC, with pairing mode and Wi-Fi
                    // setup both off.
                    device = new Wireless20DeviceFactory(mContext).setCameraWifiMacAddress(
                            mWifiManager.getCurrentMacAddress())
                            .setCameraIsInPairingMode(false)
                            .setSetupWifiConfig(false)
                            .setDisconnectionMonitor(disconnectionMonitor)
                            .create();
                    // The listener needs the device, and the device takes the listener at
                    // creation, so the device is attached only after create.
                    disconnectionMonitor.setDevice(device);
                }

                // The BLE status updater is built from the same CameraDefinition and watches the
                // device's own disconnection monitor.
                mAllStatusUpdaters.put(GpNetworkType.BLE,
                        new BleStatusUpdaterFactory(mContext, device, device.getDisconnectionMonitor(), false)
                                .createStatusUpdater(camDef));

                // Stored under BLE next to the Wi-Fi sender, so the command manager can route
                // BLE-listed commands to it.
                BleCommandSender bleCommandSender = new BleCommandSender(device);
                mAllCommandSenders.put(GpNetworkType.BLE, bleCommandSender);
            } else if (networkType == GpNetworkType.BLE) {
                // WIFI Processing
                // If our first connection is over BLE, we need to stand up the wifi connection

                CameraHardwareInfo cameraInfo = camDef.getCameraInfo();
                // Wi-Fi SSID and MAC come from the hardware info the init command returned over
                // BLE; the IP address comes from the global configuration.
                String legacySsid = cameraInfo.ApSsid;
                String wifiMacAddress = cameraInfo.ApMacAddress;
                String ipAddress = GpConfiguration.getInstance().getCameraIpAddress();

                DefaultWifiConnectionCheck wifiConnectionCheck = new DefaultWifiConnectionCheck(mContext, ipAddress);

                WifiDisconnectionListener wifiDisconnectionListener = new WifiDisconnectionListener(mContext, legacySsid, wifiConnectionCheck);

                CameraNetworkMonitorImpl cameraNetworkDetector = new CameraNetworkMonitorImpl(mContext);

                Log.d(TAG, "wifiMacAddress = " + wifiMacAddress);
                // All Wi-Fi commands go through the shared single-connection HTTP client.
                GpControlHttpCommandSender wifiCommandSender =
                        new GpControlHttpCommandSender(mContext, ipAddress, wifiMacAddress, SingleConnectionHttpClient.Instance);
               WifiStatusUpdaterFactory wifiStatusUpdaterFactory = new WifiStatusUpdaterFactory(mContext, legacySsid,
                            ipAddress, wifiDisconnectionListener, cameraNetworkDetector, false);

                // The Wi-Fi sender and updater are added under WIFI beside the BLE ones already
                // copied from the connection result.
                mAllCommandSenders.put(GpNetworkType.WIFI, wifiCommandSender);

                mAllStatusUpdaters.put(GpNetworkType.WIFI, wifiStatusUpdaterFactory.createStatusUpdater(camDef));
            }
        } else {
            return fromErrorResult(connResult, req);
        }

        // Gets updaters for every radio set up above, but only the network actually connected is
        // passed as initially connected.
        StatusUpdaterManager statusUpdateManager =
                new StatusUpdaterManager(mContext, camDef.getCameraGuid(), statusUpdaters,
                        req.getDefaultNetworkPriorityOrder(), EnumSet.of(networkType), req.getConnectionSettings());

        // Receives both radios' supported command sets from the CameraDefinition along with the
        // status manager.
        CommandSenderManager commandSenderManager = new CommandSenderManager(mContext, commandSenders,
                req.getDefaultNetworkPriorityOrder(),
                camDef.getSupportedCommands(GpNetworkType.BLE),
                camDef.getSupportedCommands(GpNetworkType.WIFI), statusUpdateManager);

        // Every requested network type is enabled, including one that was not connected first.
        for (GpNetworkType nt : req.getNetworkTypes()) {
            // TODO should the StatusUpdaterManager handle this?
            statusUpdateManager.setRadioEnabled(nt, true);
        }

        Log.d(TAG, "creating camera");
        // The same StatusUpdaterManager is passed for two constructor parameters.
        cam = new GoProCamera(mContext, commandSenderManager, statusUpdateManager, statusUpdateManager, camDef,
                cameraNetworkMonitorOverride);

        // Registration happens only on this success path, after both managers exist and before any
        // event or setup command is sent.
        CameraCollection.getInstance().add(cam);

        // Fires connection events for the networks marked initially connected when the manager was
        // built.
        statusUpdateManager.sendEventForInitiallyConnectedNetworks();

        // The app connect event is sent only when the request is flagged as an app connect
        // request.
        if (!req.isAppConnectRequest()) {
            Log.d(TAG, "is not app connect request: not sending app connect event");
        } else {
            sendAppConnectEvent(cam);
        }

        // Always called; it returns early unless the app is third-party.
        setClientInfoForAnalytics(cam);

        Log.d(TAG, "camera added, returning");
        // The success response wraps the registered camera; failures in the two setup commands
        // above are logged only and do not change it.
        return new GpConnectionResponse(cam, req);
    }

    /**
     * Carries the connectable's own status code and message into the failure response.
     */
    private GpConnectionResponse fromErrorResult(ConnectionResult connResult, GpConnectionRequest req) {
        return new GpConnectionResponse(false, connResult.getStatus(), connResult.getMessage(), req);
    }

    /**
     * Runs a fresh init command through the given sender and casts its data to CameraDefinition;
     * any unsuccessful result becomes CameraNotInitializedException with the message "Unknown
     * error".
     */
    private CameraDefinition getCommandDefinition(final ICameraCommandSender cameraCommandSender)
            throws CameraNotInitializedException {
        CameraCommandResult result = cameraCommandSender.process(mInitCameraCommandFactory.execute());
        if (!result.isSuccess()) {
            throw new CameraNotInitializedException("Unknown error");
        } else {
            return (CameraDefinition) result.getData();
        }
    }

    private void sendAppConnectEvent(final GoProCamera cam) {
        Log.d(TAG, "sendAppConnectEvent");

        final AppPowerOnStartEventCommand appConnectCommand = new AppPowerOnStartEventCommand();
        // Skipped when the camera does not list the command's key, so cameras without it still
        // connect normally.
        if (!cam.isCommandAvailable(appConnectCommand.getCommandKey())) {
            Log.w(TAG, "sendAppConnectEvent: command not available on this camera");
            return;
        }

        CameraCommandResult result = cam.process(appConnectCommand);
        // A failed event is only logged; the connection stays successful.
        if (!result.isSuccess()) {
            Log.w(TAG, "sendAppConnectEvent: error: " + result.getErrorMessage());
        }
    }

    /**
     * Sends the client package name to the camera only for third-party apps; the other two
     * arguments are fixed at (byte) 0 and GPByteUtils.EMPTY_BYTES.
     */
    private void setClientInfoForAnalytics(final GoProCamera cam) {
        // Set client info for analytics
        boolean isAppThirdParty = GpConfiguration.getInstance().isAppThirdParty(mContext.getApplicationContext());
        Log.d(TAG, "setClientInfoForAnalytics, isAppThirdParty: " + isAppThirdParty);
        if (!isAppThirdParty) {
            return;
        }

        final SetClientInfoCommand setClientInfoCmd = new SetClientInfoCommand((byte) 0, GPByteUtils.EMPTY_BYTES,
                isAppThirdParty, mContext.getApplicationContext().getPackageName());
        CameraCommandResult result = cam.process(setClientInfoCmd);
        if (!result.isSuccess()) {
            Log.w(TAG, "setClientInfoForAnalytics: error: " + result.getErrorMessage());
        }
    }

    /**
     * Reposts each IConnectionListener callback as a Runnable on the given Handler, so the
     * connecting thread returns at once and the wrapped listener runs on the handler's thread in
     * posting order.
     */
    static class HandlerListener implements IConnectionListener {

        final Handler mHandler;

        final IConnectionListener mListener;

        public HandlerListener(Handler handler, IConnectionListener listener) {
            mHandler = handler;
            mListener = listener;
        }

        @Override
        public void onConnectionStatusChanged(final int statusStage) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onConnectionStatusChanged(statusStage);
                }
            });
        }

        @Override
        public void onWifiPairingNeeded(final IWifiPairingHelper pairingHelper, final int connectStatus) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onWifiPairingNeeded(pairingHelper, connectStatus);
                }
            });
        }

        /**
         * Two wrappers are equal when both the handler and the listener are equal, with two nulls
         * counting as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            HandlerListener that = (HandlerListener) o;

            if (mHandler != null ? !mHandler.equals(that.mHandler) : that.mHandler != null) {
                return false;
            }
            return !(mListener != null ? !mListener.equals(that.mListener) : that.mListener != null);

        }

        @Override
        public int hashCode() {
            // Combines the handler and listener hashes with the multiplier 31, using 0 for a null,
            // to match equals.
            int result = mHandler != null ? mHandler.hashCode() : 0;
            result = 31 * result + (mListener != null ? mListener.hashCode() : 0);
            return result;
        }
    }

    /**
     * Checked exception raised only by getCommandDefinition and caught in connect, where it
     * becomes a failure response.
     */
    static class CameraNotInitializedException extends Exception {

        public CameraNotInitializedException(String message) {
            super(message);
        }
    }
}
