/*
 * Keeps the camera's preview-supported flag in line with two statuses: "55", read as stream
 * supported when positive, and "8", read as camera busy when positive. A not-supported report
 * clears the flag at once. A supported report is accepted only after three in a row or when the
 * camera is not busy; otherwise it waits for a not-busy status. setPreviewSupportedFlag writes the
 * flag on the camera and marks the changed field groups, and its result becomes the return value
 * of onStatusChanged.
 */
package com.torterex.wsdk.domain.camera.features;

import android.util.Log;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.features.contract.CameraFeature;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class PreviewFeature extends CameraFeature {
    private final String TAG = PreviewFeature.class.getSimpleName();
    private static final int SEQUENTIAL_STREAM_SUPPORTED_LIMIT = 3;
    /**
     * Count of consecutive supported reports; only a not-supported report resets it to 0.
     */
    private final AtomicInteger mSequentialStreamSupported = new AtomicInteger(0);
    /**
     * Set when a supported report arrived while the camera was busy, so that a later not-busy
     * status can complete it.
     */
    private final AtomicBoolean mWaitingForNotBusyStatus = new AtomicBoolean(false);

    private static final boolean DEBUG_LOG = true;

    PreviewFeature(GoProCamera camera) {
        super(camera);
    }

    @Override
    public boolean isFeatureSupported() {
        // Either preview command counts; the feature is kept when at least one of them is
        // supported.
        return (mCamera.isCommandSupported("GPCAMERA_PREVIEW")
                || mCamera.isCommandSupported("GPCAMERA_PREVIEW_ENABLED"));
    }

    @Override
    protected boolean supportsStatus(String id) {
        int state = -1;
        switch (id) {
            case "8":
                state = 0;
                break;
            case "55":
                state = 1;
                break;
        }
        return state == 0 || state == 1;
    }

    @Override
    protected boolean onStatusChanged(String id, int newValue, EnumSet<CameraFields> changedFields) {
        boolean changed = false;

        switch (id) {
            case "8":
                changed = processCameraBusy((newValue > 0), changedFields);
                break;
            case "55":
                changed = processStatusStreamSupported((newValue > 0), changedFields);
                break;
        }
        return changed;
    }

    /**
     * Preview is marked unsupported as soon as streaming is reported unsupported.
     * It is marked supported again once streaming has been reported supported
     * SEQUENTIAL_STREAM_SUPPORTED_LIMIT times in a row, or when the camera is not busy.
     * If the camera is busy, supported is set once a not busy status arrives.
     * 
     * @return true if this operation changed the preview supported flag - false otherwise
     */
    private boolean processStatusStreamSupported(boolean streamSupported, EnumSet<CameraFields> changedFields) {
        boolean state = false;
        
        if (DEBUG_LOG) {
            Log.d(TAG, "processStatusStreamSupported: streamSupported = " + streamSupported);
        }
        
        if (!streamSupported) {
            // Clearing the waiting flag here stops an earlier pending busy wait from turning
            // preview back on after streaming was reported unsupported.
            mSequentialStreamSupported.set(0);
            clearBusyWaitingFlag();
            state = setPreviewSupportedFlag(false, changedFields);
        } else if (mSequentialStreamSupported.incrementAndGet() >= SEQUENTIAL_STREAM_SUPPORTED_LIMIT) {
            clearBusyWaitingFlag();
            if (DEBUG_LOG) {
                Log.d(TAG, "processStatusStreamSupported: sequentialStreamSupportedLimitReached = true: setting preview supported=true");
            }
            state = setPreviewSupportedFlag(true, changedFields);
        } else if (!mCamera.isCameraBusy()) {
            clearBusyWaitingFlag();
            if (DEBUG_LOG) {
                Log.d(TAG, "processStatusStreamSupported: camera not busy: setting preview supported=true");
            }
            state = setPreviewSupportedFlag(true, changedFields);
        } else {
            // Nothing changes yet; the report is remembered, and processCameraBusy sets supported
            // when status "8" next reports not busy.
            mWaitingForNotBusyStatus.set(true);
            if (DEBUG_LOG) {
                Log.d(TAG, "processStatusStreamSupported: camera BUSY: waiting for not busy status..., mSequentialStreamSupported=" + mSequentialStreamSupported.get() + ", mWaitingForNotBusyStatus=" + mWaitingForNotBusyStatus.get());
            }
        }

        return state;
    }
    
    private void clearBusyWaitingFlag() {
        mWaitingForNotBusyStatus.set(false);
    }

    private boolean processCameraBusy(boolean isBusy, EnumSet<CameraFields> changedFields) {
        boolean state = false;
        // Busy statuses matter only while a supported report is pending; otherwise they are logged
        // and ignored.
        if (!mWaitingForNotBusyStatus.get()) {
            if (DEBUG_LOG) {
                Log.d(TAG, "processCameraBusy: isBusy = " + isBusy + ", mWaitingForNotBusyStatus=false...ignoring");
            }
        } else if (isBusy) {
            if (DEBUG_LOG) {
                Log.d(TAG, "processCameraBusy: isBusy = true..ignoring");
            }
        } else {
            if (DEBUG_LOG) {
                Log.d(TAG, "processCameraBusy: isBusy = false, mWaitingForNotBusyStatus=true...Setting preview supported = true");
            }
            clearBusyWaitingFlag();
            state = setPreviewSupportedFlag(true, changedFields);
        }

        return state;
    }

    private boolean setPreviewSupportedFlag(boolean isSupported, EnumSet<CameraFields> changedFields) {
        boolean state = false;
        
        // Writing the flag and marking fields only on a real change keeps repeated reports from
        // producing change events; the three CameraFields groups added here are what the caller
        // sees as changed.
        if (mCamera.isPreviewSupported() != isSupported) {
            mCamera.setPreviewSupported(isSupported);
            changedFields.add(CameraFields.CameraPower);
            changedFields.add(CameraFields.General);
            changedFields.add(CameraFields.GeneralExtended);

            state = true;
            
            if (DEBUG_LOG) {
                Log.d(TAG, "setPreviewSupportedFlag: state changed: isPreviewSupported = " + isSupported + ", changedFields=" + changedFields + ", mSequentialStreamSupported=" + mSequentialStreamSupported.get() + ", mWaitingForNotBusyStatus=" + mWaitingForNotBusyStatus.get());
            }
        } else {
            if (DEBUG_LOG) {
                Log.d(TAG, "setPreviewSupportedFlag: state NOT changed: isPreviewSupported = " + isSupported);
            }
        }
        
        return state;
    }
}
