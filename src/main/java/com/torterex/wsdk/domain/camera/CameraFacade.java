/*
 * Turns the state of a GoProCamera into booleans and display strings for the UI, querying the
 * camera on every call instead of caching its values. The constructor resolves three SD-card
 * messages from the application context and builds a CameraBatteryHelper; later calls only read
 * from these and from the camera. Availability checks combine camera flags with isCommandAvailable
 * lookups, and the setting getters fetch the selected text by string key. Card-content methods
 * test the SD error, missing and full states (full meaning a present card with zero photos and
 * zero video minutes left), the capture mode and the shutter state to pick which count, timer or
 * message to show.
 */
package com.torterex.wsdk.domain.camera;

import android.content.Context;
import android.text.TextUtils;

import com.torterex.common.GPTextUtil;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;

import java.util.EnumSet;
import java.util.Locale;

/**
 * Presentation layer facade for displaying camera related data
 *
 */
public class CameraFacade {
    // Logging constants
    public static final String TAG = CameraFacade.class.getSimpleName();

    // Content formatting
    static final String FORMAT_CAM_BATTERY_CHARGING = "Charging (%d%%)";
    /**
     * The doubled percent sign prints a literal %, so 57 formats as "57%".
     */
    static final String FORMAT_CAM_BATTERY = "%d%%";

    /**
     * Both fields are zero-padded to two digits, so a countdown of 5 with 12 photos on the card
     * gives "05 | 12".
     */
    private static final String FORMAT_SELF_TIMER_DYNAMIC = "%02d | %02d";
    /**
     * The %s slot takes preformatted text: a duration string for night lapse, or the
     * getTimeLapseSeconds text for the static form, e.g. "0.5 | 03".
     */
    private static final String FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE = "%s | %02d";
    private static final String FORMAT_SELF_TIMER_STATIC = "%s | %02d";

    /**
     * Hours are unpadded and minutes padded, so 125 minutes gives "2H 05" here and "02:05" with
     * the detail format below.
     */
    private static final String FORMAT_VIDEO_REMAINING = "%dH %02d";
    private static final String FORMAT_VIDEO_REMAINING_DETAIL = "%02d:%02d";

    private static final long SD_MISSING = 65535;

    // Member Variables
    private final String mFull;
    /**
     * These localized SD-card messages are resolved once in the constructor and reused by every
     * text getter.
     */
    private final String mSdError;
    private final String mNoCard;

    /**
     * Every query reads from this camera. Only isShutterAvailable tests it for null, so the other
     * methods need a non-null camera.
     */
    private GoProCamera mCamera;

    /**
     * The application context is stored, so an Activity passed to the constructor is not retained;
     * it is used later for the charging and unknown strings.
     */
    private Context mContext;


    /**
     * Supplies the percentage and charging state used by getCameraBatteryText when the model is
     * not 1.
     */
    private CameraBatteryHelper mCameraBatteryHelper;


    /**
     * Constructor
     *
     * @param app    Application context
     * @param camera Reference to the camera object for which to extract field data
     */
    public CameraFacade(Context app, GoProCamera camera) {
        mCamera = camera;
        mContext = app.getApplicationContext();

        mFull = mContext.getString(R.string.sd_card_full);
        mSdError = mContext.getString(R.string.sd_card_error);
        mNoCard = mContext.getString(R.string.no_sd_card);

        mCameraBatteryHelper = new CameraBatteryHelper(mCamera);
    }

    public GpVersion getDualHeroBacPacVersion() {
        return mCamera.getDualHeroBacPacVersion();
    }

    public boolean isShutterOn() {
        return mCamera.isShutterOn();
    }

    @Deprecated
    public String getCameraName() {
        return mCamera.getName();
    }

    public String getBacPacSSID() {
        return mCamera.getBacPacSSID();
    }

    public CameraModes getMode() {
        return mCamera.getMode();
    }

    public boolean isWifiSignalLow() {
        // Levels 0 and 1 count as low; 2 and above do not.
        return mCamera.getWifiLevel() <= 1;
    }

    public boolean isBatteryLow() {
        // Low means a coarse level of 0 or below, as decided by isBatteryLow(int) at the end of
        // the class.
        return isBatteryLow(getCameraBatteryLevel());
    }

    @Deprecated
    public boolean isSecondaryCameraBatteryLow() {
        return isBatteryLow(mCamera.getSecondaryCameraBatteryLevel());
    }

    public boolean isCameraReadyForPreview() {
        // All six conditions must hold. The && chain stops at the first false one, so an
        // unsupported preview command skips the other state queries.
        return mCamera.isCommandAvailable("GPCAMERA_PREVIEW_ENABLED")
                && mCamera.isCameraAttached()
                && mCamera.isCameraReady()
                && mCamera.isCameraSystemReady()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn();
    }

    public boolean isCameraBatteryLowOta() {
        int fineGrainedBatteryLevel = mCamera.getCameraBatteryLevelFineGrained();
        // A negative fine-grained level means none is reported. Otherwise anything below 40 is
        // low, so 39 is low and 40 is not. The fallback treats coarse levels 0 and 1 as low, which
        // is wider than isBatteryLow.
        if (fineGrainedBatteryLevel >= 0) {
            return (fineGrainedBatteryLevel < 40);
        }
        else {
            // No fine grained level available, fall back to the coarse battery level
            return (getCameraBatteryLevel() <= 1);
        }
    }

    public boolean isShutterAvailable() {
        // The null check must stay first so the chain stops before any call on mCamera. The
        // secondary-card conditions apply only when the camera reports secondary SD support. A
        // busy camera, in the sense of this class's isCameraBusy, still allows the shutter in the
        // listed modes.
        return mCamera != null &&
                mCamera.isCommandAvailable("GPCAMERA_SHUTTER") &&
                mCamera.isCameraAttached() &&
                mCamera.isBOSSReady() &&
                mCamera.isCameraOn() &&
                (mCamera.getPrimarySdCardStatus() != SdCardStatus.Full) &&
                (mCamera.getPrimarySdCardStatus() != SdCardStatus.Missing) &&
                (!mCamera.isSecondarySdSupported() || mCamera.getSecondarySdCardStatus() != SdCardStatus.Full) &&
                (!mCamera.isSecondarySdSupported() || mCamera.getSecondarySdCardStatus() != SdCardStatus.Missing) &&
                (!isCameraBusy() ||
                        mCamera.getMode() == CameraModes.SelfTimer ||
                        mCamera.getMode() == CameraModes.TimeLapse ||
                        mCamera.getMode() == CameraModes.NightLapse ||
                        mCamera.getMode() == CameraModes.VideoTimeLapse ||
                        mCamera.getMode() == CameraModes.ContinuousShot ||
                        mCamera.getMode() == CameraModes.VideoPlusPhoto);
    }

    public boolean isCameraBusy() {
        CameraModes curMode = mCamera.getMode();
        boolean isMultiShot = false;
        CameraModes.ModeGroup modeGroup = mCamera.getModeGroup(curMode);

        // Busy counts only in the Multishot and Photo mode groups, so a busy camera in another
        // group returns false here. isControlsAvailable instead uses the camera's raw busy flag.
        if (modeGroup == CameraModes.ModeGroup.Multishot || modeGroup == CameraModes.ModeGroup.Photo) {
            isMultiShot = true;
        }
        return mCamera.isCameraBusy() && isMultiShot;
    }

    public boolean isControlsAvailable() {
        // Controls need the shutter off and the raw busy flag clear in any mode, unlike the
        // mode-filtered isCameraBusy above.
        return mCamera.isCameraAttached()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn()
                && !mCamera.isShutterOn()
                && !mCamera.isCameraBusy()
                && !mCamera.is3dCamerasIncompatible();
    }

    public boolean isMediaAvailable() {
        // Media also needs a card present and either variant of the media-list command.
        return isControlsAvailable() && !isSDMissing() &&
                (mCamera.isCommandAvailable("GPCAMERA_MEDIA_LIST") || mCamera.isCommandAvailable("GPCAMERA_MEDIA_LIST_EX"));
    }

    public boolean isHiLightAvailable() {
        // Tagging a moment needs the shutter on. The playback and photo variants below need it
        // off.
        return isShutterOn() && mCamera.isCommandAvailable("GPCAMERA_TAG_MOMENT");
    }

    public boolean isHiLightDuringPlaybackAvailable() {
        return !isShutterOn() && mCamera.isCommandAvailable("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT");
    }

    public boolean isPhotoHiLightAvailable() {
        return !isShutterOn() && mCamera.isCommandAvailable("GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT");
    }

    public boolean isOnlyBatteryOrTimeChanged(EnumSet<CameraFields> changed) {
        // True only when BatteryLevelsAndTime is the sole entry; an empty set, or one with any
        // other field, gives false.
        return changed.contains(CameraFields.BatteryLevelsAndTime) && changed.size() == 1;
    }

    public String getVideoWhiteBalanceText() {
        // White balance is read from a separate setting key for video, photo and multi-shot.
        return mCamera.getSettingSelectedText("11");
    }

    public String getPhotoWhiteBalanceText() {
        return mCamera.getSettingSelectedText("22");
    }

    public String getMultiShotWhiteBalanceText() {
        return mCamera.getSettingSelectedText("35");
    }

    public int getCameraMajorVersion() {
        // A missing version object yields 0, so callers cannot tell it apart from a real major or
        // minor version of 0.
        return mCamera.getCameraVersionObj() == null ? 0 : mCamera.getCameraVersionObj().getMajorVersion();
    }

    public int getCameraMinorVersion() {
        return mCamera.getCameraVersionObj() == null ? 0 : mCamera.getCameraVersionObj().getMinorVersion();
    }

    public String getCameraVersion() {
        return mCamera.getCameraVersion();
    }

    public String getBacPacVersion() {
        return mCamera.getWiFiFwVersion();
    }

    public String getFieldOfViewText(boolean shortName) {
        GoProSetting setting = mCamera.findSetting("4");
        // Returns "" when the setting is absent. The short form keeps only the first character, so
        // "Wide" becomes "W"; a null or empty name is returned unchanged.
        if (null == setting) {
            return "";
        }

        String text = setting.getSelectedName();
        if (shortName && !TextUtils.isEmpty(text)) {
            text = text.substring(0, 1);
        }

        return text;
    }

    public String getBurstRateText() {
        // Model 1 gets the fixed text "10/1" instead of setting 29.
        if (mCamera.getModel() == 1) {
            return "10/1";
        }
        return mCamera.getSettingSelectedText("29");
    }

    public String getFrameRateText() {
        return mCamera.getSettingSelectedText("3");
    }

    public String getVideoPlusPhotoRateText() {
        return mCamera.getSettingSelectedText("7");
    }

    public String getVideoTimelapseRateText() {
        return mCamera.getSettingSelectedText("5");
    }

    public String getVideoLoopingText() {
        return mCamera.getSettingSelectedText("6");
    }

    public String getPhotoResolutionText() {
        return mCamera.getSettingSelectedText("17");
    }

    public String getContinuousRateText() {
        return mCamera.getSettingSelectedText("18");
    }

    public String getShutterExposureText() {
        return mCamera.getSettingSelectedText("19");
    }

    public String getVideoResolutionText() {
        // Model 1 reads the key "camera/VR" rather than "2".
        if (mCamera.getModel() == 1) {
            return mCamera.getSettingSelectedText("camera/VR");
        }

        return mCamera.getSettingSelectedText("2");
    }

    public String getMultiShotResolutionText() {
        // Falls back to the photo resolution when the camera has no multi-shot resolution setting
        return mCamera.findSetting("28") != null ?
                mCamera.getSettingSelectedText("28") :
                getPhotoResolutionText();
    }

    public String getMultiShotShutterExposureText() {
        return mCamera.getSettingSelectedText("31");
    }

    public String getTimeLapseSeconds() {
        int value = mCamera.getSettingSelectedValue("30");
        // A selected value of 0 displays as "0.5"; other values print as whole numbers, so 5 gives
        // "5".
        if (value == 0) return "0.5"; // spl case
        return String.valueOf(value);
    }

    public String getTimeLapseText() {
        return mCamera.getSettingSelectedText("30");
    }

    public String getNightLapseText() {
        return mCamera.getSettingSelectedText("32");
    }

    public String getVideosAvailable() {
        // An SD error takes precedence over a missing card. Otherwise 90 minutes left gives "1H
        // 30".
        if (mCamera.isSdError()) {
            return mSdError;
        } else if (mCamera.isSdMissing()) {
            return mNoCard;
        } else {
            return conversionVideo(mCamera.getVideoAvailable(), FORMAT_VIDEO_REMAINING);
        }
    }

    public String getVideoDetailsExpanded() {
        // Joins the playback time, always formatted with hours, to the detailed remaining time,
        // e.g. "<time> / 01:30" for 90 minutes; it gives "" when the card is missing or in error.
        return mCamera.isSdMissing() || mCamera.isSdError() ?
                "" : getCountDownTimerAsString(true) + " / " + getVideosAvailableDetail();
    }

    public String getVideosAvailableDetail() {
        return getVideosAvailableDetail(mCamera.getPhotosAvailable(), mCamera.getVideoAvailable());
    }

    @Deprecated
    public String getSecondaryVideosAvailableDetail() {
        return getVideosAvailableDetail(mCamera.getSecondaryCameraAvailablePhotoCount(), mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

    private String getVideosAvailableDetail(long photosAvailable, long videoAvailable) {
        // A present card with no photos and no video left shows "00:00".
        if (isSDFull(photosAvailable, videoAvailable)) {
            return "00:00";
        }

        return conversionVideo(videoAvailable, FORMAT_VIDEO_REMAINING_DETAIL);
    }

    public String getPhotosAvailable() {
        if (mCamera.isSdError()) {
            return mSdError;
        } else if (mCamera.isSdMissing()) {
            return mNoCard;
        } else {
            return String.valueOf(mCamera.getPhotosAvailable());
        }
    }

    public String getPhotosAvailableDetail() {
        return getPhotosAvailableDetail(mCamera.getPhotosAvailable(), mCamera.getVideoAvailable());
    }

    private String getPhotosAvailableDetail(long photosAvailable, long videoAvailable) {
        // A missing card is not reported here: isSDFull is false without a card, so the raw count
        // prints.
        if (mCamera.isSdError()) {
            return mSdError;
        }

        return isSDFull(photosAvailable, videoAvailable) ? mFull : String.valueOf(photosAvailable);
    }

    public String getPhotosOnCard() {
        return getPhotosOnCard(mCamera.getPhotosOnCard());
    }

    private String getPhotosOnCard(long photosOnCard) {
        return onSDCard(photosOnCard);
    }

    public String getVideosOnCard() {
        return getVideosOnCard(mCamera.getVideoOnCard());
    }

    private String getVideosOnCard(long videoOnCard) {
        return onSDCard(videoOnCard);
    }

    /**
     * Shared by the photo and video counts: an error wins over a missing card, and otherwise the
     * count prints as text.
     */
    private String onSDCard(long videoOnCard) {
        if (mCamera.isSdError()) {
            return mSdError;
        } else if (mCamera.isSdMissing()) {
            return mNoCard;
        }

        return String.valueOf(videoOnCard);
    }

    public boolean isSDMissing() {
        return mCamera.isSdMissing();
    }

    public boolean isSDFull() {
        return mCamera.isSdFull();
    }

    public boolean isCameraOn() {
        return mCamera.isCameraOn();
    }

    private boolean isSDFull(long photosAvailable, long videoAvailable) {
        // Both counts must be zero on a present card, so 0 photos with some video minutes left is
        // not full.
        return !mCamera.isSdMissing() && photosAvailable == 0 && videoAvailable == 0;
    }

    @Deprecated
    public boolean is3dReady() {
        return mCamera.is3dReady();
    }

    public String getContentOnCard() {
        if (mCamera.isSdError()) {
            return mSdError;
        }
        // This overload takes video before photos, while getContentOnCardDetail takes photos
        // first, so the argument order differs between them.
        return getContentOnCard(
                mCamera.getMode(),
                mCamera.getVideoOnCard(),
                mCamera.getPhotosOnCard(),
                mCamera.getPhotosAvailable(),
                mCamera.getVideoAvailable());
    }

    @Deprecated
    public String getContentOnCardSecondary() {
        return getContentOnCard(
                (mCamera.getMode() == CameraModes.DualHero ? CameraModes.Photo : mCamera.getMode()),
                mCamera.getSecondaryCameraStoredVideoCount(),
                mCamera.getSecondaryCameraStoredPhotoCount(),
                mCamera.getSecondaryCameraAvailablePhotoCount(),
                mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

    private String getContentOnCard(CameraModes mode, long videoOnCard, long photosOnCard, long photoAvailable, long videoAvailable) {
        // Computed up front for the photo-style branches: the full message on a full card,
        // otherwise the on-card count, with error and missing handled by onSDCard.
        String photosText = isSDFull(photoAvailable, videoAvailable) ? mFull : getPhotosOnCard(photosOnCard);
        switch (mode) {
            case Video:
            case DualHero:
            case VideoPlusPhoto:
            case VideoTimeLapse:
            case Looping:
                // While the shutter is on, the video modes show the playback time from
                // getCountDownTimerAsString instead of a count, even on a full card.
                if (isShutterOn()) return getCountDownTimerAsString();
                return isSDFull(photoAvailable, videoAvailable) ? mFull : getVideosOnCard(videoOnCard);
            case TimeLapse:
                if (!isShutterOn()) return photosText;
                int value = mCamera.getSettingSelectedValue("30");
                // Setting 30 values up to 2 show the fixed interval text, so 0 with 3 photos gives
                // "0.5 | 03". Larger values show the live countdown, so a countdown of 7 gives "07
                // | 03".
                if (value <= 2)
                    return String.format(Locale.US, FORMAT_SELF_TIMER_STATIC, getTimeLapseSeconds(), photosOnCard);
                else
                    return String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC, getCountDownTimer(), photosOnCard);
            case NightLapse:
                if (!isShutterOn()) return photosText;
                // The countdown is formatted as a duration that always includes minutes, followed
                // by the stored photo count.
                return String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE,
                        GPTextUtil.getDurationString(getCountDownTimer(), GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES),
                        photosOnCard);
            case SelfTimer:
                // Self timer shows only the bare countdown number while the shutter is on.
                return isShutterOn() ? String.valueOf(getCountDownTimer()) : photosText;
            case Photo:
            case ContinuousShot:
            case Night:
            case Burst:
                return photosText;
            case Settings:
                return "";
            default:
                return photosText;
        }
    }

    public String getContentOnCardExpanded() {
        return getContentOnCardDetail(
                mCamera.getMode(),
                mCamera.getPhotosOnCard(),
                mCamera.getVideoOnCard(),
                mCamera.getPhotosAvailable(),
                mCamera.getVideoAvailable());
    }

    @Deprecated
    public String getSecondaryContentOnCardExpanded() {
        return getContentOnCardDetail(
                (mCamera.getMode() == CameraModes.DualHero ? CameraModes.Photo : mCamera.getMode()),
                mCamera.getSecondaryCameraStoredPhotoCount(),
                mCamera.getSecondaryCameraStoredVideoCount(),
                mCamera.getSecondaryCameraAvailablePhotoCount(),
                mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

    private String getContentOnCardDetail(CameraModes mode, long photosOnCard, long videoOnCard, long photosAvailable, long videoAvailable) {
        // Error, missing and full are checked before the mode, so every mode, Settings included,
        // shows these messages first.
        if (mCamera.isSdError()) {
            return mSdError;
        }
        if (isSDMissing()) {
            return mNoCard;
        }

        if (isSDFull(photosAvailable, videoAvailable)) {
            return mFull;
        }

        switch (mode) {
            case Video:
            case DualHero:
            case VideoPlusPhoto:
            case VideoTimeLapse:
            case Looping:
                // Video modes show only the stored video count; unlike getContentOnCard, no
                // playback time is shown while recording.
                return getVideosOnCard(videoOnCard);
            case TimeLapse:
                String result;
                String photosOnCardText = getPhotosOnCard(photosOnCard);
                String availablePhotos = getPhotosAvailableDetail(photosAvailable, videoAvailable);
                // When the shutter is off, this shows stored over available, e.g. "12 / 340".
                result = photosOnCardText + " / " + availablePhotos;
                if (!isShutterOn()) return result;
                int value = mCamera.getSettingSelectedValue("30");
                if (value <= 2)
                    return String.format(Locale.US, FORMAT_SELF_TIMER_STATIC, getTimeLapseSeconds(), photosOnCard);
                else
                    return String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC, getCountDownTimer(), photosOnCard);
            case NightLapse:
                String result2;
                String photosOnCardTextNight = getPhotosOnCard(photosOnCard);
                String availablePhotosNight = getPhotosAvailableDetail(photosAvailable, videoAvailable);
                result2 = photosOnCardTextNight + " / " + availablePhotosNight;
                if (!isShutterOn()) return result2;
                return String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE,
                        GPTextUtil.getDurationString(getCountDownTimer(), GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES),
                        photosOnCard);
            case Photo:
            case ContinuousShot:
            case Night:
            case Burst:
                // Photo-style modes concatenate the raw numbers, since the error, missing and full
                // cases were already handled above.
                return photosOnCard + " / " + photosAvailable;
            case Settings:
                return "";
            default:
                // Unlisted modes show the bare countdown while the shutter is on, and stored over
                // available otherwise.
                return isShutterOn() ? String.valueOf(getCountDownTimer()) : photosOnCard + " / " + photosAvailable;
        }
    }

    public int getCameraBatteryLevel() {
        return mCamera.getCameraBatteryLevel();
    }

    public int getCameraBatteryLevelPercent() {
        return mCameraBatteryHelper.getCameraBatteryLevelPercentage();
    }

    public boolean isCameraCharging() {
        return mCameraBatteryHelper.isCharging();
    }

    public String getCameraBatteryText() {
        if (mCamera.getModel() == 1) {
            return getCameraBatteryTextHero2();
        }
        else {
            // Charging takes precedence over the level. A negative percentage from the helper
            // shows the unknown string.
            if (isCameraCharging()) {
                return mContext.getString(R.string.charging);
            }
            else {
                int value = mCameraBatteryHelper.getCameraBatteryLevelPercentage();
                return (value >= 0) ? String.format(Locale.US, FORMAT_CAM_BATTERY, value) : mContext.getString(R.string.unknown);
            }
        }
    }

    private String getCameraBatteryTextHero2() {
        String batteryStatus = null;

        int batteryRaw = mCamera.getCameraBatteryLevelRaw();
        if ((batteryRaw & 0x80) != 0) {
            // If the camera is charging, the MSB b7 is set, and the remaining 7 bits, b6-b0, give
            // the battery level in percent. For example, a raw value of 0x87 ('1000 0111') means
            // the camera battery is charging and the level is 7 percent.
            batteryStatus = String.format(Locale.US, FORMAT_CAM_BATTERY_CHARGING, (batteryRaw & 0x7F));
        } else {
            // Otherwise, the device is not charging and the value is just the battery level %.
            batteryStatus = String.format(Locale.US, FORMAT_CAM_BATTERY, batteryRaw);
        }

        return batteryStatus;
    }

    public String getBacPacBatteryText() {
        final int powerSource = mCamera.getBacPacBatteryLevel();
        String text;
        // 255 and 253 both show charging, 254 shows a fixed power-source message, and any other
        // value prints as a percent, so 80 gives "80%".
        if ((powerSource == 255) || (powerSource == 253)) {
            text = mContext.getString(R.string.charging);
        }
        else if (powerSource == 254) {
            text = "Using Camera Power";
        }
        else {
            text = Integer.toString(powerSource) + "%";
        }
        return text;
    }

    private int getCountDownTimer() {
        // The multi-shot countdown feeds the time-lapse, night-lapse and self-timer displays.
        return mCamera.getMultiShotCountdown();
    }

    public String getCountDownTimerAsString() {
        return getCountDownTimerAsString(false);
    }

    public String getCountDownTimerAsString(boolean forceHHMM) {

        // Reads the playback position in seconds. Below 3600 the minutes format is used unless
        // hours are forced, so 3599 stays in minutes and 3600 switches to hours.
        int seconds = mCamera.getPlayBackPosition();
        if(seconds < 60 * 60 && !forceHHMM) {
            return GPTextUtil.getDurationString(seconds, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES);
        }
        else {
            return GPTextUtil.getDurationString(seconds, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_HOURS);
        }

    }

    private String conversionVideo(long minutes, String format) {
        // The long is narrowed to int before it is split into hours and remaining minutes, so 125
        // gives 2 and 5. On a formatting exception the stack trace is printed and "" is returned.
        int time = (int) minutes;
        String result = "";
        try {
            int hours = time / 60;
            int mins = (time % 60);

            result = String.format(Locale.US, format, hours, mins);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public long getFreeSpaceBytes() {
        // Remaining space is scaled by 1024, so 2048 gives 2097152 bytes; the L suffix keeps the
        // multiplication in long.
        return mCamera.getRemainingSpace() * 1024L;
    }

    private boolean isBatteryLow(int level) {
        // Only 0 or below counts as low, so level 1 is not low here, although the fallback in
        // isCameraBatteryLowOta treats it as low.
        return level <= 0;
    }
}
