/*
 * Holds compile-time settings for the BLE layer: debug log switches read by other classes in this
 * package, timing intervals in milliseconds, and a notification-ack flag. The getDebugLogMessage
 * overloads funnel into one five-argument formatter. That formatter adds thread name, device name
 * and address only when LOG_CAMERA_ADDR_NAME is on.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public class BleConfig {

    /**
     * Package-private so classes in this package can test them. Because they are compile-time
     * constants, switching one needs a rebuild.
     */
    static final boolean DEBUG_LOG_GATT_IO = false;

    static final boolean DEBUG_LOG_COMMAND_SENDER = false;

    static final boolean DEBUG_LOG_REQUEST = false;
    static final boolean DEBUG_LOG_REQUEST_V = false;

    static final boolean DEBUG_LOG_STATUS_UPDATER = true;

    static final boolean DEBUG_LOG_SCAN = false;
    static final boolean DEBUG_LOG_CONNECTION = true;
    static final boolean DEBUG_LOG_PAIRING = true;

    static final boolean DEBUG_LOG = false;

    private static final boolean ACK_NOTIFICATIONS = true;

    private static final int SCAN_NOTIFICATION_INTERVAL_MS = 5000;
    /**
     * Derived, 5000 + 1000 = 6000 ms, so a scan restart always comes one second after a
     * notification interval would have passed.
     */
    private static final int SCAN_RESTART_INTERVAL_MS = SCAN_NOTIFICATION_INTERVAL_MS + 1000;
    /** how long to wait for a request to execute before giving up. In millis */
    private static final int DEFAULT_REQUEST_TIMEOUT_MS = 5000;
    private static final int DEFAULT_FINISH_DELAY_MS = 2000;
    private static final int ENABLE_NOTIFICATION_WAIT_MS = 3000;

    /**
     * Off, so log lines never carry device names or Bluetooth addresses; only message, tag and
     * details are printed.
     */
    private static final boolean LOG_CAMERA_ADDR_NAME = false;

    public static boolean acknowledgeNotifications() {
        return ACK_NOTIFICATIONS;
    }

    public static int getEnableNotificationWaitMs() {
        return ENABLE_NOTIFICATION_WAIT_MS;
    }

    public static int getFinishDelayMs() {
        return DEFAULT_FINISH_DELAY_MS;
    }

    public static int getScanNotificationIntervalMs() {
        return SCAN_NOTIFICATION_INTERVAL_MS;
    }

    public static int getScanRestartIntervalMs() {
        return SCAN_RESTART_INTERVAL_MS;
    }

    /** how long to wait for a request to execute before giving up. In millis */
    public static int getRequestTimeoutMs() {
        return DEFAULT_REQUEST_TIMEOUT_MS;
    }

    public static String getDebugLogMessage(final Wireless20Device device, final String tag, final String message) {
        return getDebugLogMessage(device,null, tag, message);
    }
    public static String getDebugLogMessage(final BluetoothDevice device, final String tag, final String message) {
        return getDebugLogMessage(device,null, tag, message);
    }
    public static String getDebugLogMessage(final String name, final String address, final String tag, final String message) {
        return getDebugLogMessage(name, address, null, tag, message);
    }

    public static String getDebugLogMessage(final Wireless20Device device, final String tag, final String message, final String details) {
        // A null device or null field becomes "", so the formatter never prints "null".
        String address = (device == null || device.getBluetoothAddress() == null) ? "" : device.getBluetoothAddress();
        String name = (device == null || device.getBluetoothName() == null) ? "" : device.getBluetoothName();
        return  getDebugLogMessage(name, address, tag, message, details);
    }
    public static String getDebugLogMessage(final BluetoothDevice device, final String tag, final String message, final String details) {
        String address = (device == null || device.getAddress() == null) ? "" : device.getAddress();
        String name = (device == null || device.getName() == null) ? "" : device.getName();
        return  getDebugLogMessage(name, address, tag, message, details);
    }


    /**
     * Empty or null tag and details are skipped along with their ": " separator. For example,
     * message "connect", tag "scan" and details "" give "connect: scan". With name and address
     * logging on, the thread and device are inserted: "connect: [main] device cam addr: scan".
     */
    public static String getDebugLogMessage(String name, String address, final String tag, final String message, final String details) {
        if (logCameraAddressAndName()) {
            if (name == null) {
                name = "";
            }
            if (address == null) {
                address = "";
            }
            StringBuilder buff = new StringBuilder();
            buff.append(message).append(": [").append(Thread.currentThread().getName()).append("]")
                    .append(" device ").append(name).append(" ").append(address)
                    .append((TextUtils.isEmpty(tag) ? "" : (": " + tag)))
                    .append((TextUtils.isEmpty(details) ? "" : (": " + details)));
            return buff.toString();
        } else {
            StringBuilder buff = new StringBuilder();
            buff.append(message)
                    .append((TextUtils.isEmpty(tag) ? "" : (": " + tag)))
                    .append((TextUtils.isEmpty(details) ? "" : (": " + details)));
            return buff.toString();
        }
    }

    /**
     * Single switch read by the formatter above and open to callers that want to gate their own
     * device logging.
     */
    public static final boolean logCameraAddressAndName() {
        return LOG_CAMERA_ADDR_NAME;
    }
}
