package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GATT with write and notification operation. Writes to a characteristics and receives one or
 * more (chunked) notifications that defines an application-level transaction with the peer.
 */
public class BleGattWriteAndGetResultRequest extends BleGattRequest<BlePacket> {

  public static final boolean DEBUG_DUMP_BYTES = false;

  private static final boolean DEBUG_LOG_REQUEST_V = false;

  private final BlePacket mRequestPacket;
  private final UUID mServiceUUID;
  private final UUID mWriteCharacteristicUUID;
  private final UUID mNotifyCharacteristicUUID;

  private BluetoothGattCharacteristic mWriteCharacteristic;
  private BluetoothGattCharacteristic mNotifyCharacteristic;

  private Iterator<byte[]> mRequestPacketsToWrite;
  private AtomicInteger mRequestPacketsWritten;
  private AtomicInteger mResultPacketsReceived;
  private BlePacket.Decoder mResultDecoder;

  private final boolean mResponseUsesFeatureAndCommandId;
  private final int mResponseExpectedFeatureId;
  private final int mResponseExpectedCommandId;


  /**
   * Private; instances come only from Builder, which passes its fields through as they stand.
   */
  private BleGattWriteAndGetResultRequest(String reqName, int timeoutMs, UUID serviceUUID, UUID writeCharacUUID,
      UUID notifyCharacUUID, BlePacket packet, boolean responseUsesFeatureAndCommandId,
      boolean responseUsesLegacyPacketCounter, int expectedResponseFeatureId,
      int expectedResponseCommandId) throws IllegalArgumentException {

    super(reqName, timeoutMs);

    mServiceUUID = serviceUUID;
    mWriteCharacteristicUUID = writeCharacUUID;
    mNotifyCharacteristicUUID = notifyCharacUUID;
    mRequestPacket = packet;

    mRequestPacketsWritten = new AtomicInteger(0);
    mResultPacketsReceived = new AtomicInteger(0);
    // The decoder's framing depends on whether the response carries feature and command IDs and on
    // the packet counter style.
    mResultDecoder = new BlePacket.Decoder(reqName, responseUsesFeatureAndCommandId,
        responseUsesLegacyPacketCounter);

    mResponseUsesFeatureAndCommandId = responseUsesFeatureAndCommandId;
    mResponseExpectedFeatureId = expectedResponseFeatureId;
    mResponseExpectedCommandId = expectedResponseCommandId;
  }


  @Override public void process() {

    // ensure characteristics are initialized first
    if (!initGatt()) {
      String error = "BLE write and read response error: write characteristic " +
          mWriteCharacteristicUUID +
          " and/or notify characteristic " +
          mNotifyCharacteristicUUID +
          " not found";
      Log.w(mRequestType, mDebugTag + error);
      finishWithError(-400, error);
      return;
    }

    // Each request iteration will only write one packet at a time and wait for the write
    // confirmation before continuing. The response can arrive in one or more notifications.
    mRequestPacketsToWrite = mRequestPacket.getEncodedPackets();
    // A packet that encodes to nothing fails at once; otherwise no write callback would ever
    // arrive to drive the request.
    if (!mRequestPacketsToWrite.hasNext()) {
      Log.w(mRequestType, mDebugTag + "BLE write and read response error: no data to send!!!");
      finishWithError(-400, "BLE write and read response error: no data to send!!!");
    } else {
      // Only the first packet is written here; the rest are sent one by one from
      // onCharacteristicWrite.
      writeNextRequestBytes(mRequestPacketsToWrite.next());
    }
  }

  /**
   * Initialize the GATT characteristics to act on this request.
   *
   * @return <code>true</code> if the operation completed successfully.
   */
  boolean initGatt() {
    mWriteCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUUID,
        mWriteCharacteristicUUID);
    if (BleGattUtils.isNull(mWriteCharacteristic)) {
      return false;
    }

    mNotifyCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUUID,
        mNotifyCharacteristicUUID);
    // The notify characteristic is required only when a notify UUID was given.
    if (mNotifyCharacteristicUUID != null && BleGattUtils.isNull(mNotifyCharacteristic)) {
      return false;
    }
    return true;
  }


  private void writeNextRequestBytes(byte[] packet) {
    // Started before the write so that a write whose confirmation never arrives still ends the
    // request through the timeout.
    startTimeoutTimer();
    if (!writeToGatt(packet)) {
      String error = "internal error writing to characteristic " + mWriteCharacteristicUUID;
      Log.w(mRequestType, mDebugTag + error);
      finishWithError(4000, error);
    }
  }


  /**
   * The boolean only tells whether the write could be started; its outcome arrives later in
   * onCharacteristicWrite.
   */
  boolean writeToGatt(byte[] packet) {
    mWriteCharacteristic.setValue(packet);
    return mGatt.writeCharacteristic(mWriteCharacteristic);
  }


  /**
   * Called when a characteristic has been written to completion
   *
   * @param serviceUuid        The uuid of the service of the characteristic on which the value has
   *                           been written
   * @param characteristicUuid The uuid of a characteristic on which the value has been written.
   * @param status             The result of the write operation
   */
  @Override public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid,
      int status) {

    // Request may be already completed
    if (isComplete()) {
      // Callbacks can still arrive after a timeout or error has finished the request; they are
      // dropped.
      return;
    }

    // Ignore writes reported for other characteristics
    if (!mWriteCharacteristicUUID.equals(characteristicUuid)) {
      // Only the characteristic UUID is compared; the service UUID of the callback is not checked.
      Log.w(mRequestType, mDebugTag + "onCharacteristicWrite: uuid don't match: " +
          mWriteCharacteristicUUID.toString() + "/" + characteristicUuid.toString());
      return;
    }

    if (status != BluetoothGatt.GATT_SUCCESS) {
      Log.e(mRequestType, mDebugTag + "onCharacteristicWrite: UUID=" + mWriteCharacteristic.getUuid() +
          ": " + "error writing data packet #" + (mRequestPacketsWritten.get() + 1));
      String error = "onCharacteristicWrite: error writing packet#"+
          (mRequestPacketsWritten.get()+1) + " . Returned status "  + status;
      Log.e(mRequestType, mDebugTag + error);
      finishWithError(BleErrorEnum.gattWriteAndReadStatusToErrorEnum(status), error);
      return;
    }

    // Let's see if there are more packets to write
    int packetsWritten = mRequestPacketsWritten.incrementAndGet();

    if (mRequestPacketsToWrite.hasNext()) {
      // cancel the timeout while writing new packets
      stopTimeoutTimer();
      // writeNextRequestBytes starts the timer again, so each packet gets its own full timeout
      // window for its write confirmation.
      writeNextRequestBytes(mRequestPacketsToWrite.next());
    } else {
      // last packet written
      if (packetsWritten != mRequestPacket.getTotalPacketCount()) {
        String error = "write and read response error: total packets written" + packetsWritten +
            " != expected total packets " + mRequestPacket.getTotalPacketCount();
        Log.w(mRequestType, mDebugTag + error);
        finishWithError(4000, error);
      } else if (mNotifyCharacteristicUUID == null) {
        // No response expected. Finish here.
        finishWithSuccess(BlePacket.NULL);
      }
    }
  }

  /**
   * Called when a characteristic has been updated at a peripherial.
   *
   * @param serviceUuid        The uuid of the service of the characteristic that was updated
   * @param characteristicUuid The uuid of a characteristic that was updated
   * @param data               The received notification data
   */
  @Override public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[]
      data) {

    // Any error already recorded on the request ends it as soon as a notification arrives.
    if (hasError()) {
      // An error happened while processing a received packet
      finishWithError(4000,
          "BLE write and read response error: unknown internal error while receiving response packet");
      return;
    }

    // If our request is already complete or no response is expected, any further packets are extra
    if (isComplete() || !mResultDecoder.expectsMoreData() || mNotifyCharacteristicUUID == null) {
      Log.w(mRequestType, mDebugTag + "onCharacteristicChanged: UUID=" + characteristicUuid + ":request already completed.."
          + "Already received " + mResultPacketsReceived.get() + " packets");
      // Extra notifications after completion, or when no response is expected, stop any timer
      // still running and change nothing else.
      stopTimeoutTimer();
      return;
    }

    // Ignore notifications from other characteristics
    if (!mNotifyCharacteristicUUID.equals(characteristicUuid)) {
      return;
    }

    // This is a proper notification while we are still processing the request
    if (data == null || data.length == 0) {
      // Empty notifications are neither counted nor passed to the decoder.
      Log.w(mRequestType, mDebugTag + "WARNING: onCharacteristicChanged: received empty data. Ignoring...");
      return;
    }

    // Counts every non-empty notification on the notify characteristic, including ones the decoder
    // later rejects or discards, so log numbers can run ahead of the decoder's processed packet
    // count.
    int currentPacketNo = mResultPacketsReceived.incrementAndGet();
    int errorCode = mResultDecoder.addData(data);
    if (errorCode != 0) {
      // Before the decoder has accepted a first packet, errors are cleared so that a stray or
      // mid-sequence chunk arriving first does not poison the next response.
      if (!mResultDecoder.isFirstPacketProcessed()) {
        // have we able to identify and process the first packet?
        Log.w(mRequestType, mDebugTag + "onCharacteristicChanged: Ignoring packet#" + currentPacketNo
            + " until first one is received");
        // Ignore the error so we can process the next packets
        mResultDecoder.clearError();
      } else {
        // This is a "bad packet" in the middle of a valid sequence.
        // We ignore it so the time can expire and send the error message
        Log.w(mRequestType, mDebugTag + "onCharacteristicChanged: Error processing packet#"
            + currentPacketNo + ". Error Code = "+ errorCode + "...Skipping and waiting for more packets");
      }
    } else {
      if (mResponseUsesFeatureAndCommandId && mResultDecoder.getProcessedPackets() == 1 && (mResultDecoder.getFeatureId
          () != mResponseExpectedFeatureId || mResultDecoder.getCommandId() != mResponseExpectedCommandId)) {
        // Response doesn't belong to this request; discard it and wait for the right one
        mResultDecoder.reset();
      } else if (mResultDecoder.expectsMoreData()) {
        // Restarting the timer after each accepted chunk makes the timeout bound the gap between
        // chunks, not the whole multi-chunk response.
        stopTimeoutTimer();
        startTimeoutTimer();
      } else {
        // finished reading complete response
        stopTimeoutTimer();
        finishWithSuccess(mResultDecoder.decode());
      }
    }
  }


  public static class Builder {

    private UUID mServiceUUID;
    private String mRequestType;
    protected UUID mWriteCharacteristicUUID;
    private UUID mNotifyCharacteristicUUID;
    private BlePacket mRequestPacket;
    /**
     * True by default, so responses are decoded with feature and command IDs unless turned off.
     */
    private boolean mResponseUsesFeatureAndCommandId = true;
    private boolean mResponseUsesLegacyPacketCounter = false;

    /**
     * Read when the builder is created, so a later change to the configured default does not
     * affect builders that already exist.
     */
    private int mTimeoutMs = BleConfig.getRequestTimeoutMs();
    /**
     * Stay at -1 unless setResponseUsesFeatureAndCommandId is called; the response IDs are
     * compared against these values.
     */
    private int mExpectedResponseFeatureId = -1;
    private int mExpectedResponseCommandId = -1;


    public BleGattWriteAndGetResultRequest.Builder setTimeout(int timeoutMs) {
      mTimeoutMs = timeoutMs;
      return this;
    }


    public BleGattWriteAndGetResultRequest.Builder setRequestType(String requestType) {
      mRequestType = requestType;
      return this;
    }


    public BleGattWriteAndGetResultRequest.Builder setUUIDs(UUID serviceUUID, UUID writeCharacUUID,
        UUID notifyCharacUUID) {
      mServiceUUID = serviceUUID;
      mWriteCharacteristicUUID = writeCharacUUID;
      mNotifyCharacteristicUUID = notifyCharacUUID;
      return this;
    }


    public BleGattWriteAndGetResultRequest.Builder setPacket(BlePacket packet) {
      mRequestPacket = packet;
      return this;
    }


    public Builder setResponseUsesLegacyPacketCounter(boolean responseUsesLegacyPacketCounter) {
      mResponseUsesLegacyPacketCounter = responseUsesLegacyPacketCounter;
      return this;
    }


    public Builder setResponseUsesFeatureAndCommandId(boolean responseUsesFeatureAndCommandId,
        int expectedFeatureId, int expectedCommandId) {
      mResponseUsesFeatureAndCommandId = responseUsesFeatureAndCommandId;
      mExpectedResponseFeatureId = expectedFeatureId;
      mExpectedResponseCommandId = expectedCommandId;
      return this;
    }


    public BleGattWriteAndGetResultRequest build() throws IllegalArgumentException {
      return new BleGattWriteAndGetResultRequest(mRequestType, mTimeoutMs, mServiceUUID,
          mWriteCharacteristicUUID, mNotifyCharacteristicUUID, mRequestPacket,
          mResponseUsesFeatureAndCommandId, mResponseUsesLegacyPacketCounter,
          mExpectedResponseFeatureId, mExpectedResponseCommandId);
    }
  }
}
