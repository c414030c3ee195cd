package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPBroadcastUtils;
import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The standard status command, encapsulates logic for BLE, Legacy, and GP-control status updates,
 * i.e. {@link com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater}.
 */
public class StandardStatusCommand extends StatusCommandBase {
	/** Enable for debugging Wifi related items. */
	static final boolean DEBUG_LOG_WIFI = false;
	/** Enable for debugging BLE items. */
	static final boolean DEBUG_LOG_BLE = false;
	/** Enable for debugging BLE status update fields. */
	static final boolean DEBUG_LOG_BLE_STATUS_UPDATES = false; 

	private static final String TAG = StandardStatusCommand.class.getSimpleName();
	
	/**
	 * Each updater type is a distinct bit, so several can be recorded in one mask; BLE plus legacy
	 * gives 5. The GP-control and async HTTP updaters share the WIFI bit.
	 */
	private static final int UPDATER_TYPE_BLE = 1;
	private static final int UPDATER_TYPE_WIFI = 2;
	private static final int UPDATER_TYPE_LEGACY = 4;
		
	/**
	 * Interface which sets up anonymous factory methods for creating wifi level receivers.
	 */
	/* package */static interface IWifiLevelReceiverFactory {
		/**
		 * Factory method to create a {@link android.content.BroadcastReceiver}.
		 * @param camera - {@link GoProCamera}
		 * @return the {@link BroadcastReceiver} created.
		 */
		public BroadcastReceiver create(final GoProCamera camera);

		/**
		 * Method to register the {@link BroadcastReceiver} to the "system". 
		 * @param receiver - {@link BroadcastReceiver} to be registered.
		 */
		public void registerReceiver(final Context context, BroadcastReceiver receiver);

		/**
		 * Method to unregister the {@link BroadcastReceiver} from the "system".
		 * @param receiver - {@link BroadcastReceiver} to be unregistered.
		 */
		public void unregisterReceiver(final Context context, BroadcastReceiver receiver);		
	}

	/**
	 * Interface which sets up anonymous factory methods for creating {@link BleStatusUpdateListenerBase}s.
	 */
	/* package */static interface IBleStatusUpdateListenerFactory {
		/**
		 * Factory method to create a {@link BleStatusUpdateListenerBase}.
		 * @param camera - {@link GoProCamera}
		 * @param updateHelper - {@link StatusUpdateHelper}
		 * @param bleStatusUpdater - {@link BleStatusUpdater}
		 * @return the {@link BleStatusUpdateListenerBase}
		 */
		BleStatusUpdateListenerBase createListener(final GoProCamera camera,
				final StatusUpdateHelper updateHelper,
				final BleStatusUpdater bleStatusUpdater);
	}

	/* Provide direct references to status updater implementers. */
	private final UpdateStatusGpControl mGpControlStatus;
	private final UpdateStatusLegacy mLegacyStatus;
	private final AsyncHttpStatusUpdateListener mAsyncHttpStatusUpdateListener;

	/* Wifi level receivers. */
	private final IWifiLevelReceiverFactory mWifiLevelReceiverFactory;
	/**
	 * Null together with mWifiLevelReceiverFactory when wifi strength is not monitored.
	 */
	private final BroadcastReceiver mWifiLevelReceiver;
	
	private final Context mContext;
	private final CameraNetworkStatusReceiver mRadioStateListener;
	private final GoProCamera mCamera;
    private final StatusUpdateHelper mStatusUpdateHelper;
	/**
	 * Holds at most one active BLE listener. It is swapped atomically, so a repeated register()
	 * replaces the listener rather than stacking a second one.
	 */
	private final AtomicReference<BleStatusUpdateListenerBase> mBleStatusUpdateListener = new AtomicReference<BleStatusUpdateListenerBase>();
	private final IBleStatusUpdateListenerFactory mBleStatusListenerFactory;
	/**
	 * Bitmask of UPDATER_TYPE_* values. It is also the lock that guards mask changes together with
	 * receiver registration.
	 */
	private final AtomicInteger mUpdatersRegistered = new AtomicInteger(0);
	private final BroadcastReceiver mCameraPowerStateChangeListener;

	
    /**
	 * Create the standard status update command.
	 * @param context {@link Context}
	 * @param goProCamera {@link GoProCamera}.
	 * @param cameraModeMapper {@link ICameraModeMapper}.
	 * @param statusUpdateListenerFactory A factory which creates instances of {@link BleStandardStatusUpdateListener}.
	 * @param cameraNetworkMonitor A configuration object specifying if the wifi strength should be monitored.
	 * @param wifiReceiverFactory A factory which creates and registers wifi level receivers.
	 */
    /* package */StandardStatusCommand(final Context context,
			final GoProCamera goProCamera,
			final ICameraModeMapper cameraModeMapper,
			final IBleStatusUpdateListenerFactory statusUpdateListenerFactory,
			final ICameraNetworkMonitor cameraNetworkMonitor, 
			final IWifiLevelReceiverFactory wifiReceiverFactory){
		// Keeps the application context, because the receivers registered here can outlive the
		// caller's context.
		mContext=context.getApplicationContext();
		mCamera = goProCamera;
		// One helper is shared by the GP-control, async HTTP and BLE listeners.
		mStatusUpdateHelper = new StatusUpdateHelper(goProCamera, cameraModeMapper);

		// per-network type status listeners
		mGpControlStatus = new UpdateStatusGpControl(mCamera, mStatusUpdateHelper);
		mLegacyStatus = new UpdateStatusLegacy(mCamera);
		mAsyncHttpStatusUpdateListener = new AsyncHttpStatusUpdateListener(mCamera, mStatusUpdateHelper);
		
		mBleStatusListenerFactory = statusUpdateListenerFactory;

		mRadioStateListener = createRadioStateListener();
		mCameraPowerStateChangeListener = createCameraPowerStateChangeListener();

		// The receiver and its factory are set or left null as a pair, so checking the receiver
		// alone guards both.
		if (cameraNetworkMonitor.shouldMonitorWifiStrength()) {
			mWifiLevelReceiverFactory = wifiReceiverFactory;
			mWifiLevelReceiver = mWifiLevelReceiverFactory.create(mCamera);
		} else {
			mWifiLevelReceiver = null;
			mWifiLevelReceiverFactory = null;
		}
	}

    /**
	 * Create the standard status update command.
	 * @param context {@link Context}
	 * @param goProCamera {@link GoProCamera}.
	 * @param cameraModeMapper {@link ICameraModeMapper}.
	 * @param cameraNetworkMonitor A configuration object specifying if the wifi strength should be monitored.
	 */
    public StandardStatusCommand(final Context context,
			final GoProCamera goProCamera,
			final ICameraModeMapper cameraModeMapper,
		    final ICameraNetworkMonitor cameraNetworkMonitor) {
    	// Default wiring: the standard BLE listener, and wifi level receivers registered on the
    	// given Context for RSSI changes.
    	this(context, 
    		goProCamera,
    		cameraModeMapper,
    		new IBleStatusUpdateListenerFactory() {
				/*
				 * @see com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IBleStatusUpdateListenerFactory#createListener(com.torterex.wsdk.domain.camera.GoProCamera, com.torterex.wsdk.domain.camera.status.StatusUpdateHelper, com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater)
				 */
				@Override
				public BleStatusUpdateListenerBase createListener(
						final GoProCamera camera,
						final StatusUpdateHelper updateHelper,
						final BleStatusUpdater bleStatusUpdater) {
					return new BleStandardStatusUpdateListener(camera, updateHelper, bleStatusUpdater);
				}
    		},
    		cameraNetworkMonitor,
    		createDefaultWifiLevelReceiverFactory());
	}

    /*
     * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#register(com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater)
     */
	@Override
	public void register(final BleStatusUpdater bleStatusUpdater) {
		super.register(bleStatusUpdater);
		final BleStatusUpdateListenerBase bleStatusListener = mBleStatusListenerFactory
				.createListener(mCamera, mStatusUpdateHelper, bleStatusUpdater);
		// getAndSet returns the listener from an earlier register(). That listener is unregistered
		// before the new one starts, so only one listens at a time.
		final BleStatusUpdateListenerBase previousListener = mBleStatusUpdateListener
				.getAndSet(bleStatusListener);		
		if (previousListener != null) {
			previousListener.unregister();
		}
		bleStatusListener.register();
		onStatusUpdaterRegistered(UPDATER_TYPE_BLE);
	}

	/*
     * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#unregister(com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater)
	 */
	@Override
	public void unregister(final BleStatusUpdater bleStatusUpdater) {
		// Without a prior register() this finds null, and only the mask bit is cleared.
		BleStatusUpdateListenerBase previousListener = mBleStatusUpdateListener.getAndSet(null);
		if (previousListener != null) {
			previousListener.unregister(); 			
		}
		super.unregister(bleStatusUpdater);
		onStatusUpdaterUnregistered(UPDATER_TYPE_BLE);
	}

	/*
     * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#register(com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater)
     */
	@Override
	public void register(final GpControlHttpStatusUpdater gpControlStatusUpdater) {
		mGpControlStatus.setUpdater(gpControlStatusUpdater);
		gpControlStatusUpdater.addPollTask(mGpControlStatus);
		onStatusUpdaterRegistered(UPDATER_TYPE_WIFI);
	}

	/*
     * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#unregister(com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater)
	 */
	@Override
	public void unregister(final GpControlHttpStatusUpdater gpControlStatusUpdater) {
		// Clearing the WIFI bit here also clears it for a registered async HTTP updater, because
		// both use the same bit.
		gpControlStatusUpdater.removePollTask(mGpControlStatus);
		onStatusUpdaterUnregistered(UPDATER_TYPE_WIFI);
	};

	/*
     * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#register(com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater)
     */
	@Override
	public void register(final LegacyHttpStatusUpdater legacyStatusUpdater) {
		mLegacyStatus.setUpdater(legacyStatusUpdater);
		legacyStatusUpdater.addPollTask(mLegacyStatus);
		onStatusUpdaterRegistered(UPDATER_TYPE_LEGACY);
	}

	/*
     * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#unregister(com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater)
	 */
	@Override
	public void unregister(final LegacyHttpStatusUpdater legacyStatusUpdater) {
		legacyStatusUpdater.removePollTask(mLegacyStatus);
		onStatusUpdaterUnregistered(UPDATER_TYPE_LEGACY);
	}

	/**
	 * Register the command with the corresponding httpUpdater to receive async callbacks
	 * @param httpStatusUpdater
	 */
	@Override
	public void register(final AsyncHttpStatusUpdater httpStatusUpdater) {
		super.register(httpStatusUpdater);
		httpStatusUpdater.setListener(mAsyncHttpStatusUpdateListener);
		onStatusUpdaterRegistered(UPDATER_TYPE_WIFI);
	}

	/**
	 * Unregister the command from the callbacks from httpUpdater
	 * @param httpStatusUpdater
	 */
	@Override
	public void unregister(final AsyncHttpStatusUpdater httpStatusUpdater) {
		super.unregister(httpStatusUpdater);
		onStatusUpdaterUnregistered(UPDATER_TYPE_WIFI);
	}

	/**
	 * Parse a date & time and return a Date object.
	 *
	 * @param dateAndTime Seven '%'-separated hexadecimal fields; fields 1 to 6 hold year (offset from 2000),
	 *            month (1-12), day, hour, minute and second.
	 * @return Date, or {@code null} if the string does not have seven fields
	 */
	public static Date parseDateTime(final String dateAndTime)
	{
		Date date = null;
		// Field 0 is ignored. Fields 1 to 6 are hex, so "1F" in the minute field gives 31.
		final String[] str = TextUtils.split(dateAndTime, "%");
		// Any other field count returns null. A field that is not hex throws
		// NumberFormatException.
		if (str != null && str.length == 7)
		{
			int dateIndex = 1;
			final int year = Integer.parseInt(str[dateIndex++], 16);
			int month = Integer.parseInt(str[dateIndex++], 16);
			// Month is stored as 0-11 in the Date object so subtract 1
			// because hero stores is as 1-12
			if (month >= 1)
			{
				month--;
			}
			final int day = Integer.parseInt(str[dateIndex++], 16);
			final int hour = Integer.parseInt(str[dateIndex++], 16);
			final int minute = Integer.parseInt(str[dateIndex++], 16);
			final int second = Integer.parseInt(str[dateIndex++], 16);

			// Only the six fields are set, so milliseconds and time zone come from the current
			// local calendar.
			final Calendar cal = Calendar.getInstance();
			// The year field is an offset added to 2000.
			cal.set(Calendar.YEAR, year + 2000);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			date = cal.getTime();
		}
		return (date);
	}

	/**
	 * Records the updater type and starts the radio and power listeners when the first updater registers.
	 * @param updaterType
	 */
	private void onStatusUpdaterRegistered(final int updaterType) {
		synchronized (mUpdatersRegistered) {
			// The snapshot is taken before the bit is added, so receivers start only when the mask
			// goes from 0 to non-zero. Re-registering a type already in the mask starts nothing.
			final int currentMask = mUpdatersRegistered.get();
			addUpdaterTypeToMask(updaterType);
			if (hasRegisteredUpdaters(currentMask)) {
				//already listening
			} else {
				//Start receiving radio state changes
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
				Log.d(TAG, "onStatusUpdaterRegistered: Starting radio state listener..");
				lbm.registerReceiver(mRadioStateListener, CameraNetworkStatusReceiver.createFilter());
				// If Wi-Fi is already connected, the level receiver starts now. Otherwise
				// onWifiConnected starts it later.
				if (isCameraConnectedOnNetworkType(mCamera, GpNetworkType.WIFI)) {
					registerWifiLevelReceiver();
				}
				
				// Listen for camera power state changes
				Log.d(TAG, "registering for power state change listener");
				lbm.registerReceiver(mCameraPowerStateChangeListener, new IntentFilter("gopro.intent.internal.action.POWER_STATE_CHANGED"));
			}
		}
	}

	/**
	 * Removes the updater type and stops the listeners when the last updater unregisters.
	 * @param updaterType
	 */
	private void onStatusUpdaterUnregistered(final int updaterType) {
		synchronized (mUpdatersRegistered) {
			// Receivers stop only when the mask goes from non-zero to 0. Unregistering while the
			// mask is already 0 stops nothing.
			int currentMask = mUpdatersRegistered.get();
			removeUpdaterTypeFromMask(updaterType);
			if (!hasRegisteredUpdaters(mUpdatersRegistered.get())
					&& hasRegisteredUpdaters(currentMask)) {
				Log.d(TAG, "onStatusUpdaterUnregistered: Stopping radio listener...");
				GPBroadcastUtils.safeUnregisterLocalBroadcastReceiver(mContext, mRadioStateListener);
				unregisterWifiLevelReceiver();
				GPBroadcastUtils.safeUnregisterLocalBroadcastReceiver(mContext, mCameraPowerStateChangeListener);
			}
		}
	}
	
	private void addUpdaterTypeToMask(final int updaterType){
		// The get and set are separate steps, so callers hold the mUpdatersRegistered lock around
		// this.
		mUpdatersRegistered.set(mUpdatersRegistered.get() | updaterType);
	}

	private void removeUpdaterTypeFromMask(final int updaterType){
		// Removing WIFI (2) from mask 7 gives 5.
		mUpdatersRegistered.set(mUpdatersRegistered.get() & ~updaterType);
	}
	
	/**
	 * Register the wifi level receiver, if one was created.
	 */
	private void registerWifiLevelReceiver() {
		if (shouldListenerForWifiLevel()) {
			mWifiLevelReceiverFactory.registerReceiver(mContext, mWifiLevelReceiver);
		}
	}

	/**
	 * Unregister the wifi level receiver, if one was created.
	 */
	private void unregisterWifiLevelReceiver() {
		if (shouldListenerForWifiLevel()) {
			mWifiLevelReceiverFactory.unregisterReceiver(mContext, mWifiLevelReceiver);
		}
	}

	/**
	 * @return {@code true} if the receiver is set up, {@code false} if not.
	 */
	private boolean shouldListenerForWifiLevel() {
		return mWifiLevelReceiver != null;
	}
	
	/**
	 * Check whether the specified camera's radio of the given network type is connected.
	 */
	private boolean isCameraConnectedOnNetworkType(final GoProCamera camera,
			GpNetworkType networkType) {
		boolean result = false;
		GpRadioInfo radioInfo = camera.getRadioInfo(networkType);
		if (radioInfo != null
				&& radioInfo.getRadioState() == 2) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Update the specified camera's BLE address.
	 */
	private void updateCameraBluetoothAddress(final String bluetoothAddress) {
		mCamera.setBluetoothAddress(bluetoothAddress);
	}

	/**
	 * Update the specified camera's power state.
	 */
	private void updateCameraPowerState(final boolean powerOn) {
		Log.d(TAG, "updateCameraPowerState: powerOn=" + powerOn + " current camera power on?" + mCamera.isCameraOn());
		mCamera.setCameraOn(powerOn);
		// Observers are notified only after the flag is set, so they read the new power state.
		mCamera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
	}

	/**
	 * Create the default factory for WiFi Level receivers.
	 */
	private static IWifiLevelReceiverFactory createDefaultWifiLevelReceiverFactory() {
		return new IWifiLevelReceiverFactory() {	
			@Override
			public BroadcastReceiver create(final GoProCamera camera) {
				return new WifiLevelReceiver(camera);
			}

			@Override
			public void registerReceiver(final Context context, BroadcastReceiver receiver) {
				Log.d(TAG, "registerWifiReceiver");
				// registerReceiver returns the current sticky intent for the filter, or null if
				// there is none. Passing it straight to onReceive sets the level without waiting
				// for the next change; handleWifiLevel ignores a null intent.
				Intent initialIntent = context.registerReceiver(receiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
				receiver.onReceive(context, initialIntent);
			}

			@Override
			public void unregisterReceiver(final Context context, BroadcastReceiver receiver) {
				Log.d(TAG, "unregisterWifiReceiver");
				GPCommon.safeUnregisterReceiver(context, receiver);
			}
		};
	}

	private CameraNetworkStatusReceiver createRadioStateListener() {
		return new CameraNetworkStatusReceiver() {
			@Override
			protected void onWifiConnected(String wifiMac) {
				// Radio events arrive only while at least one updater is registered, because this
				// listener is registered on the first one and removed after the last.
				registerWifiLevelReceiver();
			}

			@Override
			protected void onWifiDisconnected(String wifiMac) {
				unregisterWifiLevelReceiver();				
			}

			@Override
			protected void onBleConnected(String bluetoothMac) {
				updateCameraBluetoothAddress(bluetoothMac);				
			}

			@Override
			protected void onBleDisconnected(String bluetoothMac) {
			}
		};
	}

	/**
	 * Create a receiver which listens for camera power states (from broadcast intents, not BLE callbacks). 
	 * @return the newly created {@link BroadcastReceiver}.
	 */
	private BroadcastReceiver createCameraPowerStateChangeListener() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Any other action delivered to this receiver is ignored.
				if (!"gopro.intent.internal.action.POWER_STATE_CHANGED".equals(intent.getAction())) {
					return;
				}
				boolean isPowerOn = GoProInternalActions.isPowerOn(intent);
				updateCameraPowerState(isPowerOn);
			}
		};
	}

	private boolean hasRegisteredUpdaters(final int updaterMask) {
		// Every type bit is positive, so any registered type makes the mask greater than 0.
		return updaterMask > 0;
	}

	/*
	 * @see com.torterex.wsdk.domain.camera.status.StatusCommandBase#getStatusId()
	 */
	@Override
	public int getStatusId() {
		return 1;
	}

	/**
	 * Receives WiFi RSSI changes and updates the camera's wifi level.
	 */
	/* package */static class WifiLevelReceiver extends BroadcastReceiver {
		/**
		 * Turns RSSI broadcasts into the camera's wifi level and notifies its observers.
		 */
		private final GoProCamera mCamera;

		/**
		 * Create an internal wifi level receiver which will handle updating the specified camera's wifi level.
		 * @param camera {@link GoProCamera}
		 */
		public WifiLevelReceiver(final GoProCamera camera) {
			mCamera = camera;
		}

		/*
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			handleWifiLevel(intent);
		}

		/**
		 * Handle the WiFi Level change.
		 * @param intent {@link Intent} for the WiFi Level change intent.
		 */
		private void handleWifiLevel(final Intent intent) {
			// The initial intent handed over at registration may be null.
			if (intent == null) {
				return;
			}
			// A missing RSSI extra reads as 0.
			int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
			// Maps RSSI into 5 buckets, so the level is always 0 to 4.
			int level = WifiManager.calculateSignalLevel(rssi, 5);
			Log.d(TAG, "handleWifiLevel: level=" + level);
			mCamera.setWifiLevel(level);
			mCamera.notifyObservers(EnumSet.of(CameraFields.CameraPower));	
			Log.d(TAG, "handleWifiLevel: camera wifi level=" + mCamera.getWifiLevel());
		}
	}

	/*-------------------------------------------------[ Inner Interfaces ]--------------------------------------------------*/

	/**
	 * Interface which allows the enclosing status processor to extract parsable values from a status payload.
	 */
	/* package */static interface IStatusValueParser {
		/**
		 * Returns a parsed integer from the status packet.
		 * @param defaultValue The default value to return on error.
		 * @return An integer value in the payload.
		 */
		public int getInt(final int defaultValue);

		/**
		 * Returns a parsed string from the status packet.
		 * @param defaultValue The default value to return on error.
		 * @return A string value in the payload.
		 */
		public String getString(final String defaultValue);

		/**
		 * Returns a parsed long from the status packet.
		 * @param defaultValue The default value to return on error.
		 * @return A long value in the payload.
		 */
		public long getLong(final long defaultValue);

		/**
		 * Processes a single value in the status packet.
		 * @return true if there are more values to process else false.
		 */
		public boolean parse();

		/**
		 * Returns the status identifier for this value from the status packet.
		 * @return The identifier for the status which can be parsed by an integer, string, etc.
		 */
		public String getStatusId();
	}
}
