package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GpVersion;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BluetoothEnabler {
	private static final boolean DEBUG_LOG = false;

	private static final String TAG = BluetoothEnabler.class.getSimpleName();


	/**
	 * Has no context and no adapter, so enableAndWait and disableAndWait on it return false at
	 * once.
	 */
	public static final BluetoothEnabler EMPTY = new BluetoothEnabler(null, null, null);

	private static final GpVersion BLE_MIN_ANDROID_SDK_VERSION = GpVersion.newInstance("5.1.0");

	/**
	 * Operation resulted in an error.
	 */
	public static final int STATUS_ERROR = -1;
	/**
	 * Operation in progress, but not necessarily started. Check again later for the result.
	 */
	public static final int STATUS_IN_PROGRESS = 1;

	/**
	 * Reserved constant optional indicating request completed successfully.
	 */
	public static final int STATUS_COMPLETED = 2;
	/**
	 * Records a change in the opposite direction requested while the adapter is still in
	 * transition. The receiver acts on it when the transition ends.
	 */
	private static final int PENDING_REQUEST_TYPE_NONE = 0;
	private static final int PENDING_REQUEST_TYPE_OFF = -1;
	private static final int PENDING_REQUEST_TYPE_ON = 1;

	private Context mContext;
	private BluetoothAdapter mAdapter;
	private BluetoothStateReceiver mReceiver;
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private int mPendingRequestType;
	private BluetoothEnabler.BluetoothStateListener mListener;

	public static interface BluetoothStateListener {
		void onBluetoothStateChanged(boolean isOn);
	}

	/**
	 * Listener exceptions are swallowed so they cannot abort the receiver before it releases the
	 * latch.
	 */
	private void notifyBluetoothStateChangeListener(boolean isOn) {
		if (this.mListener != null) {
			try {
				this.mListener.onBluetoothStateChanged(isOn);
			} catch (final Throwable e) {
				// Ignore
			}
		}
	}
	/**
	 * Computes if BLE is supported or not for the current device.
	 *
	 * @return Returns true if the OS release version is at least the minimum BLE version
	 */
	public static boolean isBleSupported() {
		return BluetoothEnabler.isBleSupported(Build.VERSION.RELEASE);
	}

	/**
	 * The release string is parsed by GpVersion and compared against 5.1.0. Versions at or above
	 * it count as supported.
	 */
	static boolean isBleSupported(String osReleaseVersion) {
		GpVersion osVersion = GpVersion.newInstance(osReleaseVersion);
		return osVersion.compareTo(BLE_MIN_ANDROID_SDK_VERSION) >= 0;
	}

	/**
	 * Returns null, not EMPTY, when the device has no Bluetooth adapter, so callers must check the
	 * result.
	 */
	public static BluetoothEnabler create(Context context, BluetoothStateListener listener) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Log.e(TAG, "Bluetooth not available on this device!");
			return null;
		}
		return new BluetoothEnabler(context.getApplicationContext(), adapter, listener);
	}

	private BluetoothEnabler(Context context, BluetoothAdapter adapter, BluetoothStateListener listener) {
		this.mContext = context;
		this.mAdapter = adapter;
		this.mListener = listener;
	}

	public synchronized boolean enableAndWait(int timeoutMillis) {
		if (this.mContext == null || this.mAdapter == null) {
			return false;
		}
		final int adapterState = this.mAdapter.getState();

		if (adapterState == BluetoothAdapter.STATE_ON) {
			// Already on. Nothing more to do
			return true;
		} else {

			// A count of one means the first terminal broadcast that is not redirected by a
			// pending request releases the wait.
			final CountDownLatch latch = new CountDownLatch(1);

			// Registered before enable() is called, so the STATE_ON broadcast cannot arrive before
			// a receiver exists.
			registerBroadcastReceiver(latch);
			switch (adapterState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					// Already working on enabling it. Simply wait for that to finish below
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					// Queue an enable until the current disable finishes
					this.mPendingRequestType = PENDING_REQUEST_TYPE_ON;
					break;
				case BluetoothAdapter.STATE_OFF:
					// Start enabling
					if (!this.mAdapter.enable()) {
						// Something went wrong attempting to enable bluetooth
						Log.d(TAG, "enableAndWait: error enabling...");
						unregisterBroadcastReceiver();
						return false;
					}
					break;
			}
			// Register for when state changes, wait until state changes to ON
			try {
				// A timeout or interrupt is not a failure by itself; the result is the adapter
				// state read afterwards. The receiver and its thread stay registered after return
				// until finish() releases them.
				latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (Throwable e) {
				Log.e(TAG, "enableAndWait: error", e);
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
			return this.mAdapter.getState() == BluetoothAdapter.STATE_ON;
		}
	}

	public synchronized boolean restartBluetooth(int timeoutMillis) {
		// Each phase gets half the budget, e.g. 10000 ms gives 5000 ms to disable and 5000 ms to
		// enable. Enabling is skipped when disabling did not reach STATE_OFF.
		boolean success = disableAndWait(timeoutMillis / 2);
		if (!success) {
			return false;
		}
		return enableAndWait(timeoutMillis / 2);
	}

	public synchronized boolean disableAndWait(int timeoutMillis) {
		if (this.mContext == null || this.mAdapter == null) {
			return false;
		}
		final int adapterState = this.mAdapter.getState();

		if (adapterState == BluetoothAdapter.STATE_OFF) {
			// Already off. Nothing more to do
			return true;
		} else {

			final CountDownLatch latch = new CountDownLatch(1);

			registerBroadcastReceiver(latch);

			switch (adapterState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					// Queue an disable until the current enable finishes
					this.mPendingRequestType = PENDING_REQUEST_TYPE_OFF;
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					// Already working on disabling it. Simply wait for that to finish below
					break;
				case BluetoothAdapter.STATE_ON:
					// Start disabling
					if (!this.mAdapter.disable()) {
						// Something went wrong attempting to disable bluetooth
						unregisterBroadcastReceiver();
						return false;
					}
					break;
			}
			Log.d(TAG, "disableAndWait:  waiting...");
			// Register for when state changes, wait until state changes
			try {
				latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (Throwable e) {
				Log.e(TAG, "disableAndWait: error", e);
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
			return this.mAdapter.getState() == BluetoothAdapter.STATE_OFF;
		}
	}

	private void registerBroadcastReceiver(CountDownLatch latch) {
		// A later wait reuses the live receiver and only swaps in the new latch, so one handler
		// thread serves every wait.
		if (this.mReceiver != null) {
			// Already registered, update the latch
			this.mReceiver.setCountDownLatch(latch);
			Log.w(TAG, "registerBroadcastReceiver: already registered");
			return;
		}
		this.mReceiver = new BluetoothStateReceiver(latch);
		final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

		// the broadcast will return on the handler thread.
		this.mHandlerThread = new HandlerThread("BluetoothEnablerHandlerThread");
		this.mHandlerThread.start();
		this.mHandler = new Handler(this.mHandlerThread.getLooper());

		// Broadcasts are delivered on the private handler thread, so onReceive can count down even
		// while the caller's thread, possibly the main thread, is blocked in await.
		this.mContext.registerReceiver(this.mReceiver, filter, null, this.mHandler);
	}

	private void unregisterBroadcastReceiver() {
		if (this.mReceiver == null) {
			// unnecessary unregister call
			Log.w(TAG, "unregisterBroadcastReceiver: not registered");
			return;
		}
		GPCommon.safeUnregisterReceiver(this.mContext, this.mReceiver);
		this.mReceiver = null;
		// The thread is quit only after the receiver is unregistered, so no broadcast is
		// dispatched to a stopped looper.
		this.mHandlerThread.quit();
		this.mHandlerThread = null;
		this.mHandler = null;
	}

	public void finish() {
		unregisterBroadcastReceiver();
	}

	private class BluetoothStateReceiver extends BroadcastReceiver {
		private CountDownLatch mCountDownLatch;

		public BluetoothStateReceiver(CountDownLatch countDownLatch) {
			this.mCountDownLatch = countDownLatch;
		}

		public void setCountDownLatch(CountDownLatch mCountDownLatch) {
			this.mCountDownLatch = mCountDownLatch;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				return;
			}
			final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
			// Read once before the switch, because the STATE_ON branch clears the field.
			final int requestType = mPendingRequestType;
			switch (newState) {
				case BluetoothAdapter.STATE_ON:
					mPendingRequestType = PENDING_REQUEST_TYPE_NONE;
					if (requestType == PENDING_REQUEST_TYPE_OFF) {
						//bluetooth was turned on, but we want it off
						mAdapter.disable();
					} else {
						notifyBluetoothStateChangeListener(true);
						if (this.mCountDownLatch != null) {
							this.mCountDownLatch.countDown();
						}
					}
					break;
				// STATE_OFF starts any queued enable and otherwise releases the latch.
				case BluetoothAdapter.STATE_OFF:
					mPendingRequestType = PENDING_REQUEST_TYPE_NONE;
					if (requestType == PENDING_REQUEST_TYPE_ON) {
						//bluetooth was turned off, but we want it on
						mAdapter.enable();
					} else {
						notifyBluetoothStateChangeListener(false);
						if (this.mCountDownLatch != null) {
							this.mCountDownLatch.countDown();
						}
					}
					break;
			}
		}

	}
}
