package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json-specific response handlers.
 */
/* package */abstract class HttpJsonStatusUpdateListener {
	/**
	 * Each update method reads one top-level section of a status response and records changed
	 * fields in the caller's set. A missing section is logged or ignored rather than treated as an
	 * error.
	 */
	private static final String	TAG	= HttpJsonStatusUpdateListener.class.getSimpleName();

	private static final String	KEY_SETTINGS			= "settings";
	private static final String	KEY_STATUS				= "status";
	private static final String	KEY_STATE				= "state";
	private static final String	KEY_SHUTDOWN			= "shutdown_pending";

	/**
	 * Abstract status update implementation. 
	 */
	protected abstract void parseCameraStatusUpdate(final StatusUpdateHelper updateHelper, final EnumSet<CameraFields> outCameraFieldSet, final ArrayMap<String, Number> cameraSettingsMap, final JSONObject respJson);

	/* package */ void updateCameraOnState(final GoProCamera camera, final EnumSet<CameraFields> outCameraFieldSet, final JSONObject respJson) throws JSONException {
		// get the current state only to determine if we should wait for shutdown
		final JSONObject state = respJson.optJSONObject(KEY_STATE);
		// STATE - check shutdown_pending and mark the camera as off
		if (state != null && state.optBoolean(KEY_SHUTDOWN)) {
			// Only a true shutdown_pending marks the camera off. A missing state or a false value
			// leaves the power flag unchanged, so this path never turns the camera on.
			camera.setCameraOn(false);
			outCameraFieldSet.add(CameraFields.CameraPower);
		}		
	}

	/* package */ void updateCameraStatus(final StatusUpdateHelper updateHelper, final EnumSet<CameraFields> outCameraFieldSet, final JSONObject respJson) {
		// This map is handed to the parser empty, and nothing here reads it back.
		ArrayMap<String, Number> cameraSettingsMap = new ArrayMap<String, Number>();
		// STATUS
		JSONObject status = respJson.optJSONObject(KEY_STATUS);
		if (status == null) {
			Log.v(TAG, "Status not found");
		} else {
			parseCameraStatusUpdate(updateHelper, outCameraFieldSet, cameraSettingsMap, status);
		}	
	}

	/* package */ void updateCameraSettings(final GoProCamera camera, final EnumSet<CameraFields> outCameraFieldSet, final JSONObject respJson) throws Exception {
		// CAMERA SETTINGS
		// convert the settings into an int map keyed by setting id
		ArrayMap<String, Number> cameraSettingsMap = new ArrayMap<String, Number>();
		JSONObject settings = respJson.optJSONObject(KEY_SETTINGS);
		if (settings == null) {
			Log.v(TAG, "Settings not found");
		} else {
			JSONArray jsonArray = settings.names();
			int len = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < len; i++) {
				String indexKey = jsonArray.getString(i);
				// A value that is not an integer is stored as 0, so every key present gets an
				// entry.
				cameraSettingsMap.put(indexKey, settings.optInt(indexKey, 0));
			}
		}

		// always pass the map to the camera so that any setting changes are reported
		if (camera.updateSettings(cameraSettingsMap, outCameraFieldSet)) {
			// Both general fields are flagged whenever the camera reports a settings change.
			outCameraFieldSet.add(CameraFields.General);
			outCameraFieldSet.add(CameraFields.GeneralExtended);
		}
	}

	/**
	 * {@link com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IStatusValueParser} utility class which helps in parsing camera status data from an Http response Json payload.  
	 */
	/* package */static class JsonStatusValueParser implements StandardStatusCommand.IStatusValueParser {
		/**
		 * Walks the keys of one status object like a cursor: parse() advances, then the getters
		 * read the value under the current key.
		 */
		private final JSONObject mStatus;
		private int mCurrentIndex;

		JsonStatusValueParser(final JSONObject jsonStatus) {
			mStatus = jsonStatus;
			// Starts before the first key, so parse() must be called once before any getter. The
			// first call moves to index 0.
			mCurrentIndex = -1;
		}

		/*
		 * @see com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IStatusValueParser#getInt(int)
		 */
		@Override
		public int getInt(final int defaultValue) {
			final String statusId = getStatusId();
			// A missing or non-numeric value yields defaultValue.
			return mStatus.optInt(statusId, defaultValue);
		}

		/*
		 * @see com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IStatusValueParser#getString()
		 */
		@Override
		public String getString(final String defaultValue) {
			final String statusId = getStatusId();
			return mStatus.optString(statusId, defaultValue);
		}

		/*
		 * @see com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IStatusValueParser#getLong(long)
		 */
		@Override
		public long getLong(final long defaultValue) {
			final String statusId = getStatusId();
			return mStatus.optLong(statusId, defaultValue);
		}

		/*
		 * @see com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IStatusValueParser#parse()
		 */
		@Override
		public boolean parse() {
			mCurrentIndex++;
			// With three keys, parse() returns true for indexes 0, 1 and 2, and false on the
			// fourth call.
			return mCurrentIndex < mStatus.length();
		}

		/*
		 * @see com.torterex.wsdk.domain.camera.status.StandardStatusCommand.IStatusValueParser#getStatusId()
		 */
		@Override
		public String getStatusId() {
			String statusId;
			try {
				statusId = mStatus.names().getString(mCurrentIndex);
			} catch (JSONException e) {
				android.util.Log.e(TAG, "getStatusId(): error", e);
				// Any index outside the key list, including -1 before the first parse(), is logged
				// and falls back to an empty id.
				statusId = "";
			}
			return statusId;
		}
	}
}
