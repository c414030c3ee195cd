/*
 * Wraps one Bluetooth LE camera link. It finds the device by scanning when only a filter is given,
 * pairs it, connects with retries, checks the required GATT services, enables response
 * notifications and sends a test command twice before reporting success. Both connect and
 * reconnect go through tryConnect, whose first real step, init, starts a private handler thread,
 * registers a local broadcast receiver and starts the disconnection monitor. Disconnect broadcasts
 * return through the inner receiver into onDisconnected, which either reports the loss or posts a
 * blocking reconnect onto that thread. Listener notifications are deduplicated through one shared
 * atomic last-notification type, and finish tears everything down once, after which connect,
 * disconnect and request calls stop reaching the device.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GpRetryCounter;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.ConnectionSetupLog;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.BleServices;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProAPChars;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProCmChars;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProCpChars;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setting.GetWifiConfigCommand;
import com.torterex.wsdk.domain.camera.operation.setting.model.WifiConfig;
import com.torterex.wsdk.domain.camera.operation.setup.CameraInfoCommand;
import com.torterex.wsdk.domain.camera.operation.setup.PairingCompleteCommand;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.status.GoProInternalActions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class represents wrapper for bluetooth device.
 */
public class Wireless20Device {

    /**
     * Shared placeholder built by the private no-argument constructor. It starts out finished, so
     * tryConnect returns an error, both disconnect methods do nothing, request calls are rejected
     * and finish skips its teardown, none of which touches the null context, receiver or handler.
     */
    public static final Wireless20Device EMPTY = new Wireless20Device();

    private static final String TAG = Wireless20Device.class.getSimpleName();
    /**
     * Enables layer by layer connection state logging
     */
    private static final boolean DEBUG_LOG_CONNECTION = true;

    /**
     * Results of pairIfNeeded. tryConnect treats only PAIR_FAILED as fatal, and only
     * PAIR_SUCCESS_NEW can trigger the optional adapter restart and forces the pairing complete
     * command.
     */
    private static final int PAIR_FAILED = -1;
    private static final int PAIR_SUCCESS_ALREADY_PAIRED = 1;
    private static final int PAIR_SUCCESS_NEW = 2;

    /**
     * Values held in mLastNotificationType. UNKNOWN is only the starting value, so the first
     * connected, retrying or disconnected notification always differs from it and passes the
     * duplicate check.
     */
    private static final int NOTIFICATION_TYPE_UNKNOWN = -1;
    private static final int NOTIFICATION_TYPE_DISCONNECTED = 0;
    private static final int NOTIFICATION_TYPE_DISCONNECTED_RETRYING = 1;
    private static final int NOTIFICATION_TYPE_CONNECTED = 2;

    /**
     * Command used to test the connection
     */
    private static final byte[] TEST_CONNECTION_COMMAND_GET_SETTINGS_JSON_VERSION = new byte[]{0x3A};

    /*
     * Android
     */
    private final Context mContext;
    private final LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Created in init and null before that, and always null for EMPTY. Every listener dispatch and
     * the reconnect in onDisconnected are posted here, so they rely on init having run.
     */
    private Handler mExecutionHandler;
    /**
     * Started in init and quit in finish, but only when it is still alive.
     */
    private HandlerThread mExecutionThread;
    /**
     * Registered with the local broadcast manager in init and unregistered in finish. It is null
     * only for EMPTY.
     */
    private final BleDeviceConnectionListener mBleDeviceConnectionListener;
    /**
     * A copy-on-write list, so the dispatch loops on the handler thread iterate a snapshot while
     * other threads add or remove listeners.
     */
    private final List<IWireless20DeviceConnectionListener> mConnectionListeners;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    /**
     * Pairs of service UUID and characteristic UUID that tryEnableNotifications subscribes to, in
     * list order.
     */
    private final List<Pair<UUID, UUID>> mSupportedNotificationCharacteristics;

    /**
     * Last notification type sent to listeners; repeated notifications of the same type are skipped
     */
    private final AtomicInteger mLastNotificationType;

    /**
     * Set only by the filter constructor and passed to the scanner in findDeviceOnce.
     */
    private IBleDeviceFilter mIBleDeviceFilter;
    /**
     * Null until a scan finds the camera when the filter constructor is used. findDeviceIfNeeded
     * skips scanning when this is set, and the broadcast receiver compares incoming devices
     * against it.
     */
    private BluetoothDevice mDevice;
    /**
     * Starts as BleDevice.EMPTY and is replaced once the BluetoothDevice is known. All GATT
     * traffic, connect and disconnect calls go through this wrapper.
     */
    private BleDevice mBleDevice;

    /**
     * If set, a successful connect in pairing mode retrieves the camera's Wifi credentials over BLE and adds them to the
     * phone.
     */
    private final boolean mSetupWifiConfig;
    /**
     * Flips to true in init under a lock, so the thread, receiver and monitor are set up at most
     * once per instance.
     */
    private final AtomicBoolean mIsInitialized;
    /**
     * Once true, tryConnect, both disconnect methods and both request methods return early, and
     * onDisconnected ignores events.
     */
    private final AtomicBoolean mIsFinished;
    /**
     * Recomputed by every service check. It is reset to false first, so a failed check leaves it
     * false.
     */
    private boolean mApServiceAvailable = false;
    /**
     * Never null: the common constructor falls back to the default settings.
     */
    private final BleConnectionSettings mConnectionSettings;

    /*
     * Constructors
     */
    private Wireless20Device() {
        // Every Android dependency stays null here. The instance works only because mIsFinished
        // starts true below and stops the guarded entry points before they use these fields.
        mContext = null;
        mLocalBroadcastManager = null;

        mExecutionHandler = null;
        mExecutionThread = null;
        mBleDeviceConnectionListener = null;
        mConnectionListeners = new CopyOnWriteArrayList<>();
        mDisconnectionMonitor = IDisconnectionMonitor.EMPTY;
        mSupportedNotificationCharacteristics = createSupportedNotificationCharacteristics();
        mLastNotificationType = new AtomicInteger(NOTIFICATION_TYPE_UNKNOWN);
        mSetupWifiConfig = false;
        mIsInitialized = new AtomicBoolean(false);
        // Starts finished, unlike the other constructors, which start unfinished.
        mIsFinished = new AtomicBoolean(true);
        mApServiceAvailable = false;
        mConnectionSettings = BleConnectionSettings.Builder.createDefault().build();
    }

    /**
     * Package-private access to the execution handler. It returns null until init has run.
     */
    Handler getExecutionHandler() {
        return mExecutionHandler;
    }

    /**
     * Lists the three CP response characteristics and the CM command response characteristic.
     * Notifications are enabled in this order, and the first failure ends that pass.
     */
    private List<Pair<UUID, UUID>> createSupportedNotificationCharacteristics() {
        final List<Pair<UUID, UUID>> supported = new ArrayList<>();
        supported.add(new Pair<>(BleServices.GoProCP.getUuid(), GoProCpChars.CommandResponse.getUuid()));
        supported.add(new Pair<>(BleServices.GoProCP.getUuid(), GoProCpChars.QueryResponse.getUuid()));
        supported.add(new Pair<>(BleServices.GoProCP.getUuid(), GoProCpChars.SetSettingResponse.getUuid()));

        supported.add(new Pair<>(BleServices.GoProCM.getUuid(), GoProCmChars.CommandResponse.getUuid()));

        return supported;
    }

    // Creates the device without a BluetoothDevice; the device is found later by scanning with the filter
    Wireless20Device(final Context context, final IBleDeviceFilter bleDeviceFilter, final boolean setupWifiConfigIfPossible,
                     final IDisconnectionMonitor disconnectionMonitor, final BleConnectionSettings bleConnectionSettings) {
        // The common constructor has already set mBleDevice to EMPTY. A null mDevice makes
        // findDeviceIfNeeded scan with the filter before the first connect.
        this(context, setupWifiConfigIfPossible, disconnectionMonitor, bleConnectionSettings);
        mIBleDeviceFilter = bleDeviceFilter;
        mDevice = null;
    }

    /**
     * Used when the BluetoothDevice is already known. Scanning is skipped and the wrapper is built
     * right away, replacing the EMPTY one set by the common constructor.
     */
    Wireless20Device(final Context context, final BluetoothDevice device, final boolean setupWifiConfigIfPossible,
                     final IDisconnectionMonitor disconnectionMonitor, final BleConnectionSettings bleConnectionSettings) {
        this(context, setupWifiConfigIfPossible, disconnectionMonitor, bleConnectionSettings);
        mIBleDeviceFilter = null;
        mDevice = device;

        mBleDevice = new BleDevice(context, device);
    }

    /**
     * Setup shared by both constructors. context must not be null, because its application context
     * is taken at once.
     */
    private Wireless20Device(final Context context, final boolean setupWifiConfigIfPossible, final IDisconnectionMonitor disconnectionMonitor,
                             final BleConnectionSettings bleConnectionSettings) {

        mContext = context.getApplicationContext();
        mConnectionSettings = (bleConnectionSettings == null) ? BleConnectionSettings.Builder.createDefault().build() : bleConnectionSettings;
        mSetupWifiConfig = setupWifiConfigIfPossible;
        // A null monitor is replaced by one built in createDefaultDisconnectionMonitor. That
        // method reads mContext, so the context assignment above has to come first.
        mDisconnectionMonitor = (disconnectionMonitor == null) ? createDefaultDisconnectionMonitor() : disconnectionMonitor;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mBleDeviceConnectionListener = new BleDeviceConnectionListener();
        mConnectionListeners = new CopyOnWriteArrayList<>();
        mLastNotificationType = new AtomicInteger(NOTIFICATION_TYPE_UNKNOWN);
        mSupportedNotificationCharacteristics = createSupportedNotificationCharacteristics();
        // A placeholder, so isConnected and listener registration have a non-null target before
        // the real device is known.
        mBleDevice = BleDevice.EMPTY;
        mIsInitialized = new AtomicBoolean(false);
        // Starts unfinished, so the first tryConnect proceeds to init.
        mIsFinished = new AtomicBoolean(false);
    }

    /*
     * Camera specific APIs
     */
    public void addConnectionListener(final IWireless20DeviceConnectionListener connectionListener) {
        // The lock makes check-then-add one step, so two threads cannot both pass contains and add
        // the same listener twice. Removal needs no lock, because the list's remove is atomic.
        synchronized (mConnectionListeners) {
            if (!mConnectionListeners.contains(connectionListener)) {
                mConnectionListeners.add(connectionListener);
            }
        }
    }

    public void removeConnectionListener(final IWireless20DeviceConnectionListener connectionListener) {
        mConnectionListeners.remove(connectionListener);
    }

    /**
     * Listeners go to whichever wrapper is current. findDeviceOnce swaps in a new wrapper after a
     * successful scan, and listeners added before that stay on the replaced one.
     */
    public void addCharacteristicListener(final IBleDeviceCharacteristicListener bleDeviceCharacteristicListener) {
        mBleDevice.addCharacteristicListener(bleDeviceCharacteristicListener);
    }

    public void removeCharacteristicListener(final IBleDeviceCharacteristicListener bleDeviceCharacteristicListener) {
        mBleDevice.removeCharacteristicListener(bleDeviceCharacteristicListener);
    }

    /**
     * Delegates to the current wrapper, so before a scan finds the device it reflects the
     * placeholder.
     */
    public boolean isConnected() {
        return mBleDevice.isConnected();
    }

    public IDisconnectionMonitor getDisconnectionMonitor() {
        return mDisconnectionMonitor;
    }

    /**
     * Null until a device has been given or found. getBluetoothName behaves the same way.
     */
    public String getBluetoothAddress() {
        return (mDevice == null) ? null : mDevice.getAddress();
    }

    public String getBluetoothName() {
        return (mDevice == null) ? null : mDevice.getName();
    }


    /**
     * Runs tryConnect and, on success, returns a result with a BLE command sender and status
     * updater factory. The listener receives state code 20 on every failure path and 2 on success,
     * and the same codes close the setup log, which is broadcast on every path. In pairing mode
     * with mSetupWifiConfig set, the Wifi config and camera info are also fetched over the new
     * link, and a missing value fails the whole connect.
     */
    public ConnectionResult connect(boolean inPairing, boolean isFastConnectPhase1, final IConnectionListener listener) throws InterruptedException {
        debugLogV("connect", "isInPairingMode=" + inPairing + ", mSetupWifiConfig= " + mSetupWifiConfig);

        // One builder collects events from every step of this call and is broadcast once at the
        // end.
        final ConnectionSetupLog.Builder logBuilder = new ConnectionSetupLog.Builder().setStart("CONNECT");
        //Set connection setup up settings used
        logBuilder.addEvent("BLE_SET_CONNECTION_SETTINGS", true, mConnectionSettings.Name);

        // Try connecting
        BleConnectionStatus connectionStatus = tryConnect(inPairing, isFastConnectPhase1, logBuilder);

        // Handle failure
        if (!connectionStatus.isSuccess()) {
            logBuilder.setEnd(GpConnectionStateEnum.toString(20));
            notifyConnectionState(listener, 20);

            sendConnectionSetupLog(logBuilder.create());

            final String errorMessage = connectionStatus.getErrorCodeString() + ": " + connectionStatus.getErrorCodeString()
                    + connectionStatus.getDebugMessage();
            // The error code is the state code 20 whichever step failed. The real cause survives
            // only in the message text and the setup log events.
            return new ConnectionResult.Builder().setError(20, errorMessage).build();
        }

        // Built only after tryConnect succeeded, and given this instance so their commands run
        // over this connection.
        BleCommandSender commandSender = new BleCommandSender(this);
        BleStatusUpdaterFactory statusUpdaterFactory = new BleStatusUpdaterFactory(mContext, this, mDisconnectionMonitor, true);

        // Build the success result, then optionally get the wifi config
        ConnectionResult.Builder resultBuilder = new ConnectionResult.Builder()
                .add(GpNetworkType.BLE, commandSender, statusUpdaterFactory)
                .setSuccess();

        // Both flags must be set. reconnect never reaches this step, because it calls tryConnect
        // directly.
        if (mSetupWifiConfig && inPairing) {
            // getWifiConfig returns null when the camera does not support the command, so such a
            // camera fails a pairing-mode connect that asks for Wifi setup.
            WifiConfig wifiConfig = getWifiConfig(commandSender, logBuilder);
            CameraHardwareInfo hardwareInfo = getCameraInfo(commandSender, logBuilder);
            if (wifiConfig == null || hardwareInfo == null) {

                // Disconnects before reporting failure, so the link that tryConnect opened does
                // not stay up behind an error result.
                mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);

                //Change connection state to disconnected
                logBuilder.setEnd(GpConnectionStateEnum.toString(20));
                notifyConnectionState(listener, 20);
                sendConnectionSetupLog(logBuilder.create());

                // Return a error result
                return ConnectionResult.createErrorResult(20, "Error getting WIFI config and camera info");
            }
            //Set the wifi ssid and password on the phone
            updateWifiCredentials(wifiConfig.Ssid, wifiConfig.Pwd, logBuilder);

        }

        // Send connect setup log
        logBuilder.setEnd(GpConnectionStateEnum.toString(2));
        notifyConnectionState(listener, 2);

        // Marks the last type as connected, so a later notifyDeviceConnected on this link skips
        // listener dispatch. connect reports through its return value and the IConnectionListener
        // instead.
        mLastNotificationType.set(NOTIFICATION_TYPE_CONNECTED);
        sendConnectionSetupLog(logBuilder.create());

        return resultBuilder.build();
    }

    /**
     * Runs tryConnect again without pairing mode or the wake timeout, and broadcasts a RECONNECT
     * setup log whether it succeeds or not. On success, onConnected notifies listeners, unless
     * notifyClient is false and finish ran in the meantime.
     */
    public BleConnectionStatus reconnect(final boolean notifyClient) throws InterruptedException {
        debugLogV("reconnect", "");

        final ConnectionSetupLog.Builder logBuilder = new ConnectionSetupLog.Builder().setStart("RECONNECT");
        //Set connection setup up settings used
        logBuilder.addEvent("BLE_SET_CONNECTION_SETTINGS", true, mConnectionSettings.Name);
        final BleConnectionStatus connectionStatus = tryConnect(false, false, logBuilder);
        if (connectionStatus.isSuccess()) {
            logBuilder.setEnd(GpConnectionStateEnum.toString(2));
            onConnected(notifyClient);

        } else {
            logBuilder.setEnd(GpConnectionStateEnum.toString(20));
        }
        sendConnectionSetupLog(logBuilder.create());
        return connectionStatus;
    }

    /**
     * Turns on Bluetooth, finds and pairs the camera if needed, then connects with retries.
     *
     * @param isInPairingMode  true to send pairing complete to the camera after connecting
     * @param isFastConnectPhase1  true to use the wake connect timeout for the first connect attempt
     * @param logBuilder     log builder
     * @return bluetooth connection status result
     * @throws InterruptedException if interrupted while waiting
     */
    private BleConnectionStatus tryConnect(final boolean isInPairingMode, final boolean isFastConnectPhase1, final ConnectionSetupLog.Builder logBuilder) throws InterruptedException {

        // Checked before init, so a finished instance, EMPTY included, never starts a handler
        // thread or registers a receiver.
        boolean isFinished = mIsFinished.get();
        debugLogV("tryConnect:", this + ":" + "isFinished=" + isFinished);

        if (isFinished) {
            return BleConnectionStatus.Builder.createError(21, "finished already called");
        }

        // Idempotent. It must come before any step that can lead to a posted notification, because
        // those post to the handler it creates.
        init();

        //Try to turn on Bluetooth
        if (!turnOnBluetoothIfNeeded(logBuilder)) {
            return BleConnectionStatus.Builder.createError(-902, "Unable to turn on Bluetooth");
        }

        //Find the device by scanning if needed
        if (!findDeviceIfNeeded(logBuilder)) {
            return BleConnectionStatus.Builder.createError(-900, "Unable to find camera");
        }

        //Pair with the device if needed
        final int pairResult = pairIfNeeded(logBuilder);
        // Any result except PAIR_FAILED continues. A new bond may first restart the adapter, but
        // not while another BLE camera is connected, since a restart would drop that camera's link
        // as well.
        if (pairResult != PAIR_FAILED) {
            // after a new pairing, optionally restart the bluetooth adapter
            if ((pairResult == PAIR_SUCCESS_NEW) && (mConnectionSettings.PairingCompleteRestartBluetooth)) {
                if (!hasBleConnectedCamera()) {
                    // if we have a BLE camera connected, don't mess with pairing...
                    if (mConnectionSettings.PairingCompleteRestartBluetoothWaitMs > 0) {
                        // A configured pause before the restart. A value of zero or below skips
                        // it.
                        Thread.sleep(mConnectionSettings.PairingCompleteRestartBluetoothWaitMs);
                    }

                    if (!restartBluetooth(logBuilder)) {
                        // A failed restart ends the connect here, unlike in the retry loop below,
                        // where the restart result is ignored.
                        return BleConnectionStatus.Builder.createError(-1102, "Pairing Error: Bluetooth Restart failed");
                    }
                }
            }

            //Connect and test
            final GpRetryCounter retryPolicy = new GpRetryCounter(mConnectionSettings.ConnectRetries);


            // Counts adapter restarts caused by fatal stack errors across the whole loop, capped
            // at ConnectInternalStackErrorRestarts.
            int stackEventRestartCount = 0;


            // Stays the result if the counter allows no attempt at all.
            BleConnectionStatus bleConnectionStatus = BleConnectionStatus.UNKNOWN_ERROR;
            while (retryPolicy.hasMoreWork()) {
                // Waits only between attempts, not before the first one, where the retry count is
                // still zero.
                if ((mConnectionSettings.ConnectRetryWaitMs > 0) && (retryPolicy.getRetryCount() > 0)) {
                    Thread.sleep(mConnectionSettings.ConnectRetryWaitMs);
                }

                //Use the wake connect timeout only for the very first attempt
                //If wake connect fails, retries use the normal connect timeout
                final boolean isWakeConnect = isFastConnectPhase1 && (retryPolicy.getRetryCount() == 0);

                // For example, with isFastConnectPhase1 true, the first attempt uses
                // WakeConnectTimeoutMs and every retry uses ConnectTimeoutMs. With it false, every
                // attempt uses ConnectTimeoutMs.
                debugLogV("tryConnect()", "#" + retryPolicy.getExecutionCount() + ": wakeConnectFirstAttempt=" + isWakeConnect);
                // Try to fully connect.
                bleConnectionStatus = connectOnce(logBuilder, isWakeConnect ? mConnectionSettings.WakeConnectTimeoutMs :
                        mConnectionSettings.ConnectTimeoutMs);
                // connectOnce has already disconnected any link whose later checks failed, so the
                // next attempt starts from a fresh connect.
                retryPolicy.setSuccess(bleConnectionStatus.isSuccess());
                Log.d(TAG, "connect error = " + bleConnectionStatus.getErrorCodeString() + "(" +
                        bleConnectionStatus.getErrorCode() + ")");

                Log.d(TAG, "connect system error = " + bleConnectionStatus.getSystemErrorCodeString() + "(" +
                        bleConnectionStatus.getSystemErrorCode() + ")");

                Log.d(TAG, "debug message = " + bleConnectionStatus.getDebugMessage());

                // Only a failed attempt whose system error code is a fatal stack error may restart
                // the adapter. When another BLE camera is connected the restart is skipped and the
                // count does not grow, so the same check runs again on the next stack error.
                if (!bleConnectionStatus.isSuccess() && BleErrorEnum.isFatalStackError(bleConnectionStatus.getSystemErrorCode())) {
                    // we have a stack error reason but not connected bluetooth
                    if (stackEventRestartCount < mConnectionSettings.ConnectInternalStackErrorRestarts) {
                        if (!hasBleConnectedCamera()) {
                            // if we have another camera connected on bluetooth, please do not restart
                            // this would cause THAT camera to lose connection, but keep local camera trying to connect
                            Log.e(TAG, "Restarting bluetooth due to stack error: attempt#" + stackEventRestartCount);

                            // The result is ignored, and the next loop pass simply tries to
                            // connect again.
                            restartBluetooth(logBuilder);
                            ++stackEventRestartCount;
                        }
                    }
                }
            }

            // The status of the last attempt decides, so earlier failures do not matter once a
            // later attempt succeeds.
            if (!bleConnectionStatus.isSuccess()) {
                // do not continue if we were not successful
                return bleConnectionStatus;
            }

            // Send pairing complete command and continue on with the result
            if (isInPairingMode || (pairResult == PAIR_SUCCESS_NEW)) {
                // Replaces the connect success with the command's outcome. On failure the device
                // is already disconnected.
                bleConnectionStatus = sendPairingComplete(logBuilder);
            }


            return bleConnectionStatus;

        } else {
            // The same code as a failed restart after pairing, so only the message tells the two
            // apart.
            return BleConnectionStatus.Builder.createError(-1102, "Pairing Error");
        }
    }

    /**
     * Try connecting to the camera and return the result
     *
     * @param logBuilder log builder
     * @return bluetooth connection status and status string
     * @throws InterruptedException if interrupted while waiting
     */
    private BleConnectionStatus connectOnce(final ConnectionSetupLog.Builder logBuilder, final int connectTimeoutMs)
            throws InterruptedException {

        // Opens the GATT link with the given timeout. It then checks services, enables
        // notifications and runs two test round trips, and each of those steps disconnects with
        // DisconnectTimeoutMs before returning its error. A failure of the initial connect keeps
        // the error code and system error code from the wrapper.
        final BleConnectionStatus connectionStatus = mBleDevice.connect(connectTimeoutMs);

        if (!connectionStatus.isSuccess()) {
            // There was a failure
            logBuilder.addEvent("BLE_CONNECT", connectionStatus.getErrorCodeString(), connectionStatus.getSystemErrorCodeString());

            // Return the error
            return BleConnectionStatus.Builder.createError(connectionStatus.getErrorCode(), connectionStatus.getSystemErrorCode(), "unable to connect to remote device");
        } else {
            // Log the connection success
            logBuilder.addEvent("BLE_CONNECT", true, "");
        }

        // Besides passing or failing, this call also updates mApServiceAvailable.
        if (!checkServicesAndCharacteristics(mBleDevice, logBuilder)) {
            mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
            return BleConnectionStatus.Builder.createError(20, connectionStatus.getSystemErrorCode(), "services and characteristic check failed");
        }

        // Enable notifications
        if (!enableNotifications(logBuilder)) {
            mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
            return BleConnectionStatus.Builder.createError(20, connectionStatus.getSystemErrorCode(), "enable notifications failed");
        }

        // Runs after enableNotifications because the test waits for a reply on the CP command
        // response characteristic, which is one of the subscribed characteristics.
        if (!testConnection(logBuilder)) {
            mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
            return BleConnectionStatus.Builder.createError(20, connectionStatus.getSystemErrorCode(), "connection testConnection failed");
        }

        // Test the connection a second time
        if (!testConnection(logBuilder)) {
            mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
            return BleConnectionStatus.Builder.createError(20, connectionStatus.getSystemErrorCode(), "connection testConnection failed");
        }

        // Returned only when the connect, service check, notifications and both tests all
        // succeeded.
        return BleConnectionStatus.SUCCESS;
    }

    /**
     * Sends the pairing complete command with the phone's Build.MODEL. A failure disconnects and
     * maps to code 20 with the command's error message.
     */
    private BleConnectionStatus sendPairingComplete(ConnectionSetupLog.Builder logBuilder) {
        BleCommandSender sender = new BleCommandSender(this);
        CameraCommandResult cameraCommandResult = sender.process(new PairingCompleteCommand(true, Build.MODEL));

        logBuilder.addEvent("BLE_PAIRING_COMPLETE", cameraCommandResult.isSuccess(), cameraCommandResult.getErrorMessage());

        if (!cameraCommandResult.isSuccess()) {
            mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
            return new BleConnectionStatus.Builder().setError(20, cameraCommandResult.getErrorMessage()).build();
        }
        return BleConnectionStatus.SUCCESS;
    }

    // Ignored once finished
    public void disconnect(final int raceTimeoutMs) {
        // After finish the wrapper has already been finished, so it is not called again. The
        // no-argument overload below follows the same rule.
        if (!mIsFinished.get()) {
            mBleDevice.disconnect(raceTimeoutMs);
        }
    }

    // Ignored once finished
    public void disconnect() {
        if (!mIsFinished.get()) {
            mBleDevice.disconnect();
        }
    }


    /**
     * compareAndSet makes the teardown run once, even when several threads call finish. The
     * listeners are cleared first, so a dispatch runnable still waiting on the handler thread
     * finds an empty list when it runs.
     */
    public void finish() {
        if (mIsFinished.compareAndSet(false, true)) {
            debugLogV("finish", this + ": isFinished=" + mIsFinished.get());

            mConnectionListeners.clear();
            mLocalBroadcastManager.unregisterReceiver(mBleDeviceConnectionListener);

            if (mBleDevice != null) {
                mBleDevice.finish();
            }

            if (mDisconnectionMonitor != null) {
                mDisconnectionMonitor.stop();
            }

            // The thread is null if init never ran, so it is quit only when it exists and is still
            // alive.
            if ((mExecutionThread != null) && mExecutionThread.isAlive()) {
                mExecutionThread.quit();
            }
        }
    }

    /**
     * Once finished, this returns a -903 error result without touching the wrapper. Otherwise the
     * wrapper carries out the request and its result is returned.
     */
    public BleGattResult executeRequestAndWait(final BleGattRequest request) {
        if (mIsFinished.get()) {
            Log.w(TAG, "executeRequestAndWait: Wireless20Device already finished");
            return new BleGattResult.Builder()
                    .setError(-903, "Wireless20Device already finished")
                    .build();
        } else {
            return mBleDevice.executeRequestAndWait(request);
        }
    }

    /**
     * The variant that does not return a result. Once finished, the request is dropped with only a
     * warning log.
     */
    public void executeRequest(final BleGattRequest request) {
        if (mIsFinished.get()) {
            Log.w(TAG, "executeRequestAndWait: Wireless20Device already finished");
        } else {
            mBleDevice.executeRequest(request);
        }
    }

    /*
     * Bluetooth instrumentation
     */

    private void init() {
        // The lock, added to compareAndSet, makes a second caller wait until the first has built
        // the handler, so no caller returns from init while mExecutionHandler is still null.
        synchronized (mIsInitialized) {
            if (mIsInitialized.compareAndSet(false, true)) {
                // This thread runs the blocking reconnects and all listener dispatch, off the
                // thread that delivers broadcasts.
                mExecutionThread = new HandlerThread("Wireless20ExecutionThread");
                mExecutionThread.start();
                mExecutionHandler = new Handler(mExecutionThread.getLooper());

                // The filter comes from BleDevice. The receiver itself ignores every device except
                // mDevice.
                mLocalBroadcastManager.registerReceiver(mBleDeviceConnectionListener, BleDevice.createStateChangeIntentFilter());
                if (mDisconnectionMonitor != null) {
                    mDisconnectionMonitor.start();
                }
            }
        }
    }

    /*
     * Bluetooth instrumentation
     */
    private boolean turnOnBluetoothIfNeeded(ConnectionSetupLog.Builder logBuilder) {
        //Turn on Bluetooth
        BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null /* == looper*/);
        // Waits up to BleEnableTimeoutMs, and the enabler is finished right after the wait. The
        // outcome is logged as BLE_ENABLE and is the return value.
        final boolean bluetoothEnableResult = bluetoothEnabler.enableAndWait(mConnectionSettings.BleEnableTimeoutMs);
        bluetoothEnabler.finish();

        logBuilder.addEvent("BLE_ENABLE", bluetoothEnableResult, "");
        return bluetoothEnableResult;
    }


    private boolean findDeviceIfNeeded(ConnectionSetupLog.Builder logBuilder) {
        // A device from the constructor or an earlier scan skips scanning. Otherwise it scans once
        // and, if that fails, restarts the adapter when ReconnectBluetoothRestarts is at least one
        // and no other BLE camera is connected, then scans once more. The restart result is
        // ignored, and only the second scan decides.
        if (mDevice != null) {
            return true;
        }
        final BleDeviceScannerHelper bleScannerHelper = new BleDeviceScannerHelper();

        if (findDeviceOnce(bleScannerHelper, logBuilder)) {
            return true;
        }

        //If no bluetooth connected camera
        if (mConnectionSettings.ReconnectBluetoothRestarts >= 1) {
            // Try restart bluetooth.
            if (!hasBleConnectedCamera()) {
                restartBluetooth(logBuilder);
            }
        }

        //Try scanning one more time...
        return findDeviceOnce(bleScannerHelper, logBuilder);
    }


    private boolean findDeviceOnce(BleDeviceScannerHelper bleScannerHelper, ConnectionSetupLog.Builder logBuilder) {
        // mDevice is assigned straight from the scan, so a failed scan leaves it null and the next
        // findDeviceIfNeeded scans again.
        mDevice = bleScannerHelper.scanForDevice(
                mContext,
                mIBleDeviceFilter,
                mConnectionSettings.ConnectScanTimeoutMs).getBluetoothDevice();

        // Check result
        if (mDevice != null) {
            // Replaces the previous wrapper with one bound to the device just found.
            // Characteristic listeners stay on the old wrapper.
            mBleDevice = new BleDevice(mContext.getApplicationContext(), mDevice);
            logBuilder.addEvent("BLE_FIND_CAMERA", true, "");
            return true;
        } else {
            logBuilder.addEvent("BLE_FIND_CAMERA", false, "");
            debugLogW("findDeviceIfNeeded", "Camera not found with BLE");
            return false;
        }
    }

    /**
     * Returns true as soon as any camera in the shared collection that is connected over BLE has
     * an address different from this wrapper's. A camera with this device's own address is
     * ignored.
     */
    boolean hasBleConnectedCamera() {
        // if we have a BLE camera connected, don't mess with pairing or restarting Bluetooth here!
        for (final GoProCamera camera : CameraCollection.getInstance().getConnectedCameras(GpNetworkType.BLE)) {
            final String goProDeviceBluetoothAddress = camera.getBluetoothAddress();
            if (!mBleDevice.getBluetoothAddress().equals(goProDeviceBluetoothAddress)) {
                // we have a camera; connected on bluetooth, and that was not ME
                // if android decides to restart bluetooth please make sure we
                // don't throw out that camera.
                Log.d(TAG, "hasBleConnectedCamera: true: " + goProDeviceBluetoothAddress);
                return true;
            }
        }
        Log.d(TAG, "hasBleConnectedCamera: false");
        return false;
    }

    /**
     * An existing bond with ForcePairing off returns PAIR_SUCCESS_ALREADY_PAIRED with no further
     * work. Otherwise two nested loops run: the outer one allows PairingBluetoothRestarts adapter
     * restarts, or none while another BLE camera is connected, and the inner one makes up to
     * PairingRetries pair attempts per round.
     */
    private int pairIfNeeded(ConnectionSetupLog.Builder logBuilder) {
        final BlePairingHelper bleConnector = new BlePairingHelper.Builder(mContext, mDevice)
                .setForcePairing(mConnectionSettings.ForcePairing)
                .setPairingTimeoutMs(mConnectionSettings.PairingTimeoutMs)
                .build();

        // If the device is already paired then we can exit here
        if (bleConnector.isPaired() && (!mConnectionSettings.ForcePairing)) {
            return PAIR_SUCCESS_ALREADY_PAIRED;
        } else {
            // Attempt to pair with the device; failures are logged
            final GpRetryCounter restartRetries = new GpRetryCounter(hasBleConnectedCamera() ?
                    0 : mConnectionSettings.PairingBluetoothRestarts);
            // This counter is created again for each restart round, so every round gets its own
            // pairing attempts.
            GpRetryCounter pairingRetries = new GpRetryCounter(mConnectionSettings.PairingRetries);

            while (restartRetries.hasMoreWork()) {
                // The adapter restarts only before rounds after the first, and a failed restart
                // gives up at once with PAIR_FAILED.
                if (restartRetries.getRetryCount() >= 1) {
                    if (!restartBluetooth(logBuilder)) {
                        // Bluetooth restart failed...
                        return PAIR_FAILED;
                    }
                }

                // A fresh inner counter, so every round gets its full number of pair attempts.
                pairingRetries = new GpRetryCounter(mConnectionSettings.PairingRetries);
                while (pairingRetries.hasMoreWork()) {
                    pairingRetries.setSuccess(bleConnector.pair());

                    if (pairingRetries.isSuccess()) {
                        logBuilder.addEvent("BLE_PAIRING", true, "");
                    } else {
                        final String errorCodeString = bleConnector.getErrorCodeString();
                        final String errorDetails = bleConnector.getErrorDetails();

                        // Details are appended only when they are not empty. For example, code
                        // text E with empty details logs just E, and with details D it logs E
                        // followed by a space and D.
                        final String logCode = (TextUtils.isEmpty(errorDetails)) ?
                                errorCodeString :
                                errorCodeString + " " + errorDetails;

                        logBuilder.addEvent("BLE_PAIRING", false, logCode);
                    }
                }

                // The round's outcome comes from the device's bond state, not from the inner
                // counter.
                restartRetries.setSuccess(bleConnector.isPaired());
            }

            // Decided by the last round's inner counter, that is, whether that round's pair
            // attempts ended in success.
            return pairingRetries.isSuccess() ? PAIR_SUCCESS_NEW : PAIR_FAILED;
        }
    }

    /**
     * A throwaway enabler that is finished after use. Its outcome is logged as BLE_RESTART.
     */
    private boolean restartBluetooth(ConnectionSetupLog.Builder logBuilder) {
        final BluetoothEnabler bluetoothRestarter = BluetoothEnabler.create(mContext, null /* == looper*/);

        // The restart gets twice the enable timeout. For example, BleEnableTimeoutMs of 5000
        // allows 10000 ms.
        final boolean restartResult = bluetoothRestarter.restartBluetooth(2 * mConnectionSettings.BleEnableTimeoutMs);
        logBuilder.addEvent("BLE_RESTART", restartResult, "");
        bluetoothRestarter.finish();
        return restartResult;
    }


    /**
     * Make sure all services are available properly
     *
     * @return true if the required services and characteristics are available
     */
    private boolean checkServicesAndCharacteristics(BleDevice bleConnectedDevice, ConnectionSetupLog.Builder logBuilder) {
        // Reset first, so a missing GATT or a failed required check leaves the AP flag false.
        mApServiceAvailable = false;
        BluetoothGatt gatt = bleConnectedDevice.getGatt();
        if (gatt == null) {
            logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "BLE Gatt not available");
            return false;
        }
        //Control Plane
        BluetoothGattService cpService = gatt.getService(BleServices.GoProCP.getUuid());
        // The CP service and its six characteristics are required. The first one missing logs its
        // own reason and fails the check.
        if (cpService == null) {
            logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP service not available");
            return false;
        } else {
            if (cpService.getCharacteristic(GoProCpChars.Command.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP cmd characteristic not available");
                return false;
            }
            if (cpService.getCharacteristic(GoProCpChars.CommandResponse.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP cmd response characteristic not available");
                return false;
            }
            if (cpService.getCharacteristic(GoProCpChars.QueryRequest.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP query characteristic not available");
                return false;
            }
            if (cpService.getCharacteristic(GoProCpChars.QueryResponse.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP query response characteristic not available");
                return false;
            }
            if (cpService.getCharacteristic(GoProCpChars.SetSetting.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP setting characteristic not available");
                return false;
            }
            if (cpService.getCharacteristic(GoProCpChars.SetSettingResponse.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP setting response characteristic not available");
                return false;
            }
        }
        BluetoothGattService cmService = gatt.getService(BleServices.GoProCM.getUuid());
        // The CM service and its two characteristics are required in the same way.
        if (cmService == null) {
            logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CM service not available");
            return false;
        } else {
            if (cmService.getCharacteristic(GoProCmChars.Command.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CM cmd characteristic not available");
                return false;
            }
            if (cmService.getCharacteristic(GoProCmChars.CommandResponse.getUuid()) == null) {
                logBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CM cmd response characteristic not available");
                return false;
            }
        }
        //Access point services
        //Get the service ap service for establishing network connection later
        boolean isApServiceComplete = true;
        // The AP service is optional. All three of its characteristics are checked even after one
        // is missing, so each gets its own warning, and any gap only clears mApServiceAvailable.
        BluetoothGattService apService = gatt.getService(BleServices.GoProAP.getUuid());
        if (apService == null) {
            Log.w(TAG, "checkServicesAndCharacteristics: AP Service does not exist");
            isApServiceComplete = false;
        } else {
            if (apService.getCharacteristic(GoProAPChars.SSID.getUuid()) == null) {
                debugLogW("checkServicesAndCharacteristics", "AP SSID characteristic not exist");
                isApServiceComplete = false;
            }
            if (apService.getCharacteristic(GoProAPChars.Password.getUuid()) == null) {
                debugLogW("checkServicesAndCharacteristics", "AP credential characteristic not exist");
                isApServiceComplete = false;
            }
            if (apService.getCharacteristic(GoProAPChars.Switch.getUuid()) == null) {
                debugLogW("checkServicesAndCharacteristics", "AP switch characteristic not exist");
                isApServiceComplete = false;
            }
        }
        mApServiceAvailable = isApServiceComplete;

        debugLogV("checkServicesAndCharacteristics", "all services characteristics. ApService available=" + mApServiceAvailable);

        // Reached only when every required CP and CM item exists, whatever the AP result.
        logBuilder.addEvent("BLE_LOAD_SVC_CHAR", true, "");
        return true;
    }

    /**
     * Enables the supported characteristic notifications
     *
     * @return boolean on whether notifications were enabled or not
     * @throws InterruptedException if interrupted while waiting
     */
    private boolean enableNotifications(ConnectionSetupLog.Builder logBuilder) throws InterruptedException {
        //Try up to three times
        int nRetry = 0;
        // Up to three full passes with no delay between them. Each pass starts again from the
        // first characteristic, so ones already enabled are written again.
        while (nRetry < 3) {
            final BleGattResult enableNotificationResult = tryEnableNotifications(logBuilder);
            if (enableNotificationResult.isSuccess()) {
                return true;
            }
            ++nRetry;
        }
        return false;
    }

    private BleGattResult tryEnableNotifications(ConnectionSetupLog.Builder logBuilder) throws InterruptedException {
        //Subscribe to each supported characteristic
        for (final Pair<UUID, UUID> serviceCharacteristic : mSupportedNotificationCharacteristics) {
            final UUID service = serviceCharacteristic.first;
            final UUID characteristic = serviceCharacteristic.second;

            // A characteristic the device lacks is skipped with a warning rather than failing the
            // pass.
            if (!mBleDevice.hasCharacteristic(service, characteristic)) {
                debugLogW("enableCharacteristicNotifications", "skipping service/characteristic:" + service + "/" + characteristic);
                continue;
            }

            // The wait comes from BleConfig. The request writes the standard enable-notification
            // descriptor value for this characteristic.
            final BleGattSetCharacteristicNotificationRequest request = new BleGattSetCharacteristicNotificationRequest(BleConfig.getEnableNotificationWaitMs());
            request.setNotificationState(service, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            final BleGattResult results = mBleDevice.executeRequestAndWait(request);
            if (!results.isSuccess()) {
                // Log the failure
                debugLogW("enableCharacteristicNotifications", "unable to enable notification for service/characteristic:" + service + "/" + characteristic + ", errorCode=" + results.getErrorCode() + ", errorMessage=" + results.getErrorMessage());
                logBuilder.addEvent("BLE_ENABLE_NOTIFY", BleErrorEnum.getErrorString(results.getErrorCode()), results.getErrorMessage());
                // The first failure is returned at once, and the rest of the list is not tried in
                // this pass.
                return results;
            }
        }

        // All was good
        logBuilder.addEvent("BLE_ENABLE_NOTIFY", true, "");
        // A built success result with code 0 and no data, reached only when every listed
        // characteristic was enabled or skipped.
        return new BleGattResult.Builder()
                .setResult(true, 0, "", null)
                .build();
    }

    /**
     * Used after successfully enabling notifications
     *
     * @throws InterruptedException if interrupted while waiting
     */
    private boolean testConnection(ConnectionSetupLog.Builder logBuilder) throws InterruptedException {
        // Encodes the single-byte test command into a packet of at most 20 bytes, the ATT payload
        // that fits the default BLE MTU of 23.
        final BlePacket getProtuneSetting = new BlePacket.Encoder(false)
                .setMaxPacketLength(20)
                .setData(TEST_CONNECTION_COMMAND_GET_SETTINGS_JSON_VERSION)
                .encode();

        // The request writes to the CP command characteristic and matches the reply on the CP
        // command response characteristic. The reply is matched by the legacy packet counter
        // instead of a feature and command ID.
        final BleGattWriteAndGetResultRequest gattRequest = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("GetSettingsJsonVersion")
                .setUUIDs(BleServices.GoProCP.getUuid(), GoProCpChars.Command.getUuid(), GoProCpChars.CommandResponse.getUuid())
                .setPacket(getProtuneSetting)
                .setResponseUsesFeatureAndCommandId(false, 0, 0) // response does not use a feature/command ID
                .setResponseUsesLegacyPacketCounter(true)
                .build();

        // The request runs through the wrapper directly, not through executeRequestAndWait on this
        // class, so it is not blocked by the finished check.
        final BleGattResult results = mBleDevice.executeRequestAndWait(gattRequest);
        if (results.isSuccess()) {
            logBuilder.addEvent("BLE_TEST_CONNECTION", true, "");
        } else {
            logBuilder.addEvent("BLE_TEST_CONNECTION", BleErrorEnum.getErrorString(results.getErrorCode()), results.getErrorMessage());
        }

        debugLogV("testConnect", "result =" + results.isSuccess());

        return results.isSuccess();
    }

    /**
     * With ensureNotification true, listeners are notified even after finish. With false, a
     * finished device drops the notification.
     */
    private void onConnected(final boolean ensureNotification) {
        if (!ensureNotification) {
            if (mIsFinished.get()) {
                //device already finished
                debugLogV("onConnected", "sendNotify=" + ensureNotification + ", mIsFinished=" + mIsFinished.get());
                return;
            }
        }

        // Notifies listeners only when the last type was not already connected.
        notifyDeviceConnected();
    }

    private void onDisconnected(final boolean isRequested, final int gattStatus) {
        // Disconnect events after finish are ignored, which also keeps them from posting to a
        // handler thread that has been quit.
        if (mIsFinished.get()) {
            Log.w(TAG, "onDisconnected: already finished. Ignoring disconnect event");
            return;
        }

        // A disconnect started locally or by the remote device is reported without any reconnect
        // attempt.
        if (BleGattStatusCodeEnum.isDisconnectedByRemote(gattStatus) || BleGattStatusCodeEnum.isDisconnectedLocally(gattStatus)) {
            /*
             * No reconnect when the disconnect was initiated locally or by the remote device.
             *
             * local disconnect: triggered on API client call to Wireless20Device#disconnect()
             * disconnect by remote: triggered on disconnect by remote
             */
            debugLogV("onDisconnected", "reason=" + BleGattStatusCodeEnum.getDisconnectedStatusString(gattStatus) +
                    ". Disconnect was local or remote initiated. Will not attempt to reconnect.");
            notifyDisconnected(gattStatus);

        } else {
            //Send a reconnect event
            if (!mConnectionSettings.RetryOnDisconnect) {
                Log.d(TAG, "onDisconnected: client requested no retry on disconnect. Skipping retry.");
                notifyDisconnected(gattStatus);
                return;
            }

            debugLogW("onDisconnected", "reason=" + gattStatus + ": attempting to reconnect to camera ")
            ;
            // Listeners hear about the retry before the reconnect starts.
            notifyDeviceDisconnectedRetrying(gattStatus);
            // reconnect blocks through scanning, pairing and connect timeouts, so it runs on the
            // execution thread and not on the thread that delivered the broadcast.
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    //reconnect blocks, so it runs on the execution thread
                    try {
                        // reconnect(false) already notifies on success unless finish raced in. In
                        // that case the call below finds the type connected and only resends the
                        // power-state broadcast.
                        final BleConnectionStatus bleConnectionStatus = reconnect(false);
                        if (bleConnectionStatus.isSuccess()) {
                            debugLogV("onDisconnected", "reconnect succeeded");
                            notifyDeviceConnected();
                        } else {
                            debugLogW("onDisconnected", "reconnect failed");
                            notifyDisconnected(gattStatus);
                        }
                    } catch (InterruptedException ie) {
                        // An interrupted reconnect is reported as a disconnect with the original
                        // reason.
                        debugLogW("onDisconnected", "reconnect failed", ie);
                        notifyDisconnected(gattStatus);
                    }
                }
            });
        }
    }

    /**
     * A null listener is allowed. Anything thrown by the listener is caught and logged, so a
     * faulty client cannot abort the connect sequence.
     */
    private void notifyConnectionState(IConnectionListener listener, int state) {
        if (listener != null) {
            try {
                listener.onConnectionStatusChanged(state);
            } catch (Throwable throwable) {
                debugLogW("notifyConnectionState", "error calling client change listener", throwable);
            }
        }
    }

    /**
     * getAndSet swaps in CONNECTED atomically. For example, when the last type was DISCONNECTED
     * one call dispatches, and a second call right after sees CONNECTED and skips. The power-state
     * broadcast goes out on every call. Each listener runs in its own try block on the handler
     * thread, so one failing listener does not stop the rest.
     */
    private void notifyDeviceConnected() {
        //Only notify if state is diff
        int lastNotificationType = mLastNotificationType.getAndSet(NOTIFICATION_TYPE_CONNECTED);
        boolean shouldNotify = lastNotificationType != NOTIFICATION_TYPE_CONNECTED;
        debugLogV("notifyDeviceConnected", "shouldNotify= " + shouldNotify);

        GoProInternalActions.sendPowerStateChange(mContext, true);

        if (shouldNotify) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final IWireless20DeviceConnectionListener dispatchConnectionListener : mConnectionListeners) {
                        if (dispatchConnectionListener != null) {
                            try {
                                debugLogV("onConnected", " calling listener " + dispatchConnectionListener);
                                dispatchConnectionListener.onDeviceConnected(Wireless20Device.this);
                            } catch (Throwable throwable) {
                                debugLogW("onConnected", "error calling client listener:onDeviceConnected()", throwable);
                            }
                        }
                    }
                }
            });
        }
    }

    private void notifyDeviceDisconnectedRetrying(final int disconnectReason) {
        // The same duplicate scheme, so several retrying events in a row notify listeners once.
        int lastNotifyType = mLastNotificationType.getAndSet(NOTIFICATION_TYPE_DISCONNECTED_RETRYING);
        boolean shouldNotify = lastNotifyType != NOTIFICATION_TYPE_DISCONNECTED_RETRYING;
        debugLogV("notifyDeviceDisconnectedRetrying", "shouldNotify=" + shouldNotify);

        if (shouldNotify) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final IWireless20DeviceConnectionListener dispatchConnectionListener : mConnectionListeners) {
                        if (dispatchConnectionListener != null) {
                            try {
                                dispatchConnectionListener.onDeviceDisconnectedRetrying(Wireless20Device.this, disconnectReason);
                            } catch (Throwable throwable) {
                                debugLogW("notifyDeviceDisconnectedRetrying", "error calling IWireless20DeviceConnectionListener.onDeviceDisconnectedRetrying()", throwable);
                            }
                        }
                    }
                }
            });
        }
    }

    private void notifyDisconnected(final int disconnectReason) {
        // The type becomes DISCONNECTED on every call, whichever branch runs below.
        boolean shouldNotify = mLastNotificationType.getAndSet(NOTIFICATION_TYPE_DISCONNECTED) != NOTIFICATION_TYPE_DISCONNECTED;
        debugLogV("notifyDisconnected", "shouldNotify=" + shouldNotify);

        // A remote disconnect never reaches listeners. It sends a local broadcast carrying the
        // device address and a power-off state change instead, even when the type was already
        // DISCONNECTED.
        if (BleGattStatusCodeEnum.isDisconnectedByRemote(disconnectReason)) {
            Log.d(TAG, "notifyDisconnected: Camera power is off. Sending broadcast...");

            Intent intent = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
            intent.putExtra("ble_mac", mBleDevice.getBluetoothAddress());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            GoProInternalActions.sendPowerStateChange(mContext, false);
        } else if (shouldNotify) {
            // Every other reason dispatches to listeners, and only when the previous type was not
            // DISCONNECTED.
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (final IWireless20DeviceConnectionListener dispatchConnectionListener : mConnectionListeners) {
                        if (dispatchConnectionListener != null) {
                            try {
                                dispatchConnectionListener.onDeviceDisconnected(Wireless20Device.this, disconnectReason);
                            } catch (Throwable throwable) {
                                debugLogW("notifyDisconnected", "error calling client callback listener", throwable);
                            }

                        }
                    }
                }
            });
        }


    }

    /**
     * Optional step: get the camera's Wifi config
     *
     * @param logBuilder log builder
     * @return the Wifi config, or null if unsupported or failed
     */
    private WifiConfig getWifiConfig(BleCommandSender sender, ConnectionSetupLog.Builder logBuilder) throws InterruptedException {
        // Check to see if the camera supports the Get Wifi Config command
        boolean result = sender.isCommandSupported("GPCAMERA_GET_WIFI_CONFIG");
        // Support is checked by command name first. An unsupported command returns null without
        // sending anything, which connect treats as a failure.
        if (result) {
            // The command is supported, so send it to the command sender
            CameraCommandResult commandResult = sender.process(new GetWifiConfigCommand());

            // Log the event
            logBuilder.addEvent("BLE_GET_WIFI_CONFIG", commandResult.isSuccess(), commandResult.getErrorMessage());

            // Return the data
            return (commandResult.isSuccess()) ? (WifiConfig) commandResult.getData() : null;
        } else {
            debugLogW("getWifiConfig", "command not supported");
            return null;
        }
    }

    /**
     * Optional step: get the camera info
     *
     * @param logBuilder log builder
     * @return the camera hardware info, or null if failed
     */
    private CameraHardwareInfo getCameraInfo(BleCommandSender sender, ConnectionSetupLog.Builder logBuilder) {
        // Sent even when the Wifi config has already failed. The cast assumes the command's data
        // is the camera hardware info.
        CameraCommandResult commandResult = sender.process(new CameraInfoCommand());

        //Log that we got
        logBuilder.addEvent("BLE_GET_CAMERA_INFO", commandResult.isSuccess(), commandResult.getErrorMessage());

        //return the data
        return (commandResult.isSuccess()) ? (CameraHardwareInfo) commandResult.getData() : null;
    }

    /**
     * Optional step: add the Wifi credentials to the phone
     *
     * @param ssid         the wifi ssid
     * @param wifiPassword the wifi password
     * @param logBuilder   log builder
     * @return true if the creds were set successfully
     */
    private boolean updateWifiCredentials(String ssid, String wifiPassword, ConnectionSetupLog.Builder logBuilder) {
        CameraWifiManager wifiManager = new CameraWifiManager(mContext);
        // addNetworkConfig takes the password first and the SSID second, the reverse of this
        // method's parameters. The outcome is logged as BLE_SET_WIFI_CONFIG.
        final boolean isAdded = wifiManager.addNetworkConfig(wifiPassword, ssid);
        logBuilder.addEvent("BLE_SET_WIFI_CONFIG", isAdded, "");
        return isAdded;
    }

    /**
     * Runs inside the constructor after mContext is set, so the monitor receives this instance
     * before the remaining fields have been assigned.
     */
    private IDisconnectionMonitor createDefaultDisconnectionMonitor() {
        final Wireless20DeviceConnectionListener connectionListener = new Wireless20DeviceConnectionListener(mContext);
        connectionListener.setDevice(this);
        return connectionListener;
    }

    /**
     * Meaningful only after a connect attempt has passed the service check, and false before that.
     */
    public boolean isApServiceAvailable() {
        return mApServiceAvailable;
    }

    /**
     * Package-private access to the settings in use, never null.
     */
    BleConnectionSettings getConnectionSettings() {
        return mConnectionSettings;
    }

    /**
     * Broadcasts the log first, then writes it to the verbose log between separator lines titled
     * with the device name.
     */
    private void sendConnectionSetupLog(final ConnectionSetupLog log) {
        log.sendBroadcast(mContext);
        debugLogV("", "==========ConnectionSetupLog: " + getBluetoothName() + "====================");
        debugLogV("", (log == null) ? "" : log.toLogString());
        debugLogV("", "==========================================================");
    }

    /**
     * Receives the connection-state broadcasts registered in init. It forwards only events for
     * mDevice whose CONNECTED extra is false, and a missing extra counts as false.
     */
    private class BleDeviceConnectionListener extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final BluetoothDevice evtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            debugLogV("BleDeviceConnListener", "onReceive: " + Thread.currentThread().getName()
                    + ", device: " + ((evtDevice != null) ? evtDevice.getName() : ""));

            //Check if it's the camera with Disconnected event
            if ((evtDevice != null) && evtDevice.equals(mDevice) && !intent.getBooleanExtra("CONNECTED", false)) {
                //Now check if it is a requested disconnect or due to some error
                final boolean isRequested = intent.getBooleanExtra("DISCONNECT_REQUESTED", false);
                // The reason defaults to -1 when the extra is absent. onDisconnected then treats
                // it like any other status that is neither a local nor a remote disconnect.
                final int reason = intent.getIntExtra("DISCONNECT_REASON", -1);

                //On disconnect: Update the connection listener to handle this disconnect
                Wireless20Device.this.onDisconnected(isRequested, reason);
            }
        }

    }

    /**
     * All three logging helpers are gated by DEBUG_LOG_CONNECTION and format through BleConfig
     * with mDevice, which can be null before a scan finds the camera.
     */
    private void debugLogW(String method, String msg) {
        if (DEBUG_LOG_CONNECTION) {
            Log.w(TAG, BleConfig.getDebugLogMessage(mDevice, method, msg));
        }
    }

    private void debugLogW(String method, String msg, Throwable t) {
        if (DEBUG_LOG_CONNECTION) {
            Log.w(TAG, BleConfig.getDebugLogMessage(mDevice, method, msg), t);
        }
    }

    private void debugLogV(String method, String msg) {
        if (DEBUG_LOG_CONNECTION) {
            Log.v(TAG, BleConfig.getDebugLogMessage(mDevice, method, msg));
        }
    }
}
