/*
 * Builds BLE status updaters for cameras. The factory captures an application context, a shared
 * Wireless20Device, a disconnection monitor and a connected flag once, and each
 * createStatusUpdater call hands those same values to a new BleStatusUpdater.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;

import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;

public class BleStatusUpdaterFactory
		implements IStatusUpdaterFactory {
	private final Context mContext;
	private final Wireless20Device mWireless20Device;
	private final boolean mIsConnected;

	private final IDisconnectionMonitor mDisconnectionMonitor;

	public BleStatusUpdaterFactory(Context context, Wireless20Device wireless20Device, IDisconnectionMonitor disconnectionMonitor,
			boolean isConnected) {
		super();
		// Keeping the application context rather than the caller's context means the factory and
		// every updater it creates do not hold on to a shorter-lived component.
		this.mContext = context.getApplicationContext();
		this.mWireless20Device = wireless20Device;
		this.mDisconnectionMonitor = disconnectionMonitor;
		this.mIsConnected = isConnected;
	}

	@Override
	public IStatusUpdater createStatusUpdater(final CameraDefinition camera) {
		final BleStatusUpdater statusUpdater = new BleStatusUpdater(this.mContext, this.mWireless20Device, this.mDisconnectionMonitor,
				this.mIsConnected);
		return statusUpdater;
	}

}
