/*
 * Holds the app's user preferences in memory as mutable fields with defaults. Each field is read
 * and written through a plain getter and setter pair, with no validation and no side effects.
 * Nothing here loads or saves the values, so keeping them across runs means copying them in and
 * out through these accessors.
 */
package com.telteren.myk.model;

public class AppSettings {
  /**
   * Auto download and mix, Bluetooth headset use, telemetry, advanced mix sync and manual mix all
   * start on; deleting temporary video files starts off.
   */
  private boolean autoDownloadAndMix = true;
  private boolean deleteTempVideoFiles = false;
  private boolean useBluetoothHeadsetIfConnected = true;
  private boolean enabledTelemetry = true;
  private boolean advancedMixSync = true;
  private boolean manualMix = true;

  public void setManualMix(boolean manualMix) {
    this.manualMix = manualMix;
  }

  public boolean isManualMix() {
    return manualMix;
  }

  public void setAdvancedMixSyncEnabled(boolean advancedMixSync) {
    this.advancedMixSync = advancedMixSync;
  }

  public boolean isAdvancedMixSyncEnabled() {
    return advancedMixSync;
  }

  /**
   * Defaults are Low resolution and metric units. The setters store whatever they receive,
   * including null, and the getters return it unchanged.
   */
  private VideoAutoDownloadResolution videoAutoDownloadResolution = VideoAutoDownloadResolution.Low;
  private MeasureType measureType = MeasureType.METRIC;

  public boolean isAutoDownloadAndMix() {
    return autoDownloadAndMix;
  }

  public void setAutoDownloadAndMix(boolean autoDownloadAndMix) {
    this.autoDownloadAndMix = autoDownloadAndMix;
  }

  public boolean isDeleteTempVideoFiles() {
    return deleteTempVideoFiles;
  }

  public void setDeleteTempVideoFiles(boolean deleteTempVideoFiles) {
    this.deleteTempVideoFiles = deleteTempVideoFiles;
  }

  public boolean useBluetoothHeadsetIfConnected() {
    return useBluetoothHeadsetIfConnected;
  }

  public void setUseBluetoothHeadsetIfConnected(boolean useBluetoothHeadsetIfConnected) {
    this.useBluetoothHeadsetIfConnected = useBluetoothHeadsetIfConnected;
  }

  public VideoAutoDownloadResolution getVideoAutoDownloadResolution() {
    return videoAutoDownloadResolution;
  }
  public void setVideoAutoDownloadResolution(VideoAutoDownloadResolution videoAutoDownloadResolution) {
    this.videoAutoDownloadResolution = videoAutoDownloadResolution;
  }

  public boolean isTelemetryEnabled() {
    return enabledTelemetry;
  }
  public void setTelemetryEnabled(boolean b) {
    this.enabledTelemetry = b;
  }

  /**
   * Writes the same field that getMeasureType reads; no setter here is named after measureType
   * itself.
   */
  public void setTelemetryMeasure(MeasureType t) {
    this.measureType = t;
  }

  public MeasureType getMeasureType() {
    return measureType;
  }
}
