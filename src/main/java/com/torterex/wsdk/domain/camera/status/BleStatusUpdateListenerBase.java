package com.torterex.wsdk.domain.camera.status;

import com.torterex.common.GPByteUtils;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.ble.BleDeviceCharacteristicListenerBase;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for camera status updater over ble gatt connections.
 */
public abstract class BleStatusUpdateListenerBase extends BleDeviceCharacteristicListenerBase {
  static final boolean DEBUG_LOG_BLE = false;
  static final boolean DEBUG_LOG_BLE_V = false;

    protected final BleStatusUpdater mBleStatusUpdater;
    protected final BlePacket.Decoder mBlePacketDecoder;
    /**
     * Set once the first fragment of the current packet passes canProcessCommand. Later fragments
     * skip that check until the decoder is reset.
     */
    protected final AtomicBoolean mFirstPacketProcessed = new AtomicBoolean(false);
    protected final String TAG = getClass().getSimpleName();

    /**
     * Default constructor.
     *
     * @param bleStatusUpdater The ble status updater.
     * @param blePacketDecoder The ble packet decoder.
     */
    public BleStatusUpdateListenerBase(BleStatusUpdater bleStatusUpdater, BlePacket.Decoder blePacketDecoder) {
        mBleStatusUpdater = bleStatusUpdater;
        mBlePacketDecoder = blePacketDecoder;
    }

    /**
     * Register to listen for status update changes.
     *
     * @return Whether or not the camera is successfully registered.
     */
    public boolean register() {
        // A null updater is allowed; this always returns true.
        if (mBleStatusUpdater != null)
            mBleStatusUpdater.addListener(this);
        return true;
    }

    /**
     * Unregister listening for status update changes.
     *
     * @return Whether or not the camera is successfully unregistered.
     */
    public boolean unregister() {
        if (mBleStatusUpdater != null)
            mBleStatusUpdater.removeListener(this);
        return true;
    }

    @Override
    public void onCharacteristicChanged(UUID serviceId, UUID characteristicId, byte[] data) {
        if (!canProcessCharacteristic(serviceId, characteristicId))
            return;
        if (data == null || data.length == 0)
            return;

        // ask the child if it can process the received data type.
        if (!mFirstPacketProcessed.get()) {
            // Type and op bytes are read only from a packet's first fragment. When they lie
            // outside the data, -1 is passed and the subclass decides.
            int firstFieldIndex = BlePacket.Decoder.getFirstPacketFirstDataByteIndex(data);
            int rawPacketType = -1;
            int rawOpType = -1;
            if (firstFieldIndex >= 0 && firstFieldIndex < data.length) {
                rawPacketType = GPByteUtils.unsignedByteToInt(data[firstFieldIndex]);
                ++firstFieldIndex;
                if (firstFieldIndex < data.length)
                    rawOpType = GPByteUtils.unsignedByteToInt(data[firstFieldIndex]);
            }
            if (!canProcessCommand(rawPacketType, rawOpType)) {
                // The decoder is reset so a refused packet leaves no partial data behind.
                resetBlePacketDecoder();
                return;
            }

            mFirstPacketProcessed.set(true);
        }

        // A non-zero status means the decoder rejected the data. One retry with a fresh decoder
        // lets a fragment that starts a new packet replace a stale partial one.
        int status = mBlePacketDecoder.addData(data);
        if (status != 0) {
            // retry once with a fresh decoder
            resetBlePacketDecoder();
            status = mBlePacketDecoder.addData(data);
            if (status != 0) {
                resetBlePacketDecoder();
                return;
            }
            mFirstPacketProcessed.set(true);
        }

        // Wait for the rest of the fragments before decoding.
        if (mBlePacketDecoder.expectsMoreData()) {
            return;
        }

        BlePacket blePacket = mBlePacketDecoder.decode();
        // The decoder is reset before processing, so the next notification starts a new packet
        // even when decoding gave NULL.
        resetBlePacketDecoder();
        if (blePacket == BlePacket.NULL) {
            Log.w(TAG, "onCharacteristicChanged: decoded packet is null!!!!");
            return;
        }

        processBlePacket(blePacket);
    }

    /**
     * Both are cleared together so the next fragment is checked again as a first fragment.
     */
    private void resetBlePacketDecoder() {
        mBlePacketDecoder.reset();
        mFirstPacketProcessed.set(false);
    }

    /**
     * Process a ble packet.
     *
     * @param blePacket The ble packet.
     */
    protected abstract void processBlePacket(BlePacket blePacket);

    /**
     * Gets whether or not the next characteristic can be processed based on the service and characteristic uuids.
     *
     * @param service        The service uuid.
     * @param characteristic The characteristic uuid.
     * @return True if the characteristic can be processed, false otherwise.
     */
    protected abstract boolean canProcessCharacteristic(UUID service, UUID characteristic);

    protected abstract boolean canProcessCommand(int rawCommand, int rawCommandSuccess);
}
