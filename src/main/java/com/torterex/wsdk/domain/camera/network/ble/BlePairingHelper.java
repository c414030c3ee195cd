package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlePairingHelper {
    private static final String TAG = BlePairingHelper.class.getSimpleName();
    private static final boolean DEBUG_LOG_PAIRING = true;

    private static final int INTERNAL_PAIRING_ERROR = -100;

    private static final Method sUnpair;

    static {
        Method unpairMethod = null;
        try {
            unpairMethod = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
        } catch (Throwable ignored) {
            Log.e(TAG, "BlePairingHelper: error ", ignored);
        }
        sUnpair = unpairMethod;
    }

    /**
     * Null-object listener, so callbacks never need a null check.
     */
    static final IBlePairingStateChangeListener EMPTY_LISTENER = new IBlePairingStateChangeListener() {
        @Override
        public void onPaired(BluetoothDevice device) {
        }

        @Override
        public void onPairingFailed(BluetoothDevice device, int errorCode) {
        }
    };

    interface IBlePairingStateChangeListener {
        void onPaired(BluetoothDevice device);

        void onPairingFailed(BluetoothDevice device, int errorCode);
    }

    /**
     * Any failure building the device, such as an invalid address or no adapter, counts as not
     * paired.
     */
    public static boolean isPaired(String bluetoothMacAddress) {
        BluetoothDevice device = null;
        if (!TextUtils.isEmpty(bluetoothMacAddress)) {
            try {
                device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMacAddress);
            } catch (Throwable e) {
                Log.w(TAG, "isPaired: error creating BluetoothDevice ", e);
            }
        }
        return isPaired(device);
    }

    public static boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Builder for a BlePairingHelper, managing several optional parameters.
     * The builder must contain the context and device.
     */
    public static class Builder {
        // Required Fields
        private Context mContext;
        private BluetoothDevice mDevice;

        // Optional Fields
        private IBlePairingStateChangeListener mListener = EMPTY_LISTENER;
        private int mPairingTimeoutMs = BleConnectionSettings.DEFAULT.PairingTimeoutMs;
        private boolean mForcePairing = BleConnectionSettings.DEFAULT.ForcePairing;
        /**
         * Defaults to true here, while the public three-argument constructor passes false.
         */
        private boolean mRemoveOldPairing = true;

        /**
         * Creates the Builder inflated with the required fields: context and device
         *
         * @param context Context of the Ble pair request
         * @param device  Bluetooth device to pair
         */
        public Builder(Context context, BluetoothDevice device) {
            mContext = context;
            mDevice = device;
        }

        /**
         * Sets the listener to notify of the pairing completion and errors. If no listener is set,
         * an empty listener is used.
         *
         * @param listener listener to notify of the pairing completion and errors.
         * @return the pairing helper builder instance for chaining.
         */
        public Builder setListener(IBlePairingStateChangeListener listener) {
            mListener = (listener == null) ? EMPTY_LISTENER : listener;
            return this;
        }

        /**
         * Sets if the old pairing entries should be removed
         *
         * @param removeOldPairing remove old pairing entries
         * @return the pairing helper builder instance for chaining.
         */
        public Builder setRemoveOldPairing(boolean removeOldPairing) {
            mRemoveOldPairing = removeOldPairing;
            return this;
        }

        /**
         * Sets if the pairing should be forced
         *
         * @param forcePairing force the pairing sequence even if the device is already paired
         * @return the pairing helper builder instance for chaining.
         */
        public Builder setForcePairing(boolean forcePairing) {
            mForcePairing = forcePairing;
            return this;
        }

        /**
         * Sets the pairing timeout in milliseconds.
         *
         * @param pairingTimeoutMs pairing timeout in milliseconds
         * @return the pairing helper builder instance for chaining.
         */
        public Builder setPairingTimeoutMs(int pairingTimeoutMs) {
            mPairingTimeoutMs = pairingTimeoutMs;
            return this;
        }

        /**
         * Builds the pairing helper instance using the builder parameters.
         *
         * @return an instance of BlePairingHelper built based on the builder parameters.
         */
        public BlePairingHelper build() {
            return new BlePairingHelper(mContext, mDevice, mListener, mForcePairing, mRemoveOldPairing, mPairingTimeoutMs);
        }
    }

    // Required Fields
    private final Context mContext;
    private final BluetoothDevice mDevice;

    // Optional Fields
    private final IBlePairingStateChangeListener mListener;
    private final boolean mRemoveOldPairing;
    private final int mPairingTimeoutMs;
    private final boolean mForcePairing;

    private int mErrorCode;
    private String mErrorDetails;

    public BlePairingHelper(Context context, BluetoothDevice device, IBlePairingStateChangeListener listener) {
        this(context, device, listener, BleConnectionSettings.DEFAULT.ForcePairing, false, BleConnectionSettings.DEFAULT.PairingTimeoutMs);
    }


    /**
     * Creates a BlePairingHelper with the given parameters
     *
     * @param context          Context of the pair request
     * @param bluetoothDevice  Bluetooth device to pair
     * @param listener         listener to notify of the pairing completion and errors.
     * @param removeOldPairing remove old pairing entries
     * @param forcePairing     force the pairing sequence even if the device is already paired
     * @param pairingTimeoutMs pairing timeout in milliseconds
     */
    private BlePairingHelper(Context context, BluetoothDevice bluetoothDevice,
                             IBlePairingStateChangeListener listener, boolean forcePairing,
                             boolean removeOldPairing, int pairingTimeoutMs) {
        // Context must be non-null. The receiver in pair() is registered on the application
        // context.
        mContext = context.getApplicationContext();
        mDevice = bluetoothDevice;
        mListener = (listener == null) ? EMPTY_LISTENER : listener;
        mForcePairing = forcePairing;
        mRemoveOldPairing = removeOldPairing;
        mPairingTimeoutMs = pairingTimeoutMs;
    }

    public boolean isPaired() {
        return isPaired(mDevice);
    }

    private void unpair(BluetoothDevice device) {
        try {
            sUnpair.invoke(device);
            Log.v(TAG, "Removed pairing entry: " + device.getName() + "/" + device.getAddress());
        } catch (Throwable ignored) {
            Log.d(TAG, "Error unpairing: ", ignored);
        }
    }

    /**
     * Skips when removal is disabled, reflection failed, the device name is unknown, or the bonded
     * list is empty or unreadable.
     */
    private void removeOldPairingEntries() {

        if (mRemoveOldPairing == false || sUnpair == null) {
            Log.d(TAG, "removeOldPairingEntries: not supported");
            return;
        }

        if (mDevice == null || mDevice.getName() == null) {
            Log.d(TAG, "removeOldPairingEntries: device name not specified");
            return;
        }

        Set<BluetoothDevice> pairedDevices = Collections.emptySet();
        try {
            pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        } catch (Throwable e){
            // ignore
        }
        if (pairedDevices == null || pairedDevices.size() == 0) {
            Log.d(TAG, "removeOldPairingEntries: no paired devices...");
            return;
        }

        // Matches by name only, so every bonded device with the same name is unbonded. This
        // includes mDevice itself when it is bonded and pairing is forced.
        for (BluetoothDevice pairedDevice : pairedDevices) {
            if (mDevice.getName().equals(pairedDevice.getName())) {
                unpair(pairedDevice);
            }
        }
    }

    /**
     * Blocks for up to mPairingTimeoutMs. Call it off the main thread: the receiver is delivered
     * there, so waiting on the main thread always runs out the timeout. Returns false with no
     * callback while bonding is in progress. Returns true with no callback when already bonded and
     * not forced.
     */
    public boolean pair() {
        int bondState = mDevice.getBondState();
        if (bondState == BluetoothDevice.BOND_BONDING) {
            Log.d(TAG, "pair: device pairing already in progress " + mDevice.getAddress());
            return false;
        }
        if (bondState == BluetoothDevice.BOND_BONDED && !mForcePairing) {
            Log.d(TAG, "pair: device already paired " + mDevice.getAddress());
            return true;
        }

        removeOldPairingEntries();

        final CountDownLatch bondMutex = new CountDownLatch(1);
        BluetoothEventReceiver receiver = new BluetoothEventReceiver(bondMutex);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered before createBond so a quick bond-state broadcast isn't missed.
        mContext.registerReceiver(receiver, intentFilter);

        try {
            mDevice.createBond();
        } catch (Throwable ex) {
            mErrorCode = INTERNAL_PAIRING_ERROR;
            mErrorDetails = ex.getMessage();
            Log.e(TAG, "pair: createBond error", ex);
        }

        // The wait ends on BONDED, BOND_NONE, the timeout or an interrupt. The result below is
        // read from the device, not from the callbacks.
        try {
            bondMutex.await(mPairingTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        GPCommon.safeUnregisterReceiver(mContext, receiver);

        return mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Empty string while no error code has been recorded.
     */
    public String getErrorCodeString() {
        return (mErrorCode != 0) ? toErrorString(mErrorCode) : "";
    }

    public String getErrorDetails() {
        return mErrorDetails != null ? mErrorDetails : "";
    }

    /**
     * Codes 1 to 9 are values of the reason extra read in the receiver, and INTERNAL_PAIRING_ERROR
     * marks a createBond exception. Any other code becomes "PAIRING_ERROR_" plus the number, e.g.
     * "PAIRING_ERROR_12".
     */
    public static String toErrorString(int errorCode) {
        switch (errorCode) {
            case INTERNAL_PAIRING_ERROR:
                return "INTERNAL_PAIRING_ERROR";
            case 1:
                return "AUTH_FAILED";
            case 2:
                return "AUTH_REJECTED";
            case 3:
                return "AUTH_CANCELED";
            case 4:
                return "REMOTE_DEVICE_DOWN";
            case 5:
                return "DISCOVERY_IN_PROGRESS";
            case 6:
                return "AUTH_TIMEOUT";
            case 7:
                return "REPEATED_ATTEMPTS";
            case 8:
                return "REMOTE_AUTH_CANCELED";
            case 9:
                return "REMOVED";
            default:
                return "PAIRING_ERROR_" + errorCode;
        }
    }

    /**
     * Listener exceptions are caught so the latch is always released. Otherwise pair() would wait
     * out the full timeout.
     */
    private void processPairingResult(boolean isPaired, int reason, CountDownLatch bondMutex) {
        try {
            if (isPaired) {
                mListener.onPaired(mDevice);
            } else {
                mListener.onPairingFailed(mDevice, reason);
            }
        } catch (Throwable t) {
            Log.w(TAG, "processPairingResult: error calling callback", t);
        }
        bondMutex.countDown();
    }

    private class BluetoothEventReceiver extends BroadcastReceiver {

        private CountDownLatch mBondMutex;

        public BluetoothEventReceiver(CountDownLatch bondMutex) {
            mBondMutex = bondMutex;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.equals(mDevice)) {
                // A disconnect is only logged and doesn't release the wait.
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    Log.d(TAG, "onReceive: received ACL_DISCONNECTED EVENT for device + " + mDevice.getAddress());
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // A missing state extra reads as Integer.MIN_VALUE and falls into the ignored
                    // branch.
                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            Integer.MIN_VALUE);
                    Log.d(TAG, "onReceive: bond state for device " + mDevice.getAddress() + ": " + bondState);
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        processPairingResult(true, 0, mBondMutex);
                    } else if (bondState == BluetoothDevice.BOND_NONE
                            && intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            Integer.MIN_VALUE) != BluetoothDevice.BOND_BONDED) {
                        // A missing reason extra is recorded as 0.
                        mErrorCode = intent.getIntExtra("android.bluetooth.device.extra.REASON", 0);
                        processPairingResult(false, mErrorCode, mBondMutex);
                    } else {
                        Log.d(TAG, "onReceive: ignoring intermediate bond state " + bondState + " for device " + mDevice);
                    }
                }
            }
        }
    }
}
