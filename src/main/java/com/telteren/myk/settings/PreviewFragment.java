/*
 * Runs the recording preview screen: it shows the live camera preview, an audio waveform and
 * telemetry gauge overlays, and turns user actions into calls on a RecordingPresenter, which
 * reports back through the CameraPreviewView callbacks. onCreate builds and resumes the presenter
 * before any view exists, and onCreateView binds the views and, depending on the mode argument,
 * may start recording at once. In mode 1 the audio service starts first and the camera shutter
 * follows from onAudioRecordingStarted; stopping runs the other way round before finishRecording.
 * Rotation moves the same preview and gauge views between the portrait and landscape containers,
 * and dragged gauge positions reach the presenter as percentages of the preview size.
 */
package com.telteren.myk.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telteren.myk.App;
import com.telteren.myk.FragmentEventListener;
import com.telteren.myk.R;
import com.telteren.myk.audio.util.AudioUtils;
import com.telteren.myk.model.TelemetryGaugeType;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.presenter.RecordingPresenter;
import com.telteren.myk.util.AnimationHelper;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.LocationChecker;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.view.CameraPreviewView;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.view.PreviewWindow;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.waves.util.Horizon;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * The fragment is its own listener for clicks, long clicks, the mode radio group, the
 * accelerometer and location results, so each listener method switches on the view id or event
 * type to find out which source fired.
 */
public class PreviewFragment extends BaseFragment implements SensorEventListener,
        View.OnClickListener,
        View.OnLongClickListener,
        RadioGroup.OnCheckedChangeListener,
        CameraPreviewView,
        LocationChecker.LocationCallback2 {

    /**
     * The mode is read back in onCreate with a default of 0 and handled by the switch in
     * onCreateView. Only the values 0 to 3 have a branch there; any other value leaves
     * recordingMode at 0 and starts nothing.
     */
    public static PreviewFragment newInstance(int mode) {
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_arg_param_mode", mode);
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    /**
     * Taken from the presenter in onCreate and may be null, so each preview call that uses it is
     * guarded by a null check.
     */
    private GoProCamera camera;

    private PreviewWindow previewWindow;
    private ViewGroup videoPreview;
    private GLSurfaceView glSurface;
    private TextView tapToPreviewText;
    private TextView batteryText;
    private TextView remainingTimeText;
    private TextView recordedTimeText;
    private ImageView startShutter;
    private ImageView stopShutter;
    private ImageView settingsButton;
    private ImageView portraitModeButton;
    private ImageView tagButton;
    private View animationLayout;
    private ImageView bleIndicator;

    private ImageView qrCodeIndicator;

    private FrameLayout telemetryDataLayout;
    private ImageView speedImage;
    private ImageView altitudeImage;
    private ImageView distanceImage;
    private ImageView elevationImage;
    private ImageView dateTimeImage;
    private ImageView distanceLiveView;
    private ImageView altitudeLiveView;
    private ImageView elevationLiveView;
    private ImageView dateTimeLiveView;

    private ImageView speedometerLiveView;

    private ImageView maxSpeedLiveView;

    private FrameLayout speedometerGaugeContainer;
    private LinearLayout otherGaugesContainer;

    /**
     * Set by onLongClick and cleared on ACTION_UP or ACTION_CANCEL. The matching touch listener
     * moves its container only while this flag is true.
     */
    private boolean speedometerDragging;
    private  boolean otherGaugesDragging;

    /**
     * Created only in development mode, so any code that posts to it or removes from it must run
     * on a development-mode path or check for null.
     */
    private Handler hideHandler;
    /**
     * Posted with a 10000 ms delay by showQrIndicatorDelayed. It is removed again by
     * showQrCodeVerified and onDestroy, so a verified indicator stays visible.
     */
    private Runnable hideQrIndicatorTask = new Runnable() {
        @Override
        public void run() {
            qrCodeIndicator.setVisibility(View.GONE);
        }
    };

    private AVLoadingIndicatorView loadingIndicator;

    private Horizon horizon;
    /**
     * Set on the first waveform batch that finds an activity, so the GL surface is made visible
     * exactly once and no further UI runnables are posted.
     */
    private boolean previewStarted;
    private boolean tagEnabled;

    /**
     * Becomes true only when the user confirms the exit dialog, and is passed to finishRecording
     * by both stop callbacks.
     */
    private boolean backRequested;

    private RecordingPresenter presenter;

    private ViewGroup portraitContainer;
    private ViewGroup landscapeContainer;

    private ViewGroup settingsContainer;
    private ViewGroup recordedTimeContainer;
    private ViewGroup bottomActionsContainer;
    private View bottomActions;

    private ViewGroup landscapePreviewContainer;
    private ViewGroup landscapeBottomActionsContainer;

    private ViewGroup videoPreviewContainer;

    private ImageView recordingModeIcon;
    private RadioGroup recordingModeGroup;
    /**
     * The raw mode argument from newInstance, 0 to 3. recordingMode below is derived from it and
     * may later be changed by the radio group.
     */
    private int recordingModeArg;

    /**
     * Set by the onCreateView switch and by onCheckedChanged. Read by startRecording,
     * onRecordRequested, onVideoRecordingStopped and maybeShowQrCode to choose the
     * audio-plus-video path or the camera-only path.
     */
    private int recordingMode; // 0  == gopro; 1 == myk

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Stays -1 until the first accelerometer reading or configuration change. isLandscape is true
     * only for 2, so immersive mode is never entered while the state is still -1.
     */
    private int orientationState = -1; // 1 == portrait; 2 == landscape

    /**
     * Two percent of the preview height, computed in the first global layout pass. It is 0 until
     * then, so any gauge positioning done earlier uses no margin.
     */
    private int gaugeMargin;

    /**
     * Written only inside the UI runnable of showTelemetryGauges. Once true, later frame batches never
     * reposition the other-gauges container.
     */
    private volatile boolean gaugesPositioned;
    /**
     * Set by sizeQrDialog to 75 percent of the screen width, and used as both the width and the
     * height of the QR sync check.
     */
    private int qrDialogWidth;

    private AlertDialog qrCodeDialog;
    private ImageView qrCodeImage;
    private ImageView qrSuccessIcon;
    private Button qrDismissButton;

    private FragmentEventListener host;
    /**
     * Remembered by onTelemetryIconClicked so that the permission callbacks, which get no
     * argument, can still enable the gauge the user tapped.
     */
    private int pendingTelemetryType;
    /**
     * True only for mode argument 0. onResume resumes the camera preview only when this is set.
     */
    private boolean previewVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // USER orientation lets the device rotate while this screen is shown; onDestroy locks the
        // activity back to portrait.
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }


        setHasOptionsMenu(true);

        keepScreenOn();

        if (getArguments() != null) {
            recordingModeArg = getArguments().getInt("extra_arg_param_mode", 0);
        }

        // The presenter is created before any view exists, and its onResume here pairs with
        // onPause in onDestroy. Its lifetime therefore covers the whole fragment, not only the
        // periods when it is visible.
        presenter = new RecordingPresenter(this);

        if (App.getInstance().isDevelopmentMode()) {
            hideHandler = new Handler();
        }

        camera = presenter.getCamera();
        presenter.onResume();
        // Must be read before onCreateView, because bindViews chooses the tag icon and
        // bindClickListeners attaches the tag listener based on this flag.
        tagEnabled = presenter.isHilightSupported();
        initSensors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.i("PreviewFragment => onCreateView() => mode: %s", recordingModeArg);

        // bindViews has to run first: initHorizon needs glSurface, and refreshTelemetryIcons and
        // the mode switch need the image views and the radio group.
        View root = inflater.inflate(R.layout.fragment_preview, container, false);

        bindViews(root);

        setupToolbar(root);

        initHorizon();

        refreshTelemetryIcons();

        // The radio group listener is attached only later, in onViewCreated, so the check() calls
        // below do not fire onCheckedChanged and recordingMode has to be set by hand. For example,
        // argument 2 gives mode 0, checks the camera-only button, sets its icon and then calls
        // onStartShutterClicked, which after the permission checks reaches presenter.startShutter.
        switch (recordingModeArg) {
            // Argument 0 is the only branch that shows the mode picker and marks the preview
            // visible, and it starts no recording.
            case 0:
                recordingMode = 1;
                tapToPreviewText.setVisibility(View.GONE);
                recordingModeGroup.setVisibility(View.VISIBLE);
                recordingModeIcon.setVisibility(View.VISIBLE);
                previewVisible = true;
                break;
            case 1:
                recordingMode = 1;
                tapToPreviewText.setVisibility(View.VISIBLE);
                recordingModeGroup.check(R.id.recording_mode_myk);
                setRecordingModeIcon(R.drawable.audio_video_record);
                onStartShutterClicked();
                break;
            case 2:
                recordingMode = 0;
                tapToPreviewText.setVisibility(View.VISIBLE);
                recordingModeGroup.check(R.id.recording_mode_gopro);
                setRecordingModeIcon(R.drawable.video_record);
                onStartShutterClicked();
                break;
            // Argument 3 starts recording straight through the presenter and the audio service
            // rather than through onStartShutterClicked, so no location or permission check runs
            // on this path. The start shutter is hidden and the loading indicator is shown until
            // the audio callback arrives.
            case 3:
                recordingMode = 1;
                presenter.startRecording();
                tapToPreviewText.setVisibility(View.VISIBLE);
                recordingModeGroup.check(R.id.recording_mode_myk);
                setRecordingModeIcon(R.drawable.audio_video_record);
                startShutter.setVisibility(View.GONE);
                showLoading();
                hideRecordingControls();
                presenter.startAudioService();
                break;
        }

        return root;
    }

    @Override
    public void refreshTelemetryIcons() {
        if (!presenter.isTelemetryEnabled()) {
            clearTelemetrySelection();
        } else {
            applyTelemetrySettings();
        }
    }

    private void clearTelemetrySelection() {
        speedImage.setSelected(false);
        altitudeImage.setSelected(false);
        distanceImage.setSelected(false);
        elevationImage.setSelected(false);
        dateTimeImage.setSelected(false);
    }

    /**
     * The distance icon follows the track-route flag, not a distance flag.
     */
    private void applyTelemetrySettings() {
        final TelemetrySettings telemetrySettings = presenter.getTelemetrySettings();
        speedImage.setSelected(telemetrySettings.isSpeedometerEnabled());
        altitudeImage.setSelected(telemetrySettings.isAltitudeEnabled());
        distanceImage.setSelected(telemetrySettings.isTrackRouteEnabled());
        elevationImage.setSelected(telemetrySettings.isElevationEnabled());
        dateTimeImage.setSelected(telemetrySettings.isDateTimeEnabled());
    }

    /**
     * The casts require the host activity to be an AppCompatActivity. The navigation arrow goes
     * back directly through FragmentNavigator rather than through handleBackAction, so no exit
     * confirmation appears on this path.
     */
    private void setupToolbar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    /**
     * The sample rate is read once, here, using the Bluetooth SCO state at creation time. The
     * waveform color comes from main_color, and the maximum volume is set to 120 dB.
     */
    private void initHorizon() {
        Context context = getContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        horizon = new Horizon(
                glSurface,
                getResources().getColor(R.color.main_color),
                AudioUtils.getSampleRate(context, audioManager.isBluetoothScoOn()),
                1,
                16);
        horizon.setMaxVolumeDb(120);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();

        presenter.refreshRemainingTime();

        listenSystemUiVisibility();

        // Measured sizes are needed, so the margin and the telemetry start wait for the first
        // layout pass. The listener removes itself on the first callback, so this block runs once;
        // for example, a preview height of 1080 gives gaugeMargin = 2160 / 100 = 21 in integer
        // math.
        videoPreviewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int frameCount = getPreviewHeight();

                gaugeMargin = (frameCount * 2) / 100;

                setViewMargin(distanceLiveView, gaugeMargin);
                setViewMargin(altitudeLiveView, gaugeMargin);
                setViewMargin(elevationLiveView, gaugeMargin);
                setViewMargin(maxSpeedLiveView, gaugeMargin);
                setViewMargin(dateTimeLiveView, gaugeMargin);
                setViewMargin(speedometerLiveView, gaugeMargin);

                // The margin above uses the height of videoPreview, while telemetry is started
                // with the measured height of its container.
                setPreviewHeight(videoPreviewContainer.getMeasuredHeight());
            }
        });
    }

    @Override
    public int getPreviewHeight() {
        return videoPreview.getHeight();
    }

    /**
     * Only starts telemetry with the given height. It is called again after each orientation
     * switch and after each overlay toggle, so the presenter always works with the current size.
     */
    private void setPreviewHeight(int previewHeight) {
        presenter.startTelemetry(previewHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is resumed only when it was shown from the start (mode argument 0), the
        // shutter is not already recording, and a camera exists.
        if (previewVisible && (!presenter.isShutterOn() && camera != null)) {
            previewWindow.onResume();
        }
        // Paired with the unregister in onPause, so orientation tracking runs only while the
        // fragment is resumed.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // Immersive mode is entered again on resume because the system may have shown the bars
        // while the fragment was paused.
        if (isLandscape() && getActivity() != null) {
            UiUtils.enterImmersiveMode(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null && previewWindow != null) {
            previewWindow.onPause();
        }
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop tell the presenter whether the screen is visible, separately from the
        // pause and resume calls made in onCreate and onDestroy.
        presenter.setInBackground(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.setInBackground(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The decor view outlives this fragment's view, and its listener captures the fragment, so
        // the listener is cleared here.
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with presenter.onResume in onCreate. The screen-on flag and the USER orientation
        // set in onCreate are undone here as well.
        presenter.onPause();
        allowScreenOff();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // hideHandler exists only in development mode, so a pending QR indicator hide is cancelled
        // only there.
        if (App.getInstance().isDevelopmentMode()) {
            if (hideHandler != null && hideQrIndicatorTask != null) {
                hideHandler.removeCallbacks(hideQrIndicatorTask);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items left by other fragments are cleared first, so only the preview menu is shown.
        menu.clear();
        inflater.inflate(R.menu.preview_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the requested orientation is changed here; the views are moved between containers
        // in onConfigurationChanged when the new orientation is reported.
        if (R.id.action_full_screen == item.getItemId()) {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1131, 1152 and 1153 match the @AfterPermissionGranted codes below. Each one checks
        // its permission group again and goes on only if it has now been granted. For code 606, a
        // cancelled result turns telemetry off, and recording goes ahead either way.
        switch (requestCode) {
            case 606:
                if (resultCode == Activity.RESULT_CANCELED) {
                    presenter.disableTelemetry();
                }
                onRecordRequested();
                break;
            // The accelerometer listener, unregistered by lockPortraitOrientation, is registered again
            // before the telemetry permission check.
            case 2345:
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                // falls through to the telemetry permission check
            case 1131:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
                    presenter.enableTelemetry(pendingTelemetryType);
                }
                break;
            case 1152:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    startRecording();
                }
                break;
            case 1153:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.recordingPermissions)) {
                    startRecording();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host stays null when the activity does not implement FragmentEventListener.
        // showCaptureStopped calls it without a check, so that dialog needs such a host.
        if (context instanceof FragmentEventListener) {
            host = (FragmentEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Must run before any method that touches views. The tag icon is orange or white depending on
     * tagEnabled, which onCreate has already set.
     */
    private void bindViews(View root) {
        previewWindow = (PreviewWindow) root.findViewById(R.id.preview_window);
        tapToPreviewText = (TextView) root.findViewById(R.id.tv_tap_to_preview);
        batteryText = (TextView) root.findViewById(R.id.tv_battery_percentage);
        remainingTimeText = (TextView) root.findViewById(R.id.tv_remaining_time);
        recordedTimeText = (TextView) root.findViewById(R.id.tv_recorded_time);
        startShutter = (ImageView) root.findViewById(R.id.iv_start_shutter);
        stopShutter = (ImageView) root.findViewById(R.id.iv_stop_shutter);
        settingsButton = (ImageView) root.findViewById(R.id.iv_settings);
        loadingIndicator = (AVLoadingIndicatorView) root.findViewById(R.id.progress_loading);
        animationLayout = root.findViewById(R.id.fl_preview_animation_layout);
        tagButton = (ImageView) root.findViewById(R.id.iv_tag);
        tagButton.setImageDrawable(tagEnabled ? getResources().getDrawable(R.drawable.highlight_orange) : getResources().getDrawable(R.drawable.highlight_white));
        recordingModeIcon = (ImageView) root.findViewById(R.id.iv_recording_mode_icon);
        recordingModeGroup = (RadioGroup) root.findViewById(R.id.recording_mode_radio_group);
        glSurface = (GLSurfaceView) root.findViewById(R.id.gl_surface);
        bleIndicator = (ImageView) root.findViewById(R.id.iv_ble_indicator);

        videoPreview = (ViewGroup) root.findViewById(R.id.video_preview);
        videoPreviewContainer = (ViewGroup) root.findViewById(R.id.video_preview_container);
        landscapePreviewContainer = (ViewGroup) root.findViewById(R.id.landscape_preview_container);
        landscapeBottomActionsContainer = (ViewGroup) root.findViewById(R.id.landscape_bottom_actions_container);
        bottomActionsContainer = (ViewGroup) root.findViewById(R.id.bottom_actions_container);
        bottomActions = root.findViewById(R.id.bottom_actions);
        portraitContainer = (ViewGroup) root.findViewById(R.id.portrait_container);
        settingsContainer = (ViewGroup) root.findViewById(R.id.settings_container);
        recordedTimeContainer = (ViewGroup) root.findViewById(R.id.recorded_time_container);
        landscapeContainer = (ViewGroup) root.findViewById(R.id.landscape_container);

        portraitModeButton = (ImageView) root.findViewById(R.id.iv_mode_portrait);
        qrCodeIndicator = (ImageView) root.findViewById(R.id.iv_qr_code);
        // Outside development mode the QR indicator is hidden; INVISIBLE rather than GONE keeps
        // its space in the layout.
        if (!App.getInstance().isDevelopmentMode()) {
            qrCodeIndicator.setVisibility(View.INVISIBLE);
        }

        telemetryDataLayout = (FrameLayout) root.findViewById(R.id.telemetry_data_layout);
        speedImage = (ImageView) root.findViewById(R.id.img_speed);
        altitudeImage = (ImageView) root.findViewById(R.id.img_altitude);
        distanceImage = (ImageView) root.findViewById(R.id.img_distance);
        elevationImage = (ImageView) root.findViewById(R.id.img_elevation);
        dateTimeImage = (ImageView) root.findViewById(R.id.img_date_time);

        distanceLiveView = (ImageView) root.findViewById(R.id.iv_live_distance);
        altitudeLiveView = (ImageView) root.findViewById(R.id.iv_live_altitude);
        elevationLiveView = (ImageView) root.findViewById(R.id.iv_live_elevation);
        dateTimeLiveView = (ImageView) root.findViewById(R.id.iv_live_date_time);
        speedometerLiveView = (ImageView) root.findViewById(R.id.iv_live_speedometer);
        maxSpeedLiveView = (ImageView) root.findViewById(R.id.iv_live_max_speed);
        otherGaugesContainer = (LinearLayout) root.findViewById(R.id.ll_other_gauges_container);
        speedometerGaugeContainer = (FrameLayout) root.findViewById(R.id.fl_speedometer_gauge_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientationState is also updated here, so the accelerometer logic and isLandscape agree
        // with the orientation the system actually applied.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationState = 2;
            switchToLandscape();
            if (getActivity() != null) {
                UiUtils.enterImmersiveMode(getActivity());
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationState = 1;
            switchToPortrait();
            if (getActivity() != null) {
                UiUtils.exitImmersiveMode(getActivity());
            }
        }
    }

    /**
     * The same preview, gauge and action views are moved, not recreated. Each one must first be
     * detached from its landscape parent, because ViewGroup.addView throws IllegalStateException
     * for a child that still has a parent.
     */
    private void switchToPortrait() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        landscapeContainer.setVisibility(View.GONE);

        // Emptying the landscape preview container frees videoPreview and both gauge containers,
        // so they can be added back below.
        landscapePreviewContainer.removeAllViews();
        videoPreviewContainer.addView(videoPreview);
        videoPreviewContainer.addView(otherGaugesContainer);
        videoPreviewContainer.addView(speedometerGaugeContainer);
        videoPreviewContainer.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams) previewWindow.getLayoutParams();
        previewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        previewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        previewWindow.setLayoutParams(previewLayoutParams);

        landscapeBottomActionsContainer.removeAllViews();
        bottomActionsContainer.addView(bottomActions);
        portraitContainer.setVisibility(View.VISIBLE);
        // In landscape, settingsContainer holds the recorded-time text and the indicator, so
        // clearing it frees them to go back into recordedTimeContainer before the settings button
        // returns.
        settingsContainer.removeAllViews();
        settingsContainer.addView(settingsButton);
        recordedTimeContainer.addView(recordedTimeText);
        recordedTimeContainer.addView(bleIndicator);

        // Landscape sets this padding to zero; portrait restores the padding_big dimension on all
        // four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_big);
        bottomActions.setPadding(padding, padding, padding, padding);

        // After the move the camera is bound and the preview resumed again. This happens whenever
        // a camera exists, whatever previewVisible says.
        if (camera != null) {
            previewWindow.setCamera(camera);
            previewWindow.onResume();
        }

        // A one-shot listener waits until the moved preview has been laid out, then restarts
        // telemetry with its new height.
        previewWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setPreviewHeight(getPreviewHeight());
            }
        });
    }

    /**
     * Mirror of switchToPortrait. The extra parent check removes videoPreview from whatever parent
     * it still has before it is added to the landscape container.
     */
    private void switchToLandscape() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        landscapeContainer.setVisibility(View.VISIBLE);

        videoPreviewContainer.removeAllViews();

        if (videoPreview != null
                && videoPreview.getParent() != null
                && (videoPreview.getParent() instanceof ViewGroup)) {
            ((ViewGroup) videoPreview.getParent()).removeView(videoPreview);
        }

        landscapePreviewContainer.removeAllViews();
        landscapePreviewContainer.addView(videoPreview);
        landscapePreviewContainer.addView(otherGaugesContainer);
        landscapePreviewContainer.addView(speedometerGaugeContainer);
        // INVISIBLE rather than GONE keeps the portrait container's space in the layout while it
        // is hidden.
        videoPreviewContainer.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewWindow.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        previewWindow.setLayoutParams(layoutParams);

        // In landscape the action row sits in its own container with no padding; portrait sets
        // padding_big again.
        bottomActions.setPadding(0, 0,0, 0);
        bottomActionsContainer.removeAllViews();
        landscapeBottomActionsContainer.addView(bottomActions);
        portraitContainer.setVisibility(View.GONE);

        // Both containers are cleared first, so the recorded-time text and the indicator are free
        // to move into settingsContainer, and the settings button is left out in landscape.
        settingsContainer.removeAllViews();
        recordedTimeContainer.removeAllViews();
        settingsContainer.addView(recordedTimeText);
        settingsContainer.addView(bleIndicator);

        if (camera != null) {
            previewWindow.setCamera(camera);
            previewWindow.onResume();
        }

        previewWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setPreviewHeight(getPreviewHeight());
            }
        });
    }

    /**
     * The QR indicator gets a listener only in development mode, and the tag button only when
     * tagging is supported, so taps on them otherwise do nothing.
     */
    private void bindClickListeners() {
        previewWindow.setOnClickListener(this);
        tapToPreviewText.setOnClickListener(this);
        startShutter.setOnClickListener(this);
        stopShutter.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        portraitModeButton.setOnClickListener(this);
        if (App.getInstance().isDevelopmentMode()) {
            qrCodeIndicator.setOnClickListener(this);
        }
        if (tagEnabled) {
            tagButton.setOnClickListener(this);
        }
        recordingModeGroup.setOnCheckedChangeListener(this);
        if (camera != null) {
            previewWindow.setCamera(camera);
        }
        speedImage.setOnClickListener(this);
        altitudeImage.setOnClickListener(this);
        distanceImage.setOnClickListener(this);
        elevationImage.setOnClickListener(this);
        dateTimeImage.setOnClickListener(this);
        
        // A long click arms dragging. The touch listeners return false while no drag is armed, so
        // the touch still reaches long-click detection.
        otherGaugesContainer.setOnLongClickListener(this);
        speedometerGaugeContainer.setOnLongClickListener(this);
        
        otherGaugesContainer.setOnTouchListener(otherGaugesTouchListener);
        speedometerGaugeContainer.setOnTouchListener(speedometerTouchListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the live preview pauses it and shows the tap-to-preview text; tapping that
            // text resumes it. Together they make a toggle, and the resume needs a camera.
            case R.id.preview_window:
                previewWindow.onPause();
                tapToPreviewText.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_tap_to_preview:
                if (camera != null) {
                    previewWindow.onResume();
                    tapToPreviewText.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_start_shutter:
                onStartShutterClicked();
                break;
            case R.id.iv_stop_shutter:
                onStopShutterClicked();
                break;
            case R.id.iv_settings:
                // The accelerometer listener is unregistered so portrait stays locked while
                // settings are open. It is registered again when result code 2345 arrives in
                // onActivityResult.
                lockPortraitOrientation();
                FragmentNavigator.showSettings(getFragmentManager(), this);
                break;
            case R.id.iv_mode_portrait:
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.iv_qr_code:
                if (App.getInstance().isDevelopmentMode()) {
                    // The preview is started by simulating a tap on the text before the dialog
                    // opens, the same way maybeShowQrCode does.
                    if (tapToPreviewText.getVisibility() == View.VISIBLE) {
                        tapToPreviewText.performClick();
                    }
                    showQrCodeDialog();
                }
                break;
            case R.id.iv_tag:
                // The listener is removed so repeated taps cannot queue resets. showHiLightTagged or
                // reenableTagButton attaches it again.
                tagButton.setOnClickListener(null);
                presenter.tagHiLightMoment();
                break;
            // Type codes: 0 date and time, 1 speed, 2 elevation, 3 altitude, 4 distance.
            // setOverlayVisible uses the same codes.
            case R.id.img_speed:
                onTelemetryIconClicked(1);
                break;
            case R.id.img_altitude:
                onTelemetryIconClicked(3);
                break;
            case R.id.img_distance:
                onTelemetryIconClicked(4);
                break;
            case R.id.img_elevation:
                onTelemetryIconClicked(2);
                break;
            case R.id.img_date_time:
                onTelemetryIconClicked(0);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // The thumbs background shows that the container is in drag mode until the finger
            // lifts. Returning true consumes the long click.
            case R.id.ll_other_gauges_container:
                otherGaugesContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
                otherGaugesDragging = true;
                return true;
            case R.id.fl_speedometer_gauge_container:
                speedometerGaugeContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
                speedometerDragging = true;
                return true;
        }
        return false;
    }

    /**
     * When telemetry is on and location is off, recording waits for onLocationStateChanged, which
     * calls onRecordRequested whatever the answer.
     */
    private void onStartShutterClicked() {
        if (presenter.isTelemetryEnabled()) {
            if (!LocationChecker.isLocationEnabled(getContext())) {
                LocationChecker.requestLocationAccess(getActivity(), this);
            } else {
                onRecordRequested();
            }
        } else {
            onRecordRequested();
        }
    }

    /**
     * If the shutter is already running, no recording starts; a warning is shown and the loading
     * indicator stays up. Otherwise mode 1 checks the recording permissions and mode 0 checks the
     * storage permissions, and both lead to startRecording.
     */
    public void onRecordRequested() {
        if (presenter.isShutterOn()) {
            showLoading();
            startShutter.setVisibility(View.GONE);
            showStopCameraWarning();
        } else {
            if (this.recordingMode == 1) {
                checkRecordMykPermission();
            } else {
                checkRecordPermission();
            }
        }
    }

    /**
     * The annotation marks this method to be run again by EasyPermissions once request 1152 is
     * granted. Request 1153 below works the same way for the recording permission group.
     */
    @AfterPermissionGranted(1152)
    void checkRecordPermission() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            startRecording();
        } else {
            PermissionHelper.requestPermissions(this, 1152,
                    AppConstants.storagePermissions, R.string.photo_library_denied_message);
        }
    }

    @AfterPermissionGranted(1153)
    void checkRecordMykPermission() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.recordingPermissions)) {
            startRecording();
        } else {
            PermissionHelper.requestPermissions(this, 1153,
                    AppConstants.recordingPermissions, R.string.audiokit_audio_microphone_access_denied_message);
        }
    }

    @AfterPermissionGranted(1131)
    public void checkTelemetryPermissions() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.locationPermissions)) {
            presenter.enableTelemetry(pendingTelemetryType);
        } else {
            PermissionHelper.requestPermissions(this, 1131,
                    AppConstants.locationPermissions, R.string.request_permission_subtitle1);

        }
    }

    @Override
    public void setOverlayVisible(int type, boolean enabled) {
        switch (type) {
            case 1: // speed
                speedImage.setSelected(enabled);
                moveGaugeToFront(R.id.iv_live_max_speed);
                if (!enabled) {
                    speedometerLiveView.setImageBitmap(null);
                    maxSpeedLiveView.setImageBitmap(null);
                    speedometerLiveView.setVisibility(View.GONE);
                    maxSpeedLiveView.setVisibility(View.GONE);
                }
                break;
            case 3: // altitude
                altitudeImage.setSelected(enabled);
                moveGaugeToFront(R.id.iv_live_altitude);
                if (!enabled) {
                    altitudeLiveView.setImageBitmap(null);
                    altitudeLiveView.setVisibility(View.GONE);
                }
                break;
            case 4: // distance
                distanceImage.setSelected(enabled);
                moveGaugeToFront(R.id.iv_live_distance);
                if (!enabled) {
                    distanceLiveView.setImageBitmap(null);
                    distanceLiveView.setVisibility(View.GONE);
                }
                break;
            case 2: // elevation
                elevationImage.setSelected(enabled);
                moveGaugeToFront(R.id.iv_live_elevation);
                if (!enabled) {
                    elevationLiveView.setImageBitmap(null);
                    elevationLiveView.setVisibility(View.GONE);
                }
                break;
            case 0: // date and time
                dateTimeImage.setSelected(enabled);
                moveGaugeToFront(R.id.iv_live_date_time);
                if (!enabled) {
                    dateTimeLiveView.setImageBitmap(null);
                    dateTimeLiveView.setVisibility(View.GONE);
                }
                break;
        }
        setPreviewHeight(getPreviewHeight());
    }

    /**
     * Re-inserting the view at index 0 puts it first in the other-gauges container. For speed this
     * moves the max-speed view, because the speedometer sits in its own container. All positions
     * are then sent to the presenter again.
     */
    private void moveGaugeToFront(int id) {
        View gaugeView = otherGaugesContainer.findViewById(id);
        otherGaugesContainer.removeView(gaugeView);
        otherGaugesContainer.addView(gaugeView, 0);
        updateGaugeLayout();
    }

    /**
     * In MYK mode (1) only the audio service starts here. The camera shutter is started later from
     * onAudioRecordingStarted once audio reports it is running. Mode 0 starts the camera shutter directly.
     */
    void startRecording() {
        Timber.i("PreviewFragment => startRecording() => recordingMode: %s", recordingMode);
        showLoading();
        startShutter.setVisibility(View.GONE);
        hideRecordingControls();
        if (recordingMode == 1) {
            presenter.startAudioService();
        } else {
            presenter.startShutter();
        }
    }

    /**
     * The tap-to-preview text is detached from its listener and reused as a status message, so it
     * cannot resume the preview while recording finishes. Gauge positions are sent before
     * stopShutter.
     */
    private void onStopShutterClicked() {
        Timber.i("PreviewFragment => stopShutter() => recordingMode: %s", recordingMode);
        showLoading();
        stopShutter.setVisibility(View.GONE);
        hideRecordingControls();
        tapToPreviewText.setOnClickListener(null);
        if (tapToPreviewText.getVisibility() != View.VISIBLE) {
            tapToPreviewText.setBackground(null);
            tapToPreviewText.setVisibility(View.VISIBLE);
        }
        tapToPreviewText.setText(R.string.camera_recording_is_finishing);
        updateGaugeLayout();
        updateSpeedometerGauge();
        presenter.stopShutter();
    }

    /**
     * The type is saved before any branch so that the permission path can use it. When telemetry
     * is already on, the gauge is toggled directly without checking permission.
     */
    private void onTelemetryIconClicked(int type) {
        pendingTelemetryType = type;
        if (presenter.isTelemetryEnabled()) {
            presenter.toggleTelemetryGauge(type);
        } else {
            checkTelemetryPermissions();
        }
    }

    /**
     * showRecordingControls restores only the tag and stop buttons, so the settings button and the
     * mode picker stay hidden for the rest of the session.
     */
    private void hideRecordingControls() {
        settingsButton.setVisibility(View.GONE);
        recordingModeGroup.setVisibility(View.GONE);
        recordingModeIcon.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
    }

    /**
     * Used only when leaving. It hides the waveform surface together with the recording buttons.
     */
    private void hidePreviewViews() {
        glSurface.setVisibility(View.GONE);
        stopShutter.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
    }

    private void showRecordingControls() {
        tagButton.setVisibility(View.VISIBLE);
        stopShutter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoRecordingStarted() {
        Timber.i("PreviewFragment => onVideoRecordingStarted()");

        hideLoading();
        showRecordingControls();
        maybeShowQrCode();
    }

    /**
     * Called when camera recording stops. In MYK mode the audio service is stopped first, and
     * finishRecording then runs from onAudioRecordingStopped. Camera-only mode finishes at once.
     * backRequested tells the presenter whether the user confirmed leaving.
     */
    @Override
    public void onVideoRecordingStopped() {
        Timber.i("PreviewFragment => onVideoRecordingStopped()");
        if (recordingMode == 1) {
            presenter.stopAudioService();
        } else {
            presenter.finishRecording(backRequested);
        }
    }

    @Override
    public void onAudioRecordingStarted(int input) {
        Timber.i("PreviewFragment => onAudioRecordingStarted()");
        // If the camera is not yet recording, it is started now and the loading indicator stays.
        // If it is already recording, both are running, so the controls appear at once.
        if (!presenter.isShutterOn()) {
            presenter.startShutter();
        } else {
            hideLoading();
            showRecordingControls();
        }

        // Input 2 shows the indicator with a pulse animation; any other value hides it and clears
        // its animation.
        if (input == 2) {
            bleIndicator.setVisibility(View.VISIBLE);
            AnimationHelper.startPulse(bleIndicator, 800);
        } else {
            bleIndicator.setVisibility(View.GONE);
            bleIndicator.clearAnimation();
        }

        maybeShowQrCode();
    }

    @Override
    public void onAudioRecordingStopped() {
        Timber.i("PreviewFragment => onAudioRecordingStopped()");

        // Logged before finishing, as the last step of the mode 1 stop sequence that began with
        // stopAudioService.
        getAnalyticsTracker().logExecutedFunction("Audio Recording");

        presenter.finishRecording(backRequested);
    }

    @Override
    public void showBatteryPercentage(int batteryPercentage) {
        batteryText.setText(getString(R.string.preview_battery_percentage_value, batteryPercentage));
    }

    @Override
    public void showRemainingTime(int hours, int minutes) {
        // Both numbers use the plural strings whatever their value, so 1 hour and 5 minutes shows
        // as 1 followed by the hours plural, then 5 followed by the minutes plural.
        remainingTimeText.setText(hours + " "
                + getString(R.string.time_hours_plural) + " " + minutes + " "
                + getString(R.string.time_minutes_plural));
    }

    @Override
    public void showRecordingTime(String path) {
        // The argument is shown as the recorded time text.
        recordedTimeText.setText(path);
    }

    @Override
    public void showHiLightTagged() {
        // Fades the animation layout from alpha 1 to 0 over 1000 ms and leaves it at 0 until the
        // next tag sets it back to 1. The tag listener, removed in onClick, is attached again on
        // both end and cancel, so the button cannot stay without a listener.
        ValueAnimator animateFade = ValueAnimator.ofFloat(1f, 0f);
        animateFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animateFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                tagButton.setOnClickListener(PreviewFragment.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tagButton.setOnClickListener(PreviewFragment.this);
            }
        });
        animateFade.setDuration(1000);
        animateFade.start();
    }

    @Override
    public void reenableTagButton() {
        tagButton.setOnClickListener(this);
    }

    private void showLoading() {
        loadingIndicator.smoothToShow();
    }

    private void hideLoading() {
        loadingIndicator.hide();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes sets backRequested before
     * leavePreview, so the finishRecording call that follows receives true; No only closes the
     * dialog.
     */
    private void showExitConfirmation() {
        final AlertDialog exitConfirmationDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.video_view_back_action_message));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                backRequested = true;
                leavePreview();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        exitConfirmationDialog = builder.create();
        exitConfirmationDialog.show();
    }

    @Override
    public void showAudioWaveform(byte[] data) {
        // The runOnUiThread call below implies this may run off the UI thread. The waveform is
        // drawn with every batch, while the flag is set before the runnable is posted so that only
        // one visibility change is queued. With no activity the flag stays false and the next
        // batch tries again.
        horizon.updateView(data);
        if (!previewStarted) {
            if (getActivity() != null) {
                previewStarted = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        glSurface.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Hides all controls and the waveform and shows the loading indicator, then lets
     * presenter.cancelAndClose do the rest of the shutdown.
     */
    private void leavePreview() {
        showLoading();
        startShutter.setVisibility(View.GONE);
        stopShutter.setVisibility(View.GONE);
        hideRecordingControls();
        hidePreviewViews();

        presenter.cancelAndClose();
    }

    /**
     * Public so the host can route the back key here. The exit confirmation appears only while the
     * shutter is recording.
     */
    public void handleBackAction() {
        if (presenter.isShutterOn()) {
            showExitConfirmation();
        } else {
            leavePreview();
        }
    }

    @Override
    public void showTelemetryGauges(final Bitmap distanceBitmap,
                              final Bitmap altitudeBitmap,
                              final Bitmap elevationBitmap,
                              final Bitmap maxSpeedBitmap,
                              final Bitmap dateTimeBitmap,
                              final Bitmap speedometerBitmap) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Settings are read on the calling thread before posting. Inside the runnable, a
            // non-null bitmap always shows its gauge, and a null bitmap hides the gauge only if
            // that gauge is disabled; otherwise the previous frame stays on screen. Max speed and
            // speedometer both follow the speedometer flag.
            final TelemetrySettings telemetrySettings = presenter.getTelemetrySettings();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (distanceBitmap != null) {
                        distanceLiveView.setImageBitmap(distanceBitmap);
                        distanceLiveView.setVisibility(View.VISIBLE);
                    } else if (!telemetrySettings.isTrackRouteEnabled()) {
                        distanceLiveView.setImageBitmap(null);
                        distanceLiveView.setVisibility(View.GONE);
                    }
                    if (altitudeBitmap != null) {
                        altitudeLiveView.setImageBitmap(altitudeBitmap);
                        altitudeLiveView.setVisibility(View.VISIBLE);
                    } else if (!telemetrySettings.isAltitudeEnabled()) {
                        altitudeLiveView.setImageBitmap(null);
                        altitudeLiveView.setVisibility(View.GONE);
                    }
                    if (elevationBitmap != null) {
                        elevationLiveView.setImageBitmap(elevationBitmap);
                        elevationLiveView.setVisibility(View.VISIBLE);
                    } else if (!telemetrySettings.isElevationEnabled()) {
                        elevationLiveView.setImageBitmap(null);
                        elevationLiveView.setVisibility(View.GONE);
                    }
                    if (dateTimeBitmap != null) {
                        dateTimeLiveView.setImageBitmap(dateTimeBitmap);
                        dateTimeLiveView.setVisibility(View.VISIBLE);
                    } else if (!telemetrySettings.isDateTimeEnabled()) {
                        dateTimeLiveView.setImageBitmap(null);
                        dateTimeLiveView.setVisibility(View.GONE);
                    }
                    if (maxSpeedBitmap != null) {
                        maxSpeedLiveView.setImageBitmap(maxSpeedBitmap);
                        maxSpeedLiveView.setVisibility(View.VISIBLE);
                    } else if (!telemetrySettings.isSpeedometerEnabled()) {
                        maxSpeedLiveView.setImageBitmap(null);
                        maxSpeedLiveView.setVisibility(View.GONE);
                    }
                    if (speedometerBitmap != null) {
                        speedometerLiveView.setImageBitmap(speedometerBitmap);
                        speedometerLiveView.setVisibility(View.VISIBLE);
                    } else if (!telemetrySettings.isSpeedometerEnabled()) {
                        speedometerLiveView.setImageBitmap(null);
                        speedometerLiveView.setVisibility(View.GONE);
                    }
                    if (!gaugesPositioned) {
                        gaugesPositioned = true;
                        if (speedometerBitmap != null) {
                            // Places the other gauges above the speedometer with two margins
                            // between them. For example, a container height of 1000, a bitmap
                            // height of 200 and a margin of 20 give y = 1000 - 200 - 40 = 760.
                            // When the first batch has no speedometer bitmap, the flag is still
                            // set and this placement is skipped.
                            otherGaugesContainer.setY(videoPreviewContainer.getHeight() - speedometerBitmap.getHeight() - (2 * gaugeMargin));
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets equal top and bottom margins and zero left and right margins by changing the existing
     * layout params object of the view. The view must already have MarginLayoutParams.
     */
    private void setViewMargin(View v, int margin) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        marginLayoutParams.setMargins(0, margin, 0, margin);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button to its mode and icon. Any other id leaves the mode unchanged.
        switch (checkedId) {
            case R.id.recording_mode_gopro:
                setRecordingModeIcon(R.drawable.video_record);
                recordingMode = 0;
                break;
            case R.id.recording_mode_myk:
                setRecordingModeIcon(R.drawable.audio_video_record);
                recordingMode = 1;
                break;
        }
    }

    private void setRecordingModeIcon(int iconId) {
        recordingModeIcon.setImageDrawable(getResources().getDrawable(iconId));
    }

    @Override
    public int getRecordingMode() {
        return recordingMode;
    }

    @Override
    public void showWarningDialog(String msg, final boolean ok) {
        if (getActivity() == null) {
            return;
        }

        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeDialog.dismiss();
            if (App.getInstance().isDevelopmentMode()) {
                presenter.stopOverlay();
            }
        }

        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ok) {
                            leavePreview();
                        }
                    }
                })
                .show();
    }

    @Override
    public void lockPortraitOrientation() {
        sensorManager.unregisterListener(this);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void showCaptureStopped() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.restriction_message_downloads_limit);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.subscription_try_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
                host.showMainFragment(remoteConfigFlags.isWatermarksDisabled() ?
                        getString(R.string.purchase_info_header_text_no_watermak) :
                        getString(R.string.purchase_info_header_text));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
            }
        });
        builder.show();
    }

    private void showQrCodeDialog() {
        // A new dialog is built on every call, and the QR fields are bound to its views again. The
        // dialog is shown before it is sized, and sizing must come before startQrSyncCheck because
        // it sets qrDialogWidth.
        if (App.getInstance().isDevelopmentMode()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);

            View view = getLayoutInflater().inflate(R.layout.qr_code_dialog_layout, null);

            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(false);

            qrDismissButton = (Button) view.findViewById(R.id.btn_dismiss);
            qrCodeImage = (ImageView) view.findViewById(R.id.img_qr_code);
            qrSuccessIcon = (ImageView) view.findViewById(R.id.img_success_icon);

            qrCodeDialog = alertDialogBuilder.create();
            qrCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            qrDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCodeDialog.dismiss();
                    presenter.stopOverlay();
                }
            });

            qrCodeDialog.show();

            sizeQrDialog(qrCodeDialog);

            presenter.startQrSyncCheck(qrDialogWidth, qrDialogWidth);

            getAnalyticsTracker().logContentSelected("QR code screen presented");
        }
    }

    /**
     * For a screen 1080 pixels wide: qrDialogWidth = 810, and the success icon is 405 by 405. Only
     * the window width is changed, so the height still follows the content.
     */
    private void sizeQrDialog(AlertDialog qrCodeDialog) {
        if (App.getInstance().isDevelopmentMode()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(qrCodeDialog.getWindow().getAttributes());

            qrDialogWidth = (int) (0.75f * width);

            int dialogWidth = qrDialogWidth;
            int dialogHeight = qrDialogWidth;

            int iconWidth = dialogWidth / 2;
            int iconHeight = dialogHeight / 2;

            qrSuccessIcon.getLayoutParams().width = iconWidth;
            qrSuccessIcon.getLayoutParams().height = iconHeight;

            params.width = dialogWidth;

            qrCodeDialog.getWindow().setAttributes(params);
        }
    }

    @Override
    public void showQrCode(Bitmap qrFrame) {
        if (App.getInstance().isDevelopmentMode()) {
            qrCodeImage.setImageBitmap(qrFrame);
        }
    }

    @Override
    public void dismissQrCodeDialog() {
        if (App.getInstance().isDevelopmentMode()) {
            qrCodeDialog.dismiss();
        }
    }

    @Override
    public void showQrCodeVerified() {
        if (App.getInstance().isDevelopmentMode()) {
            qrSuccessIcon.setVisibility(View.VISIBLE);

            qrDismissButton.setText(getString(R.string.success));
            qrDismissButton.setTextColor(getResources().getColor(R.color.qr_code_success_color));

            qrCodeIndicator.setImageResource(R.drawable.ic_qrcode_scanned);

            if (hideHandler != null && hideQrIndicatorTask != null) {
                hideHandler.removeCallbacks(hideQrIndicatorTask);
            }

            qrCodeIndicator.setOnClickListener(null);

            getAnalyticsTracker().logExecutedFunction("QR verified");
        }
    }

    @Override
    public Bitmap captureFrame() {
        try {
            FrameLayout viewGroup = (FrameLayout) previewWindow.getChildAt(0);
            TextureView textureView = (TextureView) viewGroup.getChildAt(0);
            return textureView.getBitmap();
        } catch (Exception ex) {
            Timber.i("getPreviewViewFrame() => unable to retrieve frame from PreviewView");
            return null;
        }
    }

    /**
     * Shows the indicator now and posts its hide for 10000 ms later. hideHandler exists only in
     * development mode, which this check also requires.
     */
    private void showQrIndicatorDelayed() {
        if (App.getInstance().isDevelopmentMode()) {
            qrCodeIndicator.setVisibility(View.VISIBLE);
            hideHandler.postDelayed(hideQrIndicatorTask, 10000);
        }
    }

    /**
     * Confirming pops the back stack. The loading indicator shown by onRecordRequested is not
     * hidden here.
     */
    private void showStopCameraWarning() {
        if (getActivity() == null) {
            return;
        }

        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage("Please stop camera recording before starting to use Myk")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentNavigator.popBackStackIfAny(getFragmentManager());
                    }
                })
                .show();
    }

    @Override
    public void onLocationStateChanged(boolean ok) {
        if (!ok) {
            presenter.disableTelemetry();
        }
        onRecordRequested();
    }

    /**
     * sensorManager and accelerometer stay null when there is no activity or the service is
     * missing.
     */
    private void initSensors() {
        if (getActivity() != null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
    }

    /**
     * Compared against the absolute x acceleration in m/s². Below 3 counts as portrait and above 6
     * as landscape; values in between, such as 4.5, keep the current state, which stops jitter
     * near the boundary.
     */
    private static final float PORTRAIT_THRESHOLD = 3.0f;
    private static final float LANDSCAPE_THRESHOLD = 6.0f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only a change between the two states releases a forced orientation by requesting USER.
        // For example, after full-screen forces landscape (state 2), tilting upright so that |x|
        // drops below 3 sets USER again and lets the system rotate back.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = Math.abs(event.values[0]);
            if (x < PORTRAIT_THRESHOLD) {
                if (orientationState == 2 && getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                orientationState = 1;
            } else if (x > LANDSCAPE_THRESHOLD) {
                if (orientationState == 1 && getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                orientationState = 2;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * When the system bars reappear in landscape, immersive mode is entered again 3000 ms later.
     * Before that the fragment is checked again, because it may have been detached or rotated in
     * the meantime.
     */
    private void listenSystemUiVisibility() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                            && isLandscape()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && isLandscape()) {
                                        UiUtils.enterImmersiveMode(getActivity());
                                    }
                                }
                            }, 3000);
                        }
                    }
                });
    }


    private boolean isLandscape() {
        return orientationState == 2;
    }

    /**
     * Only in development mode, only in mode 1, and only when no QR dialog is open. The indicator
     * always appears; the dialog opens only with advanced mix enabled, and the preview is started
     * first by simulating a tap on the text.
     */
    private void maybeShowQrCode() {
        if (App.getInstance().isDevelopmentMode()) {
            if ((qrCodeDialog == null || !qrCodeDialog.isShowing())
                    && recordingMode == 1) {
                showQrIndicatorDelayed();

                if (presenter.isAdvancedMixEnabled()) {
                    if (tapToPreviewText.getVisibility() == View.VISIBLE) {
                        tapToPreviewText.performClick();
                    }
                    showQrCodeDialog();
                }
            }
        }
    }

    /**
     * Raw screen coordinates are used because the container moves under the finger, which would
     * distort view-relative coordinates. A last position of 0,0 means no anchor yet, so the first
     * MOVE after a reset only records one. For example, moving from (100,200) to (130,190) shifts
     * the container by +30 in x and -10 in y.
     */
    private View.OnTouchListener otherGaugesTouchListener = new View.OnTouchListener() {
        private float lastX;
        private float lastY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (otherGaugesDragging) {
                float x = event.getRawX();
                float y = event.getRawY();

                switch (event.getActionMasked()) {
                    // DOWN records the anchor but falls through to return false, so the event
                    // still reaches the view's own handling.
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastX == 0 && lastY == 0) {
                            lastX = x;
                            lastY = y;
                            return true;
                        }

                        if (x > lastX) {
                            otherGaugesContainer.setX(otherGaugesContainer.getX() + (x - lastX));
                        } else {
                            otherGaugesContainer.setX(otherGaugesContainer.getX() - (lastX - x));
                        }
                        if (y > lastY) {
                            otherGaugesContainer.setY(otherGaugesContainer.getY() + (y - lastY));
                        } else {
                            otherGaugesContainer.setY(otherGaugesContainer.getY() - (lastY - y));
                        }
                        lastX = x;
                        lastY = y;
                        return true;
                    // Ending or cancelling the touch drops the highlight, resets the anchor to the
                    // 0,0 sentinel and disarms dragging until the next long click.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        otherGaugesContainer.setBackground(null);
                        lastX = 0;
                        lastY = 0;
                        otherGaugesDragging = false;
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Same drag handling as the other-gauges listener, applied to the speedometer container with
     * its own anchor and its own dragging flag.
     */
    private View.OnTouchListener speedometerTouchListener = new View.OnTouchListener() {
        private float lastX;
        private float lastY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (speedometerDragging) {
                float x = event.getRawX();
                float y = event.getRawY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastX == 0 && lastY == 0) {
                            lastX = x;
                            lastY = y;
                            return true;
                        }

                        if (x > lastX) {
                            speedometerGaugeContainer.setX(speedometerGaugeContainer.getX() + (x - lastX));
                        } else {
                            speedometerGaugeContainer.setX(speedometerGaugeContainer.getX() - (lastX - x));
                        }

                        if (y > lastY) {
                            speedometerGaugeContainer.setY(speedometerGaugeContainer.getY() + (y - lastY));
                        } else {
                            speedometerGaugeContainer.setY(speedometerGaugeContainer.getY() - (lastY - y));
                        }

                        lastX = x;
                        lastY = y;

                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        speedometerGaugeContainer.setBackground(null);
                        lastX = 0;
                        lastY = 0;
                        speedometerDragging = false;
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Sends the speedometer position to the presenter. Its percentages are taken relative to its
     * own container, apart from the other gauges.
     */
    private void updateSpeedometerGauge() {
        presenter.updateGauge(
                computeHorizontalPercent(speedometerGaugeContainer, speedometerLiveView),
                computeVerticalPercent(speedometerGaugeContainer, speedometerLiveView),
                TelemetryGaugeType.SPEEDOMETER
        );
    }

    /**
     * Sends all five gauges in the other-gauges container to the presenter. Each one's offset
     * inside the container is added to the container position, so moving the container moves every
     * gauge's reported position.
     */
    private void updateGaugeLayout() {
        presenter.updateGauge(
                computeHorizontalPercent(otherGaugesContainer, distanceLiveView),
                computeVerticalPercent(otherGaugesContainer, distanceLiveView),
                TelemetryGaugeType.DISTANCE
        );
        presenter.updateGauge(
                computeHorizontalPercent(otherGaugesContainer, altitudeLiveView),
                computeVerticalPercent(otherGaugesContainer, altitudeLiveView),
                TelemetryGaugeType.ALTITUDE
        );
        presenter.updateGauge(
                computeHorizontalPercent(otherGaugesContainer, elevationLiveView),
                computeVerticalPercent(otherGaugesContainer, elevationLiveView),
                TelemetryGaugeType.ELEVATION
        );
        presenter.updateGauge(
                computeHorizontalPercent(otherGaugesContainer, maxSpeedLiveView),
                computeVerticalPercent(otherGaugesContainer, maxSpeedLiveView),
                TelemetryGaugeType.MAX_SPEED
        );
        presenter.updateGauge(
                computeHorizontalPercent(otherGaugesContainer, dateTimeLiveView),
                computeVerticalPercent(otherGaugesContainer, dateTimeLiveView),
                TelemetryGaugeType.DATE_TIME
        );
    }

    /**
     * Returns the right edge of the gauge as a percentage of the preview width. For example, a
     * container at x 50, a gauge at x 10 with width 100 and a preview width of 1000 give (60 +
     * 100) * 100 / 1000 = 16. Float division by a width of 0 gives Infinity or NaN rather than an
     * exception.
     */
    private float computeHorizontalPercent(View container, View view) {
        int width = videoPreview.getWidth();
        float x = container.getX() + view.getX();
        return (x + view.getWidth()) * 100.f / width;
    }

    /**
     * Returns the bottom edge of the gauge as a percentage of the preview height, in the same way
     * as the horizontal percentage. For example, y 500 plus a height of 100 over a preview height
     * of 1000 gives 60.
     */
    private float computeVerticalPercent(View container, View view) {
        int height = videoPreview.getHeight();
        float y = container.getY() + view.getY();
        return (y + view.getHeight()) * 100.f / height;
    }
}
