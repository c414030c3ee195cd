/*
 * Holds a snapshot of one connected camera: its video settings, SSID, battery, storage counts,
 * power and shutter state, and countdown timer. For video resolution, FPS and FOV it keeps the
 * current value as text, a list of selectable options and an availability flag. Voice control, LED
 * blink, orientation and beeps keep a text value and an availability flag. Every field is set only
 * through its own setter, and the Type tag is set only by the constructor.
 */
package com.telteren.myk.model;

import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.List;

public class CameraInfo {

  public Type getType() {
    return type;
  }

  /**
   * There is no setter for type, so it keeps the value given to the constructor, or null after the
   * no-arg constructor.
   */
  private Type type;

  /**
   * Stores only the tag; every other field keeps its Java default (0, false or null) until its
   * setter runs. Nothing in this class links the chosen Type to which fields are filled.
   */
  public CameraInfo(Type type) {
    this.type = type;
  }

  public String getVideoResolution() {
    return videoResolution;
  }

  public void setVideoResolution(String videoResolution) {
    this.videoResolution = videoResolution;
  }

  public String getVideoFPS() {
    return videoFPS;
  }

  public void setVideoFPS(String videoFPS) {
    this.videoFPS = videoFPS;
  }

  public String getVideoFov() {
    return videoFov;
  }

  public void setVideoFov(String videoFov) {
    this.videoFov = videoFov;
  }

  public String getSsid() {
    return ssid;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public long getTimeDiffWithCamera() {
    return timeDiffWithCamera;
  }

  public void setTimeDiffWithCamera(long timeDiffWithCamera) {
    this.timeDiffWithCamera = timeDiffWithCamera;
  }

  /**
   * Battery level and battery percentage are two separate ints; CameraSettingsView.showBattery
   * takes both, one for the icon level and one for the displayed percentage.
   */
  public int getBatteryLevel() {
    return batteryLevel;
  }

  public void setBatteryLevel(int batteryLevel) {
    this.batteryLevel = batteryLevel;
  }

  public int getBatteryPercentage() {
    return batteryPercentage;
  }

  public void setBatteryPercentage(int batteryPercentage) {
    this.batteryPercentage = batteryPercentage;
  }

  public long getVideosOnCard() {
    return videosOnCard;
  }

  public void setVideosOnCard(long videosOnCard) {
    this.videosOnCard = videosOnCard;
  }

  public long getVideoAvailable() {
    return videoAvailable;
  }

  public void setVideoAvailable(long videoAvailable) {
    this.videoAvailable = videoAvailable;
  }

  public boolean isCameraPowerOn() {
    return cameraPowerOn;
  }

  public void setCameraPowerOn(boolean cameraPowerOn) {
    this.cameraPowerOn = cameraPowerOn;
  }

  public boolean isShutterOn() {
    return shutterOn;
  }

  public void setShutterOn(boolean shutterOn) {
    this.shutterOn = shutterOn;
  }

  public String getCountDownTimer() {
    return countDownTimer;
  }

  public void setCountDownTimer(String countDownTimer) {
    this.countDownTimer = countDownTimer;
  }

  /**
   * The getters return the stored list reference and the setters store the caller's reference
   * directly, so changes made to the list through either side show up in this instance.
   */
  public List<SettingOption> getVideoResolutionOptions() {
    return videoResolutionOptions;
  }

  public void setVideoResolutionOptions(List<SettingOption> videoResolutionOptions) {
    this.videoResolutionOptions = videoResolutionOptions;
  }

  public List<SettingOption> getVideoFPSOptions() {
    return videoFPSOptions;
  }

  public void setVideoFPSOptions(List<SettingOption> videoFPSOptions) {
    this.videoFPSOptions = videoFPSOptions;
  }

  public List<SettingOption> getVideoFovOptions() {
    return videoFovOptions;
  }

  public void setVideoFovOptions(List<SettingOption> videoFovOptions) {
    this.videoFovOptions = videoFovOptions;
  }

  /**
   * Current settings are kept as Strings, which is the form the settings view setters such as
   * setResolutionText and setFpsText take.
   */
  private String videoResolution;
  private String videoFPS;
  private String videoFov;
  private String ssid;
  /**
   * The time difference, the card counts and the available-video value are longs, so large values
   * do not overflow an int; their units are not fixed here.
   */
  private long timeDiffWithCamera;
  private int batteryLevel;
  private int batteryPercentage;
  private long videosOnCard;
  private long videoAvailable;
  private boolean cameraPowerOn;
  private boolean shutterOn;
  private String countDownTimer;
  private List<SettingOption> videoResolutionOptions;
  private List<SettingOption> videoFPSOptions;
  private List<SettingOption> videoFovOptions;

  public boolean isVideoResolutionAvailable() {
    return videoResolutionAvailable;
  }

  public void setVideoResolutionAvailable(boolean videoResolutionAvailable) {
    this.videoResolutionAvailable = videoResolutionAvailable;
  }

  public boolean isVideoFPSAvailable() {
    return videoFPSAvailable;
  }

  public void setVideoFPSAvailable(boolean videoFPSAvailable) {
    this.videoFPSAvailable = videoFPSAvailable;
  }

  public boolean isVideoFovAvailable() {
    return videoFovAvailable;
  }

  public void setVideoFovAvailable(boolean videoFovAvailable) {
    this.videoFovAvailable = videoFovAvailable;
  }

  /**
   * The availability flags start as false, so a setting reads as unavailable until something sets
   * its flag to true.
   */
  private boolean videoResolutionAvailable;
  private boolean videoFPSAvailable;
  private boolean videoFovAvailable;

  public boolean isVoiceControlAvailable() {
    return voiceControlAvailable;
  }

  public void setVoiceControlAvailable(boolean voiceControlAvailable) {
    this.voiceControlAvailable = voiceControlAvailable;
  }

  public String getVoiceControl() {
    return voiceControl;
  }

  public void setVoiceControl(String voiceControl) {
    this.voiceControl = voiceControl;
  }

  public String getLedBlink() {
    return ledBlink;
  }

  public void setLedBlink(String ledBlink) {
    this.ledBlink = ledBlink;
  }

  public boolean isLedBlinkAvailable() {
    return ledBlinkAvailable;
  }

  public void setLedBlinkAvailable(boolean ledBlinkAvailable) {
    this.ledBlinkAvailable = ledBlinkAvailable;
  }

  public String getOrientation() {
    return orientation;
  }

  public void setOrientation(String orientation) {
    this.orientation = orientation;
  }

  public boolean isOrientationAvailable() {
    return orientationAvailable;
  }

  public void setOrientationAvailable(boolean orientationAvailable) {
    this.orientationAvailable = orientationAvailable;
  }

  public String getBeep() {
    return beep;
  }

  public void setBeep(String beep) {
    this.beep = beep;
  }

  public boolean isBeepsAvailable() {
    return beepsAvailable;
  }

  public void setBeepsAvailable(boolean beepsAvailable) {
    this.beepsAvailable = beepsAvailable;
  }

  /**
   * Each of these four settings pairs a String value with an availability flag; for beeps the
   * value is named beep and the flag beepsAvailable.
   */
  private String voiceControl;
  private boolean voiceControlAvailable;
  private String ledBlink;
  private boolean ledBlinkAvailable;
  private String orientation;
  private boolean orientationAvailable;
  private String beep;
  private boolean beepsAvailable;

  /**
   * Lists type, the three video settings with their options and availability flags, SSID, battery
   * level, the card counts, power, shutter and countdown timer. It leaves out timeDiffWithCamera,
   * batteryPercentage, and the voice control, LED blink, orientation and beeps values and flags.
   */
  @Override
  public String toString() {
    return "CameraInfo{" +
        "type=" + type +
        ", videoResolution='" + videoResolution + '\'' +
        ", videoFPS='" + videoFPS + '\'' +
        ", videoFov='" + videoFov + '\'' +
        ", ssid='" + ssid + '\'' +
        ", batteryLevel=" + batteryLevel +
        ", videosOnCard=" + videosOnCard +
        ", videoAvailable=" + videoAvailable +
        ", cameraPowerOn=" + cameraPowerOn +
        ", shutterOn=" + shutterOn +
        ", countDownTimer='" + countDownTimer + '\'' +
        ", videoResolutionOptions=" + videoResolutionOptions +
        ", videoFPSOptions=" + videoFPSOptions +
        ", videoFovOptions=" + videoFovOptions +
        ", videoResolutionAvailable=" + videoResolutionAvailable +
        ", videoFPSAvailable=" + videoFPSAvailable +
        ", videoFovAvailable=" + videoFovAvailable +
        '}';
  }

  /**
   * Leaves type null, so getType returns null for instances built this way.
   */
  public CameraInfo() {
  }

  /**
   * Has 25 constants: 15 for single values, 3 for the option lists and 7 for the availability
   * flags.
   */
  public enum Type {
    VIDEO_RESOLUTION,
    VIDEO_FPS,
    VIDEO_FOV,
    VOICE_CONTROL,
    LED_BLINK,
    ORIENTATION,
    BEEPS,
    SSID,
    TIME_DIFF,
    BATTERY,
    VIDEOS_ON_CARD,
    VIDEO_AVAILABLE,
    CAMERA_POWER,
    CAMERA_SHUTTER,
    COUNT_DOWN_TIMER,
    VIDEO_RESOLUTION_OPTIONS,
    VIDEO_FPS_OPTIONS,
    VIDEO_FOV_OPTIONS,
    VIDEO_RESOLUTION_AVAILABILITY,
    VIDEO_FPS_AVAILABILITY,
    VIDEO_FOV_AVAILABILITY,
    VOICE_CONTROL_AVAILABILITY,
    LED_BLINK_AVAILABILITY,
    ORIENTATION_AVAILABILITY,
    BEEPS_AVAILABILITY
  }
}
