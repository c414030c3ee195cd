package com.torterex.wsdk.domain.camera.network.ble;

/**
 * GATT status codes that the Android Bluetooth stack passes to onConnectionStateChange, with
 * helpers that name them and tell a remote disconnect from a local one.
 */
public enum BleGattStatusCodeEnum {
    GATT_SUCCESS(0),
    GATT_CONN_L2C_FAILURE(1),
    GATT_CONN_TIMEOUT(8),
    GATT_CONN_TERMINATE_PEER_USER(19),
    GATT_CONN_TERMINATE_LOCAL_HOST(22),
    GATT_CONN_LMP_TIMEOUT(34),
    GATT_CONN_FAIL_ESTABLISH(62),
    GATT_INTERNAL_ERROR(129),
    GATT_ERROR(133),
    GATT_CONN_CANCEL(256),
    GATT_FAILURE(257);

    private final int mCode;

    BleGattStatusCodeEnum(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * The disconnect was initiated by the camera (e.g. it powered off).
     */
    public static boolean isDisconnectedByRemote(int status) {
        return status == GATT_CONN_TERMINATE_PEER_USER.mCode;
    }

    /**
     * The disconnect was initiated on this side: a requested disconnect reports GATT_SUCCESS, a
     * link dropped by this host GATT_CONN_TERMINATE_LOCAL_HOST.
     */
    public static boolean isDisconnectedLocally(int status) {
        return status == GATT_SUCCESS.mCode || status == GATT_CONN_TERMINATE_LOCAL_HOST.mCode;
    }

    /**
     * E.g. 133 gives "GATT_ERROR(133)", an unlisted 7 gives "UNKNOWN(7)".
     */
    public static String getConnectedStatusString(int status) {
        for (BleGattStatusCodeEnum value : values()) {
            if (value.mCode == status) {
                return value.name() + "(" + status + ")";
            }
        }
        return "UNKNOWN(" + status + ")";
    }

    /**
     * As getConnectedStatusString, followed by who ended the link when that is known, e.g.
     * "GATT_CONN_TERMINATE_PEER_USER(19): remote".
     */
    public static String getDisconnectedStatusString(int status) {
        String statusString = getConnectedStatusString(status);
        if (isDisconnectedByRemote(status)) {
            return statusString + ": remote";
        }
        if (isDisconnectedLocally(status)) {
            return statusString + ": local";
        }
        return statusString;
    }
}
