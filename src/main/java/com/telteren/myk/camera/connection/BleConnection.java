/*
 * Watches system Bluetooth broadcasts and marks the camera connection as lost when the link to the
 * camera drops or the adapter is switched off. The receiver is registered when the camera becomes
 * ready and unregistered on disconnect, so broadcasts are only acted on between those two calls.
 * Each disconnect path ends in handleDisconnect, which flips the shared connected flag held by
 * BaseConnection just once, however many broadcasts report the same loss.
 */
package com.telteren.myk.camera.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import timber.log.Timber;

public class BleConnection extends BaseConnection{

    /**
     * Application context, so the registration is not tied to the lifetime of whatever component
     * built this connection.
     */
    private final Context context2;
    private final BleStateReceiver receiver;
    private final IntentFilter intentFilter;

    public BleConnection(final Context context) {
        super(context, GpNetworkType.BLE);
        this.context2 = context.getApplicationContext();
        // One receiver and one filter are built once and reused for every register and unregister
        // pair.
        this.receiver = new BleStateReceiver();
        this.intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public void onCameraReady() {
        // Registers for the three actions added in the constructor; nothing is observed before
        // this call.
        context2.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDisconnected() {
        // Android throws IllegalArgumentException when the receiver is not registered, so calling
        // this before onCameraReady, or twice, is tolerated.
        try {
            if (receiver != null) {
                context2.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            //do nothing
        }
    }

    /**
     * Inner class so it can read the camera and connection flag of the enclosing BleConnection.
     */
    private class BleStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            // A null or empty action would fail in the string switch, so it is dropped here.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                // An ACL link dropped somewhere on the device; it only counts when the address
                // matches the camera's, compared case-insensitively, so other Bluetooth peers are
                // ignored.
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    try {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            String deviceAddress = device.getAddress();
                            if (!TextUtils.isEmpty(deviceAddress) && getCamera() != null) {
                                if (deviceAddress.equalsIgnoreCase(getCamera().getBluetoothAddress())) {
                                    handleDisconnect();
                                }
                            }
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    // Missing extras default to ERROR, which never satisfies the transition check
                    // below.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            BluetoothAdapter.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE,
                            BluetoothAdapter.ERROR);
                    // Only the step from disconnecting to disconnected counts; other transitions,
                    // such as connecting to connected, fall through unchanged.
                    if (prevState == BluetoothAdapter.STATE_DISCONNECTING
                            && state == BluetoothAdapter.STATE_DISCONNECTED) {
                        try {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device != null) {
                                String deviceAddress = device.getAddress();
                                if (!TextUtils.isEmpty(deviceAddress) && getCamera() != null) {
                                    if (deviceAddress.equalsIgnoreCase(getCamera().getBluetoothAddress())) {
                                        handleDisconnect();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                    break;
                // Adapter power change; this case skips the address check, because switching the
                // radio off drops every link.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    final int bleStatePrev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                            BluetoothAdapter.ERROR);
                    // adapter has just been switched off
                    if (bleStatePrev == BluetoothAdapter.STATE_TURNING_OFF
                            && bleState == BluetoothAdapter.STATE_OFF) {
                        handleDisconnect();
                    }
                    break;
            }
        }

        private void handleDisconnect() {
            // The guard stops duplicate broadcasts, such as an ACL drop followed by adapter off,
            // from logging and clearing the flag twice.
            if (!isConnected()) {
                return;
            }
            Timber.i("onReceive() => ble disconnected");
            setConnected(false);
        }
    }
}
