package com.torterex.wsdk.domain.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.SafeStateObservable;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModel;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.features.CameraFeatureManager;
import com.torterex.wsdk.domain.camera.features.ExposureSelectFeature;
import com.torterex.wsdk.domain.camera.features.contract.CameraFeature;
import com.torterex.wsdk.domain.camera.network.wifi.CameraNetworkMonitorImpl;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.operation.IpAddressLookupCommand;
import com.torterex.wsdk.domain.camera.operation.control.GpControlGateway;
import com.torterex.wsdk.domain.camera.operation.media.GpMediaGateway;
import com.torterex.wsdk.domain.camera.operation.setting.GpSettingGateway;
import com.torterex.wsdk.domain.camera.operation.setup.GpSetupGateway;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.ISettingObserver;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;
import com.torterex.wsdk.domain.camera.status.ExposureSelectUpdater;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.IRadioInfoState;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.StandardStatusCommand;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Represents a GoPro camera
 * <p>
 * The GoProCamera supplies access to the state, settings and commands of a GoPro camera. To register and unregister for
 * model update callbacks see {@link #registerObserver(ICameraObserver)}
 * </p>
 *
 */
public class GoProCamera extends SafeStateObservable<ICameraObserver> implements ICameraCommandSender, IRadioInfoState {

    public final static String TAG = GoProCamera.class.getSimpleName();

    /**
     * Battery and Wi-Fi thresholds are small two-state machines. Each update() swaps the owning
     * field to the opposite instance and broadcasts that state's action only on a transition.
     * Listeners therefore get one intent per crossing, not one per status report.
     */
    private class OkayBatteryState implements CameraLowThresholdState {

        @Override
        public boolean isLow() {
            return false;
        }

        @Override
        public void update() {
            if (mCameraBatteryHelper.isCameraBatteryLow()) {
                mBatteryState = mLowBatteryState;
                onCameraThresholdStateChange(mBatteryState);
            }
        }

        @Override
        public String getAction() {
            return "gopro.intent.action.BATTERY_OKAY";
        }

    }

    private class SecondaryOkayBatteryState implements CameraLowThresholdState {

        @Override
        public boolean isLow() {
            return false;
        }

        @Override
        public void update() {
            if (mCameraBatteryHelper.isSecondaryCameraBatteryLow()) {
                mSecondaryBatteryState = mSecondaryLowBatteryState;
                onCameraThresholdStateChange(mSecondaryBatteryState);
            }
        }

        @Override
        public String getAction() {
            return "gopro.intent.action.SECONDARY_BATTERY_OKAY";
        }
    }

    private class LowBatteryState implements CameraLowThresholdState {

        @Override
        public boolean isLow() {
            return true;
        }

        @Override
        public void update() {
            // Leaving the low state is decided here by a level of 2 or more. Entering it is
            // decided by the helper's own low test.
            if (mCameraBatteryHelper.getCameraBatteryLevel() >= 2) {
                mBatteryState = mOkayBatteryState;
                onCameraThresholdStateChange(mBatteryState);
            }
        }

        @Override
        public String getAction() {
            return "gopro.intent.action.BATTERY_LOW";
        }

    }

    private class SecondaryLowBatteryState implements CameraLowThresholdState {

        @Override
        public boolean isLow() {
            return true;
        }

        @Override
        public void update() {
            // getSecondaryCameraBatteryLevel returns -1 when the value is missing or its setting
            // is hidden. The secondary state therefore stays low until a real level of 2 or more
            // arrives.
            if (getSecondaryCameraBatteryLevel() >= 2) {
                mSecondaryBatteryState = mSecondaryOkayBatteryState;
                onCameraThresholdStateChange(mSecondaryBatteryState);
            }
        }

        @Override
        public String getAction() {
            return "gopro.intent.action.SECONDARY_BATTERY_LOW";
        }
    }

    private class OkayWifiState implements CameraLowThresholdState {

        @Override
        public boolean isLow() {
            return false;
        }

        @Override
        public void update() {
            // Wi-Fi uses a gap: it goes low at 1 or below and turns okay again only at 3 or above.
            // A level of 2 keeps whichever state is current. A signal swinging between 1 and 2
            // therefore broadcasts WIFI_LOW once, not on every swing.
            if (getWifiLevel() <= 1) {
                mWifiState = mLowWifiState;
                onCameraThresholdStateChange(mWifiState);
            }
        }

        @Override
        public String getAction() {
            return "gopro.intent.action.WIFI_OKAY";
        }

    }

    private class LowWifiState implements CameraLowThresholdState {

        @Override
        public boolean isLow() {
            return true;
        }

        @Override
        public void update() {
            if (getWifiLevel() >= 3) {
                mWifiState = mOkayWifiState;
                onCameraThresholdStateChange(mWifiState);
            }
        }

        @Override
        public String getAction() {
            return "gopro.intent.action.WIFI_LOW";
        }

    }

    /**
     * isLow reports which side of the threshold the state is on. update re-checks the current
     * level and may replace the owning field with the other instance. getAction names the local
     * broadcast that is sent on entering the state.
     */
    private interface CameraLowThresholdState {

        public boolean isLow();

        public void update();

        String getAction();

    }

    private final String mGuid;
    private final Context mContext;
    private final CameraBatteryHelper mCameraBatteryHelper;
    private final ICameraCommandSender mCommandSenderManager;
    private final IStatusUpdater mStatusUpdaterManager;
    private final CameraEvents mCommandEvents;
    private final Collection<SettingSection> mSettingsSections;
    private final Collection<GoProSetting> mSettingFlatList;
    private final Map<String, String> mCommandUrlsById;
    private final List<SettingBlackList> mFilters;
    private final HashSet<String> mFilterStatusConditions;
    private final EnumSet<CameraModes> mModes;
    private final EnumSet<CameraCapability> mCameraCapabilities;
    private final CameraFacade mCameraFacade;
    private final ICameraStatusCommand mStandardStatus;
    private final List<CameraFeature> mCameraFeatures;
    private final ArrayMap<String, CameraFeature> mCameraFeatureMap;

    private final long mPreviewStreamBufferingThresholdUs;
    private final String mName;
    private final String mModelString;
    private final String mBacPacSSID;
    private final String mWifiMacAddress;
    private final boolean mHasDefaultWifiPassword;
    private final String mCameraVersion;
    private final String mCameraSerialNumber;
    private final GpVersion mCameraVersionGP;
    private final int mModel;
    private final String mWiFiFwVersion;

    private final Map<String, String> mOverrideSettingUrlsById;

    private volatile long mPlaybackPosition = 0;
    private volatile long mMultiShotCountdown = 0;
    private volatile long mPhotosOnCard;
    private volatile long mPhotosAvailable;
    private volatile long mVideoOnCard;
    private volatile long mVideoAvailable;
    /**
     * -1 until a value is first set.
     */
    private volatile long mRemainingSpace = -1;
    private volatile boolean mIsFinished = false;
    private volatile CameraModes mMode = CameraModes.Unknown;
    private volatile SdCardStatus mSdCardStatus = SdCardStatus.OK;
    private boolean mSecondarySdSupported = false;
    private volatile SdCardStatus mSecondarySdCardStatus = SdCardStatus.OK;
    private volatile boolean mIsProtuneDefaultVideo = false;
    private volatile boolean mIsProtuneDefaultPhoto = false;
    private volatile boolean mIsProtuneDefaultMultishot = false;
    private volatile boolean mLocateOn = false;
    private volatile boolean mIsInOtaMode = false;
    private volatile boolean mIsLoopingOn = false;
    private volatile boolean mCameraBusy;
    private volatile boolean mCameraOn = true;
    private volatile boolean mCameraAttached = false;
    private volatile boolean mCameraReady = false;
    private volatile boolean mBOSSReady = false;
    private volatile boolean mCameraSystemReady = true;
    private volatile boolean mPreviewSupported = true;
    private volatile boolean mShutterOn;
    private volatile boolean mIs360Camera = false;
    private volatile int mBacPacBatteryLevel = 0;
    /**
     * -1 until the camera first reports a level. getCameraBatteryLevel reads through the battery
     * helper, not this raw field.
     */
    private volatile int mCameraBatteryLevel = -1;
    private volatile int mCameraBatteryLevelFineGrained = -1;
    private volatile int mWifiLevel = 0;
    private volatile int mWirelessPairStatusType = -1;
    private volatile int mWirelessPairStatusState = -1;

    private volatile Date mCameraTime = new Date();
    private volatile String mBluetoothAddress = "";

    private final CameraLowThresholdState mLowBatteryState = new LowBatteryState();

    private final CameraLowThresholdState mOkayBatteryState = new OkayBatteryState();

    /**
     * Starts in the okay state, so no low broadcast is sent until a level actually crosses the
     * threshold.
     */
    private CameraLowThresholdState mBatteryState = mOkayBatteryState;


    private final CameraLowThresholdState mSecondaryLowBatteryState = new SecondaryLowBatteryState();

    private final CameraLowThresholdState mSecondaryOkayBatteryState = new SecondaryOkayBatteryState();

    private CameraLowThresholdState mSecondaryBatteryState = mSecondaryOkayBatteryState;

    private final CameraLowThresholdState mLowWifiState = new LowWifiState();

    private final CameraLowThresholdState mOkayWifiState = new OkayWifiState();

    private CameraLowThresholdState mWifiState = mOkayWifiState;

    private final ICameraModeMapper mCameraModeMapper;
    /**
     * Holds the set of timer ids from {@link #startStatusUpdating()} that are polling. Status polling is stopped once
     * the set becomes empty.
     */
    private Set<String> mTimers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Concurrent maps let getters read while status and setting updates write.
     */
    private Map<String, Number> mExtendedSettings = new ConcurrentHashMap<>();
    private Map<String, Number> mCurrentStatuses = new ConcurrentHashMap<>();
    private final IRadioInfoState mRadioInfoStates;

    private final CommandBouncerDefault mBouncer = new CommandBouncerDefault();
    private final IpAddressLookupCommand mIpAddressLookupCommand = new IpAddressLookupCommand();
    private int mAnalyticsReady = 0;
    private final GpControlGateway mControlGateway;
    private final GpMediaGateway mMediaGateway;
    private final GpSettingGateway mSettingGateway;
    private final GpSetupGateway mSetupGateway;
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    private final Map<String, GpCommand> mCommands;

    public GoProCamera(Context context, ICameraCommandSender commandSenderManager, IStatusUpdater statusUpdaterManager, IRadioInfoState radioInfoStates, CameraDefinition camera) {
        this(context, commandSenderManager, statusUpdaterManager, radioInfoStates, camera, new CameraNetworkMonitorImpl(context));
    }

    /**
     * Builds the camera from a definition whose null setting collections are first replaced by
     * empty ones. Settings, filters, commands, command URLs and modes are copied, so later changes
     * to the definition do not reach this camera. The legacy setting map is kept as given.
     */
    public GoProCamera(Context context, ICameraCommandSender commandSenderManager, IStatusUpdater statusUpdaterManager, IRadioInfoState radioInfoStates, CameraDefinition camera, ICameraNetworkMonitor networkMonitor) {
        // The handler thread starts first and runs until finish. The random suffix keeps the
        // thread names of several cameras apart.
        mHandlerThread = new HandlerThread("GoProCameraDataChangedThread_" + UUID.randomUUID());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        CameraDefinition validCamera = validateCameraDefinition(camera);

        mGuid = validCamera.getCameraGuid();
        // Only the application context is kept, so no shorter-lived context is retained.
        mContext = context.getApplicationContext();
        mCameraBatteryHelper = new CameraBatteryHelper(this);
        mStatusUpdaterManager = statusUpdaterManager;
        mCommandSenderManager = commandSenderManager;

        mRadioInfoStates = radioInfoStates;
        mCameraModeMapper = validCamera.getCameraModeMapper();
        mSettingsSections = Collections.unmodifiableCollection(new ArrayList<>(validCamera.Settings.SettingSections));
        mSettingFlatList = Collections.unmodifiableCollection(new ArrayList<>(validCamera.Settings.SettingsFlatList));
        mFilters = Collections.unmodifiableList(new ArrayList<>(validCamera.Settings.Filters));
        mFilterStatusConditions = new HashSet<>();
        // Collects every status id that any blacklist filter depends on. updateStatusField uses
        // this set to re-sync blacklists only for those ids.
        for (SettingBlackList filter : mFilters) {
            mFilterStatusConditions.addAll(filter.getStatusConditions().keySet());
        }
        mCommandUrlsById = Collections.unmodifiableMap(new HashMap<>(validCamera.getCommandMap()));
        // EnumSet.copyOf rejects an empty collection unless it is already an EnumSet. Modes and
        // capabilities must therefore be non-null and either non-empty or EnumSets;
        // validateCameraDefinition does not fill them in.
        mModes = EnumSet.copyOf(validCamera.Settings.Modes);
        mCameraCapabilities = EnumSet.copyOf(validCamera.getCapabilities());
        mCommands = Collections.unmodifiableMap(new HashMap<>(validCamera.Settings.Commands));
        mPreviewStreamBufferingThresholdUs = validCamera.getBufferingThreshold();

        CameraHardwareInfo info = validCamera.getCameraInfo();

        mName = info.getSsid();
        mBacPacSSID = info.getSsid();
        mWifiMacAddress = info.getWifiMacAddress();
        mHasDefaultWifiPassword = info.isDefaultCredentials();

        setBluetoothAddress(info.BluetoothAddress);

        // A missing serial or firmware version becomes "", so those getters never return null.
        mCameraSerialNumber = info.getSerial() != null ? info.getSerial() : "";
        String firmwareVersion = info.getFirmwareVersion();
        mCameraVersion = firmwareVersion != null ? firmwareVersion : "";
        CameraDefinition.VersionParseResult r = CameraDefinition.parseCameraVersion(firmwareVersion);
        // When the firmware version cannot be parsed, the GpVersion is null and the model string
        // is blank.
        if (r != null) {
            mCameraVersionGP = r.gpVersion;
            mModelString = r.modelString;
        } else {
            mCameraVersionGP = null;
            mModelString = "";
        }
        mModel = info.getModelNumber();
        mWiFiFwVersion = info.getWifiFirmwareVersion();

        if (validCamera.getLegacySettingMap() != null) {
            mOverrideSettingUrlsById = validCamera.getLegacySettingMap();
        } else {
            mOverrideSettingUrlsById = new ArrayMap<>();
        }

        Log.d(TAG, "LENS COUNT = " + info.getLensCount());
        // A lens count above 1, or model 22, marks the camera as 360.
        mIs360Camera = info.getLensCount() > 1 || mModel == 22;

        // These objects receive this camera before the constructor finishes. Fields assigned
        // later, such as the feature map and mCommandEvents, are still null if they are read
        // during construction.
        mCameraFacade = new CameraFacade(mContext, this);
        mControlGateway = new GpControlGateway(this, mCameraModeMapper);
        mMediaGateway = new GpMediaGateway(this);
        mSettingGateway = new GpSettingGateway(this);
        mSetupGateway = new GpSetupGateway(this);
        mStandardStatus = new StandardStatusCommand(mContext, this, mCameraModeMapper, networkMonitor);
        mCameraFeatures = new CameraFeatureManager().createSupportedCameraFeatures(this);
        mCameraFeatureMap = new ArrayMap<>();
        for (CameraFeature f : mCameraFeatures) {
            mCameraFeatureMap.put(f.getClass().getSimpleName(), f);
        }

        mCommandEvents = new CameraEvents(context.getApplicationContext());
    }

    @Override
    public EnumSet<GpNetworkType> getSupportedRadios() {
        return mRadioInfoStates.getSupportedRadios();
    }

    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType network) {
        return mRadioInfoStates.getRadioInfo(network);
    }

    @Override
    public boolean setRadioEnabled(GpNetworkType network, boolean enabled) {
        return mRadioInfoStates.setRadioEnabled(network, enabled);
    }

    public Set<CameraModes> getCameraModes() {
        return mModes;
    }

    public CameraModes.ModeGroup getModeGroup(final CameraModes mode) {
        return mCameraModeMapper.getModeGroup(mode);
    }

    @Deprecated
    public void registerObserver(final CameraObserver observer) {
        registerObserver(new CameraObserverAdapter(observer));
    }

    @Override
    public void registerObserver(final ICameraObserver observer) {
        // New observers get an initial snapshot of the main fields without waiting for the next
        // status change. The snapshot is delivered on a separate pool thread, not the handler
        // thread used by notifyObservers. It may therefore arrive before or after a concurrent
        // notification.
        super.registerObserver(observer);
        ExecutorService asyncService = Executors.newCachedThreadPool();
        asyncService.submit(new Runnable() {

            @Override
            public void run() {
                EnumSet<CameraFields> fields = EnumSet.of(CameraFields.BatteryLevelsAndTime, CameraFields.Mode, CameraFields.General, CameraFields.GeneralExtended, CameraFields.CameraPower);
                // CameraReady is reported only when both ready flags are set at delivery time.
                if (isCameraReady() && isCameraSystemReady()) {
                    fields.add(CameraFields.CameraReady);
                }
                observer.onDataChanged(GoProCamera.this, mCameraFacade, fields);
            }
        });
        // shutdown still runs the submitted task; it only lets the pool's thread end afterwards.
        asyncService.shutdown();
    }

    @Deprecated
    public void unregisterObserver(final CameraObserver observer) {
        unregisterObserver(new CameraObserverAdapter(observer));
    }

    @Override
    public void unregisterObserver(final ICameraObserver observer) {
        super.unregisterObserver(observer);
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {

        // Refused without sending once finish has run, or when the bouncer rejects the command for
        // the current camera state. Both cases return a result carrying only the reason message.
        if (mIsFinished) {
            return new CameraCommandResult<>(
                    "Already called #finish on this GoProCamera. Can't send commands from a finished GoProCamera.");
        }

        String commandId = command.getCommandKey();
        final CommandBouncerDefault.BouncerResult result = mBouncer.analyze(commandId, mCameraFacade);
        if (result.IsBounced) {
            Log.i(TAG, "Command not sent, reason: " + result.Message);
            return new CameraCommandResult<>(result.Message);
        }

        return mCommandSenderManager.process(command);
    }

    /**
     * Starts polling status information from the camera that may change over time.
     * <p>
     * Each call to this method should be paired with a call to {@link #stopStatusUpdating(String)}, when the polling is
     * no longer needed.
     * </p>
     *
     * @return The status update timer id holding the GUID, or an empty string if the camera is finished
     * @see #stopStatusUpdating(String)
     * @see ICameraObserver#onDataChanged(GoProCamera, CameraFacade, EnumSet)
     */
    public String startStatusUpdating() {
        boolean registered = registerForStatus(mStandardStatus);
        if (!registered) {
            return "";
        }

        String guid = UUID.randomUUID().toString();
        Log.d(TAG, "start polling guid, " + guid);
        mTimers.add(guid);
        return guid;
    }

    /**
     * Stops updating status information
     * <p>
     * Previously started status updating must be stopped with a call to this method.
     * </p>
     *
     * @param timerId The timer id holding the GUID to stop
     * @see #startStatusUpdating()
     */
    public void stopStatusUpdating(String timerId) {
        Log.i(TAG, "stop polling guid, " + timerId);
        // An empty id is what startStatusUpdating returns on a finished camera, and there is
        // nothing to remove for it.
        if (TextUtils.isEmpty(timerId)) {
            return;
        }
        mTimers.remove(timerId);
        // Polling is unregistered only once no id is left, so one caller stopping does not end
        // polling for the others. An unknown id still unregisters when the set is already empty.
        if (mTimers.isEmpty()) {
            mStatusUpdaterManager.unregisterStatus(mStandardStatus, true);
        }
    }

    /**
     * Register an observer to watch setting changes.
     * <p>
     * The observer is called back on the main thread.
     * </p>
     * <p>
     * Call {@link #unregisterSettingObserver(ISettingObserver)} when no longer needed to observe.
     * </p>
     *
     * @param observer The setting change observer
     */
    public void registerSettingObserver(ISettingObserver observer) {
        if (observer == null) {
            return;
        }
        // Every setting and command gets the same wrapper, which posts each callback to the main
        // thread.
        RunObserverOnHandler wrapperObserver = new RunObserverOnHandler(observer, new Handler(Looper.getMainLooper()));
        for (GoProSetting setting : mSettingFlatList) {
            setting.registerObserver(wrapperObserver);
        }
        for (GpCommand command : mCommands.values()) {
            command.registerObserver(wrapperObserver);
        }
    }

    /**
     * Unregisters a previously registered observer from watching setting changes.
     * <p>
     * Note: The observer passed to this method must be the same instance provided to
     * {@link #registerSettingObserver(ISettingObserver)} call!
     * </p>
     *
     * @param observer The setting change observer
     */
    public void unregisterSettingObserver(ISettingObserver observer) {
        if (observer == null) {
            return;
        }
        // This wrapper carries no handler and serves only as a lookup key. RunObserverOnHandler
        // equality and hash depend only on the wrapped observer, so it matches the wrapper created
        // at registration.
        RunObserverOnHandler wrapperObserver = new RunObserverOnHandler(observer, null);
        for (GoProSetting setting : mSettingFlatList) {
            try {
                setting.unregisterObserver(wrapperObserver);
            } catch (IllegalStateException e) {
                // no need to tell on those that are not registered
            }
        }
        for (GpCommand command : mCommands.values()) {
            try {
                command.unregisterObserver(wrapperObserver);
            } catch (IllegalStateException e) {
                // no need to tell on those that are not registered
            }
        }
    }

    /**
     * Gets the camera feature of the given class type.
     * <p>
     * Check the returned feature for null as not all features are available on all cameras.
     * </p>
     *
     * @param featureClass The feature class to find
     * @return the camera feature or null if not available
     * @see CameraFeature
     * @see #getSupportedCameraFeatures()
     */
    public CameraFeature getCameraFeature(Class featureClass) {
        // Features are keyed by simple class name, so the exact feature class must be passed; a
        // superclass or interface finds nothing. If two features share a simple name, only the
        // last one created stays in the map.
        return mCameraFeatureMap.get(featureClass.getSimpleName());
    }

    /**
     * Gets the camera feature list for this camera model
     *
     * @return the supported feature list
     * @see #getCameraFeature(Class)
     */
    List<CameraFeature> getSupportedCameraFeatures() {
        return mCameraFeatures;
    }

    /**
     * Adds the given observer to observe exposure updates.
     *
     * @param observer the new observer
     */
    public void registerExposureSelectListener(ExposureSelectUpdater.IExposureSelectListener observer) {
        // Nothing is registered when this camera has no exposure select feature.
        ExposureSelectFeature f = (ExposureSelectFeature) getCameraFeature(ExposureSelectFeature.class);
        if (f != null) {
            f.registerObserver(new ExposureSelectListenerWrapper(observer));
        }
    }

    /**
     * Unregisters the observer from observing exposure updates.
     *
     * @param observer the old observer
     */
    public void unregisterExposureSelectListener(ExposureSelectUpdater.IExposureSelectListener observer) {
        ExposureSelectFeature f = (ExposureSelectFeature) getCameraFeature(ExposureSelectFeature.class);
        if (f != null) {
            f.unregisterObserver(new ExposureSelectListenerWrapper(observer));
        }
    }

    /**
     * Unregisters at once, regardless of any start/stop ids still outstanding.
     */
    void unregisterForStatus(ICameraStatusCommand statusCommand) {
        mStatusUpdaterManager.unregisterStatus(statusCommand, true);
    }

    boolean registerForStatus(ICameraStatusCommand statusCommand) {
        // Refuses after finish so no new polling starts on a finished camera; otherwise it always
        // registers and returns true.
        if (mIsFinished) {
            Log.d(TAG, "camera finished, status updating not permitted");
            return false;
        }
        mStatusUpdaterManager.registerStatus(statusCommand);
        return true;
    }

    @Override
    public void finish() {
        // The flag is set first so that process and registerForStatus refuse work from this point
        // on. The camera is then removed from CameraCollection and its handler thread stops.
        // Nothing in this class resets the flag, so a finished camera stays finished.
        mIsFinished = true;
        Log.v(TAG, "gopro camera: finish");
        mStatusUpdaterManager.finish();
        mCommandSenderManager.finish();
        CameraCollection.getInstance().remove(this);
        mHandlerThread.quit();
    }


    /**
     * @see GpControlGateway
     */
    public GpControlGateway getControlGateway() {
        return mControlGateway;
    }

    /**
     * @see GpMediaGateway
     */
    public GpMediaGateway getMediaGateway() {
        return mMediaGateway;
    }

    /**
     * @see GpSettingGateway
     */
    public GpSettingGateway getSettingGateway() {
        return mSettingGateway;
    }

    /**
     * @see GpSetupGateway
     */
    public GpSetupGateway getSetupGateway() {
        return mSetupGateway;
    }

    public Collection<SettingSection> getSettingsSections() {
        return mSettingsSections;
    }

    public GoProSetting findSetting(String settingId) {
        String settingUrl = getSettingUrl(settingId);
        return findSettingHelper(settingUrl);
    }

    public GpCommand findCommand(String commandId) {
        return mCommands.get(commandId);
    }

    public String getCommandUrl(String commandId) {
        // An id without an entry is used as its own URL.
        if (mCommandUrlsById.containsKey(commandId)) {
            return mCommandUrlsById.get(commandId);
        }
        return commandId;
    }

    /**
     * An id without an override maps to itself, so the override map needs only the ids whose
     * camera key differs.
     */
    String getSettingUrl(String settingId) {
        if (mOverrideSettingUrlsById.containsKey(settingId)) {
            return mOverrideSettingUrlsById.get(settingId);
        }
        return settingId;
    }

    private GoProSetting findSettingHelper(String settingUrl) {
        // Linear scan that returns the first setting whose key matches, or null when none does.
        for (GoProSetting setting : mSettingFlatList) {
            if (TextUtils.equals(setting.getKey(), settingUrl)) {
                return setting;
            }
        }
        return null;
    }

    String getSettingSelectedText(String settingId) {
        GoProSetting setting = findSetting(settingId);
        if (setting == null) {
            return "";
        }
        return setting.getSelectedName();
    }

    int getSettingSelectedValue(String settingId) {
        GoProSetting setting = findSetting(settingId);
        if (setting == null) {
            return 0;
        }
        return setting.getSelectedValue();
    }

    List<SettingBlackList> getFilters() {
        return mFilters;
    }

    public void updateSettingValue(String settingId, int value) {
        // Looks up by key directly, without getSettingUrl. settingId must therefore already be the
        // camera's setting key, like the keys passed to updateSettings.
        GoProSetting setting = findSettingHelper(settingId);
        if (setting != null) {
            setting.setSelectedValue(value);
        }
    }

    /**
     * Re-applies every blacklist filter to every setting, against the current extended settings
     * and statuses. Observers get an options-changed notice, and visibility is re-checked, only
     * for settings whose option list differs after all filters ran.
     */
    void updateBlackLists() {
        if (mFilters == null) {
            return;
        }
        for (GoProSetting setting : mSettingFlatList) {
            ArrayList<SettingOption> optionsOld = setting.getOptions();
            for (SettingBlackList blacklist : mFilters) {
                blacklist.syncBlackLists(setting, mExtendedSettings, mCurrentStatuses);
            }
            if (!optionsOld.equals(setting.getOptions())) {
                setting.notifyOptionsChanged();
                setting.checkVisibility();
            }
        }
    }

    public String getBacPacSSID() {
        return mBacPacSSID;
    }

    public String getWifiMacAddress() {
        return mWifiMacAddress;
    }

    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }

    /**
     * Gets the camera model.
     *
     * @return the model number.
     */
    public int getModel() {
        return mModel;
    }

    /**
     * Gets the model string.
     *
     * @return the model string or blank
     */
    public String getModelString() {
        return mModelString;
    }

    public String getWiFiFwVersion() {
        return mWiFiFwVersion;
    }

    /**
     * The unique string identifying this camera
     *
     * @return the unique identifier
     */
    public String getGuid() {
        return mGuid;
    }

    /**
     * Gets whether the camera is currently busy.
     *
     * @return true if busy, else false
     */
    public boolean isCameraBusy() {
        return mCameraBusy;
    }

    /**
     * Gets whether the camera system is ready.
     *
     * @return true if ready, else false
     */
    public boolean isCameraSystemReady() {
        return mCameraSystemReady;
    }

    /**
     * Gets whether preview is available.
     *
     * @return true if preview is available, else false.
     */
    public boolean isPreviewAvailable() {
        return getBooleanSetting("is_preview_available");
    }

    /**
     * Gets whether preview is supported by the camera
     *
     * @return true if supported else false
     */
    public boolean isPreviewSupported() {
        return mPreviewSupported;
    }

    /**
     * Gets whether the camera connected to the phone is a 360 camera.
     *
     * @return true if it is a 360 camera, else false.
     */
    public boolean is360Camera() {
        return mIs360Camera;
    }

    /**
     * Gets whether the camera is on.
     *
     * @return true if the camera is on, else false.
     */
    public boolean isCameraOn() {
        return mCameraOn;
    }

    /**
     * Gets whether the camera connected is ready.
     *
     * @return true if camera is ready, else false.
     */
    public boolean isCameraReady() {
        return mCameraReady;
    }

    /**
     * Gets whether the BOSS installed camera is ready.
     *
     * @return true if BOSS camera is ready, else false.
     */
    public boolean isBOSSReady() {
        return mBOSSReady;
    }

    /**
     * Gets whether the camera is attached to the phone.
     *
     * @return true if the camera is attached, else false.
     */
    public boolean isCameraAttached() {
        return mCameraAttached;
    }

    public void setCameraAttached(boolean cameraattached) {
        mCameraAttached = cameraattached;
    }

    /**
     * Gets whether the camera is using its default Wi-Fi password.
     *
     * @return true if camera is using its default Wi-Fi password, else false.
     */
    public boolean hasDefaultWifiPassword() {
        return mHasDefaultWifiPassword;
    }

    /**
     * Gets whether the shutter of the camera is on or not.
     *
     * @return true if the shutter is on else false.
     */
    public boolean isShutterOn() {
        return mShutterOn;
    }

    public boolean isSpotMeterOn() {
        return isSpotMeterOn(mCameraModeMapper.getModeGroup(mMode));
    }

    public boolean isSpotMeterOn(final CameraModes.ModeGroup modeGroup) {
        boolean isOn = false;
        // Groups other than photo, video and multishot have no spot meter setting and read false.
        switch (modeGroup) {
            case Photo:
                isOn = getBooleanSetting(getSettingUrl("20"));
                break;
            case Video:
                isOn = getBooleanSetting(getSettingUrl("9"));
                break;
            case Multishot:
                isOn = getBooleanSetting(getSettingUrl("33"));
                break;
            default:
                break;

        }
        return isOn;
    }

    /**
     * Gets the remaining power on the Bacpac
     *
     * @return the Bacpac battery level
     */
    public int getBacPacBatteryLevel() {
        return mBacPacBatteryLevel;
    }

    /**
     * Gets the remaining power on the camera
     *
     * @return the camera battery level
     */
    public int getCameraBatteryLevel() {
        return mCameraBatteryHelper.getCameraBatteryLevel();
    }

    /**
     * Gets the fine grained remaining power on the camera
     *
     * @return the fine grained camera battery level, or a negative value if not supported
     * @see #isBatteryLevelFineGrainedSupported()
     */
    public int getCameraBatteryLevelFineGrained() {
        return mCameraBatteryLevelFineGrained;
    }

    /**
     * Gets the camera battery level as sent by the camera.
     * <p>
     * The returned battery level is may be outside the range returned by {@link #getCameraBatteryLevel()}
     * </p>
     *
     * @return the raw battery level.
     * @see #getCameraBatteryLevel()
     */
    public int getCameraBatteryLevelRaw() {
        return mCameraBatteryLevel;
    }

    /**
     * Gets the wifi strength to the camera
     *
     * @return the signal strength
     */
    public int getWifiLevel() {
        return mWifiLevel;
    }

    /**
     * Gets whether the camera is hot
     *
     * @return true if camera is hot.
     */
    public boolean isCameraHot() {
        return getBooleanStatus("6");
    }

    /**
     * Gets the ip address of the connected camera
     *
     * @return the camera ip address
     */
    public String getIpAddress() {
        // Goes straight to the sender manager, so unlike process it skips both the finished check
        // and the bouncer. The data is cast to String, so a lookup without data returns null.
        return mCommandSenderManager.process(mIpAddressLookupCommand).getData();
    }

    /**
     * Gets the Wifi SSID name.
     *
     * @return the camera ssid.
     * @see #getBacPacSSID()
     */
    @Deprecated
    public String getName() {
        return mName;
    }

    /**
     * Gets the camera time.
     *
     * @return the camera time or null
     */
    public Date getCameraTime() {
        return mCameraTime;
    }

    /**
     * Gets the camera mode
     *
     * @return the camera mode.
     */
    public CameraModes getMode() {
        return mMode;
    }

    public void setMode(CameraModes mode) {
        mMode = mode;
    }

    /**
     * Gets the number of photos on the camera that have been taken.
     *
     * @return the number of photos
     */
    public long getPhotosOnCard() {
        return mPhotosOnCard;
    }

    /**
     * Gets the number of available photos left on the SD card.
     *
     * @return the number of available photos
     */
    public long getPhotosAvailable() {
        return mPhotosAvailable;
    }

    /**
     * Gets the number of videos taken stored on the card in the camera
     *
     * @return the number of video files
     */
    public long getVideoOnCard() {
        return mVideoOnCard;
    }

    /**
     * Gets the remaining video time available on the current media card.
     *
     * @return the video time remaining
     */
    public long getVideoAvailable() {
        return mVideoAvailable;
    }

    /**
     * Get whether protune is on or off
     * <p>
     * The is the protune for the current mode group
     * </p>
     *
     * @return true if protune is on, else false
     * @see #isProtuneOn(com.torterex.wsdk.domain.camera.constants.CameraModes.ModeGroup)
     */
    public boolean isProtuneOn() {
        // On Hero5 and later, Burst is read from the multishot protune setting, whatever group the
        // mode mapper returns for it.
        if (CameraModel.isHero5orLater(getModel()) && mMode == CameraModes.Burst) {
            return isProtuneOn(CameraModes.ModeGroup.Multishot);
        }
        return isProtuneOn(mCameraModeMapper.getModeGroup(mMode));
    }

    /**
     * Get whether protune is on or off
     * <p>
     * The protune is for the given mode group
     * </p>
     *
     * @param modeGroup the mode group (video, photo, multi-shot)
     * @return true if protune is on, else false
     * @see #isProtuneOn()
     */
    public boolean isProtuneOn(final CameraModes.ModeGroup modeGroup) {
        boolean isOn = false;
        switch (modeGroup) {
            case Photo:
                isOn = getBooleanSetting(getSettingUrl("21"));
                break;
            case Video:
                isOn = getBooleanSetting(getSettingUrl("10"));
                break;
            case Multishot:
                isOn = getBooleanSetting(getSettingUrl("34"));
                break;
            default:
                break;
        }
        return isOn;
    }

    /**
     * Gets whether the locate mode is on.
     *
     * @return true if locate is on, else false.
     */
    public boolean isLocateOn() {
        return mLocateOn;
    }

    public void setLocateOn(boolean locateon) {
        mLocateOn = locateon;
    }

    /**
     * Gets the camera version.
     *
     * @return the camera version.
     */
    public String getCameraVersion() {
        return mCameraVersion;
    }

    /**
     * Gets the camera serial number.
     *
     * @return the camera serial number.
     */
    public String getCameraSerialNumber() {
        return mCameraSerialNumber;
    }

    /**
     * Gets the camera version object.
     *
     * @return the camera version object.
     * @see GpVersion
     */
    public GpVersion getCameraVersionObj() {
        return mCameraVersionGP;
    }

    /**
     * Gets the playback position.
     *
     * @return the playback position
     */
    public int getPlayBackPosition() {
        // The long is narrowed to int, so positions above Integer.MAX_VALUE wrap around.
        return (int) mPlaybackPosition;
    }

    /**
     * Gets the multi-shot countdown.
     *
     * @return the multi-shot countdown.
     */
    public int getMultiShotCountdown() {
        // Narrowed to int, like the playback position.
        return (int) mMultiShotCountdown;
    }

    /**
     * Gets the available space on the SD card.
     *
     * @return the available space
     */
    public long getRemainingSpace() {
        return mRemainingSpace;
    }

    public void setRemainingSpace(long value) {
        mRemainingSpace = value;
    }

    /**
     * Gets whether preview is on or off.
     *
     * @return true if preview is active, else false
     */
    public boolean isPreviewOn() {
        return getBooleanSetting("is_preview_active");
    }

    /**
     * A known setting that is hidden reads as false whatever value is stored. An id with no stored
     * value also reads false, and any stored value above 0 reads true. Inside findSetting the id
     * is mapped again through getSettingUrl, while mExtendedSettings is read with the id as given.
     */
    private boolean getBooleanSetting(String id) {
        GoProSetting setting = findSetting(id);
        if (setting != null && !setting.isVisible()) {
            return false;
        }
        return mExtendedSettings.containsKey(id) && mExtendedSettings.get(id).intValue() > 0;
    }

    public void setBooleanSetting(String id, boolean value) {
        mExtendedSettings.put(id, value ? 1 : 0);
    }

    /**
     * Follows the same rules as getBooleanSetting, with -1 standing for a hidden or missing value.
     */
    int getIntSetting(String id) {
        GoProSetting setting = findSetting(id);
        if (setting != null && !setting.isVisible()) {
            return -1;
        }
        return mExtendedSettings.containsKey(id) ? mExtendedSettings.get(id).intValue() : -1;
    }

    @Deprecated
    public boolean isSdError() {
        return SdCardStatus.Error == getPrimarySdCardStatus();
    }

    @Deprecated
    public boolean isSdMissing() {
        return SdCardStatus.Missing == getPrimarySdCardStatus();
    }

    @Deprecated
    public boolean isSdFull() {
        return SdCardStatus.Full == getPrimarySdCardStatus();
    }

    @Deprecated
    public boolean isSdBusy() {
        return SdCardStatus.Busy == getPrimarySdCardStatus();
    }

    public SdCardStatus getPrimarySdCardStatus() {
        return mSdCardStatus;
    }

    public void setSdCardStatus(SdCardStatus mSdCardStatus) {
        this.mSdCardStatus = mSdCardStatus;
    }

    /**
     * Gets whether there is a secondary micro card slot in the camera.
     *
     * @return true if the camera has a secondary micro sd slot, else false
     * @see #getSecondarySdCardStatus()
     */
    public boolean isSecondarySdSupported() {
        return (22 == mModel);
    }

    /**
     * Gets the secondary sdcard status.
     *
     * @see #isSecondarySdSupported()
     */
    public SdCardStatus getSecondarySdCardStatus() {
        return mSecondarySdCardStatus;
    }

    public void setSecondarySdCardStatus(SdCardStatus mSecondarySdCardStatus) {
        this.mSecondarySdCardStatus = mSecondarySdCardStatus;
    }

    /**
     * Gets the flag for Protune default video settings.
     *
     * @return The flag to indicate if default Protune video settings is used
     */
    public boolean isProtuneDefaultVideo() {
        return mIsProtuneDefaultVideo;
    }

    /**
     * Gets the flag for Protune default photo settings.
     *
     * @return The flag to indicate if default Protune photo settings is used
     */
    public boolean isProtuneDefaultPhoto() {
        return mIsProtuneDefaultPhoto;
    }

    /**
     * Gets the flag for Protune default multi-shot settings.
     *
     * @return The flag to indicate if default Protune multi-shot settings is used
     */
    public boolean isProtuneDefaultMultishot() {
        return mIsProtuneDefaultMultishot;
    }

    /**
     * Sets the flag for Protune default video settings.
     *
     * @see #isProtuneDefaultVideo()
     */
    public void setIsProtuneDefaultVideo(boolean isProtuneDefaultVideo) {
        this.mIsProtuneDefaultVideo = isProtuneDefaultVideo;
    }

    /**
     * Sets the flag for Protune default photo settings.
     *
     * @see #isProtuneDefaultPhoto()
     */
    public void setIsProtuneDefaultPhoto(boolean isProtuneDefaultPhoto) {
        this.mIsProtuneDefaultPhoto = isProtuneDefaultPhoto;
    }

    /**
     * Sets the flag for Protune default multi-shot settings.
     *
     * @see #isProtuneDefaultMultishot()
     */
    public void setIsProtuneDefaultMultishot(boolean isProtuneDefaultMultishot) {
        this.mIsProtuneDefaultMultishot = isProtuneDefaultMultishot;

    }

    /**
     * Gets whether the video setting is custom
     *
     * @return true if custom, else false
     */
    public boolean isProtuneCustom() {
        return isProtuneCustom(CameraModes.ModeGroup.Video);
    }

    /**
     * Gets whether the Protune settings of the given mode group are custom
     *
     * @param setting the mode group
     * @return true if configured for custom protune else false
     */
    public boolean isProtuneCustom(final CameraModes.ModeGroup setting) {
        boolean isCustom = false;
        // Any other group reads as not custom.
        switch (setting) {
            case Multishot:
                isCustom = !isProtuneDefaultMultishot();
                break;
            case Photo:
                isCustom = !isProtuneDefaultPhoto();
                break;
            case Video:
                isCustom = !isProtuneDefaultVideo();
                break;
            default:
                break;

        }

        return isCustom;
    }

    /**
     * Gets whether the camera supports local media.
     *
     * @return true if the camera has local media, else false.
     */
    public boolean isCameraRollSupported() {
        return mCameraCapabilities.contains(CameraCapability.CAMERA_ROLL);
    }

    /**
     * Gets whether the camera supports OTA updates.
     *
     * @return true if the camera supports OTAs, else false.
     */
    public boolean isOtaSupported() {
        return mCameraCapabilities.contains(CameraCapability.OTA_UPDATABLE);
    }

    /**
     * Gets whether the camera supports wireless pairing.
     *
     * @return true if the camera supports wireless pairing else false
     */
    public boolean isPairingSupported() {
        return mCameraCapabilities.contains(CameraCapability.PAIRABLE);
    }

    /**
     * Gets whether the camera has cancelled the OTA process.
     *
     * @return true if OTA has been cancelled, else false
     */
    public boolean isOtaCancelled() {
        return getBooleanSetting("ota_cancelled");
    }

    /**
     * Gets wether the camera supports Protune LTP.
     *
     * @return true if LTP is supported, false otherwise
     */
    public boolean isLtpSupported() {
        return mCameraCapabilities.contains(CameraCapability.HAS_LTP);
    }

    /**
     * Gets wether the camera supports LiveStreaming.
     *
     * @return true if HLS is supported, false otherwise
     */
    public boolean isHlsSupported() {
        return mCameraCapabilities.contains(CameraCapability.HAS_HLS);
    }

    /**
     * Gets whether the two cameras composing this camera are sufficient.
     * <p>
     * This is used by 3D cameras such as Dual.
     * </p>
     *
     * @return true if the 3d cameras are ready
     * @see #is3dCamerasIncompatible()
     */
    @Deprecated
    public boolean is3dReady() {
        return getBooleanSetting("camera_3D_ready");
    }

    /**
     * Gets whether the 3d cameras are incompatible.
     *
     * @return true if the 3d cameras are incompatible
     * @see #is3dReady()
     */
    @Deprecated
    public boolean is3dCamerasIncompatible() {
        return getBooleanSetting("camera_3D_incompatible");
    }

    /**
     * Gets whether the camera is capable of tagging moments in video
     *
     * @return true if camera can tag
     */
    public boolean isHilightSupported() {
        return mCommandSenderManager.isCommandSupported("GPCAMERA_TAG_MOMENT");
    }

    /**
     * Gets whether the camera is capable of tagging moments in photo mode
     *
     * @return true if camera can tag
     */
    public boolean isPhotoHilightSupported() {
        return mCommandSenderManager.isCommandSupported("GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT");
    }

    /**
     * Gets whether the camera is capable of tagging moments in video while viewing a playback
     *
     * @return true if camera can tag during playback
     */
    public boolean isHilightDuringPlaybackSupported() {
        return mCommandSenderManager.isCommandSupported("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT");
    }

    public boolean isBatteryLevelFineGrainedSupported() {
        // The field starts at -1, so fine-grained levels count as unsupported until a non-negative
        // level is set.
        return mCameraBatteryLevelFineGrained >= 0;
    }

    public boolean isClippingSupported() {
        return mCameraCapabilities.contains(CameraCapability.CLIPPING);
    }
    /**
     * Gets whether Variable Length LTP is supported by the camera.
     */
    public boolean isVariableLengthLTPSupported() {
        return mCameraCapabilities.contains(CameraCapability.VARIABLE_LENGTH_LTP);
    }

    /**
     * Gets the battery level of the secondary camera in a 3D Dual HERO camera
     *
     * @return the secondary camera battery level
     * @see #getCameraBatteryLevel()
     */
    public int getSecondaryCameraBatteryLevel() {
        return getIntSetting("secondary_camera_battery_level");
    }

    /**
     * Gets number of available photos left on the secondary SDcard in a Dual Hero camera
     *
     * @return number of available photos left
     * @see #getPhotosAvailable()
     */
    @Deprecated
    public int getSecondaryCameraAvailablePhotoCount() {
        return getIntSetting("secondary_camera_available_photo_count");
    }

    /**
     * Number of photos stored on the secondary camera in a 3D Dual HERO camera
     *
     * @return number of photos stored on the secondary camera
     */
    @Deprecated
    public int getSecondaryCameraStoredPhotoCount() {
        return getIntSetting("secondary_camera_stored_photo_count");
    }

    /**
     * Gets the available minutes of video left on the secondary camera in a 3D Dual HERO camera
     *
     * @return minutes of video remaining
     */
    @Deprecated
    public int getSecondaryCameraAvailableVideoMinutes() {
        return getIntSetting("secondary_camera_available_video_minutes");
    }

    /**
     * Gets the number of video clips stored on the secondary camera in a 3D Dual HERO camera
     *
     * @return the number of video clips on the camera
     */
    @Deprecated
    public int getSecondaryCameraStoredVideoCount() {
        return getIntSetting("secondary_camera_stored_video_count");
    }

    /**
     * Gets the Bacpac version.
     * <p>
     * Only available on dual Hero models
     * </p>
     *
     * @return the bacpac version
     */
    @Deprecated
    public GpVersion getDualHeroBacPacVersion() {
        // Missing or hidden parts come back as -1, giving a version of -1.-1.0.
        return new GpVersion(getIntSetting("dual_hero_bacpac_major_version"),
                getIntSetting("dual_hero_bacpac_minor_version"), 0);
    }

    /**
     * Gets whether there is a custom video white balance.
     * <p>
     * A white balance value of 0 is default; all else is custom.
     * </p>
     *
     * @return true if there is a custom video white balance, else false.
     * @see #getIntSetting(String)
     */
    public boolean isVideoWhiteBalanceCustom() {
        // A missing or hidden setting gives -1, which reads as not custom, the same as the default
        // 0.
        int value = getIntSetting(getSettingUrl("11"));
        return value > 0;
    }

    /**
     * Gets whether there is a custom photo white balance.
     * <p>
     * A white balance value of 0 is default; all else is custom.
     * </p>
     *
     * @return true if there is a custom photo white balance, else false.
     * @see #getIntSetting(String)
     */
    public boolean isPhotoWhiteBalanceCustom() {
        int value = getIntSetting(getSettingUrl("22"));
        return value > 0;
    }

    /**
     * Gets whether there is a custom multi-shot white balance.
     * <p>
     * A white balance value of 0 is default; all else is custom.
     * </p>
     *
     * @return true if there is a custom multi-shot white balance, else false.
     * @see #getIntSetting(String)
     */
    public boolean isMultiShotWhiteBalanceCustom() {
        int value = getIntSetting(getSettingUrl("35"));
        return value > 0;
    }

    /**
     * Gets whether image stabilization is turned on.
     *
     * @return true if image stabilization is on, else false.
     */
    public boolean isImageStabilizationOn() {
        return getBooleanSetting(getSettingUrl("78"));
    }

    /**
     * Gets whether GPS is turned on.
     *
     * @return true if GPS is on, else false.
     */
    public boolean isGpsOn() {
        return getBooleanSetting("83");
    }

    /**
     * Gets whether the camera's GPS is locked or not.
     *
     * @return true if the camera's GPS is locked, else false.
     * @see #isGpsOn()
     */
    public boolean isGpsLocked() {
        return getBooleanStatus("68");
    }

    /**
     * Gets whether protune audio is turned on.
     *
     * @return true if protune audio is on, else false.
     */
    public boolean isProtuneAudioOn() {
        return getBooleanSetting(getSettingUrl("79"));
    }

    /**
     * Gets whether HDR is turned on for photos.
     *
     * @return true if HDR photos is on, else false.
     */
    public boolean isPhotoHdrOn() {
        return getBooleanSetting(getSettingUrl("100"));
    }

    /**
     * Gets whether WDR is is turned on for photos.
     *
     * @return true if photo WDR is on, else false.
     */
    public boolean isPhotoWdrOn() {
        return getBooleanSetting(getSettingUrl("77"));
    }

    /**
     * Gets whether raw photos is turned on.
     *
     * @return true if raw photos is on, else false.
     */
    public boolean isPhotoRawOn() {
        return getBooleanSetting(getSettingUrl("82"));
    }

    /**
     * Gets whether looping is turned on.
     *
     * @return true if the camera is looping, else false.
     */
    public boolean isLoopingOn() {
        return mIsLoopingOn;
    }

    public void setIsLoopingOn(boolean isLoopingOn) {
        mIsLoopingOn = isLoopingOn;
    }

    /**
     * Gets whether low light is turned on.
     *
     * @return true if camera is in low light, else false.
     */
    public boolean isLowLightOn() {
        return getBooleanSetting(getSettingUrl("8"));
    }

    /**
     * Gets whether the camera is in video mode.
     *
     * @return true if the camera is in a video mode, else false.
     */
    public boolean isVideoModeEnabled() {
        // Only these five modes count as video; every other mode, Unknown included, returns false.
        return ((getMode() == CameraModes.Video) || (getMode() == CameraModes.VideoPlusPhoto) || (getMode() == CameraModes.VideoTimeLapse) || (getMode() == CameraModes.Looping) || (getMode() == CameraModes.DualHero));
    }

    /**
     * Get the hilight count in the current playback media
     *
     * @return The number of hilight tags, or zero if not available
     */
    public int getHiLightCount() {
        return getIntStatus("58", 0);
    }

    /**
     * Get Analytics ready state
     *
     * @return the analytics ready state
     */
    public int getAnalyticsReady() {
        return mAnalyticsReady;
    }

    public boolean setAnalyticsReady(int analyticsReady) {
        // Returns true only on an actual change, so the caller can tell whether to notify.
        if (mAnalyticsReady == analyticsReady) {
            return false;
        }
        mAnalyticsReady = analyticsReady;
        return true;
    }

    public boolean setWirelessPairStatusState(int state) {
        // Same change-only rule as setAnalyticsReady.
        if (mWirelessPairStatusState == state) {
            return false;
        }
        mWirelessPairStatusState = state;
        return true;
    }

    int getWirelessPairStatusState() {
        return mWirelessPairStatusState;
    }

    public boolean setWirelessPairStatusType(int type) {
        // Same change-only rule as setAnalyticsReady.
        if (mWirelessPairStatusType == type) {
            return false;
        }
        mWirelessPairStatusType = type;
        return true;
    }

    int getWirelessPairStatusType() {
        return mWirelessPairStatusType;
    }

    private volatile String mWlanSSID;

    public boolean setWlanSSID(String ssid) {
        // TextUtils.equals treats two nulls as equal, so setting null over null reports no change.
        // Returns true only when the stored SSID actually changed.
        boolean replaced = !TextUtils.equals(mWlanSSID, ssid);
        mWlanSSID = replaced ? ssid : mWlanSSID;
        return replaced;
    }

    String getWlanSSID() {
        return mWlanSSID;
    }

    public HashMap<String, Number> getExtendedSettings() {
        synchronized (mExtendedSettings) {
            // Returns a snapshot copy; later updates do not show in it, and edits to it do not
            // reach the camera.
            return new HashMap<>(mExtendedSettings);
        }
    }

    HashMap<String, Number> getStatuses() {
        synchronized (mCurrentStatuses) {
            return new HashMap<>(mCurrentStatuses);
        }
    }

    /**
     * Returns false without touching features or blacklists when the value equals the stored one.
     * Otherwise it returns true when any status-observing feature reports a change. It also
     * returns true when the field is a condition of some blacklist filter, which always forces a
     * re-sync.
     */
    public boolean updateStatusField(String field, int value, EnumSet<CameraFields> changedFields) {
        if (!updateCurrentStatusValue(field, value)) {
            return false;
        }

        boolean anyChanged = false;
        for (CameraFeature f : getSupportedCameraFeatures()) {
            if (f.observesStatusChanges() && f.processStatusChanged(field, value, changedFields)) {
                anyChanged = true;
            }
        }

        // Filters may hide options based on this status. A change here re-syncs them and is
        // reported as a change even when no feature cared.
        if (mFilterStatusConditions.contains(field)) {
            updateBlackLists();
            anyChanged = true;
        }
        return anyChanged;
    }

    private boolean updateCurrentStatusValue(String field, int value) {
        // A field not stored yet counts as changed even when its value is 0, so the first report
        // of every status reaches features and filters.
        boolean changed = !mCurrentStatuses.containsKey(field) || (mCurrentStatuses.get(field).intValue() != value);
        if (!changed) {
            return false;
        }
        mCurrentStatuses.put(field, value);
        return changed;
    }

    public boolean hasBlacklistsForStatusChange() {
        return mFilterStatusConditions.size() > 0;
    }

    public boolean updateSettings(Map<String, Number> settings, EnumSet<CameraFields> changedProperties) {
        boolean blacklistChange = false;
        boolean otaModeChange = false;
        for (String key : settings.keySet()) {
            // A key seen for the first time always counts as changed and is stored exactly as
            // sent. The 0/1 folding below applies only to boolean keys that are already stored. So
            // a first value of 5 for "camera/OM" is stored as 5, and a later 3 is folded to 1,
            // which then counts as a change because 5 differs from 1.
            boolean changed = !mExtendedSettings.containsKey(key);
            int value = settings.get(key).intValue();
            if (!changed) {
                if (isBooleanSetting(key)) {
                    value = value > 0 ? 1 : 0;
                }
                changed |= mExtendedSettings.get(key).intValue() != value;
            }
            if (!changed) {
                continue;
            }
            // Logged before the put, so the previous value (null for a new key) can still be read.
            Log.d(TAG, "updateSettings: setting changed: " + key + " from " + mExtendedSettings.get(key) + " to " + value);

            mExtendedSettings.put(key, value);

            if ("43".equals(key) ||
                    "42".equals(key) ||
                    "41".equals(key) ||
                    "44".equals(key) ||
                    "46".equals(key) ||
                    "45".equals(key)) {
                // these settings are only stored
            } else if (key.equals("camera/blx")) {
                // setCameraBatteryLevel re-checks the battery threshold state, which may broadcast
                // BATTERY_LOW or BATTERY_OKAY.
                setCameraBatteryLevel(value);
                changedProperties.add(CameraFields.BatteryLevelsAndTime);
            } else if (key.equals("camera/OM")) {
                setIsInOtaMode(value > 0);
                otaModeChange = true;
            } else if (key.equals("ota_cancelled")) {
                changedProperties.add(CameraFields.OtaCancelled);
            } else if (key.equals("secondary_camera_battery_level")) {
                // The put above has already stored the new value, and the low state reads it back
                // through getSecondaryCameraBatteryLevel. This call must therefore stay after the
                // put.
                mSecondaryBatteryState.update();
                updateSettingValue(key, value);
            } else {
                // Only keys that reach this branch set blacklistChange. The stored-only keys and
                // the battery, OTA and secondary battery keys never trigger a blacklist pass or a
                // protune reset update.
                blacklistChange = true;
                updateSettingValue(key, value);
            }
        }
        // Blacklists are re-synced once after the whole batch, not once per key. Each protune
        // reset command is then shown only while its protune setting is on and visible.
        if (blacklistChange) {
            updateBlackLists();
            handleResetProtuneCommand("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", "10");
            handleResetProtuneCommand("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT", "21");
            handleResetProtuneCommand("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT", "34");
        }
        return blacklistChange || otaModeChange;
    }

    /**
     * Shows the reset command only while its protune setting has a selected value above 0 and is
     * visible. A missing command or setting leaves the command's visibility untouched.
     */
    private void handleResetProtuneCommand(String commandId, String settingId) {
        GpCommand command = findCommand(commandId);
        if (command == null) {
            return;
        }

        GoProSetting setting = findSetting(settingId);
        if (setting == null) {
            return;
        }
        command.setVisibility(setting.getSelectedValue() > 0 && setting.isVisible());
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        // Null and empty addresses are both stored as "", so getBluetoothAddress never returns
        // null.
        if (TextUtils.isEmpty(bluetoothAddress)) {
            mBluetoothAddress = "";
        } else {
            mBluetoothAddress = bluetoothAddress;
        }
    }

    public boolean isInOtaMode() {
        return mIsInOtaMode;
    }

    public void setIsInOtaMode(boolean inOtaMode) {
        mIsInOtaMode = inOtaMode;
    }

    public void setCameraOn(boolean cameraOn) {
        mCameraOn = cameraOn;
    }

    public void setCameraReady(boolean cameraReady) {
        mCameraReady = cameraReady;
    }

    public void setPreviewSupported(boolean previewSupported) {
        mPreviewSupported = previewSupported;
    }

    public void setBOSSReady(boolean bossReady) {
        mBOSSReady = bossReady;
    }

    public void setCameraBusy(boolean isBusy) {
        mCameraBusy = isBusy;
    }

    public void setCameraSystemReady(boolean cameraSystemReady) {
        mCameraSystemReady = cameraSystemReady;
    }

    public void setShutterOn(boolean shutterOn) {
        mShutterOn = shutterOn;
    }

    public void setBacPacBatteryLevel(int batLevel) {
        mBacPacBatteryLevel = batLevel;
    }

    /**
     * Unlike Wi-Fi, every call re-checks the battery state, even when the level is unchanged. The
     * raw field is assigned before the re-check.
     */
    public void setCameraBatteryLevel(int batLevel) {
        mCameraBatteryLevel = batLevel;
        mBatteryState.update();
    }

    public void setCameraBatteryLevelFineGrained(int batLevel) {
        mCameraBatteryLevelFineGrained = batLevel;
    }

    /**
     * Only a real change re-checks the Wi-Fi state; repeating the same level sends nothing.
     */
    public void setWifiLevel(int wifiLevel) {
        if (mWifiLevel != wifiLevel) {
            mWifiLevel = wifiLevel;
            mWifiState.update();
        }
    }

    public void setPlayBackPosition(long value) {
        mPlaybackPosition = value;
    }

    public void setMultiShotCountdown(long value) {
        mMultiShotCountdown = value;
    }

    public void setPhotosOnCard(long value) {
        mPhotosOnCard = value;
    }

    public void setPhotosAvailable(long value) {
        mPhotosAvailable = value;
    }

    public void setVideoOnCard(long value) {
        mVideoOnCard = value;
    }

    public void setVideoAvailable(long value) {
        mVideoAvailable = value;
    }

    public void setCameraTime(Date time) {
        mCameraTime = time;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process see these
     * intents.
     */
    private void onCameraThresholdStateChange(CameraLowThresholdState state) {
        Intent intent = new Intent(state.getAction());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public long getPreviewStreamBufferingThresholdUs() {
        return mPreviewStreamBufferingThresholdUs;
    }

    public void notifyObservers(final EnumSet<CameraFields> changedProperties) {
        // Callbacks run on this camera's own handler thread, one batch after another in posting
        // order. Once finish quits that thread, new posts are not delivered and queued
        // notifications are discarded.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ICameraObserver> observersCopy;
                // The list is copied under the lock and iterated outside it. Observers can
                // therefore register or unregister from inside onDataChanged without deadlock or
                // concurrent modification.
                synchronized (mObservers) {
                    observersCopy = new ArrayList<>(mObservers);
                }

                for (ICameraObserver observer : observersCopy) {
                    observer.onDataChanged(GoProCamera.this, GoProCamera.this.mCameraFacade, changedProperties);
                }
            }
        });
    }

    public void notifyStatusObservers() {
        for (CameraFeature f : getSupportedCameraFeatures()) {
            if (f.observesStatusChanges()) {
                f.notifyStatusObservers();
            }
        }
    }

    /**
     * Mutates the given definition in place. A null Settings and null flat list, sections, filters
     * and commands are replaced with empty ones, and Modes is left as it is.
     */
    private static final CameraDefinition validateCameraDefinition(CameraDefinition cameraDefinition) {
        SettingParser.SettingParseResults resultSet = cameraDefinition.Settings;
        if (resultSet == null) {
            resultSet = new SettingParser.SettingParseResults();
            cameraDefinition.Settings = resultSet;
        }
        if (resultSet.SettingsFlatList == null) {
            resultSet.SettingsFlatList = new ArrayList<>();
        }
        if (resultSet.SettingSections == null) {
            resultSet.SettingSections = new ArrayList<>();
        }
        if (resultSet.Filters == null) {
            resultSet.Filters = new ArrayList<>();
        }
        if (resultSet.Commands == null) {
            resultSet.Commands = new ArrayMap<>();
        }
        return cameraDefinition;
    }

    @Override
    public int hashCode() {
        // Identity is the GUID alone, matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mGuid == null) ? 0 : mGuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a GoProCamera.
        if (getClass() != obj.getClass()) {
            return false;
        }
        GoProCamera other = (GoProCamera) obj;
        if (mGuid == null) {
            if (other.mGuid != null) {
                return false;
            }
        } else if (!mGuid.equals(other.mGuid)) {
            return false;
        }
        return true;
    }

    public boolean getBooleanStatus(String id) {
        // A missing status reads false; any value above 0 reads true.
        return mCurrentStatuses.containsKey(id) && mCurrentStatuses.get(id).intValue() > 0;
    }

    public int getIntStatus(String statusId, int defaultValue) {
        if (mCurrentStatuses.containsKey(statusId)) {
            return mCurrentStatuses.get(statusId).intValue();
        }
        return defaultValue;
    }

    int getPort() {
        return 80;
    }

    @Override
    public void restartCommandSender() {
        // noop
    }

    @Override
    public boolean isCommandSupported(String commandId) {
        return mCommandSenderManager.isCommandSupported(commandId);
    }

    @Override
    public boolean isCommandAvailable(String commandId) {
        return mCommandSenderManager.isCommandAvailable(commandId);
    }

    @Deprecated
    public boolean isObserver(CameraObserver observer) {
        return isObserver(new CameraObserverAdapter(observer));
    }

    public boolean isObserver(ICameraObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    private boolean isBooleanSetting(String settingUrl) {
        // Compared ignoring case. Only these keys have their values folded to 0 or 1 in
        // updateSettings, and only once the key is already stored.
        return settingUrl.equalsIgnoreCase("camera_3D_incompatible") ||
                settingUrl.equalsIgnoreCase("camera_3D_ready") ||
                settingUrl.equalsIgnoreCase("bombie_attached") ||
                settingUrl.equalsIgnoreCase("camera/BR") ||
                settingUrl.equalsIgnoreCase("is_boradcasting") ||
                settingUrl.equalsIgnoreCase("camera/UP") ||
                settingUrl.equalsIgnoreCase("camera/OM") ||
                settingUrl.equalsIgnoreCase("lcd_attached") ||
                settingUrl.equalsIgnoreCase("camera/LL") ||
                settingUrl.equalsIgnoreCase("camera/LW") ||
                settingUrl.equalsIgnoreCase("camera/VM") ||
                settingUrl.equalsIgnoreCase("camera/DS") ||
                settingUrl.equalsIgnoreCase("ota_cancelled") ||
                settingUrl.equalsIgnoreCase("is_preview_available") ||
                settingUrl.equalsIgnoreCase("is_protune_custom") ||
                settingUrl.equalsIgnoreCase("camera/PT") ||
                settingUrl.equalsIgnoreCase("is_sderror") ||
                settingUrl.equalsIgnoreCase("secondary_camera_is_sderror") ||
                settingUrl.equalsIgnoreCase("bacpac/SH") ||
                settingUrl.equalsIgnoreCase("camera/EX") ||
                settingUrl.equalsIgnoreCase("is_uploading");
    }

    /**
     * Forwards setting callbacks by posting them to the given handler. equals and hashCode use
     * only the wrapped observer, never the handler, so a handler-less copy can find and remove the
     * registered one. A wrapper with a null handler fails on its first callback, so only wrappers
     * used for registration may receive callbacks.
     */
    private static class RunObserverOnHandler implements ISettingObserver {

        private final Handler mHandler;
        private final ISettingObserver mObserver;

        public RunObserverOnHandler(ISettingObserver observer, Handler handler) {
            mObserver = observer;
            mHandler = handler;
        }

        @Override
        public void onSelectedValueChanged(final String settingKey, final SettingOption newOption) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onSelectedValueChanged(settingKey, newOption);
                }
            });
        }

        @Override
        public void onEnabledChanged(final String settingKey, final boolean newEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onEnabledChanged(settingKey, newEnabled);
                }
            });
        }

        @Override
        public void onSettingOptionsChanged(final String settingKey, final List<SettingOption> newOptions) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onSettingOptionsChanged(settingKey, newOptions);
                }
            });
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mObserver == null) ? 0 : mObserver.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            RunObserverOnHandler other = (RunObserverOnHandler) obj;
            if (mObserver == null) {
                if (other.mObserver != null) {
                    return false;
                }
            } else if (!mObserver.equals(other.mObserver)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Equality uses only the wrapped listener. The new wrapper built in
     * unregisterExposureSelectListener therefore matches the one built at registration.
     */
    private static class ExposureSelectListenerWrapper implements ExposureSelectFeature.IExposureSelectListener {

        private ExposureSelectUpdater.IExposureSelectListener mObserver;

        public ExposureSelectListenerWrapper(ExposureSelectUpdater.IExposureSelectListener observer) {
            mObserver = observer;
        }

        @Override
        public void onExposureSelectionChanged(int horiz, int vert, int offset) {
            mObserver.onExposureSelectionChanged(horiz, vert, offset);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ExposureSelectListenerWrapper other = (ExposureSelectListenerWrapper) obj;
            if (mObserver == null) {
                if (other.mObserver != null) {
                    return false;
                }
            } else if (!mObserver.equals(other.mObserver)) {
                return false;
            }
            return true;
        }
    }
}
