package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.VideoAutoDownloadResolution;

/**
 * Holds the settings screen fields. Several setters take the same types that AppSettings stores.
 */
public interface SettingsView {

  void setAutoMixEnabled(boolean b);

  Context getContext();

  /**
   * Measure unit and resolution use the MeasureType and VideoAutoDownloadResolution enums that
   * AppSettings holds.
   */
  void setMeasureUnit(MeasureType measureType);

  void setVideoResolution(VideoAutoDownloadResolution resolution);

  void setHeading(String heading);

  void setSubheading(String subheading);

  void setWarningText(String warningText);

  void setErrorText(String errorText);

  void setInfoText(String infoText);

  void setHelperText(String helperText);

  void setFooterText(String footerText);

  /**
   * The form is reset and submitted through separate calls.
   */
  void resetForm();

  void submitForm();

  void setTelemetryOn(boolean b);

  void setTempFileDeletion(boolean b);

  void setBluetoothHeadset(boolean b);

  void setAdvancedSync(boolean b);

  void setDebugMode(boolean b);

  void setManualMixOn(boolean b);

  void setVibration(boolean b);

  void setNotifications(boolean b);
}
