/*
 * Watches one Wireless20Device's connection, turns its callbacks into local broadcasts, and runs
 * reconnect and disconnect requests one at a time on a private handler thread. setDevice must come
 * before start, which creates the thread and registers this object as the device's listener; stop
 * unregisters it and quits the thread. reconnect posts a ReconnectWork, and finishReconnect keeps
 * posting new ones until success, cancellation or the retry limit, optionally restarting Bluetooth
 * in between. disconnect cancels any pending reconnect and posts a DisconnectWork. The
 * reconnecting and disconnecting flags, guarded by mBusyLock, keep the two from overlapping.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles the callbacks from the Wireless20Device.
 */
public class Wireless20DeviceConnectionListener
		implements IDisconnectionMonitor, IWireless20DeviceConnectionListener {

	private static final String TAG = Wireless20DeviceConnectionListener.class.getSimpleName();
	/**
	 * Broadcast action shared by createBroadcast and createIntentFilterForResult, so receivers
	 * built from the filter see the intents sent here; the extra keys below are read back by
	 * unpackBroadcast.
	 */
	private static final String ACTION = Wireless20DeviceConnectionListener.class.getName() + "_CONNECTION_STATE_CHANGE";
	private static final String EXTRA_CONNECTED_BOOLEAN = "is_connected";
	private static final String EXTRA_BT_ADDRESS = "ble_address";
	private static final String EXTRA_REASON = "reason";
	private static final boolean DEBUG_LOG_CONNECTION = true;

	/**
	 * Packages a connection change as a local broadcast intent; connected events pass reason 0.
	 */
	static Intent createBroadcast(boolean isConnected, String bluetoothAddress, int reason) {
		final Intent intent = new Intent(ACTION);
		intent.putExtra(EXTRA_CONNECTED_BOOLEAN, isConnected);
		intent.putExtra(EXTRA_BT_ADDRESS, bluetoothAddress);
		intent.putExtra(EXTRA_REASON, reason);
		return intent;
	}

	private final Context mContext;
	private final LocalBroadcastManager mBroadcaster;

	private BleConnectionSettings mConnectionSettings;
	private Wireless20Device mDevice;
	private HandlerThread mExecutionThread;
	private Handler mExecutionHandler;

	// Connection state
	private boolean mIsStarted;
	/**
	 * Set while a ReconnectWork chain is queued or running; cleared when finishReconnect decides
	 * it is finished, when disconnect takes over, or when the work throws.
	 */
	private boolean mIsReconnecting;
	/**
	 * Set by disconnect before posting DisconnectWork and cleared by finishDisconnect, so a second
	 * disconnect in the meantime is ignored.
	 */
	private boolean mIsDisconnecting;

	/**
	 * Guards the started, reconnecting and disconnecting flags and the handler setup, since
	 * callers and the handler thread both touch them.
	 */
	private final Object mBusyLock = new Object();
	/**
	 * Holds the latest posted ReconnectWork so disconnect can take it out, remove it from the
	 * handler and cancel it.
	 */
	private final AtomicReference<ReconnectWork> mReconnectWork = new AtomicReference<>();

	public Wireless20DeviceConnectionListener(Context context) {
		super();
		this.mContext = context.getApplicationContext();
		this.mBroadcaster = LocalBroadcastManager.getInstance(this.mContext);
	}

	/**
	 * Must be called before start, which registers with this device, and before any work runs,
	 * since the works read mConnectionSettings.
	 */
	public void setDevice(Wireless20Device device) {
		this.mDevice = device;
		this.mConnectionSettings = device.getConnectionSettings();
	}

	@Override
	public void start() {
		debugLogV("start()", "");
		synchronized (this.mBusyLock) {
			this.mExecutionThread = new HandlerThread(TAG + "Thread");
			this.mExecutionThread.start();
			// All reconnect and disconnect work is posted to this handler, so at most one of them
			// runs at a time, in posting order.
			this.mExecutionHandler = new Handler(this.mExecutionThread.getLooper());
			this.mDevice.addConnectionListener(this);
			this.mIsStarted = true;
		}
	}

	@Override
	public void stop() {
		debugLogV("stop()", "");
		synchronized (this.mBusyLock) {
			if (!this.mIsStarted) {
				debugLogV("stop()", "BleStatusUpdater not started");
				return;
			}
			this.mIsStarted = false;
			this.mDevice.removeConnectionListener(this);
			// quitSafely lets messages already due on the handler run before the thread ends, so a
			// disconnect posted just before stop still executes.
			this.mExecutionThread.quitSafely();
		}
	}

	private boolean isBusy() {
		boolean isReconnecting;
		boolean isDisconnecting;
		// Reads both flags under the lock; calling this from inside reconnect's synchronized block
		// works because Java monitors are reentrant.
		synchronized (this.mBusyLock) {
			isReconnecting = this.mIsReconnecting;
			isDisconnecting = this.mIsDisconnecting;
		}
		final boolean busy = isReconnecting || isDisconnecting;
		if (DEBUG_LOG_CONNECTION) {
			debugLogV("isBusy", "busy=" + busy + "isReconnecting=" + isReconnecting + "isDisconnecting=" + isDisconnecting);
		}
		return busy;
	}

	@Override
	public void reconnect() {
		boolean busy;
		synchronized (this.mBusyLock) {
			if (!this.mIsStarted) {
				debugLogV("reconnect()", "BleStatusUpdater not started");
				return;
			}

			busy = isBusy();
			if (!this.mIsStarted || busy) {
				// already reconnecting or disconnecting
			} else {
				// The first attempt starts with zero retries, zero Bluetooth restarts and no
				// restart.
				this.mIsReconnecting = true;
				this.mReconnectWork.set(new ReconnectWork(0, 0, false));

				this.mExecutionHandler.post(this.mReconnectWork.get());
			}
		}
		debugLogW("reconnect()", ": busy=" + busy);
	}

	/**
	 * Decides after each attempt whether to stop or post another ReconnectWork. With
	 * ReconnectRetries = 3, the first failed attempt arrives with retryAttempts 1 and the third
	 * with 3, so 3 >= 3 ends the chain after three attempts; success, a disconnect in progress or
	 * stop end it earlier.
	 */
	private void finishReconnect(final BleConnectionStatus connectionStatus, int retryAttempts, int restartAttempts) {
		boolean isFinished, restartBluetooth;
		boolean isCancelled;

		synchronized (this.mBusyLock) {
			isCancelled = this.mIsDisconnecting;
			isFinished = connectionStatus.isSuccess() || isCancelled || !this.mIsStarted || retryAttempts >= this.mConnectionSettings.ReconnectRetries;

			if (isFinished) {
				this.mReconnectWork.set(null);
				this.mIsReconnecting = false;
				restartBluetooth = false;
			} else {
				// Bluetooth is restarted before the next attempt only for a fatal stack error,
				// while restarts stay under ReconnectBluetoothRestarts and
				// mDevice.hasBleConnectedCamera() is false.
				restartBluetooth = (BleErrorEnum.isFatalStackError(connectionStatus.getSystemErrorCode()))
						&& restartAttempts < this.mConnectionSettings.ReconnectBluetoothRestarts && !this.mDevice.hasBleConnectedCamera();

				ReconnectWork work = new ReconnectWork(retryAttempts, restartAttempts, restartBluetooth);
				this.mReconnectWork.set(work);
				this.mExecutionHandler.post(work);
			}
		}
		if (DEBUG_LOG_CONNECTION) {
			debugLogV("finishReconnect()", "isFinished=" + isFinished + ", isSuccess=" + connectionStatus.isSuccess() + ", isCancelled=" + isCancelled
					+ ", retryAttempts=" + retryAttempts + ", allowedRetries=" + this.mConnectionSettings.ReconnectRetries + ", restartBluetooth="
					+ restartBluetooth + ", restartAttempts=" + restartAttempts + ", allowedRestarts="
					+ this.mConnectionSettings.ReconnectBluetoothRestarts);
		}
		// Failures are only logged here; the retry decision above has already been made.
		if (!connectionStatus.isSuccess()) {
			// Log the cause of the error
			final String obsMessage = "Error: " + connectionStatus.getErrorCodeString() + ": " + connectionStatus.getDebugMessage();
			debugLogV("finishReconnect()", obsMessage);
		}
	}

	@Override
	public void disconnect() {
		boolean busy;
		debugLogV("disconnect()", "");
		ReconnectWork reconnectWork=null;
		synchronized (this.mBusyLock) {
			if (!this.mIsStarted) {
				debugLogV("disconnect()", "BleStatusUpdater not started");
				return;
			}
			// If we are already disconnecting, ignore.
			// If we are reconnecting, stop it. And start a disconnect.

			busy = this.mIsDisconnecting;

			if (!busy) {
				// Clearing the reconnect state here lets the disconnect proceed even if a
				// ReconnectWork is mid-attempt; that work then sees mIsDisconnecting in
				// finishReconnect and stops.
				reconnectWork = this.mReconnectWork.getAndSet(null);
				this.mIsReconnecting = false;

				//entering the disconnect work
				this.mIsDisconnecting = true;
			}

		}

		if (busy) {
			debugLogW("disconnect()", ": busy already disconnecting");
		} else {
			// removeCallbacks drops the work if it is still queued; cancel covers work that has
			// not yet passed its cancel check, making its run report a canceled error instead of
			// reconnecting.
			if(reconnectWork != null){
				this.mExecutionHandler.removeCallbacks(reconnectWork);
				reconnectWork.cancel();
			}
			DisconnectWork disconnectWork = new DisconnectWork(mDevice);
			this.mExecutionHandler.post(disconnectWork);
		}
	}

	/**
	 * Called from DisconnectWork after the device disconnect returns, which lets a later reconnect
	 * or disconnect be accepted.
	 */
	private void finishDisconnect() {
		debugLogV("finishDisconnect()", "");
		synchronized (this.mBusyLock) {
			//exiting the disconnect work
			this.mIsDisconnecting = false;
		}
	}

	@Override
	public IntentFilter createIntentFilterForResult() {
		return new IntentFilter(ACTION);
	}

	@Override
	public GpNetworkInfo unpackBroadcast(Intent broadcastedIntent) {
		GpNetworkInfo info = new GpNetworkInfo(GpNetworkType.BLE,
				broadcastedIntent.getBooleanExtra(EXTRA_CONNECTED_BOOLEAN, false), broadcastedIntent.getIntExtra(EXTRA_REASON, 0),
				broadcastedIntent.getStringExtra(EXTRA_BT_ADDRESS));
		return info;
	}

	/* IWireless20DeviceConnectionListener */
	@Override
	public void onDeviceConnected(Wireless20Device device) {
		debugLogV("onDeviceConnected", "");
		this.mBroadcaster.sendBroadcast(createBroadcast(true, device.getBluetoothAddress(), 0));
	}

	@Override
	public void onDeviceDisconnected(Wireless20Device device, int disconnectReason) {
		debugLogV("onDeviceDisconnected", "disconnectReason=" + disconnectReason);
		this.mBroadcaster.sendBroadcast(createBroadcast(false, device.getBluetoothAddress(), disconnectReason));
	}

	/**
	 * Instead of a connection broadcast, asks for a BLE scan of the device by sending a
	 * scan-request intent with its address as an extra.
	 */
	@Override
	public void onDeviceDisconnectedRetrying(Wireless20Device device, int disconnectReason) {
		final String macAddress = device.getBluetoothAddress();

		debugLogV("onDeviceDisconnectedRetrying", "disconnectReason=" + disconnectReason);

		// Camera is now disconnected. Request a BLE scan for it
		final Intent intent = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
		intent.putExtra("ble_mac", macAddress);

		this.mBroadcaster.sendBroadcast(intent);
	}

	/**
	 * One reconnect attempt; it carries the attempt and restart counts so far, and finishReconnect
	 * posts a fresh instance with updated counts for the next attempt.
	 */
	private class ReconnectWork
			implements Runnable {
		private int mRetries;
		private int mRetryRestarts;
		private AtomicBoolean mIsCanceled = new AtomicBoolean();
		private boolean mRestartBluetooth;

		public ReconnectWork(int retries, int retryRestarts, boolean restartBluetooth) {
			this.mRetries = retries;
			this.mRetryRestarts = retryRestarts;
			this.mRestartBluetooth = restartBluetooth;
		}

		public void cancel() {
			mIsCanceled.set(true);
		}

		@Override
		public void run() {
			try {
				// A canceled work still goes through finishReconnect, which ends the chain because
				// disconnect has set mIsDisconnecting.
				if (mIsCanceled.get()) {
					finishReconnect(BleConnectionStatus.Builder.createError(-903, "Canceled"), this.mRetries + 1,
							this.mRetryRestarts);
					return;
				}

				if (this.mRestartBluetooth) {
					debugLogV("ReconnectWork.run()", "restarting bluetooth");
					BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null);
					// restartBluetooth halves its timeout between disable and enable, so doubling
					// BleEnableTimeoutMs gives each step the full BleEnableTimeoutMs; for 5000 ms,
					// 10000 is passed in and each step gets 5000.
					bluetoothEnabler.restartBluetooth(mConnectionSettings.BleEnableTimeoutMs * 2);
				}

				if (DEBUG_LOG_CONNECTION) {
					debugLogV("ReconnectWork.run()", "reconnecting...");
				}
				BleConnectionStatus status = mDevice.reconnect(true);

				// The attempt count grows by one every time, the restart count only when this
				// attempt restarted Bluetooth.
				finishReconnect(status, this.mRetries + 1, this.mRestartBluetooth ? this.mRetryRestarts + 1 : this.mRetryRestarts);

			} catch (Throwable e) {
				debugLogW("ReconnectWork.run()", "Error occurred while reconnecting", e);
				// An exception ends the chain without a finishReconnect call, so the state is
				// reset here to let a later reconnect start.
				synchronized (mBusyLock) {
					mReconnectWork.set(null);
					mIsReconnecting = false;
				}
			}

		}
	}

	/**
	 * Disconnects the captured device with the configured timeout on the handler thread.
	 */
	private class DisconnectWork
			implements Runnable {

		private Wireless20Device mDevice;

		public DisconnectWork(Wireless20Device device) {
			this.mDevice = device;
		}

		@Override
		public void run() {
			if(this.mDevice!=null){
				debugLogV("DisconnectWork.run()", "disconnect");
				this.mDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
			}
			// Runs even when no device was captured, so the disconnecting flag is cleared in that
			// case too.
			finishDisconnect();
		}
	}

	private void debugLogW(String methodName, String message) {
		debugLogW(methodName, message, null);
	}

	private void debugLogW(String methodName, String message, Throwable exception) {
		// Each log line is built by BleConfig.getDebugLogMessage from the current device, the
		// method name and the message.
		Log.w(TAG, BleConfig.getDebugLogMessage(this.mDevice, methodName, message), exception);
	}

	private void debugLogV(String methodName, String message) {
		Log.v(TAG, BleConfig.getDebugLogMessage(this.mDevice, methodName, message));
	}

}
