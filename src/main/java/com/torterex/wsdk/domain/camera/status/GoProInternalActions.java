/*
 * Static helpers that send camera power and radio-state events as in-process broadcasts through
 * LocalBroadcastManager, plus isPowerOn, which reads the power flag back from a received intent.
 * Senders and receivers must agree on the action strings and extra keys declared here, because the
 * extras are the only payload.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torterex.wsdk.domain.camera.GpNetworkType;

public class GoProInternalActions {

	static final String EXTERNAL_ACTION_CAMERA_DISCONNECTED = "gopro.intent.action.evt.DISCONNECTED_ALL";
	static final String EXTERNAL_ACTION_RADIO_STATE_CHANGED = "gopro.intent.action.evt.RADIO_STATE_CHANGED";

	static final String ACTION_CAMERA_POWER_STATE_CHANGED = "gopro.intent.internal.action.POWER_STATE_CHANGED";
	static final String EXTRA_IS_POWER_ON = "is_power_on";

	static final String ACTION_RADIO_STATE_CHANGED = "gopro.intent.internal.action.RADIO_STATE_CHANGED";
	static final String EXTRA_NETWORK_TYPE = "network_type";
	static final String EXTRA_NETWORK_ID = "network_id";
	static final String EXTRA_RADIO_STATE = "radio_state";
	static final String EXTRA_CAMERA_NAME = "CAMERA_NAME";

	public static void sendExternalCameraDisconnectedEvent(Context context, String cameraName) {
	}

	public static void sendExternalCameraStateEvent(Context context, String cameraName, GpNetworkType type, int state) {
	}

	/**
	 * The intent carries only the boolean under EXTRA_IS_POWER_ON, which isPowerOn reads back.
	 */
	public static void sendPowerStateChange(Context context, boolean isPowerOn) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(ACTION_CAMERA_POWER_STATE_CHANGED);
		intent.putExtra(EXTRA_IS_POWER_ON, isPowerOn);
		lbm.sendBroadcast(intent);
	}

	/**
	 * The network type is sent as its toString() text, so receivers get a string rather than the
	 * enum, and type must not be null.
	 */
	public static void sendNetworkStateChange(Context context, GpNetworkType type, String networkId, int radioState) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(ACTION_RADIO_STATE_CHANGED);
		intent.putExtra(EXTRA_NETWORK_TYPE, type.toString());
		intent.putExtra(EXTRA_NETWORK_ID, networkId);
		intent.putExtra(EXTRA_RADIO_STATE, radioState);
		lbm.sendBroadcast(intent);
	}

	/**
	 * If the extra is missing, the result is false, so an intent without it is read as powered
	 * off.
	 */
	public static boolean isPowerOn(Intent intent) {
		return intent.getBooleanExtra(EXTRA_IS_POWER_ON, false);
	}
}
