/*
 * Folds single camera status values into a GoProCamera and records which CameraFields groups
 * changed. A caller passes one status id with a parser for its value; processCameraStatusUpdate
 * writes the value to the camera only when it differs, adds the affected groups to the caller's
 * changedFields set, then hands the id to the camera's own updateStatusField and puts ids that
 * neither side claimed into unknownKeyValues. Two values persist between calls: the last
 * mode-group value, which ids 43 and 44 combine into one mode, and the last encoded time string.
 * setAlwaysTrueForGpControl forces the readiness and preview flags on independently of any status
 * id.
 */
package com.torterex.wsdk.domain.camera.status;

import android.text.TextUtils;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraFwupdateOtaStatus;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class used by StatusUpdater methods to process camera status.
 *
 */
class StatusUpdateHelper {

    private static final String TAG = StatusUpdateHelper.class.getSimpleName();
    private static final boolean DEBUG_LOG = false;

    private final GoProCamera mCamera;
    private final ICameraModeMapper mCameraModeMapper;
    /**
     * Last value seen for id 43, starting at -1 so the first report always counts as a change; id
     * 44 reads it, so an id 44 that arrives before any 43 is mapped with a group of -1.
     */
    private final AtomicInteger mModeGroupValue;
    /**
     * Last raw string from id 40, compared before parsing so an unchanged report skips both the
     * parse and the change flag.
     */
    private final AtomicReference<String> mCameraTime;

    /**
     * @param camera
     * @param cameraModeMapper
     */
    public StatusUpdateHelper(GoProCamera camera, ICameraModeMapper cameraModeMapper) {
        super();
        mCamera = camera;
        mCameraModeMapper = cameraModeMapper;
        mModeGroupValue = new AtomicInteger(-1);
        mCameraTime = new AtomicReference<String>("%00%00%00%00%00%00");
    }

    /**
     * Set all conditions so that GP-Control features are enabled.
     * @param changedFields
     */
    public void setAlwaysTrueForGpControl (EnumSet<CameraFields> changedFields) {
        // Each flag is written only when it is currently false, so changedFields grows only on
        // real transitions; camera-ready and BOSS-ready share the CameraReady group, and attached
        // and on share CameraPower.
        if (!mCamera.isCameraReady()) {
            mCamera.setCameraReady(true);
            changedFields.add(CameraFields.CameraReady);
        }

        if (!mCamera.isBOSSReady()) {
            mCamera.setBOSSReady(true);
            changedFields.add(CameraFields.CameraReady);
        }

        if (!mCamera.isCameraAttached()) {
            mCamera.setCameraAttached(true);
            changedFields.add(CameraFields.CameraPower);
        }

        if (!mCamera.isCameraOn()) {
            mCamera.setCameraOn(true);
            changedFields.add(CameraFields.CameraPower);
        }

        // The preview flags are set through generic boolean setting keys and add nothing to
        // changedFields.
        if (!mCamera.isPreviewAvailable()) {
            mCamera.setBooleanSetting("is_preview_available", true);
        }

        if (!mCamera.isPreviewOn()) {
            mCamera.setBooleanSetting("is_preview_active", true);
        }

        // Looping is the one flag forced off rather than on, and its change is reported under
        // GeneralExtended.
        if (mCamera.isLoopingOn()) {
            mCamera.setIsLoopingOn(false);
            changedFields.add(CameraFields.GeneralExtended);
        }
    }

    /**
     * The local flag starts true only if the incoming set already holds both General and
     * GeneralExtended; most cases set that flag instead of touching changedFields, and both groups
     * are added once after the switch.
     */
    public void processCameraStatusUpdate(EnumSet<CameraFields> changedFields, Map<String, Number> unknownKeyValues, String messageId,
            StandardStatusCommand.IStatusValueParser statusValueParser) {
        boolean generalStatus = changedFields.contains(CameraFields.General);
        boolean extendedGeneralStatus = generalStatus && changedFields.contains(CameraFields.GeneralExtended);
        // Marks the id as handled here, so it is not reported as unknown even when
        // updateStatusField does not claim it.
        boolean valueUsed = false;

        int value;

        // camera time
        if ("40".equals(messageId)) {
            // Id 40 carries a string and returns early, so it never reaches updateStatusField or
            // unknownKeyValues.
            String newDateTimeEncoded = statusValueParser.getString(messageId);
            if (!TextUtils.equals(mCameraTime.get(), newDateTimeEncoded)) {
                mCameraTime.set(newDateTimeEncoded);
                // parseDateTime returns null for a string that does not split into seven pieces,
                // and that null is passed on to setCameraTime.
                final Date date = parseDateTime(newDateTimeEncoded);

                mCamera.setCameraTime(date);
                changedFields.add(CameraFields.BatteryLevelsAndTime);
            }
            return;
        }

        // Every other id is read as an int with a default of 0; this int is what updateStatusField
        // and unknownKeyValues receive, even for ids that a case below re-reads as a long or a
        // string.
        value = statusValueParser.getInt(0);
        switch (messageId) {
            case "8":
                // Flag-style ids treat any positive value as true, e.g. 2 gives true while 0 or -1
                // give false.
                if (mCamera.isCameraBusy() != (value > 0)) {
                    mCamera.setCameraBusy(value > 0);
                    extendedGeneralStatus = true;
                }
                valueUsed = true;
                break;
            case "82":
                if (mCamera.isCameraSystemReady() != (value > 0)) {
                    mCamera.setCameraSystemReady(value > 0);
                    changedFields.add(CameraFields.CameraReady);
                }
                valueUsed = true;
                break;
            case "10":
                if (mCamera.isShutterOn() != (value > 0)) {
                    mCamera.setShutterOn(value > 0);
                    extendedGeneralStatus = true;
                }
                valueUsed = true;
                break;
            case "43": {
                valueUsed = true;
                // A new group keeps the sub-mode of the camera's current mode: the mapper turns
                // the current mode back into a pair, and only its second part is reused with the
                // new group.
                if (value != mModeGroupValue.get()) {
                    mModeGroupValue.set(value);
                    Pair<Integer, Integer> cameraMode = mCameraModeMapper.getModeValue(mCamera.getMode());
                    CameraModes updatedMode = mCameraModeMapper.readModeFromValues(value, cameraMode.second);
                    mCamera.setMode(updatedMode);
                    changedFields.add(CameraFields.Mode);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "44":
                valueUsed = true;

                // Combines this sub-mode with the last stored group; unlike id 43, this case does
                // not set GeneralExtended.
                CameraModes updatedMode = mCameraModeMapper.readModeFromValues(mModeGroupValue.get(), value);
                if (mCamera.getMode() != updatedMode) {
                    mCamera.setMode(updatedMode);
                    changedFields.add(CameraFields.Mode);
                }
                break;
            case "2":
                valueUsed = true;
                if (mCamera.getCameraBatteryLevelRaw() != value) {
                    mCamera.setCameraBatteryLevel(value);
                    changedFields.add(CameraFields.BatteryLevelsAndTime);
                }
                break;
            case "70":
                valueUsed = true;
                if (mCamera.getCameraBatteryLevelFineGrained() != value) {
                    mCamera.setCameraBatteryLevelFineGrained(value);
                    changedFields.add(CameraFields.BatteryLevelsAndTime);
                }
                break;
            case "38": {
                valueUsed = true;
                long photosOnSdCard = statusValueParser.getLong(0);
                if (mCamera.getPhotosOnCard() != photosOnSdCard) {
                    mCamera.setPhotosOnCard(photosOnSdCard);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "39": {
                valueUsed = true;
                long videosOnSdCard = statusValueParser.getLong(0);
                if (mCamera.getVideoOnCard() != videosOnSdCard) {
                    mCamera.setVideoOnCard(videosOnSdCard);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "34": {
                valueUsed = true;
                long photosOnBoss = statusValueParser.getLong(0);
                if (mCamera.getPhotosAvailable() != photosOnBoss) {
                    mCamera.setPhotosAvailable(photosOnBoss);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "35": {
                valueUsed = true;
                // Seconds become whole minutes by integer division, e.g. 150 and 170 both give 2,
                // so a change of less than a minute may not register.
                long minutesAvailable = statusValueParser.getLong(0) / 60;
                if (mCamera.getVideoAvailable() != minutesAvailable) {
                    mCamera.setVideoAvailable(minutesAvailable);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "46":
                valueUsed = true;

                if (mCamera.isProtuneDefaultVideo() != (value > 0)) {
                    mCamera.setIsProtuneDefaultVideo(value > 0);
                    extendedGeneralStatus = true;
                }
                break;
            case "13": {
                valueUsed = true;
                long playbackPosition = statusValueParser.getLong(0);
                // The stored position is compared with the parsed long cast to int, while the
                // setter receives the full long.
                if (mCamera.getPlayBackPosition() != (int)playbackPosition) {
                    mCamera.setPlayBackPosition(playbackPosition);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "47":
                valueUsed = true;

                if (mCamera.isProtuneDefaultPhoto() != (value > 0)) {
                    mCamera.setIsProtuneDefaultPhoto(value > 0);
                    extendedGeneralStatus = true;
                }
                break;
            case "48":
                valueUsed = true;

                if (mCamera.isProtuneDefaultMultishot() != (value > 0)) {
                    mCamera.setIsProtuneDefaultMultishot(value > 0);
                    extendedGeneralStatus = true;
                }
                break;
            case "49":
                valueUsed = true;
                long multishotTime = statusValueParser.getLong(0);
                // Same int-cast comparison as the playback position.
                if (mCamera.getMultiShotCountdown() != (int)multishotTime) {
                    mCamera.setMultiShotCountdown(multishotTime);
                    extendedGeneralStatus = true;
                }
                break;
            case "54":
                valueUsed = true;
                // Here the parser default is -1 rather than 0, and the value is converted before
                // the comparison so both sides are in the same unit; for model 16, 64000 becomes
                // 64 and -1 becomes 0.
                long remainingSpace = fixSpaceAvailableIfNeeded(statusValueParser.getLong(-1));
                if (mCamera.getRemainingSpace() != remainingSpace) {
                    mCamera.setRemainingSpace(remainingSpace);
                    extendedGeneralStatus = true;
                }
                break;
            case "45":
                valueUsed = true;

                if (mCamera.isLocateOn() != (value > 0)) {
                    mCamera.setLocateOn(value > 0);
                    extendedGeneralStatus = true;
                }
                break;
            case "33": {
                valueUsed = true;
                // Card status is written without comparing against the stored value, so each
                // report flags GeneralExtended.
                SdCardStatus card1Status = SdCardStatus.fromValue(value);
                mCamera.setSdCardStatus(card1Status);
                extendedGeneralStatus = true;
                break;
            }
            case "80": {
                valueUsed = true;
                SdCardStatus card2Status = SdCardStatus.fromValue(value);
                mCamera.setSecondarySdCardStatus(card2Status);
                extendedGeneralStatus = true;
                break;
            }
            case "41": {
                // The camera is treated as being in OTA mode while it reports SMARTY_DOWNLOADING.
                valueUsed = true;
                boolean otaMode = value == CameraFwupdateOtaStatus.SMARTY_DOWNLOADING.value();
                if (mCamera.isInOtaMode() != otaMode) {
                    mCamera.setIsInOtaMode(otaMode);
                    extendedGeneralStatus = true;
                }
                break;
            }
            case "42": {
                valueUsed = true;

                // No state is kept, so every positive report adds OtaCancelled again, and zero or
                // negative values add nothing.
                if (value > 0)
                    changedFields.add(CameraFields.OtaCancelled);

                break;
            }
            case "62": {
                // Id 62 is only marked as used so it never lands in unknownKeyValues; nothing is
                // stored.
                valueUsed = true;
                break;
            }
            case "19": {
                valueUsed = true;
                // These setters return a boolean, and a change is flagged only when it is true.
                if (mCamera.setWirelessPairStatusState(value))
                    extendedGeneralStatus = true;
                break;
            }
            case "20": {
                valueUsed = true;
                if (mCamera.setWirelessPairStatusType(value))
                    extendedGeneralStatus = true;
                break;
            }
            case "29": {
                valueUsed = true;
                if (mCamera.setWlanSSID(statusValueParser.getString(messageId)))
                    extendedGeneralStatus = true;
                break;
            }
            case "61": {
                valueUsed = true;
                // Analytics readiness is reported under ServiceStatusUpdated rather than the
                // general groups.
                if (mCamera.setAnalyticsReady(value))
                    changedFields.add(CameraFields.ServiceStatusUpdated);
                break;
            }
            default:
                break;
        }

        // If any case set the flag, or the incoming set already held both groups, both General and
        // GeneralExtended end up present.
        if (extendedGeneralStatus) {
            changedFields.add(CameraFields.General);
            changedFields.add(CameraFields.GeneralExtended);
        }

        // The camera sees every id except 40, including ones handled above, and may add more
        // changed fields; its result matters only for the unknown check below.
        boolean superStatus = mCamera.updateStatusField(messageId, value, changedFields);

        if (!superStatus && !valueUsed) {
            // An id counts as unknown only when neither this switch nor updateStatusField claimed
            // it.
            unknownKeyValues.put(messageId, value);
        }
    }

    /**
     * Remaining space reported by model 16 cameras is divided by 1000.
     * @param available
     * @return
     */
    private long fixSpaceAvailableIfNeeded(long available) {
        // A null camera leaves the value unchanged; integer division truncates, e.g. 1999 becomes
        // 1.
        long fixedAvailable = available;
        if (mCamera != null && mCamera.getModel() == 16) {
            fixedAvailable = available / 1000L;
        }
        return fixedAvailable;
    }

    /**
     * Convert encoded date/time string to a Date object that describes the camera time.
     * @param encodedDateTime
     * @return
     */
    public static Date parseDateTime(String encodedDateTime) {
        // Splitting keeps the empty piece before the leading %, so a well-formed string gives
        // seven pieces: empty, then year offset, month, day, hour, minute and second, each in hex,
        // e.g. 1e parses to 30. A non-hex piece makes parseInt throw NumberFormatException.
        String[] pieces = TextUtils.split(encodedDateTime, "%");
        if (pieces != null && pieces.length == 7) {
            int month = Integer.parseInt(pieces[2], 16);
            /* since java date/time functions treat month as 0-11
             * - so decrease if month >= 1 (0 doesn't have any side effect)
             */
            month = (month >= 1) ? month -1 : month;
            // The calendar starts at the current instant in the default time zone, and
            // milliseconds are never reset, so the result carries the current millisecond.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 2000 + Integer.parseInt(pieces[1], 16));
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(pieces[3], 16));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pieces[4], 16));
            cal.set(Calendar.MINUTE, Integer.parseInt(pieces[5], 16));
            cal.set(Calendar.SECOND, Integer.parseInt(pieces[6], 16));

            return cal.getTime();
        }

        return null;
    }
}
