package com.torterex.wsdk.domain.camera.status;

import android.util.SparseIntArray;

/**
 * The status commands each kind of status updater can serve, keyed by status id (see
 * {@link ICameraStatusCommand#getStatusId()}); an id missing from the table is not supported.
 */
public class SupportedStatusProvider {

    /**
     * Id of the standard status ({@link StandardStatusCommand}), which both BLE and gpControl
     * HTTP serve.
     */
    private static final int STATUS_STANDARD = 1;

    private SupportedStatusProvider() {
    }

    public static SparseIntArray createBleSupportedStatus() {
        SparseIntArray supported = new SparseIntArray();
        supported.put(STATUS_STANDARD, STATUS_STANDARD);
        return supported;
    }

    public static SparseIntArray createGpControlHttpSupportedStatus() {
        SparseIntArray supported = new SparseIntArray();
        supported.put(STATUS_STANDARD, STATUS_STANDARD);
        return supported;
    }
}
