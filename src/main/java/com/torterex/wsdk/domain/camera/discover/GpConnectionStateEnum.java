package com.torterex.wsdk.domain.camera.discover;

/**
 * The connection states reported through IConnectionListener#onConnectionStatusChanged and in
 * connection results, with the numbers the SDK uses for them.
 */
public enum GpConnectionStateEnum {
    /** No state yet, or a failure without a more precise reason. */
    UNKNOWN(0),
    CONNECTING(1),
    CONNECTED(2),
    /** The phone could not ask to join the camera's network. */
    CONNECT_REQUEST_FAILED(3),
    /** The camera's Wi-Fi password is missing or was refused. */
    PASSWORD_REQUIRED(4),
    /** The camera did not answer in time. */
    TIMEOUT(5),
    /** No secure connection to the camera could be set up. */
    SECURE_CONNECTION_FAILED(6),
    WRONG_PIN(7),
    DISCONNECTED(20);

    private final int mState;

    GpConnectionStateEnum(int state) {
        mState = state;
    }

    /**
     * The name of a state number, for logs. A number without a name is returned as it is.
     */
    public static String toString(int state) {
        for (GpConnectionStateEnum value : values()) {
            if (value.mState == state) {
                return value.name();
            }
        }
        return String.valueOf(state);
    }
}
