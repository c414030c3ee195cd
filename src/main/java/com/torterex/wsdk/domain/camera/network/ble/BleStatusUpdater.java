/*
 * Runs camera status commands over a BLE link, registering and removing them one at a time on a
 * private handler thread. It remembers each registered command so that the command can be
 * registered again whenever the connection comes back. GATT requests and characteristic listeners
 * pass straight through to the Wireless20Device. finish tears down in order: it stops the updater,
 * finishes the device, quits the thread, then reports the BLE link as disconnected.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseIntArray;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;

import java.util.concurrent.CopyOnWriteArrayList;

public class BleStatusUpdater extends StatusUpdaterBase {
    private static final String TAG = BleStatusUpdater.class.getSimpleName();

    /**
     * Built once by SupportedStatusProvider; supportsStatus treats any key missing from it as
     * unsupported.
     */
    private final SparseIntArray mSupportedStatuses;
    private final Wireless20Device mWireless20Device;

    /**
     * Started in the constructor and quit only in finish, so each instance holds a live thread
     * until finish is called.
     */
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    /**
     * Copy-on-write, so restartStatusCommands can iterate while the handler thread adds or removes
     * entries.
     */
    private final CopyOnWriteArrayList<RestartableStatusCommand> mRestartableStatusCommands = new CopyOnWriteArrayList<RestartableStatusCommand>();

    public BleStatusUpdater(final Context context, Wireless20Device device, IDisconnectionMonitor disconnectionMonitor, boolean autoStart) {
        super(context, disconnectionMonitor, GpNetworkType.BLE, "", autoStart);

        mWireless20Device = device;

        mSupportedStatuses = SupportedStatusProvider.createBleSupportedStatus();

        mHandlerThread = new HandlerThread("BleStatusUpdaterHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public String getNetworkId() {
        return mWireless20Device.getBluetoothAddress();
    }

    @Override
    public void registerStatus(final ICameraStatusCommand cameraStatusCommand) {
        // Returns at once and the work runs later on the handler thread, so a register posted
        // before an unregister of the same command also runs first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "registerStatus: cameraStatusCommand=" + cameraStatusCommand.getClass().getSimpleName());
                // Add to our array before calling register. That way if we get a quick Async hit
                // further calls to unregister will work since it was added to the array.
                RestartableStatusCommand restartableStatusCommand = new RestartableStatusCommand(cameraStatusCommand);
                // Wrapper equality delegates to the wrapped command, so registering the same
                // command twice keeps one entry, although register and the base registration still
                // run again.
                synchronized (mRestartableStatusCommands) {
                    if (!mRestartableStatusCommands.contains(restartableStatusCommand)) {
                        mRestartableStatusCommands.add(restartableStatusCommand);
                    }
                }
                cameraStatusCommand.register(BleStatusUpdater.this);
                BleStatusUpdater.super.registerStatus(cameraStatusCommand);
            }
        });
    }

    @Override
    public void unregisterStatus(final ICameraStatusCommand cameraStatusCommand, final boolean disconnectOnEmptyRegister) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "unregisterStatus: cameraStatusCommand=" + cameraStatusCommand.getClass().getSimpleName());
                RestartableStatusCommand restartableStatusCommand = new RestartableStatusCommand(cameraStatusCommand);
                // Removes by the same equality, so a fresh wrapper finds the entry added at
                // registration. Removal happens before the base class and the command are told,
                // the reverse of the order used at registration.
                mRestartableStatusCommands.remove(restartableStatusCommand);
                BleStatusUpdater.super.unregisterStatus(cameraStatusCommand, disconnectOnEmptyRegister);
                cameraStatusCommand.unregister(BleStatusUpdater.this);
            }
        });
    }

    @Override
    public boolean supportsStatus(int statusId) {
        // -1 is the default for a missing key, so a status stored with the value -1 also counts as
        // unsupported.
        return mSupportedStatuses.get(statusId, -1) != -1;
    }

    public void addListener(IBleDeviceCharacteristicListener listener) {
        Log.d(TAG, "addListener: " + listener.getClass().getSimpleName());
        mWireless20Device.addCharacteristicListener(listener);
    }

    public void removeListener(IBleDeviceCharacteristicListener listener) {
        Log.d(TAG, "removeListener: " + listener.getClass().getSimpleName());
        mWireless20Device.removeCharacteristicListener(listener);
    }

    /**
     * Blocks the calling thread until the device returns a result; executeRequest below returns
     * without waiting.
     */
    public BleGattResult executeRequestAndWait(BleGattRequest request) {
        Log.d(TAG, "executeRequestAndWait: " + request.mDebugTag);
        return mWireless20Device.executeRequestAndWait(request);
    }

    public void executeRequest(BleGattRequest request) {
        Log.d(TAG, "executeRequest: " + request.mDebugTag);
        mWireless20Device.executeRequest(request);
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        stop(true);

        if (mWireless20Device != null) {
            mWireless20Device.finish();
        }

        if (mHandlerThread != null) {
            // Quitting discards any register or unregister still queued on the handler.
            mHandlerThread.quit();
        }

        // Reports the disconnection after teardown, keyed by the Bluetooth address from
        // getNetworkId.
        processConnectionStateChangeEvent(GpNetworkType.BLE, getNetworkId(), false);
    }

    @Override
    protected void doStart() {
        Log.d(TAG, "doStart");
    }

    @Override
    protected void doStop() {
        Log.d(TAG, "doStop");
    }

    @Override
    protected void processConnectionStateChangeEvent(IDisconnectionMonitor.GpNetworkInfo networkInfo) {
        Log.d(TAG, "processConnectionStateChangeEvent:connected= " + networkInfo.Connected);
        // Commands are registered again before the base class sees the connection event;
        // disconnections only pass through.
        if (networkInfo.Connected) {
            restartStatusCommands();
        }
        super.processConnectionStateChangeEvent(networkInfo);
    }

    private void restartStatusCommands() {
        for (RestartableStatusCommand fullStatusRequest : mRestartableStatusCommands) {
            Log.d(TAG, "Restarting " + fullStatusRequest.mCameraStatusCommand);
            fullStatusRequest.restart();
        }
    }

    private class RestartableStatusCommand {
        private ICameraStatusCommand mCameraStatusCommand;

        public RestartableStatusCommand(ICameraStatusCommand cameraStatusCommand) {
            mCameraStatusCommand = cameraStatusCommand;
        }

        /**
         * Calls only the command's own register, not the base registerStatus, so the base class
         * bookkeeping is left as it was.
         */
        public void restart() {
            mCameraStatusCommand.register(BleStatusUpdater.this);
        }

        @Override
        public int hashCode() {
            return mCameraStatusCommand.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof RestartableStatusCommand)) {
                return false;
            }

            return mCameraStatusCommand.equals(((RestartableStatusCommand) object).mCameraStatusCommand);
        }
    }
}
