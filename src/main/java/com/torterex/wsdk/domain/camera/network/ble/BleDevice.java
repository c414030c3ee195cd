/*
 * Wraps one remote BLE GATT server so callers can connect, disconnect and run GATT requests, and
 * announces connection changes as in-process broadcasts with ACTION_CONNECTION_STATE_CHANGED. Each
 * connect() creates a fresh GattSession. That session is the BluetoothGattCallback; it posts its
 * connect, timeout and cleanup work to the execution handler and releases blocked callers through
 * CountDownLatches. A process-wide map of addresses with a disconnect in progress makes a new
 * connect to the same address wait until the ACL drop is seen, the entry ages out or a repost
 * limit is hit. One AtomicBoolean keeps connect, disconnect and finish from overlapping, and GATT
 * requests are accepted only while connected with no change pending. Characteristic events are
 * delivered to the registered listeners on the execution handler.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper class for BLE server BluetoothDevice
 */
public class BleDevice implements IBleDeviceCharacteristicObservable {
    /**
     * Placeholder with no context, device, manager or thread. Its connect() fails with -902:
     * prepareConnect finds mIsFinished false and then mDevice null.
     */
    public final static BleDevice EMPTY = new BleDevice();
    public static final String UNKNOWN_ADDRESS = "";
    /**
     * Action of the broadcasts sent by sendConnectedEvent and sendDisconnectedEvent. The EXTRA_*
     * keys below are their extras, and the two disconnect extras appear only on disconnected
     * events.
     */
    public static final String ACTION_CONNECTION_STATE_CHANGED = BleDevice.class.getName() + ".CONNECTION_STATE_CHANGED";
    /**
     * Same key string as BluetoothDevice.EXTRA_DEVICE, so receivers can read the device with
     * either constant.
     */
    public static final String EXTRA_DEVICE = "android.bluetooth.device.extra.DEVICE";
    public static final String EXTRA_CONNECTED = "CONNECTED";
    public static final String EXTRA_DISCONNECT_REQUESTED = "DISCONNECT_REQUESTED";
    public static final String EXTRA_DISCONNECT_REASON = "DISCONNECT_REASON";

    private static final String TAG = BleDevice.class.getSimpleName();
    /**
     * Gates the verbose connection-trace logging used throughout the class and the session.
     */
    private static final boolean DEBUG_LOG_CONNECTION = true;
    private static final boolean DEBUG_LOG_GATT_IO = false;
    private static final boolean WAIT_FOR_ACL_DISCONNECTED = true;
    /**
     * Both the disconnect fallback timeout and the ACL-disconnected wait are read once from
     * BleConnectionSettings.DEFAULT.DisconnectTimeoutMs when the class loads.
     */
    private static final int mDisconnectTimeoutMs = BleConnectionSettings.DEFAULT.DisconnectTimeoutMs;
    private static final int mAclDisconnectedTimeoutMs = BleConnectionSettings.DEFAULT.DisconnectTimeoutMs;
    /**
     * Minimum spacing between two connectGatt calls on the same GattSession, measured against
     * mLastConnectRequestTimeMs in connectAndWait.
     */
    private static final int CONNECT_REQUEST_INTERVAL_MS = 1000;
    /**
     * ConnectWork re-checks a pending disconnect every 1000 / 5 + 17 = 217 ms, up to
     * CONNECT_REPOST_ATTEMPTS times. A connect therefore waits about 20 x 217 = 4340 ms for an
     * earlier disconnect before connecting anyway.
     */
    private static final int CONNECT_REPOST_INTERVAL_MS = CONNECT_REQUEST_INTERVAL_MS / 5 + 17;
    private static final int CONNECT_REPOST_ATTEMPTS = 20;
    /**
     * Values for mLastConnectionStateChangeEvent. Its initial 0 matches neither, so the first
     * connected or disconnected broadcast of an instance is always sent.
     */
    private static final int LAST_CONNECTION_STATE_EVENT_DISCONNECTED = 1;
    private static final int LAST_CONNECTION_STATE_EVENT_CONNECTED = 2;
    /**
     * Age after which cleanupDisconnectCache drops an entry. The comparison is strict: an entry
     * stamped at time T survives a cleanup at T + 60000 ms and is removed at T + 60001 ms.
     */
    private static final int PENDING_DISCONNECT_CACHE_TIME_MS = 60000;

    /**
     * Static, so shared by every BleDevice in the process; it maps a Bluetooth address to the time
     * its disconnect was requested. GattSession.disconnect adds an entry,
     * AclDisconnectedCleanupWork removes it, and ConnectWork postpones connecting while one
     * exists. Add, remove, lookup and cleanup synchronize on the map itself.
     */
    private static ArrayMap<String, Long> mDevicesPendingDisconnect = new ArrayMap<String, Long>();

    static void debugPrintDevicePendingDisconnect(StringBuilder sb) {
        sb.append("Pending Device Disconnects: ").append(mDevicesPendingDisconnect.size()).append("\n");
        sb.append(mDevicesPendingDisconnect.toString());
    }

    /**
     * Records or overwrites the request time for the device's address. A null device is logged and
     * otherwise ignored.
     */
    static void addPendingDisconnect(BluetoothDevice device, long disconnectRequestTime) {
        Log.d(TAG, "addPendingDisconnect: " + device + ", time=" + disconnectRequestTime);
        if (device != null) {
            synchronized (mDevicesPendingDisconnect) {
                mDevicesPendingDisconnect.put(device.getAddress(), disconnectRequestTime);
            }
        }
    }

    /**
     * Called when the ACL drop was seen or its wait expired, which lets queued connects to this
     * address proceed. A null device is ignored.
     */
    static void removePendingDisconnect(BluetoothDevice device) {
        Log.d(TAG, "removePendingDisconnect: " + device);
        if (device != null) {
            synchronized (mDevicesPendingDisconnect) {
                mDevicesPendingDisconnect.remove(device.getAddress());
            }
        }
    }

    /**
     * An entry counts as pending regardless of its age until cleanupDisconnectCache removes it.
     */
    static boolean isPendingDisconnect(BluetoothDevice device) {
        boolean isPendingDisconnect;
        synchronized (mDevicesPendingDisconnect) {
            isPendingDisconnect = mDevicesPendingDisconnect.get(device.getAddress()) != null;
        }
        Log.d(TAG, "isPendingDisconnect " + device + ": " + isPendingDisconnect);
        return isPendingDisconnect;
    }

    /**
     * Drops entries whose disconnect request is more than a minute old. A disconnect whose ACL
     * event never removed its entry thus stops delaying later connects. connect() and cleanup()
     * both call it.
     */
    static void cleanupDisconnectCache() {
        if (DEBUG_LOG_CONNECTION) {
            StringBuilder sb = new StringBuilder();
            debugPrintDevicePendingDisconnect(sb);
            Log.d(TAG, "cleanupDisconnectCache");
            Log.d(TAG, sb.toString());
        }
        long currentTime = System.currentTimeMillis();
        synchronized (mDevicesPendingDisconnect) {
            // Removal goes through the key-set iterator, which deletes the mapping without
            // modifying the map behind the iteration's back.
            Iterator<String> iterator = mDevicesPendingDisconnect.keySet().iterator();
            while (iterator.hasNext()) {
                String deviceAddress = iterator.next();
                Long disconnectRequestTime = mDevicesPendingDisconnect.get(deviceAddress);
                if (disconnectRequestTime == null) {
                    continue;
                }
                long durationMs = currentTime - disconnectRequestTime;
                boolean remove = durationMs > PENDING_DISCONNECT_CACHE_TIME_MS;
                Log.d(TAG, "cleanupDisconnectCache: device:durationMs/remove?=" + deviceAddress + "/" + durationMs + "/"
                        + remove);
                if (remove) {
                    iterator.remove();
                }
            }
        }
    }

    private final Context mContext;
    private final BluetoothDevice mDevice;
    /**
     * Connection broadcasts go only to receivers registered in this process through
     * LocalBroadcastManager.
     */
    private final LocalBroadcastManager mLocalBroadcastManager;
    private final BluetoothManager mBluetoothManager;
    /**
     * Started in connect() after a successful connection. disconnect() and finish() finish it
     * before the GATT link is torn down.
     */
    private final BleGattRequestQueue mRequestQueue = new BleGattRequestQueue();

    /**
     * Current session, replaced on each connect() and read by disconnect, finish,
     * isBluetoothRadioConnected and getGatt. A replaced session is only logged if still connected,
     * not disconnected.
     */
    private final AtomicReference<GattSession> mGattSessionReference = new AtomicReference<GattSession>();
    /**
     * Links each session back to this device. Remote drops become disconnected broadcasts, and
     * sessions fetch this device's live listener list when delivering characteristic events.
     */
    private final IGattSessionStateChangeCallback mGattSessionStateChangeCallback = new IGattSessionStateChangeCallback() {
        @Override
        public void onHostDisconnected(GattSession gattSession) {
            BleDevice.this.onHostDisconnected(gattSession);
        }

        @Override
        public List<IBleDeviceCharacteristicListener> getCharacteristicListeners() {
            return mCharacteristicListeners;
        }
    };

    /**
     * Passed to GattSession.disconnect by the asynchronous paths. It fires once the ACL drop is
     * seen or the ACL wait expires.
     */
    private final IGattSessionDisconnectCallback mGattSessionDisconnectCallback = new IGattSessionDisconnectCallback() {
        @Override
        public void onDisconnectComplete(GattSession gattSession) {
            BleDevice.this.onDisconnectComplete(gattSession);
        }
    };

    private final HandlerThread mExecutionThread;
    /**
     * Every GattSession posts connect attempts, timeouts, cleanup and listener callbacks to this
     * handler. connect() and disconnect(int) block on work posted here, so they are not meant to
     * run on its thread.
     */
    private final Handler mExecutionHandler;

    /**
     * Set while a connect or disconnect is in progress, and permanently after finish().
     * prepareConnect and prepareDisconnect claim it with compareAndSet(false, true), so an
     * overlapping second change gets -503. getGatt refuses to hand out the GATT while it is set.
     */
    private final AtomicBoolean mConnectionChangeRequestPending = new AtomicBoolean(false);
    /**
     * Sessions iterate this list on the handler thread while other threads may add or remove
     * listeners. Each iteration of a CopyOnWriteArrayList sees a snapshot.
     */
    private final CopyOnWriteArrayList<IBleDeviceCharacteristicListener> mCharacteristicListeners = new CopyOnWriteArrayList<IBleDeviceCharacteristicListener>();

    /**
     * Set true only after connect() succeeds. Cleared by a failed connect, both disconnect paths
     * and a remote drop.
     */
    private boolean mIsConnectedAndReady;
    private boolean mIsFinished;
    /**
     * Kind of the last broadcast sent, guarded by synchronized(this). Used to suppress
     * back-to-back duplicates of the same kind.
     */
    private int mLastConnectionStateChangeEvent;

    private BleDevice() {
        this.mContext = null;
        this.mDevice = null;
        this.mLocalBroadcastManager = null;
        this.mBluetoothManager = null;
        this.mExecutionThread = null;
        this.mExecutionHandler = null;
        this.mIsConnectedAndReady = false;
        this.mIsFinished = false;
    }

    public BleDevice(Context context, BluetoothDevice device) {
        this(context, device, null);
    }

    /**
     * With a null handler, the device starts and owns a HandlerThread that cleanup() later quits.
     * A supplied handler has no thread recorded here, so it is never quit by this class.
     */
    BleDevice(Context context, BluetoothDevice device, Handler executionHandler) {
        this.mContext = context.getApplicationContext();
        this.mDevice = device;
        this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.mContext);
        // Used by isBluetoothRadioConnected to ask the system for this device's GATT profile
        // state.
        this.mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (executionHandler == null) {
            this.mExecutionThread = new HandlerThread("BleDevice Execution Thread");
            this.mExecutionThread.start();
            this.mExecutionHandler = new Handler(this.mExecutionThread.getLooper());
        } else {
            this.mExecutionThread = null;
            this.mExecutionHandler = executionHandler;
        }
        this.mIsConnectedAndReady = false;
        this.mIsFinished = false;

        Log.d(TAG, "Created BleDevice: " + hashCode());
    }

    /**
     * Filter for registering a LocalBroadcastManager receiver for this class's connection
     * broadcasts.
     */
    public static IntentFilter createStateChangeIntentFilter() {
        return new IntentFilter(BleDevice.ACTION_CONNECTION_STATE_CHANGED);
    }

    /**
     * The Bluetooth address of the underlying {@link BluetoothDevice}
     * 
     */
    public String getBluetoothAddress() {
        return this.mDevice.getAddress();
    }

    /**
     * Add a listener for gatt characteristic notifications/reads/writes
     * 
     * @param listener
     */
    @Override
    public void addCharacteristicListener(IBleDeviceCharacteristicListener listener) {
        // Synchronized so the contains check and the add happen as one step; concurrent callers
        // cannot register the same listener twice. A duplicate is logged and ignored.
        synchronized (mCharacteristicListeners) {
            if (mCharacteristicListeners.contains(listener)) {
                Log.d(TAG, "addConnectionListener(): characteristic listener already exists: " + listener);
                return;
            }
            this.mCharacteristicListeners.add(listener);
        }
    }

    /**
     * Remove a listener for gatt characteristic notifications/reads/writes
     * 
     * @param listener
     */
    @Override
    public void removeCharacteristicListener(IBleDeviceCharacteristicListener listener) {
        this.mCharacteristicListeners.remove(listener);
    }

    /**
     * Are we connected with the server?
     * 
     * @return true if connected
     */
    public boolean isConnected() {
        return mIsConnectedAndReady;
    }

    /**
     * Release resources held onto by this BleDevice. A new instance will need to be created to recreate
     */
    public void finish() {
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "finish()", "");
        }
        // Claims the change flag unconditionally, and nothing releases it afterwards. From here
        // on, connect, disconnect and GATT requests are refused, even if a disconnect was already
        // under way.
        mConnectionChangeRequestPending.set(true);
        mIsFinished = true;
        // Listeners are dropped first, so no characteristic events reach them while the link is
        // torn down.
        mCharacteristicListeners.clear();
        GattSession gattSession = mGattSessionReference.get();

        // With a live link, cleanup() runs later from onDisconnectComplete once the session
        // reports completion. Without one, the thread is released immediately.
        if (isBluetoothRadioConnected() && gattSession != null) {
            mRequestQueue.finish();
            gattSession.disconnect(mGattSessionDisconnectCallback);
        }
        else {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "finish()", "Bluetooth radio not connected!!!!!...Cleaning up immediately!!!");
            }
            cleanup();
        }
    }

    /**
     * Quits the owned execution thread, if any; HandlerThread.quit discards messages still queued
     * on it. It then prunes stale pending-disconnect entries.
     */
    void cleanup() {
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "cleanup()", "");
        }
        if (mExecutionThread != null && mExecutionThread.isAlive()) {
            mExecutionThread.quit();
        }
        cleanupDisconnectCache();
    }

    /**
     * Asynchronous disconnect from GATT server. Returns immediately, completion is reported through a connection
     * state change broadcast
     * 
     * @return status of the disconnect request
     */
    public BleConnectionStatus disconnect() {
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "disconnect(async)", "");
        }
        // Fails with -503 if a connect or disconnect already holds the flag. Otherwise the flag
        // stays set until onDisconnectComplete clears it, or until it is cleared below when there
        // is no link.
        BleConnectionStatus prepareDisconnectStatus = prepareDisconnect();
        if (!prepareDisconnectStatus.isSuccess()) {
            return prepareDisconnectStatus;
        }

        // Requests stop before the disconnect is issued.
        mRequestQueue.finish();
        GattSession gattSession = mGattSessionReference.get();
        // The link counts as up if the session or the system reports it; see
        // isBluetoothRadioConnected. If the session has no GATT, its disconnect posts the
        // completion callback after 200 ms with reason GATT_SUCCESS.
        if (isBluetoothRadioConnected() && gattSession != null) {
            gattSession.disconnect(mGattSessionDisconnectCallback);
            return BleConnectionStatus.SUCCESS;
        }
        else {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "disconnect(async)", "isBluetoothRadioConnected=false");
            }
            mIsConnectedAndReady = false;
            mConnectionChangeRequestPending.set(false);
            return BleConnectionStatus.SUCCESS;
        }
    }

    /**
     * Synchronous disconnect with GATT server. Blocks until disconnected, or error occurs
     * 
     * Should not be called from handler associated with the underlying Execution Thread
     * 
     * @param timeout Upper limit for disconnect. Disconnects asynchronously if not positive
     * @return status of the disconnect
     */
    public BleConnectionStatus disconnect(int timeout) {
        // A zero or negative timeout falls back to the asynchronous variant; for example,
        // disconnect(0) returns at once and reports completion by broadcast.
        if (timeout <= 0) {
            return disconnect();
        }
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "disconnect()", "timeout=" + timeout);
        }
        BleConnectionStatus prepareDisconnectStatus = prepareDisconnect();
        if (!prepareDisconnectStatus.isSuccess()) {
            return prepareDisconnectStatus;
        }

        mRequestQueue.finish();
        GattSession gattSession = mGattSessionReference.get();
        if (isBluetoothRadioConnected() && gattSession != null) {
            // Blocks until the session's cleanup chain releases its latch. That can take up to the
            // timeout plus the ACL wait.
            boolean disconnected = gattSession.disconnectAndWait(timeout);
            if (disconnected) {
                // Latch-based session work carries the no-op callback, so the completion steps
                // (broadcast, then flag reset or cleanup) run here instead, once.
                onDisconnectComplete(gattSession);
                return BleConnectionStatus.SUCCESS;
            }
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "disconnect()", "error");
            }
            // Reached only when the wait was interrupted; disconnectAndWait returns true in every
            // other case.
            return BleConnectionStatus.Builder.createError(-500,
                    gattSession.getDisconnectedReason(), "Unable to disconnect");
        }
        else {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "disconnect()", "isBluetoothRadioConnected=false");
            }
            mIsConnectedAndReady = false;
            mConnectionChangeRequestPending.set(false);
            return BleConnectionStatus.SUCCESS;
        }
    }

    /**
     * Only claims the flag. Unlike prepareConnect it does not test mIsFinished, since finish()
     * leaves the flag set and the compareAndSet already fails.
     */
    private BleConnectionStatus prepareDisconnect() {
        boolean canDisconnect = mConnectionChangeRequestPending.compareAndSet(false, true);
        if (!canDisconnect) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "prepareDisconnect()", "canDisconnect=" + canDisconnect);
            }
            return BleConnectionStatus.Builder.createError(-503,
                    "Connect/Disconnect pending");
        }

        return BleConnectionStatus.SUCCESS;
    }

    /**
     * Completion of a locally requested disconnect, called by the session callback or by
     * disconnect(int). It broadcasts with EXTRA_DISCONNECT_REQUESTED true. After finish(), it
     * releases the thread instead of clearing the flag, so the device stays unusable.
     */
    void onDisconnectComplete(GattSession gattSession) {
        int disconnectReason = gattSession.getDisconnectedReason();
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "onDisconnectComplete()", "disconnectReason=" + disconnectReason);
        }
        mIsConnectedAndReady = false;
        sendDisconnectedEvent(true, gattSession.getDisconnectedReason());

        if (mIsFinished) {
            cleanup();
        }
        else {
            mConnectionChangeRequestPending.set(false);
        }
    }

    /**
     * Called by the session when the link dropped without a local request. It broadcasts with
     * EXTRA_DISCONNECT_REQUESTED false and the session's GATT status as the reason.
     */
    void onHostDisconnected(GattSession gattSession) {
        int disconnectReason = gattSession.getDisconnectedReason();

        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "onHostDisconnected()", "disconnectReason=" + disconnectReason);
        }
        mIsConnectedAndReady = false;
        sendDisconnectedEvent(false, gattSession.getDisconnectedReason());
    }

    /**
     * Synchronous connect with GATT server, using default timeout. Blocks until connected or error occurs
     * 
     * Should not be called from handler associated with the underlying Execution Thread
     * 
     * @return BleConnectionStatus
     */
    public BleConnectionStatus connect() {
        return connect(BleConnectionSettings.DEFAULT.ConnectTimeoutMs);
    }

    /**
     * Synchronous connect with GATT server. Blocks until connected or error occurs. Should not be called from handler associated with the underlying Execution Thread
     * 
     * Should not be called from handler associated with the underlying Execution Thread
     * 
     * @param timeout upper limit of how long to wait for connection
     * @return BleConnectionStatus
     */
    public BleConnectionStatus connect(int timeout) {
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "connect()", "timeout=" + timeout);
        }

        // Stale entries are pruned first so they do not make the new session's ConnectWork
        // postpone connectGatt.
        cleanupDisconnectCache();

        // Any error returns before a session is created or the current one is replaced.
        BleConnectionStatus prepareConnectStatus = prepareConnect();
        if (!prepareConnectStatus.isSuccess()) {
            return prepareConnectStatus;
        }
        // Each connect gets its own session object, and connectGatt is given that object as its
        // callback, so events from an older BluetoothGatt keep going to the older session. The
        // session id in logs is this device's hashCode, shared by all its sessions.
        GattSession newGattSession = createGattSession();
        GattSession oldGattSession = mGattSessionReference.getAndSet(newGattSession);
        if (oldGattSession != null && oldGattSession.isConnected()) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "connect()", "old GattSession " + oldGattSession + " may not have cleaned!!!");
            }
        }

        // Blocks the caller while connectGatt runs on the execution handler. It can start late
        // because of connect spacing or a pending disconnect of the same address.
        BleConnectionStatus connectionStatus = newGattSession.connectAndWait(timeout);

        if (connectionStatus.isSuccess()) {
            // The queue is started before the flag is cleared, so it is already running by the
            // time getGatt can succeed.
            mRequestQueue.start();
            this.mIsConnectedAndReady = true;
            sendConnectedEvent();
        }
        else {
            this.mIsConnectedAndReady = false;
        }
        // Cleared on both outcomes, which allows the next connect or disconnect.
        this.mConnectionChangeRequestPending.set(false);
        return connectionStatus;
    }

    /**
     * The flag is claimed before the finished and device checks, so those errors take precedence.
     * For example, after finish() the flag is already true, so canConnect is false, yet the caller
     * gets -903 rather than -503.
     */
    private BleConnectionStatus prepareConnect() {
        boolean canConnect = mConnectionChangeRequestPending.compareAndSet(false, true);
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "prepareConnect()", "canConnect=" + canConnect + ", mIsFinished=" + mIsFinished);
        }
        if (mIsFinished) {
            return BleConnectionStatus.Builder.createError(-903,
                    "finish() already called on BleDevice");
        }

        if (mDevice == null) {
            return BleConnectionStatus.Builder.createError(-902,
                    "Remote device not found");
        }
        if (!canConnect) {
            return BleConnectionStatus.Builder.createError(-503,
                    "Connect/Disconnect pending");
        }

        return BleConnectionStatus.SUCCESS;
    }

    /**
     * The handler associated w/ the execution Thread for BleDevices
     */
    Handler getExecutionHandler() {
        return this.mExecutionHandler;
    }

    /**
     * True if either source reports a link: the session's own ready state, or BluetoothManager's
     * GATT state for the device. Example: with no session and the system reporting
     * STATE_CONNECTED, sessionDisconnected=true, gattDisconnected=false, result true. Without a
     * BluetoothManager only the session decides.
     */
    boolean isBluetoothRadioConnected() {
        GattSession gattSession = mGattSessionReference.get();
        boolean sessionDisconnected = gattSession == null || !gattSession.isConnected();
        boolean gattDisconnected = mBluetoothManager == null
                || mBluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED;

        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "isBluetoothRadioConnected()", "sessionDisconnected=" + sessionDisconnected
                    + ", gattDisconnected=" + gattDisconnected);
        }
        return !sessionDisconnected || !gattDisconnected;
    }

    /**
     * The same list instance that sessions reach through mGattSessionStateChangeCallback.
     */
    List<IBleDeviceCharacteristicListener> getCharacteristicListeners() {
        return mCharacteristicListeners;
    }

    BluetoothGatt getGatt() {
        // Null unless the device is connected, not finished and not in the middle of a connect or
        // disconnect. Every request method therefore refuses work during a transition.
        boolean isReady = !mIsFinished && !mConnectionChangeRequestPending.get() && this.isConnected();
        if (!isReady) {
            debugLogW(TAG, "getGatt()", " isReady=false, isFinished=" + mIsFinished + ", isConnected="
                    + this.isConnected() + ", mConnectionChangeRequestPending="
                    + mConnectionChangeRequestPending.get());
            return null;
        }
        GattSession gattSession = mGattSessionReference.get();
        if (gattSession == null) {
            debugLogW(TAG, "getGatt()", "isReady=true, gattSession=null");
            return null;
        }
        return gattSession.getGatt();
    }

    /**
     * Generic method for queueing up an asynchronous GATT request. Method returns immediately, but request may not be executed right away (it will be put into a queue, then executed when no other request is pending)
     * 
     * @param request
     */
    public void executeRequest(BleGattRequest request) {
        // A request made while not ready is logged and never reaches the queue.
        BluetoothGatt gatt = getGatt();
        if (gatt == null) {
            debugLogW(TAG, "executeRequest()", "request=" + request.getRequestType() + ":"
                    + request.getRequestId() + ": device is not ready");
            return;
        }
        mRequestQueue.executeRequest(request, gatt, this);
    }

    /**
     * Synchronous GATT request. Method call will block until request completes. Should not be called from handler associated with the underlying Execution Thread
     * 
     * @param request
     * @return result of the request
     */
    public BleGattResult executeRequestAndWait(BleGattRequest request) {
        BluetoothGatt gatt = getGatt();
        if (gatt == null) {
            String errorMessage = request.getRequestType() + ":" + request.getRequestId() + ": device is not ready";
            debugLogW(TAG, "executeRequestAndWait()", errorMessage);
            // Not-ready is reported as an error result with code -901, not as null.
            BleGattResult gattResult = new BleGattResult.Builder<>().setError(-901,
                    errorMessage).build();
            return gattResult;
        }
        else if (Thread.currentThread() == this.mExecutionThread) {
            debugLogW(TAG, "executeRequestAndWait()", "ERROR!!!!calling from BleDevice Execution Handler Thread....",
                    new Exception());
        }
        return mRequestQueue.executeRequestAndWait(request, gatt, this);
    }

    /**
     * Returns false both when the GATT is unavailable and when the service or characteristic is
     * absent.
     */
    boolean hasCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = getGatt();
        if (gatt == null) {
            debugLogW(TAG, "hasCharacteristic()", "gatt is null");
            return false;
        }
        return !BleGattUtils.isNull(BleGattUtils.getServiceCharacteristic(gatt, serviceUuid, characteristicUuid));
    }

    private void sendConnectedEvent() {
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "sendConnectedEvent()", "");
        }
        // The duplicate check and the update happen together under the lock; the broadcast itself
        // is sent after the lock is released.
        synchronized (this) {
            // Example: a second successful connect with no disconnected broadcast in between sends
            // nothing.
            if (mLastConnectionStateChangeEvent == LAST_CONNECTION_STATE_EVENT_CONNECTED) {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "sendConnectedEvent()", "ignoring duplicate state change event");
                }
                return;
            }
            mLastConnectionStateChangeEvent = LAST_CONNECTION_STATE_EVENT_CONNECTED;
        }

        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(EXTRA_DEVICE, mDevice);
        intent.putExtra(EXTRA_CONNECTED, true);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries whether the disconnect was requested locally, plus the session's GATT status as the
     * reason. A remote drop reported right after a requested one is suppressed as a duplicate.
     */
    private void sendDisconnectedEvent(boolean disconnectRequested, int disconnectReason) {
        if (DEBUG_LOG_CONNECTION) {
            debugLogV(TAG, "sendDisconnectedEvent()", "disconnectRequested=" + disconnectRequested);
        }

        synchronized (this) {
            if (mLastConnectionStateChangeEvent == LAST_CONNECTION_STATE_EVENT_DISCONNECTED) {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "sendDisconnectedEvent()", "ignoring duplicate state change event");
                }
                return;
            }
            mLastConnectionStateChangeEvent = LAST_CONNECTION_STATE_EVENT_DISCONNECTED;
        }

        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(EXTRA_DEVICE, mDevice);
        intent.putExtra(EXTRA_CONNECTED, false);
        intent.putExtra(EXTRA_DISCONNECT_REQUESTED, disconnectRequested);
        intent.putExtra(EXTRA_DISCONNECT_REASON, disconnectReason);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    GattSession createGattSession() {
        // Every session of this device posts its callbacks and timed work to the same execution
        // handler.
        return new GattSession(mContext, this.hashCode(), mDevice, mExecutionHandler, mGattSessionStateChangeCallback);
    }

    private void debugLogV(String tag, String method, String message) {
        Log.v(tag, BleConfig.getDebugLogMessage(mDevice, "", method, message));
    }

    private void debugLogW(String tag, String method, String message) {
        debugLogW(tag, method, message, null);
    }

    private void debugLogW(String tag, String method, String message, Throwable t) {
        Log.w(tag, BleConfig.getDebugLogMessage(mDevice, "", method, message), t);
    }

    /**
     * Narrow view of the device that a session calls back into, for remote drops and for the
     * listeners to notify.
     */
    interface IGattSessionStateChangeCallback {
        void onHostDisconnected(GattSession gattSession);

        List<IBleDeviceCharacteristicListener> getCharacteristicListeners();
    }

    interface IGattSessionDisconnectCallback {
        /**
         * No-op used by AclDisconnectedCleanupWork in place of a null callback and for latch-based
         * waits.
         */
        public static final IGattSessionDisconnectCallback EMPTY = new IGattSessionDisconnectCallback() {
            @Override
            public void onDisconnectComplete(GattSession gattSession) {

            }
        };

        void onDisconnectComplete(GattSession gattSession);
    }

    /**
     * One connection attempt and the link it produces. As the callback passed to connectGatt, it
     * turns platform events into latch releases, cleanup runs and listener notifications, and it
     * keeps the BluetoothGatt once the connect succeeds.
     */
    static class GattSession extends BluetoothGattCallback {
        private static final String TAG = "BleDevice.GattSession";
        /**
         * Delay before the completion callback when disconnect() finds no GATT; the callback runs
         * on the handler about 200 ms later.
         */
        private static final int DISCONNECTED_DELAY_MS = 200;

        private final BluetoothDevice mDevice;
        private final Context mContext;
        private final Handler mCallbackHandler;
        private final IGattSessionStateChangeCallback mGattSessionStateChangeCallback;
        private final int mSessionId;

        /**
         * True only from a successful connectAndWait until the next disconnected state change.
         */
        private boolean mIsConnectedAndReady;
        private BluetoothGatt mGatt;
        /**
         * Starts at 0 for a new session, so the first connectAndWait computes a negative delay and
         * posts the connect at once.
         */
        private long mLastConnectRequestTimeMs;
        private int mDisconnectReason;
        /**
         * Non-null only while connectAndWait is waiting; onConnectionStateChange reads that as a
         * pending connect.
         */
        private ConnectCleanupWork mConnectCleanupWork;
        /**
         * Set by scheduleDisconnectCleanup and not cleared afterwards. Once any disconnect has
         * been scheduled on this session, each later disconnected event takes a requested branch.
         */
        private DisconnectCleanupWork mDisconnectCleanupWork;

        public GattSession(Context context, int sessionId, BluetoothDevice device, Handler callbackHandler, IGattSessionStateChangeCallback gattSessionStateChangeCallback) {
            this.mSessionId = sessionId;
            this.mContext = context;
            this.mDevice = device;
            this.mCallbackHandler = callbackHandler;
            // A null callback is replaced with a no-op that has no listeners, so the session calls
            // it without null checks.
            this.mGattSessionStateChangeCallback = gattSessionStateChangeCallback != null ? gattSessionStateChangeCallback : new IGattSessionStateChangeCallback() {

                @Override
                public List<IBleDeviceCharacteristicListener> getCharacteristicListeners() {
                    return Collections.emptyList();
                }

                @Override
                public void onHostDisconnected(GattSession gattSession) {

                }
            };
        }

        /**
         * Requires both the ready flag and a GATT. Every call is logged, including those made
         * through isBluetoothRadioConnected.
         */
        public boolean isConnected() {
            Log.d(TAG, "isConnected: mIsConnectedAndReady=" + mIsConnectedAndReady + ", mGatt=" + mGatt);
            return this.mIsConnectedAndReady && this.mGatt != null;
        }

        public int getDisconnectedReason() {
            return this.mDisconnectReason;
        }

        public BluetoothGatt getGatt() {
            return this.mGatt;
        }

        /**
         * Disconnect from server
         */
        public boolean disconnect(IGattSessionDisconnectCallback gattSessionDisconnectCallback) {
            // With no GATT there is nothing to disconnect: the reason is set to GATT_SUCCESS and
            // the callback is posted after DISCONNECTED_DELAY_MS. Both branches return true.
            BluetoothGatt gatt = getGatt();
            if (gatt == null) {
                debugLogW(TAG, "disconnect()", "gatt not connected! Returning");
                mDisconnectReason = BluetoothGatt.GATT_SUCCESS;
                callDisconnectedCallback(gattSessionDisconnectCallback, DISCONNECTED_DELAY_MS);
                return true;
            }
            // Recording the address first makes any new connect to this device wait until the ACL
            // drop is seen or the entry goes away.
            BleDevice.addPendingDisconnect(mDevice, System.currentTimeMillis());
            // Fallback if no disconnected state change arrives within mDisconnectTimeoutMs; an
            // earlier state change runs the work at once through finishScheduledDisconnectCleanup.
            // The work is stored before gatt.disconnect(), so a fast callback already finds it and
            // is treated as requested.
            scheduleDisconnectCleanup(new DisconnectCleanupWork(getGatt(), gattSessionDisconnectCallback),
                    mDisconnectTimeoutMs);
            gatt.disconnect();
            return true;
        }

        /**
         * Blocking method that waits until disconnection is successfull, or error
         */
        public boolean disconnectAndWait(int timeout) {
            boolean isDisconnected = false;
            BluetoothGatt gatt = getGatt();
            if (gatt == null) {
                debugLogW(TAG, "disconnectAndWait()", "gatt not connected! Returning");
                mDisconnectReason = BluetoothGatt.GATT_SUCCESS;
                return true;
            }
            // AclDisconnectedCleanupWork releases this latch, on the ACL broadcast or after
            // mAclDisconnectedTimeoutMs. The cleanup that arms it runs on the disconnected event
            // or after timeout, so await() is bounded only by that chain. This path records no
            // pending-disconnect entry.
            final CountDownLatch disconnectWaitLatch = new CountDownLatch(1);
            scheduleDisconnectCleanup(new DisconnectCleanupWork(getGatt(), disconnectWaitLatch), timeout);
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "disconnectAndWait()", "disconnecting...");
            }
            gatt.disconnect();
            try {
                disconnectWaitLatch.await();
                isDisconnected = true;
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for disconnect", e);
                // The interrupt flag is restored so the caller can still see it; false is then
                // returned.
                Thread.currentThread().interrupt();
            }
            if (!isDisconnected) {
                debugLogW(TAG, "disconnect()", "disconnect interrupted");
            }
            return isDisconnected;
        }

        /**
         * Runs the callback on the execution handler after delayMs. A null callback posts nothing.
         */
        void callDisconnectedCallback(final IGattSessionDisconnectCallback gattSessionDisconnectedCallback, int delayMs) {
            if (gattSessionDisconnectedCallback == null) {
                return;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    gattSessionDisconnectedCallback.onDisconnectComplete(GattSession.this);
                }
            };
            mCallbackHandler.postDelayed(r, delayMs);
        }

        /**
         * Stores the work so a disconnected state change can cancel the delayed post and run it at
         * once; timeoutMs is only the fallback delay.
         */
        void scheduleDisconnectCleanup(DisconnectCleanupWork disconnectCleanupWork, int timeoutMs) {
            mDisconnectCleanupWork = disconnectCleanupWork;
            mCallbackHandler.postDelayed(mDisconnectCleanupWork, timeoutMs);
        }

        /**
         * Connect to GATT server and discover services
         * 
         * This will block until connection complete (or timeout)
         * 
         * @param timeout upper limit of how long to wait for connection
         * @return connection status
         */
        public BleConnectionStatus connectAndWait(int timeout) {
            final CountDownLatch connectWaitLatch = new CountDownLatch(1);
            BleConnectionStatus.Builder builder = new BleConnectionStatus.Builder();
            mConnectCleanupWork = new ConnectCleanupWork(connectWaitLatch, builder);
            // Spacing between requests on this session. Example: 300 ms after the last connectGatt
            // the delay is 1000 - 300 = 700 ms; 1200 ms after, it is -200 and the work is posted
            // immediately.
            long elapsedTimeSinceLastRequest = System.currentTimeMillis() - mLastConnectRequestTimeMs;
            long delayMs = CONNECT_REQUEST_INTERVAL_MS - elapsedTimeSinceLastRequest;
            // The timeout given here is armed only when connectGatt is actually called. Spacing
            // delays and pending-disconnect reposts add to the total time the caller blocks.
            Runnable connectWork = new ConnectWork(mConnectCleanupWork, timeout);
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "connectAndWait()", "connectDelayMs=" + delayMs);
            }
            if (delayMs <= 0) {
                mCallbackHandler.post(connectWork);
            }
            else {
                mCallbackHandler.postDelayed(connectWork, delayMs);
            }

            try {
                // Released by finishWithSuccess or finishWithError, triggered by service
                // discovery, a connect error, a discovery failure or the timeout. An interrupt
                // ends the wait early, and the status is read as the builder holds it.
                connectWaitLatch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for connection", e);
                Thread.currentThread().interrupt();
            }

            // The builder keeps the GATT even on failure once the link came up, so it can be
            // disconnected below. Writes made before countDown are visible here after await
            // returns.
            BluetoothGatt bluetoothGatt = builder.getGatt();

            BleConnectionStatus status = builder.build();
            if (!status.isSuccess() || bluetoothGatt == null) {
                debugLogW(TAG, "connectAndWait()", "error");
                // mGatt is set only for the duration of disconnectAndWait, which finds it through
                // getGatt(). mConnectCleanupWork is still non-null then, so the resulting
                // disconnected event takes the ConnectErrorRequested branch.
                if (bluetoothGatt != null) {
                    if (DEBUG_LOG_CONNECTION) {
                        debugLogV(TAG, "connectAndWait()", "error: disconnecting gatt");
                    }
                    this.mGatt = bluetoothGatt;
                    disconnectAndWait(mDisconnectTimeoutMs);
                    this.mGatt = null;
                }
                this.mIsConnectedAndReady = false;
                mConnectCleanupWork = null;
                return status;
            }
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "connectAndWait()", "success!");
            }
            // On success the session keeps the GATT and reports connected.
            this.mGatt = bluetoothGatt;
            this.mIsConnectedAndReady = true;
            mConnectCleanupWork = null;
            return status;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Handling is wrapped so an exception is logged rather than thrown back into the
            // Bluetooth callback.
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    handleStateChange_Connected(gatt, status);
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The two flags pick one of four handlers. Connect pending and disconnect
                    // requested means the failed connect's own cleanup disconnect finished.
                    // Connect pending alone is a connect error. Requested alone is a normal local
                    // disconnect. Neither means the remote side or the link dropped.
                    boolean isConnectPending = isConnectPending();
                    boolean isDisconnectRequested = isDisconnectRequested();
                    if (DEBUG_LOG_CONNECTION) {
                        debugLogV(TAG, "onConnectionStateChanged()", "disconnected, status="
                                + BleGattStatusCodeEnum.getDisconnectedStatusString(status) + ", isConnectPending="
                                + isConnectPending + ", isDisconnectRequested=" + isDisconnectRequested);
                    }
                    mIsConnectedAndReady = false;

                    if (isConnectPending) {
                        if (isDisconnectRequested) {
                            handleStateChangeDisconnected_ConnectErrorRequested(gatt, status);
                        }
                        else {
                            handleStateChange_ConnectError(gatt, status);
                        }
                    }
                    else {
                        if (isDisconnectRequested) {
                            handleStateChangeDisconnected_ClientRequested(gatt, status);
                        }
                        else {
                            handleStateChangeDisconnected_Remote(gatt, status);
                            if (DEBUG_LOG_CONNECTION) {
                                debugLogV(TAG, "onConnectionStateChanged()", "ignoring state " + newState);
                            }
                        }
                    }
                }
                else {
                    // Other states, such as connecting or disconnecting, are only logged.
                    if (DEBUG_LOG_CONNECTION) {
                        debugLogV(TAG, "onConnectionStateChanged()", "ignoring state " + newState);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "onConnectionStateChange: error", t);
            }
        }

        /**
         * A link-up is not yet success: the GATT is recorded and service discovery started. The
         * connect timeout stays armed until onServicesDiscovered or an error.
         */
        private void handleStateChange_Connected(BluetoothGatt gatt, int status) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "handleStateChange_Connected()",
                        ": gatt connected! status=" + BleGattStatusCodeEnum.getConnectedStatusString(status));
            }
            mConnectCleanupWork.setGatt(gatt);
            if (!gatt.discoverServices()) {
                debugLogW(TAG, "handleStateChange_Connected()", "****ERROR*** discover services failed....");
                // If discovery cannot start, the timeout is cancelled and the waiter is released
                // with -1100 and the platform status. connectAndWait then disconnects the recorded
                // GATT.
                mCallbackHandler.removeCallbacks(mConnectCleanupWork);
                mConnectCleanupWork.finishWithError(-1100, status,
                        "Error discovering services and characteristics");
            }
        }

        /**
         * Disconnected while connecting, without a local request. The timeout is cancelled and the
         * GATT kept so connectAndWait can disconnect it; the waiter then gets -1101 with the
         * platform status.
         */
        private void handleStateChange_ConnectError(BluetoothGatt gatt, int status) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "handleStateChange_ConnectError()",
                        "status=" + BleGattStatusCodeEnum.getConnectedStatusString(status));
            }
            mCallbackHandler.removeCallbacks(mConnectCleanupWork);
            mConnectCleanupWork.setGatt(gatt);
            mConnectCleanupWork.finishWithError(-1101, status, "Connect error");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "onServicesDiscovered()", "status=" + status);
            }
            // The timeout is cancelled before the result is judged. Success requires at least one
            // service; the status code is passed on only with the error.
            mCallbackHandler.removeCallbacks(mConnectCleanupWork);

            if ((gatt == null) || (gatt.getServices().size() == 0)) {
                debugLogW(TAG, "onServicesDiscovered()", "no GATT services found");
                mConnectCleanupWork.finishWithError(-1100, status,
                        "no services found");
            }
            else {
                mConnectCleanupWork.finishWithSuccess();
            }
        }

        /**
         * Records the status as the disconnect reason and runs the scheduled cleanup now instead
         * of at its timeout.
         */
        private void handleStateChangeDisconnected_ConnectErrorRequested(BluetoothGatt gatt, int status) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "handleStateChangeDisconnected_ConnectErrorRequested()", "status=" + status);
            }
            mDisconnectReason = status;
            finishScheduledDisconnectCleanup();
        }

        /**
         * Same steps as the connect-error variant above, under its own log tag.
         */
        private void handleStateChangeDisconnected_ClientRequested(BluetoothGatt gatt, int status) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "handleStateChangeDisconnected_ClientRequested()", "status=" + status);
            }
            mDisconnectReason = status;
            finishScheduledDisconnectCleanup();
        }

        /**
         * The posted copy is removed before running it, so the cleanup is not run a second time by
         * the handler. It runs on the thread delivering the state change; with no work stored,
         * nothing happens.
         */
        private void finishScheduledDisconnectCleanup() {
            if (mDisconnectCleanupWork != null) {
                mCallbackHandler.removeCallbacks(mDisconnectCleanupWork);
                mDisconnectCleanupWork.run();
            }
        }

        /**
         * The session closes its own GATT and notifies the device, which broadcasts with
         * EXTRA_DISCONNECT_REQUESTED false. No pending-disconnect entry is added, so a reconnect
         * is not postponed.
         */
        private void handleStateChangeDisconnected_Remote(BluetoothGatt gatt, int status) {
            if (DEBUG_LOG_CONNECTION) {
                debugLogV(TAG, "handleStateChangeDisconnected_Remote()", "status=" + status);
            }
            mDisconnectReason = status;
            mGatt.close();
            mGattSessionStateChangeCallback.onHostDisconnected(this);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Value and UUIDs are taken on the callback thread; listeners are then called on the
            // execution handler. Each call has its own try, so one throwing listener does not stop
            // the others.
            final byte[] value = characteristic.getValue();
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The listener list is fetched when the runnable runs, not when the event
                    // arrived.
                    for (IBleDeviceCharacteristicListener listener : mGattSessionStateChangeCallback.getCharacteristicListeners()) {
                        try {
                            listener.onCharacteristicRead(serviceUuid, characteristicUuid, status,
                                    value);
                        } catch (Throwable t) {
                            Log.e(TAG, "onCharacteristicRead: error calling listener", t);
                        }
                    }
                }
            };
            this.mCallbackHandler.post(r);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Same delivery path as reads, with no value.
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mGattSessionStateChangeCallback.getCharacteristicListeners()) {
                        try {
                            listener.onCharacteristicWrite(serviceUuid, characteristicUuid, status);
                        } catch (Throwable t) {
                            Log.e(TAG, "onCharacteristicWrite: error calling listener", t);
                        }
                    }
                }
            };
            this.mCallbackHandler.post(r);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and indications follow the same path; listeners get the
            // characteristic's value.
            final byte[] value = characteristic.getValue();
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mGattSessionStateChangeCallback.getCharacteristicListeners()) {
                        try {
                            listener.onCharacteristicChanged(serviceUuid, characteristicUuid, value);
                        } catch (Throwable t) {
                            Log.e(TAG, "onCharacteristicChanged: error calling listener", t);
                        }
                    }
                }
            };
            this.mCallbackHandler.post(r);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The service is reached through the descriptor's characteristic, and all three UUIDs
            // are reported.
            final UUID descriptorUuid = descriptor.getUuid();
            final UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
            final UUID serviceUuid = descriptor.getCharacteristic().getService().getUuid();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mGattSessionStateChangeCallback.getCharacteristicListeners()) {
                        try {
                            listener.onDescriptorWrite(serviceUuid, characteristicUuid, descriptorUuid, status);
                        } catch (Throwable t) {
                            Log.e(TAG, "onDescriptorWrite: error calling listener", t);
                        }
                    }
                }
            };
            this.mCallbackHandler.post(r);
        }

        /**
         * Meaningful only during connectAndWait; see mConnectCleanupWork.
         */
        private boolean isConnectPending() {
            return mConnectCleanupWork != null;
        }

        private boolean isDisconnectRequested() {
            return mDisconnectCleanupWork != null;
        }

        private void debugLogV(String tag, String method, String message) {
            Log.v(tag, BleConfig.getDebugLogMessage(mDevice, "", method, message));
        }

        private void debugLogW(String tag, String method, String message) {
            debugLogW(tag, method, message, null);
        }

        private void debugLogW(String tag, String method, String message, Throwable t) {
            Log.w(tag, BleConfig.getDebugLogMessage(mDevice, "", method, message), t);
        }

        /**
         * Runs when the disconnect finished or its timeout expired. It starts listening for the
         * ACL drop, closes the GATT, then arms the ACL wait as a fallback. The receiver is
         * registered before close(), so a drop that follows the close is caught.
         */
        private class DisconnectCleanupWork implements Runnable {
            private final BluetoothGatt mGatt;
            private final AclDisconnectedCleanupWork mAclDisconnectedCleanupWork;

            /**
             * Latch form, used by disconnectAndWait; the callback form is used by
             * disconnect(callback). Only the ACL work they build differs.
             */
            public DisconnectCleanupWork(BluetoothGatt gatt, final CountDownLatch disconnectWaitLatch) {
                this.mGatt = gatt;
                this.mAclDisconnectedCleanupWork = new AclDisconnectedCleanupWork(disconnectWaitLatch);
            }

            public DisconnectCleanupWork(BluetoothGatt gatt, IGattSessionDisconnectCallback gattSessionDisconnectCallback) {
                this.mGatt = gatt;
                this.mAclDisconnectedCleanupWork = new AclDisconnectedCleanupWork(gattSessionDisconnectCallback);
            }

            @Override
            public void run() {
                mAclDisconnectedCleanupWork.registerForAclDisconnectEvent();
                mGatt.close();
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "DisconnectCleanupWork.run()", "waiting for acl disconnected to cleanup: SessionId=" + mSessionId);
                }
                mCallbackHandler.postDelayed(mAclDisconnectedCleanupWork, mAclDisconnectedTimeoutMs);
            }
        }

        /**
         * Holds the connect waiter's latch and status builder. Posted as a Runnable by
         * ConnectWork, it acts as the connect timeout.
         */
        private class ConnectCleanupWork implements Runnable {
            final CountDownLatch mConnectWaitLatch;
            final BleConnectionStatus.Builder mBleConnectionStateBuilder;

            public ConnectCleanupWork(CountDownLatch connectWaitLatch, BleConnectionStatus.Builder bleConnectionStatusBuilder) {
                this.mConnectWaitLatch = connectWaitLatch;
                this.mBleConnectionStateBuilder = bleConnectionStatusBuilder;
            }

            @Override
            public void run() {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "ConnectCleanupWork.run()", "timeout!");
                }
                // On timeout, the builder is filled with -504 and gatt code 62 before the waiter
                // is released.
                finishWithError(-504, 62, "Connect timeout");
            }

            /**
             * Kept in the builder so connectAndWait can disconnect a GATT that came up but then
             * failed.
             */
            public void setGatt(BluetoothGatt gatt) {
                this.mBleConnectionStateBuilder.setGatt(gatt);
            }

            public void finishWithSuccess() {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "ConnectCleanupWork.finishWithSuccess()", "SessionId=" + mSessionId);
                }
                // The builder is filled before countDown, so the waiting thread reads a complete
                // status.
                this.mBleConnectionStateBuilder.setSuccess();
                this.mConnectWaitLatch.countDown();

            }

            public void finishWithError(int error, int gattErrorCode, String errorString) {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "ConnectCleanupWork.finishWithError()", "SessionId=" + mSessionId);
                }
                this.mBleConnectionStateBuilder.setError(error, gattErrorCode, errorString);
                this.mConnectWaitLatch.countDown();
            }
        }

        /**
         * One attempt to call connectGatt, reposted while the address has a disconnect in
         * progress. The repost count is carried by new instances rather than changed in place.
         */
        private class ConnectWork implements Runnable {
            final ConnectCleanupWork mConnectCleanupWork;
            final int mConnectTimeoutMs;
            final boolean mIsRepost;
            final int mRepostCount;

            public ConnectWork(ConnectCleanupWork connectCleanupWork, int connectTimeoutMs) {
                this(connectCleanupWork, connectTimeoutMs, false, 0);
            }

            public ConnectWork(ConnectCleanupWork connectCleanupWork, int connectTimeoutMs, boolean isRepost,
                    int repostCount) {
                this.mConnectCleanupWork = connectCleanupWork;
                this.mConnectTimeoutMs = connectTimeoutMs;
                this.mIsRepost = isRepost;
                this.mRepostCount = repostCount;
            }

            @Override
            public void run() {
                boolean isPendingDisconnect = BleDevice.isPendingDisconnect(mDevice);
                boolean isRepostMaxReached = mRepostCount >= CONNECT_REPOST_ATTEMPTS;
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "ConnectWork.run()",
                            "SessionId=" + mSessionId + ", isPendingDisconnect=" + isPendingDisconnect
                                    + ", isRepostMaxReached=" + isRepostMaxReached);
                }
                // Example with a disconnect pending for 500 ms: the run at 0 ms reposts #1 for 217
                // ms, which reposts #2 for 434 ms and #3 for 651 ms. There the entry is gone, so
                // the branch below runs.
                if (isPendingDisconnect && !isRepostMaxReached) {
                    int newRepostCount = mRepostCount + 1;
                    if (DEBUG_LOG_CONNECTION) {
                        debugLogV(TAG, "ConnectWork.run()",
                                "SessionId=" + mSessionId + " pending disconnect...Reposting connect request: #"
                                        + newRepostCount);
                    }
                    ConnectWork repostWork = new ConnectWork(mConnectCleanupWork, mConnectTimeoutMs, true,
                            newRepostCount);
                    mCallbackHandler.postDelayed(repostWork, CONNECT_REPOST_INTERVAL_MS);
                }
                else if (mIsRepost && !isRepostMaxReached) {
                    if (DEBUG_LOG_CONNECTION) {
                        debugLogV(TAG, "ConnectWork.run()", "SessionId=" + mSessionId
                                + " ACL disconnect. Waiting delaying connect one more time just to make sure...");
                    }
                    ConnectWork repostWork = new ConnectWork(mConnectCleanupWork, mConnectTimeoutMs);
                    mCallbackHandler.postDelayed(repostWork, CONNECT_REPOST_INTERVAL_MS);
                }
                else {
                    // Arms the connect timeout before connectGatt and records the time used for
                    // spacing; autoConnect false asks for a direct connection. This branch is also
                    // reached after 20 reposts, even with a disconnect still pending.
                    mCallbackHandler.postDelayed(mConnectCleanupWork, mConnectTimeoutMs);
                    mLastConnectRequestTimeMs = System.currentTimeMillis();
                    if (DEBUG_LOG_CONNECTION) {
                        debugLogV(TAG, "ConnectWork.run()", "SessionId=" + mSessionId + " connecting....");
                    }
                    mDevice.connectGatt(mContext, false, GattSession.this);
                }
            }
        }

        /**
         * Ends a disconnect. Both the ACL_DISCONNECTED broadcast for this device and the timeout
         * post run it, and onReceive cancels the timeout first.
         */
        private class AclDisconnectedCleanupWork extends BroadcastReceiver implements Runnable {
            private final CountDownLatch mDisconnectWaitLatch;
            private final IGattSessionDisconnectCallback mDisconnectCallback;

            public AclDisconnectedCleanupWork(IGattSessionDisconnectCallback disconnectCallback) {
                this.mDisconnectWaitLatch = null;
                // A null callback becomes EMPTY, so run() always has a callback to call.
                this.mDisconnectCallback = disconnectCallback != null ? disconnectCallback
                        : IGattSessionDisconnectCallback.EMPTY;
            }

            public AclDisconnectedCleanupWork(CountDownLatch disconnectWaitLatch) {
                this.mDisconnectWaitLatch = disconnectWaitLatch;
                this.mDisconnectCallback = IGattSessionDisconnectCallback.EMPTY;
            }

            public void registerForAclDisconnectEvent() {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "AclDisconnectedCleanupWork.registerForAclDisconnectEvent",
                            "SessionId=" + mSessionId);
                }
                // The receiver hears every ACL disconnect in the system and filters by device in
                // onReceive.
                mContext.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            }

            public void unregisterForAclDisconnectEvent() {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "AclDisconnectedCleanupWork.unregisterForAclDisconnectEvent", "SessionId=" + mSessionId);
                }
                GPCommon.safeUnregisterReceiver(mContext, this);
            }

            @Override
            public void run() {
                if (DEBUG_LOG_CONNECTION) {
                    debugLogV(TAG, "AclDisconnectedCleanupWork.run()", "Device " + mDevice + ", SessionId=" + mSessionId);
                }
                // Clears the address so queued ConnectWork for this device may proceed. It then
                // stops listening and reports completion through the callback, the latch, or both.
                removePendingDisconnect(mDevice);
                unregisterForAclDisconnectEvent();

                if (mDisconnectCallback != null) {
                    mDisconnectCallback.onDisconnectComplete(GattSession.this);
                }

                if (mDisconnectWaitLatch != null) {
                    mDisconnectWaitLatch.countDown();
                }
            }

            @Override
            public void onReceive(Context context, Intent newIntent) {
                String action = newIntent.getAction();

                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    final BluetoothDevice device = newIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // ACL events for other devices are ignored and leave the timeout in place.
                    if (mDevice.equals(device)) {
                        mCallbackHandler.removeCallbacks(this);
                        if (DEBUG_LOG_CONNECTION) {
                            debugLogV(TAG, "AclDisconnectedCleanupWork.onReceive()",
                                    "ACL disconnected event received: SessionId=" + mSessionId);
                        }
                        // Runs on the thread delivering the broadcast, not on the execution
                        // handler.
                        run();
                    }
                }
            }
        }
    }
}
