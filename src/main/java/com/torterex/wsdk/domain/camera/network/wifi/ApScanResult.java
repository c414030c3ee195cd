/*
 * Represents one Wi-Fi access point found by a scan and connects to the camera behind it. connect
 * joins the network through CameraWifiManager, registers a ConnectionMonitor receiver on a private
 * HandlerThread and blocks on a latch until that receiver either sees the requested SSID reach the
 * COMPLETED supplicant state or reports an auth error. Once connected, HttpProtocolDecipher probes
 * the camera over HTTP to choose a gpControl or a legacy command sender. gpControl cameras then go
 * through a PIN pairing step that the caller drives through PairingHelper. The receiver, the
 * pairing attempt counter and the last supplicant state are instance state kept across connect
 * calls.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.WifiDisconnectionListener;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.wifipair.WifiPairingHelper;
import com.torterex.wsdk.domain.camera.operation.ReplayCommand;
import com.torterex.wsdk.domain.camera.operation.control.CameraPowerCommand;
import com.torterex.wsdk.domain.camera.operation.setup.PairingCompleteCommand;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;
import com.torterex.wsdk.internal.GpConfiguration;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ApScanResult implements IConnectable {
    /**
     * Upper bound on how long waitForPairing blocks for the caller to answer onWifiPairingNeeded:
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which still fits in the int arithmetic before widening
     * to long.
     */
    private static final long TIMEOUT_PAIRING_RESPONSE_MILLIS = 3 * 60 * 60 * 1000; //3 hours
    public static final String TAG = ApScanResult.class.getSimpleName();
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    private final String mSsid;
    private final int mRssi;
    private final int mSignalLevel;
    private final boolean mConnectOnCurrentNetwork;
    private final String mMacAddress;
    private final String mIpAddress;
    private final Context mContext;
    private final HttpProtocolDecipher mHttpProtocolDecipher;
    private final WifiPairingHelper mWifiPairingHelper;
    private final CameraWifiManager mWifiManager;
    /**
     * Starts at 1 and is handed to the listener with getAndIncrement, so consecutive pairing
     * prompts see 1, 2, 3 and so on. onConnection resets it to 1 after a pairing that succeeded or
     * timed out.
     */
    private AtomicInteger mPairingAttempt = new AtomicInteger(1);
    private final IDisconnectionMonitor mDisconnectionMonitor;
    /**
     * Receiver registered by the current connect call. It is null when no connect is in progress,
     * and cancelConnection unregisters it and sets it back to null.
     */
    private ConnectionMonitor mReceiver;
    /**
     * Supplicant state from the previous SUPPLICANT_STATE_CHANGED broadcast. ConnectionMonitor
     * compares against it so that a repeated broadcast with an unchanged state does not raise the
     * auth error a second time.
     */
    private SupplicantState mLastSupplicateState = SupplicantState.UNINITIALIZED;

    public static class Builder {
        private final Context context;
        /**
         * Defaults to the configured camera IP. setIpAddress ignores null, so passing null keeps
         * this default.
         */
        private String ipAddress = GpConfiguration.getInstance().getCameraIpAddress();
        private String ssid = "";
        private int rssi;
        private String macAddress = "";
        private boolean connectOnCurrentNetwork = false;
        private IDisconnectionMonitor disconnectionMonitor;
        /**
         * EMPTY acts as the "not set" marker: the ApScanResult constructor swaps it for a
         * CameraNetworkMonitorImpl, including when EMPTY is passed in explicitly.
         */
        private ICameraNetworkMonitor cameraNetworkDetector = ICameraNetworkMonitor.EMPTY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIpAddress(String ipAddress) {
            if (ipAddress != null) {
                this.ipAddress = ipAddress;
            }

            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder setDisconnectionMonitor(IDisconnectionMonitor disconnectionMonitor) {
            this.disconnectionMonitor = disconnectionMonitor;
            return this;
        }

        public Builder setCameraNetworkDetector(ICameraNetworkMonitor cameraNetworkDetector) {
            this.cameraNetworkDetector = cameraNetworkDetector;
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setConnectOnCurrentNetwork(boolean connectOnCurrentNetwork) {
            this.connectOnCurrentNetwork = connectOnCurrentNetwork;
            return this;
        }

        public ApScanResult build() {
            return new ApScanResult(this);
        }
    }

    /**
     * Derived collaborators (Wi-Fi manager, protocol decipher, pairing helper) are created here,
     * once per scan result, and are reused by every connect call on this instance.
     */
    private ApScanResult(Builder builder) {
        this.mContext = builder.context;
        this.mSsid = builder.ssid;
        this.mIpAddress = builder.ipAddress;
        this.mRssi = builder.rssi;
        // Buckets the RSSI into 4 levels, so getSignalLevel returns a value from 0 to 3.
        mSignalLevel = WifiManager.calculateSignalLevel(builder.rssi, 4);
        this.mConnectOnCurrentNetwork = builder.connectOnCurrentNetwork;
        mWifiManager = new CameraWifiManager(this.mContext);
        mHttpProtocolDecipher = new HttpProtocolDecipher(this.mSsid);
        mWifiPairingHelper = new WifiPairingHelper(this.mContext);
        this.mMacAddress = builder.macAddress;

        // This check is only used when no disconnection monitor was supplied, as the input to the
        // default WifiDisconnectionListener.
        final DefaultWifiConnectionCheck wifiConnectionCheck = new DefaultWifiConnectionCheck(builder.context, builder.ipAddress);

        this.mDisconnectionMonitor =
                builder.disconnectionMonitor != null ?
                        builder.disconnectionMonitor :
                        new WifiDisconnectionListener(builder.context, builder.ssid, wifiConnectionCheck);

        this.mCameraNetworkDetector = ICameraNetworkMonitor.EMPTY.equals(builder.cameraNetworkDetector) ?
                new CameraNetworkMonitorImpl(mContext) : builder.cameraNetworkDetector;
    }

    @Override
    public GpNetworkType getNetworkType() {
        return GpNetworkType.WIFI;
    }

    @Override
    public ConnectionResult connect(final IConnectionListener listener) throws InterruptedException {
        // Short path: when the caller asked to use the current network, or the device is already
        // on this SSID, no receiver or HandlerThread is created and onConnection runs directly on
        // the caller's thread with a null receiver.
        if (mConnectOnCurrentNetwork || TextUtils.equals(mSsid, mWifiManager.getCurrentSsid())) {
            Log.d(TAG, "already connected from scan receiver, skipping to on connect");
            listener.onConnectionStatusChanged(1);
            return onConnection(listener, null);
        }

        // Slow path. Wi-Fi is switched on first, because otherwise connectToNetwork could not take
        // effect.
        mWifiManager.setWifiEnabled(true);
        // The receiver is registered on this thread's looper, so onReceive, and with it
        // onConnection and any pairing wait, runs here and not on the main thread. This matters
        // because the pairing latch is counted down from AsyncTask.onPostExecute on the main
        // thread.
        HandlerThread thread = new HandlerThread("gp_connector");
        thread.start();
        try {
            // Drops any receiver left over from an earlier connect before a new one replaces it in
            // mReceiver.
            onCancel(mReceiver);

            CountDownLatch latch = new CountDownLatch(1);

            MySenderCreatedListener senderCreator = new MySenderCreatedListener(latch);
            mReceiver = new ConnectionMonitor(listener, senderCreator);

            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

            mContext.registerReceiver(mReceiver, filter, null, new Handler(thread.getLooper()));
            // Status reported when the connection request fails. It becomes 5 if the request was
            // accepted but the latch did not open within 45 seconds.
            int status = 3;

            Log.d(TAG, "connecting to: ssid=" + mSsid);
            if (mWifiManager.connectToNetwork(mSsid)) {
                listener.onConnectionStatusChanged(1);
                // The latch opens when the receiver delivers a result: a sender result after
                // COMPLETED on the right SSID, or an auth error result. If it does not open within
                // 45 seconds, the method falls through, reports status 5 and returns EMPTY.
                if (latch.await(45L, TimeUnit.SECONDS)) {
                    return senderCreator.getSender();
                }
                status = 5;
            } else {
                // connectToNetwork returned false. If the network is also not configured, the
                // failure is reported as error 4 asking for a password; otherwise it falls through
                // to status 3.
                if (!mWifiManager.doesNetworkExist(mSsid)) {
                    listener.onConnectionStatusChanged(4);
                    return ConnectionResult.createErrorResult(
                            4,
                                    "Missing password for WiFi network: " + mSsid + ", set with GpConnector#setWifiPassword");
                }
            }

            Log.d(TAG, "failed to request connection to: " + mSsid);
            listener.onConnectionStatusChanged(status);
            return ConnectionResult.EMPTY;
        } finally {
            cancelConnection();
            thread.quit();
        }
    }

    @Override
    public void cancelConnection() {
        onCancel(mReceiver);
        mReceiver = null;
    }

    @Override
    public String toString() {
        return mSsid + " - " + mMacAddress;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    private void onCancel(BroadcastReceiver receiver) {
        if (receiver != null) {
            Log.d(TAG, "APScanResult#onCancel - unregister receiver");
            GPCommon.safeUnregisterReceiver(mContext, receiver);
        }
    }

    /**
     * Builds the camera command sender once the phone is on the camera network and, for gpControl
     * cameras, runs the pairing check. It is called from connect's short path with a null
     * receiver, or from ConnectionMonitor with itself, which is unregistered first so that later
     * network broadcasts do not trigger a second connection attempt.
     */
    private ConnectionResult onConnection(IConnectionListener listener, BroadcastReceiver receiver) {
        if (receiver != null) {
            GPCommon.safeUnregisterReceiver(mContext, receiver);
        }
        ConnectionResult connectionResult;
        try {
            connectionResult = mHttpProtocolDecipher.createHttpCommandSender(mContext, mDisconnectionMonitor, mCameraNetworkDetector, mIpAddress, mMacAddress);
            if (!connectionResult.isSuccess()) {
                return connectionResult;
            }
        } catch (CameraUnresponsiveException e) {
            // Raised when the bacpac/cv probe yields nothing; it maps to error code 5 with the
            // probe message.
            return ConnectionResult.createErrorResult(5, e.getMessage());
        }

        // A successful result from createHttpCommandSender always carries a WIFI sender, so this
        // lookup is not expected to be null.
        ICameraCommandSender sender = connectionResult.getCommandSenders().get(GpNetworkType.WIFI);

        // if legacy, wake up and return connection success
        if (sender instanceof LegacyCameraCommandSender) {
            sender.process(new CameraPowerCommand(true));
            return connectionResult;
        }

        // gpControl
        try {
            Log.d(TAG, "connected to gpControl camera, checking for pairing mode...");
            PairingResponse pairResponse = waitForPairing(listener);
            // A pairing timeout is treated like success here: the connection result stays
            // successful and status 2 is reported. This also means the TIMEOUT case in the switch
            // below is never reached.
            if (pairResponse.success || pairResponse.error == PairingHelper.TIMEOUT) {
                mPairingAttempt.set(1); //reinitialize pairing attempts for consecutive invalid pin attempts
                listener.onConnectionStatusChanged(2);
            } else {
                // A cancelled pair leaves success false and the error at 0, so it lands in the
                // default branch and produces error code 0 with an empty message.
                switch (pairResponse.error) {
                    case PairingHelper.WRONG_PIN:
                        connectionResult = ConnectionResult.createErrorResult(7, "The PIN entered was incorrect");
                        break;
                    case PairingHelper.SSL_ERROR:
                        connectionResult = ConnectionResult.createErrorResult(6, "Unable to establish a secure connection to camera");
                        break;
                    case PairingHelper.TIMEOUT:
                        connectionResult = ConnectionResult.createErrorResult(6, "Timeout while trying to establish secure connection");
                        break;
                    default:
                        connectionResult = ConnectionResult.createErrorResult(0, "");
                        break;
                }
            }
        } catch (InterruptedException e) {
            connectionResult = ConnectionResult.createErrorResult(5, "Timeout while checking if camera is in pairing mode: " + e.getMessage());
        } catch (NoResponseFromClientException e) {
            connectionResult = ConnectionResult.createErrorResult(5, e.getMessage());
        } finally {
            if (sender.isCommandSupported("GPCAMERA_WIRELESS_PAIRING_COMPLETE")) {
                sender.process(new ReplayCommand<>(new PairingCompleteCommand(true, Build.MODEL), 3));
            }
        }

        return connectionResult;
    }

    private PairingResponse waitForPairing(IConnectionListener listener) throws InterruptedException, NoResponseFromClientException {
        // Probes with PIN "0" only to find out whether the camera is in pairing mode. The real
        // code comes later through PairingHelper.enterPairingCode.
        final WifiPairingHelper.WifiPairingResult result = mWifiPairingHelper.pair("0", mMacAddress, mIpAddress);
        Log.d(TAG, "got pair result: " + result.message + ", http status code: "
                + result.httpStatus);
        if (result.isInPairingMode()) {
            Log.d(TAG, "camera in pairing mode, wait for pair");
            CountDownLatch latch = new CountDownLatch(1);
            PairingHelper helper = new PairingHelper(mWifiPairingHelper, mIpAddress, mMacAddress, latch);
            // The listener must eventually call enterPairingCode or cancelPair on this helper.
            // Either one counts down the latch; otherwise this thread blocks for up to three hours
            // and then NoResponseFromClientException is thrown.
            listener.onWifiPairingNeeded(helper, mPairingAttempt.getAndIncrement());
            if (!latch.await(TIMEOUT_PAIRING_RESPONSE_MILLIS, TimeUnit.MILLISECONDS)) {
                Log.d(TAG, "pairing: no response from client");
                throw new NoResponseFromClientException();
            }
            return new PairingResponse(helper.isSuccess(), helper.getError());
        } else {
            Log.d(TAG, "not in pairing mode");
            // A camera that is not in pairing mode needs no PIN, so this counts as success with
            // error 0 (NOT_IN_PAIRING_MODE).
            return new PairingResponse(true, 0);
        }
    }

    /**
     * Immutable snapshot of the pairing outcome, read by onConnection after the latch has opened.
     */
    static class PairingResponse {
        public PairingResponse(boolean success, int error) {
            this.success = success;
            this.error = error;
        }

        final boolean success;
        final int error;
    }

    static class PairingHelper implements IWifiPairingHelper {
        /**
         * Values stored in mError. 0 is also the value left in place when the pairing result
         * carries none of the recognised failure codes.
         */
        public static final int NOT_IN_PAIRING_MODE = 0, WRONG_PIN = 1, SSL_ERROR = 2, TIMEOUT = 3;
        private final WifiPairingHelper mPairingHelper;
        private final String mIpAddress;
        private final String mMacAddress;
        private final CountDownLatch mLatch;

        /**
         * Written on one thread (the main thread or the caller's) and read on the thread blocked
         * in waitForPairing.
         */
        private volatile boolean mCanceled;
        private volatile boolean mSuccess;
        private volatile int mError;

        public PairingHelper(WifiPairingHelper pairingHelper, String ipAddress, String macAddress, CountDownLatch latch) {
            this.mPairingHelper = pairingHelper;
            this.mIpAddress = ipAddress;
            this.mMacAddress = macAddress;
            this.mLatch = latch;
        }

        @Override
        public void enterPairingCode(final String pairingCode) {
            Log.d(TAG, "start pairing with code: " + pairingCode);
            new AsyncTask<Void, Void, WifiPairingHelper.WifiPairingResult>() {
                @Override
                protected WifiPairingHelper.WifiPairingResult doInBackground(Void... params) {
                    Log.d(TAG, "send pairing code: " + pairingCode + ", thread: " + Thread.currentThread().getName());
                    return mPairingHelper.pair(String.valueOf(pairingCode), mMacAddress, mIpAddress);
                }

                @Override
                protected void onPostExecute(WifiPairingHelper.WifiPairingResult result) {
                    Log.d(TAG, "post execute: " + Thread.currentThread().getName());
                    // failureCode 101 maps to SSL_ERROR and 102 to TIMEOUT; any other code leaves
                    // mError unchanged. An invalid PIN then overrides whatever was set, so a
                    // result with code 101 that is also isPinInvalid ends as WRONG_PIN.
                    mSuccess = result.success;
                    switch (result.failureCode) {
                        case 101:
                            mError = SSL_ERROR;
                            break;
                        case 102:
                            mError = TIMEOUT;
                            break;
                    }
                    if (result.isPinInvalid()) {
                        mError = WRONG_PIN;
                    }
                    Log.i(TAG, "pairing result success: " + mSuccess + ", reason: " + mError);
                    // Counted down only after mSuccess and mError are set, so waitForPairing reads
                    // both values after it wakes.
                    mLatch.countDown();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        @Override
        public void cancelPair() {
            // Opens the latch without a pairing result, so waitForPairing returns success false
            // with error 0.
            mCanceled = true;
            mLatch.countDown();
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface PairingError {
        }

        public int getError() {
            return mError;
        }
    }

    /**
     * Listens for Wi-Fi broadcasts on connect's HandlerThread and delivers exactly what connect's
     * latch waits for: a sender result once the requested network is fully joined, or an auth
     * error result.
     */
    private class ConnectionMonitor extends BroadcastReceiver {
        final SenderCreatedListener mSenderCreatedListener;
        final IConnectionListener mConnectionListener;

        public ConnectionMonitor(IConnectionListener listener, SenderCreatedListener senderCreatedListener) {
            this.mSenderCreatedListener = senderCreatedListener;
            this.mConnectionListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                final SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // Network-state broadcasts without WifiInfo carry nothing to check, so they are
                // logged and ignored.
                if (wifiInfo == null) {
                    Log.d(TAG, "onReceive: " + intent.getAction() + ": state=" + state + ", supplicate state: null ");
                    return;
                }
                Log.d(TAG, "onReceive: " + intent.getAction() + ": state=" + state + ", supplicate state: " + wifiInfo.getSupplicantState()+", ssid:" + wifiInfo.getSSID());
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    Log.d(TAG, "onReceive: " + intent.getAction() + " connected to: " +
                            mWifiManager.getCurrentSsid() + ", " + wifiInfo.getSSID() + ", requested ssid = " + mSsid);
                    // The SSID is taken from the Wi-Fi manager rather than from the broadcast. A
                    // COMPLETED state on any other network delivers nothing, and the receiver
                    // keeps waiting for the requested one.
                    String ssid = mWifiManager.getCurrentSsid();
                    if (TextUtils.equals(mSsid, ssid)) {
                        // This runs the full HTTP probe and, if needed, the pairing wait on the
                        // receiver thread before the result opens connect's latch.
                        ConnectionResult result = onConnection(mConnectionListener, this);
                        mSenderCreatedListener.onSenderCreated(result);
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                final SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Log.d(TAG, "onReceive: " + intent.getAction() + ": state: " + newState);
                // Example: with the last state UNINITIALIZED, a broadcast with a new state and
                // ERROR_AUTHENTICATING reports status 4 and opens the latch. A second broadcast
                // with that same state and the same error only logs.
                if (mLastSupplicateState != newState) {

                    if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                        Log.d(TAG,"mLastSupplicateState: new supplicate state: received auth error broadcast");
                        mConnectionListener.onConnectionStatusChanged(4);
                        mSenderCreatedListener.onSenderCreated(ConnectionResult.createErrorResult(4, "Received an Auth error trying to connect with the saved password for " + mSsid + ", provide the correct password with GpCameraConnector#setWifiPassword"));
                    }
                } else {
                    Log.d(TAG, "onReceive: " + intent.getAction() + ": don't check error, state hasn't really changed");
                }
                // Updated for every supplicant broadcast, whether or not an error was reported, so
                // the comparison always uses the immediately previous state.
                mLastSupplicateState = newState;
            }
        }
    }

    /**
     * HttpProtocolDecipher makes sense of HTTP responses from a camera. What makes a camera a gopro
     * camera? This class will determine this.
     */
    static class HttpProtocolDecipher {
        private final String mSsid;
        private static final int BACPAC_CV_MAX_RETRY = 8;
        private static final int BACPAC_CV_RETRY_BACKOFF = 1000;

        public HttpProtocolDecipher(String ssid) {
            this.mSsid = ssid;
        }

        /**
         * Uses the shared SingleConnectionHttpClient. The overload below takes the client as a
         * parameter, so another IHttpClient can be passed in.
         */
        public ConnectionResult createHttpCommandSender(final Context context,
                                                        final IDisconnectionMonitor disconnectionMonitor,
                                                        final ICameraNetworkMonitor cameraNetworkMonitor,
                                                        final String cameraIp,
                                                        final String macAddress) throws CameraUnresponsiveException {
            return createHttpCommandSender(context, disconnectionMonitor, cameraNetworkMonitor, cameraIp, macAddress, SingleConnectionHttpClient.Instance);
        }

        public ConnectionResult createHttpCommandSender(final Context context,
                                                        final IDisconnectionMonitor disconnectionMonitor,
                                                        final ICameraNetworkMonitor cameraNetworkMonitor,
                                                        final String cameraIp,
                                                        final String macAddress,
                                                        IHttpClient httpClient) throws CameraUnresponsiveException {
            final GpControlHttpCommandSender gpControlCommandSender = new GpControlHttpCommandSender(context,
                    cameraIp,
                    macAddress,
                    httpClient);

            // send wake on lan command to gpcontrol
            Log.d(TAG, "createHttpCommandSender: sending power on WOL");
            // A power-on is sent through the gpControl sender before the model is known, so a
            // sleeping camera can wake before the bacpac/cv probe.
            gpControlCommandSender.process(new CameraPowerCommand(true));

            final LegacyCameraCommandSender legacyCommandSender = new LegacyCameraCommandSender(
                    context,
                    cameraIp,
                    80,
                    httpClient);

            BackPack backPack = null;

            final IStatusUpdaterFactory statusUpdatorFactory;

            // Resends the gpControl power-on each time the bacpac/cv probe times out, between its
            // up to BACPAC_CV_MAX_RETRY attempts.
            DefaultWifiConnectionCheck.ITimeoutHandler timeoutHandler = new DefaultWifiConnectionCheck.ITimeoutHandler() {
                @Override
                public void onTimeout() {
                    gpControlCommandSender.process(new CameraPowerCommand(true));
                }
            };

            backPack = new DefaultWifiConnectionCheck(context, cameraIp).tryGetBackPackInfo(legacyCommandSender, BACPAC_CV_MAX_RETRY, BACPAC_CV_RETRY_BACKOFF, timeoutHandler);
            if (backPack == null) {
                Log.d(TAG, "connected to Unknown: bacpac cv was null");
                throw new CameraUnresponsiveException("Camera unresponsive, couldn't determine camera model: bacpac/cv was null");
            }

            // Model decides the sender. For example, 12 gives gpControl. 0 gives gpControl only if
            // the settings fetch returns HTTP 200; a non-200 response or an IOException falls
            // through to legacy. Any other value, such as 5, gives legacy.
            if (backPack.getModel() >= 10) {
                Log.d(TAG, "connected to GpControl");
                return createSuccessGpControlResult(context, disconnectionMonitor, cameraNetworkMonitor, gpControlCommandSender, cameraIp);
            } else if (backPack.getModel() == 0){
                try {
                    HttpResponse response = gpControlCommandSender.fetchSettings();
                    Log.d(TAG, "gpControl response: " + response.getResponseCode());
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // model id 0 may still be a gpControl camera if it answers the settings request
                        return createSuccessGpControlResult(context, disconnectionMonitor, cameraNetworkMonitor, gpControlCommandSender, cameraIp);
                    }

                } catch (IOException e) {
                    // ignore
                }
            }

            Log.d(TAG, "connected to Legacy, model: " + backPack.getModel());
            // Legacy cameras get a factory that builds a LegacyHttpStatusUpdater around the same
            // legacy sender used for commands.
            statusUpdatorFactory = new IStatusUpdaterFactory() {
                @Override
                public IStatusUpdater createStatusUpdater(CameraDefinition cameraDefinition) {
                    return new LegacyHttpStatusUpdater(context, mSsid, disconnectionMonitor, legacyCommandSender, true);
                }
            };
            return new ConnectionResult.Builder().setSuccess().add(GpNetworkType.WIFI, legacyCommandSender,statusUpdatorFactory).build();
        }

        /**
         * Shared by both gpControl branches above, so the model-10-or-higher path and the model-0
         * path return identical result shapes.
         */
        private ConnectionResult createSuccessGpControlResult(
                final Context context,
                final IDisconnectionMonitor disconnectionMonitor,
                final ICameraNetworkMonitor cameraNetworkMonitor,
                final GpControlHttpCommandSender gpControlCommandSender,
                final String cameraIp
                ) {
            WifiStatusUpdaterFactory statusUpdaterFactory = new WifiStatusUpdaterFactory(context,
                    mSsid,
                    cameraIp,
                    disconnectionMonitor,
                    cameraNetworkMonitor,
                    true);
            return new ConnectionResult.Builder()
                    .setSuccess()
                    .add(GpNetworkType.WIFI, gpControlCommandSender, statusUpdaterFactory)
                    .build();
        }
    }

    public static class CameraUnresponsiveException extends Exception {
        public CameraUnresponsiveException(String s) {
            super(s);
        }
    }

    /**
     * Thrown by waitForPairing when the caller never answers the pairing prompt. The message
     * includes the timeout, 10800000 millis.
     */
    static class NoResponseFromClientException extends Exception {
        public NoResponseFromClientException() {
            super("Client must provide response within " + TIMEOUT_PAIRING_RESPONSE_MILLIS + " millis. Check IConnectionListener#onWifiPairingNeeded");
        }
    }

    /**
     * Bridges the receiver thread and connect. mSender is written before countDown and read by
     * connect only after await returns true, and the latch orders that write before the read.
     */
    static class MySenderCreatedListener implements SenderCreatedListener {
        private final CountDownLatch mLatch;
        /**
         * Starts as EMPTY, so getSender returns EMPTY if it is read without any callback having
         * fired.
         */
        private ConnectionResult mSender = ConnectionResult.EMPTY;

        public MySenderCreatedListener(CountDownLatch latch) {
            this.mLatch = latch;
        }

        @Override
        public void onSenderCreated(ConnectionResult processor) {
            mSender = processor;
            // countDown on an already open latch has no effect, so a second callback (for example
            // a COMPLETED after an auth error) only overwrites mSender and may not be seen by
            // connect.
            mLatch.countDown();
        }

        @Override
        public void onFailed() {
            mSender = ConnectionResult.EMPTY;
            mLatch.countDown();
        }

        public ConnectionResult getSender() {
            return mSender;
        }
    }

    /**
     * Receives the single outcome of a connection attempt; implementations are expected to release
     * whoever is waiting on it.
     */
    interface SenderCreatedListener {
        void onSenderCreated(ConnectionResult senderResult);
        void onFailed();
    }
}
