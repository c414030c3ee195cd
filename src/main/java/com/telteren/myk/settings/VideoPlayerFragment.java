/*
 * Plays one video with ExoPlayer inside a fragment and switches it between a portrait layout and a
 * fullscreen landscape layout. Launch arguments supply the path, a caller code and a mixed flag,
 * which decide the watermark, the edit button and which back-stack pop is used. The player is
 * created and released at lifecycle points chosen by SDK level; releasePlayer stores the position
 * and play state, and initializePlayer applies them again. Two seek bars and two time labels
 * mirror each other across the layouts, and the playWhenReady field drives button visibility,
 * auto-hiding of fullscreen controls and the mixSession refresh schedule. Accelerometer readings
 * and configuration changes both write orientationState, which isFullscreen reads.
 */
package com.telteren.myk.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telteren.myk.FragmentEventListener;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.event.MediaRefreshEvent;
import com.telteren.myk.presenter.ShareHelper;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.MediaInfoUtils;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.ReviewPrompt;
import com.telteren.myk.util.SharePrompt;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.ActivityView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Implements the sensor, click and seek-bar callbacks itself, so every registration passes this
 * and clicks are dispatched by view id in onClick.
 */
public class VideoPlayerFragment extends ProMembershipBaseFragment implements SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ActivityView {

    private static final String EXTRA_ARG_PARAM_CALLED_FROM = "extra_arg_param_called_from";
    private static final String EXTRA_ARG_PARAM_VIDEO_PATH = "extra_arg_param_video_path";
    private static final String EXTRA_ARG_PARAM_IS_MIXED = "extra_arg_param_is_mixed";

    /**
     * Threshold for the accelerometer x-axis magnitude, in m/s², above which the device counts as
     * on its side. Together with the restore limit it leaves a band from 3 to 6 where nothing
     * changes: a reading of 4.5 leaves orientationState as it was, so small tilts near one
     * threshold don't flip the state back and forth.
     */
    private static final float GESTURE_CHANGE_ORIENTATION_LIMIT = 6.0f;
    private static final float GESTURE_RESTORE_ORIENTATION_LIMIT = 3.0f;

    /**
     * Delay before hideControlsTask hides the fullscreen controls while the video is playing.
     */
    private static final int PLAY_HIDE_DELAY_IN_MSECS = 3000;

    private SensorManager sensorManager;
    private Sensor rotationSensor;
    /**
     * Holds Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT once a sensor reading or a
     * configuration change arrives. The initial -1 matches neither value, so isFullscreen is false
     * and the first sensor reading sets the state without requesting an orientation.
     */
    private int orientationState = -1;

    private VideoPreferencesStore appSettings;
    private RemoteConfigFlags purchaseManager;
    private ShareHelper mixSession;
    private FragmentEventListener purchaseHost;

    private int calledFrom;

    private boolean mixedMode;

    private String videoPath;

    private PlayerView playerView;
    private SimpleExoPlayer player;

    /**
     * Desired play state. It outlives each player because releasePlayer copies it back from the
     * player and initializePlayer applies it again. hideControlsTask and the tap handler read it
     * to decide whether the controls auto-hide.
     */
    private boolean playWhenReady;
    /**
     * Set on the first STATE_READY and never reset, so the enable-controls block in the listener
     * runs only for the first player this fragment creates. Later players reuse the controls that
     * are already enabled and the stored durationMs.
     */
    private boolean playerPrepared;
    /**
     * Playback position in ms, saved by releasePlayer and sought to in initializePlayer; it is 0
     * on the first start.
     */
    private long resumePosition;

    private View progressContainer;
    private ViewGroup fullscreenContainer, fullscreenActionsContainer;
    private FrameLayout watermarkLayout, portraitContainer, landscapeContainer;
    private SeekBar seekBar;
    private SeekBar seekBarLandscape;
    private Handler handler;
    private Runnable hideControlsTask;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView playButtonLandscape;
    private ImageView pauseButtonLandscape;
    private ImageView normalModeButton;
    private ImageView fullscreenModeButton;
    private TextView timeLabel;
    private TextView timeLabelLandscape;
    private ImageView shareButton;

    /**
     * Duration from the player, cast to int ms. It stays 0 until the first STATE_READY, so a
     * remaining time computed before then starts from 0.
     */
    private int durationMs;

    /**
     * Gate for the share button: compareAndSet lets one share through and blocks repeats until
     * onActivityResult receives request code 100 and sets it back to true.
     */
    private AtomicBoolean shareAllowed = new AtomicBoolean(true);

    @Override
    public Activity getHostActivity() {
        // Supplies the host activity for the ActivityView contract.
        return super.getActivity();
    }

    /**
     * Packs the three launch values into the arguments bundle that onCreate reads back. calledFrom
     * later picks the back-stack pop in showDialogForCaller, which accepts only 0, 1, 2, 3, 5 and
     * 6.
     */
    public static VideoPlayerFragment newInstance(String videoPath, int calledFrom, boolean isMixed) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ARG_PARAM_CALLED_FROM, calledFrom);
        args.putString(EXTRA_ARG_PARAM_VIDEO_PATH, videoPath);
        args.putBoolean(EXTRA_ARG_PARAM_IS_MIXED, isMixed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Let the user's rotation setting decide the orientation.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        allowScreenOff();

        setHasOptionsMenu(true);

        // read the launch arguments
        if (getArguments() != null) {
            // Without arguments, calledFrom stays 0, videoPath null and mixedMode false.
            calledFrom = getArguments().getInt(EXTRA_ARG_PARAM_CALLED_FROM, 0);
            videoPath = getArguments().getString(EXTRA_ARG_PARAM_VIDEO_PATH);
            mixedMode = getArguments().getBoolean(EXTRA_ARG_PARAM_IS_MIXED);
        }

        // Created here, before onCreateView, because bindViews calls mixSession.isFreeUser when it
        // decides on the watermark.
        mixSession = new ShareHelper(this);

        // Both must run before onResume, which registers the sensor listener, and before any click
        // posts hideControlsTask.
        initSensors();
        initHandler();
    }

    /**
     * Looks up the accelerometer; rotationSensor stays null if the activity is missing or the
     * system service returns null.
     */
    private void initSensors() {
        if (getActivity() != null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
    }

    private void initHandler() {
        // Created on the thread that runs onCreate, so the tasks posted to it run on that same
        // thread.
        handler = new Handler();

        // Hides the fullscreen controls only if playback is still wanted when the delay ends, so a
        // pause in the meantime leaves them visible.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                if (playWhenReady) {
                    fullscreenActionsContainer.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_player, container, false);

        //initialize app preferences store
        appSettings = new VideoPreferencesStore(getContext());

        // appSettings and purchaseManager are built before bindViews because it queries both for
        // the watermark and the edit button.
        purchaseManager = new RemoteConfigFlags();
        bindViews(rootView);
        setupToolbar(rootView);

        // purchaseHost is set in onAttach, which runs before onCreateView, and only when the
        // context implements FragmentEventListener.
        purchaseHost.handleFragmentToggle(this, false,"");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, after bindViews has found every view in onCreateView.
        bindClickListeners();
        setupSystemUiListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clear the menu so no menu items show up
        menu.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both branches also set orientationState, so isFullscreen matches the layout even when
        // the rotation came from the fullscreen buttons rather than the sensor. Any other
        // orientation value leaves the layout and the state unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // force landscape to full screen setting
            orientationState = Configuration.ORIENTATION_LANDSCAPE;

            if (getActivity() != null) {
                UiUtils.enterImmersiveMode(getActivity());
                moveToLandscapeLayout();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // restore portrait state
            orientationState = Configuration.ORIENTATION_PORTRAIT;

            if (getActivity() != null) {
                UiUtils.exitImmersiveMode(getActivity());
                restorePortraitLayout();
            }
        }
    }

    /**
     * Returns early when detached and installs no listener; onDestroyView removes the listener
     * again.
     */
    private void setupSystemUiListener() {
        if (getActivity() == null) return;

        /** Keeps system UI hidden in fullscreen: once the system bars become
         * visible, immersive mode is entered again a few seconds later.
         */
        getActivity().getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(final int i) {
                        // A clear fullscreen bit means the status bar is showing. A re-hide is
                        // queued only in fullscreen: a swipe in landscape brings the bars in, and
                        // 3000 ms later they are hidden again.
                        if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && isFullscreen()) {
                            // hide the system bars again after a delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again at run time because the fragment may have been
                                    // removed or rotated back to portrait during the delay.
                                    if (isAdded() && isFullscreen()) {
                                        // still attached and in fullscreen
                                        UiUtils.enterImmersiveMode(getActivity());
                                    }
                                }
                            }, 3000);
                        }
                    }
                });
    }

    private void restorePortraitLayout() {
        // Cancels any pending auto-hide so it can't act on the fullscreen controls after leaving
        // landscape.
        handler.removeCallbacks(hideControlsTask);

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //setup surface view
        landscapeContainer.removeAllViews();
        // removeAllViews has already detached playerView from the landscape container. Adding a
        // view that still has a parent would throw IllegalStateException.
        portraitContainer.addView(playerView);

        //setup layout
        seekBar.setProgress(seekBarLandscape.getProgress());
        timeLabel.setText(timeLabelLandscape.getText());
        fullscreenContainer.setVisibility(View.GONE);
        playerView.setClickable(false);
    }

    private void moveToLandscapeLayout() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //setup layout
        fullscreenContainer.setVisibility(View.VISIBLE);
        // The controls start hidden while playing and visible while paused, the same state
        // hideControlsTask and pausePlayback would leave.
        if (playWhenReady) {
            fullscreenActionsContainer.setVisibility(View.GONE);
        } else {
            fullscreenActionsContainer.setVisibility(View.VISIBLE);
        }

        seekBarLandscape.setProgress(seekBar.getProgress());
        timeLabelLandscape.setText(timeLabel.getText());

        //setup surface view
        portraitContainer.removeAllViews();

        // Removes playerView from whatever parent it still has, not only the portrait container,
        // before it goes into the landscape container.
        if (playerView != null && playerView.getParent() != null && playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        landscapeContainer.addView(playerView);
        // The player view is clickable only in landscape; restorePortraitLayout sets it back to
        // false.
        playerView.setClickable(true);
    }

    private void bindViews(View v) {
        progressContainer = v.findViewById(R.id.progress_container);
        playerView = (PlayerView) v.findViewById(R.id.player_view);

        seekBar = (SeekBar) v.findViewById(R.id.seek_bar);
        seekBarLandscape = (SeekBar) v.findViewById(R.id.seek_bar_landscape);
        // Seek bars and play buttons start disabled and are enabled in the player listener once
        // the first STATE_READY provides a duration.
        seekBar.setEnabled(false);
        seekBarLandscape.setEnabled(false);

        playButton = (ImageView) v.findViewById(R.id.iv_play_button);
        playButtonLandscape = (ImageView) v.findViewById(R.id.iv_play_button_landscape);
        normalModeButton = (ImageView) v.findViewById(R.id.image_mode_normal);
        fullscreenModeButton = (ImageView) v.findViewById(R.id.image_mode_fullscreen);

        playButton.setEnabled(false);
        playButtonLandscape.setEnabled(false);

        pauseButton = (ImageView) v.findViewById(R.id.iv_pause_button);
        pauseButtonLandscape = (ImageView) v.findViewById(R.id.iv_pause_button_landscape);
        timeLabel = (TextView) v.findViewById(R.id.tv_time_left);
        timeLabelLandscape = (TextView) v.findViewById(R.id.tv_time_left_landscape);
        shareButton = (ImageView) v.findViewById(R.id.iv_share);
        watermarkLayout = (FrameLayout) v.findViewById(R.id.watermark_layout_container);
        portraitContainer = (FrameLayout) v.findViewById(R.id.layout_player_portrait_container);
        landscapeContainer = (FrameLayout) v.findViewById(R.id.layout_player_landscape_container);
        fullscreenActionsContainer = (ViewGroup) v.findViewById(R.id.fullscreen_actions_container);
        fullscreenContainer = (ViewGroup) v.findViewById(R.id.fullscreen_container);

        // watermark is only shown on mixed videos when not disabled
        if (mixedMode && !mixSession.isFreeUser() && !purchaseManager.isWatermarksDisabled()) {
            // Requires mixed mode, a user who is not free and watermarks not disabled;
            // onPurchaseDismissed repeats the same test.
            watermarkLayout.setVisibility(View.VISIBLE);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }

        // Click layer for controls
        v.findViewById(R.id.clickable_view).setOnClickListener(this);

        // Shown only for caller code 6 with advanced mix sync on. Its click pops back to the mixed
        // videos list, the same pop that showDialogForCaller uses for code 6.
        View editVideoButton = v.findViewById(R.id.tv_edit_video);
        // Allow editing of the video if advanced mix sync is enabled
        if (calledFrom == 6 &&
                appSettings.getAppSettings().isAdvancedMixSyncEnabled()) {

            editVideoButton.setVisibility(View.VISIBLE);
            editVideoButton.setOnClickListener(this);
        } else {
            editVideoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every control reports to onClick or to the seek-bar callbacks of this fragment.
     */
    private void bindClickListeners() {
        playButton.setOnClickListener(this);
        playButtonLandscape.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        pauseButtonLandscape.setOnClickListener(this);
        normalModeButton.setOnClickListener(this);
        fullscreenModeButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBarLandscape.setOnSeekBarChangeListener(this);
        shareButton.setOnClickListener(this);
        watermarkLayout.setOnClickListener(this);
        fullscreenActionsContainer.setOnClickListener(this);
    }

    private void setupToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.video_player_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The up arrow uses the same back navigation as the OK button of the error dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above SDK 23 the player lives from onStart to onStop; at 23 or below it lives from
        // onResume to onPause. This matches the release calls in onPause and onStop.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also covers SDK levels above 23 when onStart left no player.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }

        if (isFullscreen() && getActivity() != null) {
            UiUtils.enterImmersiveMode(getActivity());
        }

        // Paired with unregisterListener in onPause, so sensor readings arrive only while the
        // fragment is resumed.
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Runs on every resume; each promotion marks its own done flag before it is shown.
        showPendingPromotions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // releasePlayer also cancels the mixSession refresh and stores the position and play state
        // for the next initializePlayer.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }

        sensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null) {
            // stop listening for system UI changes
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any refresh scheduled by startPlayback or initializePlayer.
        mixSession.cancelRefresh();

        allowScreenOff();

        /**
         * Before destroying the fragment, set it back to portrait mode, so the back arrow
         * and drawer function properly.
         */
        if (getActivity() != null) {
            // Fixes the orientation to portrait, replacing the user-controlled setting requested
            // in onCreate.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All registered views are routed here; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.clickable_view:
            case R.id.fullscreen_actions_container:
                // While playing, showing the controls restarts the auto-hide timer.
                // removeCallbacks runs first so repeated taps leave one pending task: taps at 0 s
                // and 2 s hide the controls at 5 s, not 3 s. While paused, taps only toggle the
                // controls.
                if (playWhenReady) {
                    if (fullscreenActionsContainer.getVisibility() == View.VISIBLE) {
                        fullscreenActionsContainer.setVisibility(View.GONE);
                    } else {
                        fullscreenActionsContainer.setVisibility(View.VISIBLE);

                        handler.removeCallbacks(hideControlsTask);
                        handler.postDelayed(hideControlsTask, PLAY_HIDE_DELAY_IN_MSECS);
                    }
                } else {
                    if (fullscreenActionsContainer.getVisibility() == View.VISIBLE) {
                        fullscreenActionsContainer.setVisibility(View.GONE);
                    } else {
                        fullscreenActionsContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.image_mode_fullscreen:
                if (getActivity() != null) {
                    // Forces landscape, and onConfigurationChanged then moves the player into the
                    // fullscreen layout. onSensorChanged returns to SCREEN_ORIENTATION_USER when
                    // it next sees the orientation state change.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.image_mode_normal:
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.iv_share:
                // Only the first tap shares; the flag stays false until request code 100 arrives
                // in onActivityResult.
                if (shareAllowed.compareAndSet(true, false)) {
                    mixSession.shareVideo(videoPath);
                }
                break;
            case R.id.iv_play_button:
                startPlayback();
                break;
            case R.id.iv_play_button_landscape:
                // Queued before startPlayback. The task checks playWhenReady only when it runs,
                // and by then startPlayback has set it to true.
                handler.postDelayed(hideControlsTask, PLAY_HIDE_DELAY_IN_MSECS);
                startPlayback();
                break;
            case R.id.iv_pause_button:
            case R.id.iv_pause_button_landscape:
                pausePlayback();
                break;
            case R.id.tv_edit_video:
                // back to the mixed videos list, where the editor is opened
                FragmentNavigator.popMixedVideos(getFragmentManager());
                break;
            case R.id.watermark_layout_container:
                // Both branches send the same host event and differ only in the header text.
                if (purchaseManager.isWatermarksDisabled()) {
                    // show purchase dialog for no watermarks
                    purchaseHost.handleFragmentEvent(
                            this,
                            getString(R.string.purchase_info_header_text_no_watermak)
                    );
                } else {
                    // show purchase dialog
                    purchaseHost.handleFragmentEvent(
                            this,
                            getString(R.string.purchase_info_header_text)
                    );
                }
                break;
        }
    }

    /**
     * Sets the field before calling the player, so the field and the player agree and
     * hideControlsTask sees the new state. It also swaps both play buttons for pause buttons and
     * starts the mixSession refresh.
     */
    private void startPlayback() {
        keepScreenOn();

        playWhenReady = true;
        player.setPlayWhenReady(playWhenReady);

        playButton.setVisibility(View.GONE);
        playButtonLandscape.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButtonLandscape.setVisibility(View.VISIBLE);

        mixSession.scheduleRefresh();
    }

    /**
     * Mirror of startPlayback; the player keeps its position because only setPlayWhenReady
     * changes.
     */
    private void pausePlayback() {
        allowScreenOff();

        playWhenReady = false;
        player.setPlayWhenReady(playWhenReady);

        pauseButton.setVisibility(View.GONE);
        pauseButtonLandscape.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButtonLandscape.setVisibility(View.VISIBLE);

        mixSession.cancelRefresh();

        // hideControlsTask may have hidden the controls during playback and doesn't hide them
        // while paused, so they are shown again here.
        if (isFullscreen()) {
            // Ensure the controls are shown if they have been completely hidden
            fullscreenActionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new player on every call; the lifecycle methods pair each call with a
     * releasePlayer.
     */
    private void initializePlayer() {
        // Create the player.
        player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector());
        // The listener belongs to this player instance and is discarded with it on release.
        player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On first readiness the duration is known, so the seek bar maxima are set and the
                // controls enabled. The label shows the full duration: 90500 ms shows 90 s.
                if (playbackState == Player.STATE_READY && !playerPrepared) {
                    playerPrepared = true;

                    // We can't enable the play and seek buttons until we've determined the video duration.
                    playButton.setEnabled(true);
                    playButtonLandscape.setEnabled(true);
                    seekBar.setEnabled(true);
                    seekBarLandscape.setEnabled(true);

                    durationMs = (int) player.getDuration();
                    updateTimeLabel(durationMs);

                    seekBar.setMax(durationMs);
                    seekBarLandscape.setMax(durationMs);
                }

                if (playbackState == Player.STATE_ENDED) {
                    // rewind to the start when playback has finished
                    pausePlayback();
                    // pausePlayback runs first, so playWhenReady is false. Resetting both bars
                    // fires onProgressChanged with fromUser false, which seeks nothing further and
                    // returns the label to the full duration.
                    player.seekTo(0);
                    seekBar.setProgress(0);
                    seekBarLandscape.setProgress(0);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Timber.i("onPlayerError() => unable to play video file => type: %s => errorMessage: %s",
                        error.type, error.getMessage());

                // Any other error type is only logged and shows no dialog.
                switch (error.type) {
                    case ExoPlaybackException.TYPE_RENDERER:
                        showErrorDialog(getString(R.string.video_player_error_type_renderer));
                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        showErrorDialog(getString(R.string.video_player_error_type_source));
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        showErrorDialog(getString(R.string.video_player_error_type_unexpected));
                        break;
                }
            }
        });

        playerView.setPlayer(player);

        // Produces DataSource instances through which media data is loaded.
        MediaSource mediaSource = createMediaSource(videoPath);

        // Prepare the player with the source.
        player.prepare(mediaSource);
        // Applies the saved position and play state. On the first start these are 0 and false, so
        // the video waits at the start for the play button.
        player.seekTo(resumePosition);
        player.setPlayWhenReady(playWhenReady);

        // Restarts the refresh only when playback was running before the release.
        if (playWhenReady) {
            mixSession.scheduleRefresh();
        }
    }

    /**
     * The path is parsed as a URI and loaded as a progressive file through an extractor source;
     * "exoplayer-myk" is the user-agent string for network loads.
     */
    private MediaSource createMediaSource(String url) {
        return new ExtractorMediaSource.Factory(
                new DefaultDataSourceFactory(getContext(), "exoplayer-myk"))
                .createMediaSource(Uri.parse(url));
    }

    /**
     * With no player it only cancels the refresh and keeps the previously saved values.
     */
    private void releasePlayer() {
        mixSession.cancelRefresh();

        if (player != null) {
            // Both values are read before release so that the next initializePlayer continues from
            // here.
            resumePosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * Integer division drops the fractional second, so 59999 ms shows as 59 s. Nothing happens
     * when the fragment is detached.
     */
    private void updateTimeLabel(int remainingTime) {
        Context ctx = getContext();
        if (ctx != null) {
            String timeLabelString = MediaInfoUtils.formatDurationSeconds(ctx, remainingTime / 1000);
            timeLabel.setText(timeLabelString);
            timeLabelLandscape.setText(timeLabelString);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player; setProgress calls from code arrive with fromUser false.
        if (player != null && fromUser) {
            player.seekTo(progress);
        }

        // The label shows time remaining, not elapsed: with durationMs 90000 and progress 30000 it
        // shows 60 s. Programmatic setProgress calls also land here and only refresh the label,
        // because fromUser is false.
        updateTimeLabel(durationMs - progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the player but leaves the playWhenReady field true, so onStopTrackingTouch knows
        // to resume. If playback was paused before the drag, both methods do nothing.
        if (player != null && playWhenReady) {
            player.setPlayWhenReady(false);

            mixSession.cancelRefresh();

            handler.removeCallbacks(hideControlsTask);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null && playWhenReady) {
            // Restarts the playback, the refresh and the auto-hide timer that were stopped when
            // the drag began.
            player.setPlayWhenReady(true);

            mixSession.scheduleRefresh();

            handler.postDelayed(hideControlsTask, PLAY_HIDE_DELAY_IN_MSECS);
        }
    }

    @Override
    public void syncSeekBarsToPlayer() {
        // Sets both bars to the current position. Each setProgress goes through onProgressChanged,
        // which updates the remaining time.
        if (player != null) {
            seekBar.setProgress((int) player.getCurrentPosition());
            seekBarLandscape.setProgress((int) player.getCurrentPosition());
        }
    }

    /**
     * Maps the caller code to a back-stack pop. Codes 0, 2 and 5 share the generic pop, and any
     * other value, including 4, throws IllegalArgumentException.
     */
    public void showDialogForCaller() {
        switch (calledFrom) {
            case 0:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            case 1:
                FragmentNavigator.popMixSelection(getFragmentManager());
                break;
            case 2:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            case 3:
                FragmentNavigator.popMediaDownload(getFragmentManager());
                break;
            case 5:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            case 6:
                FragmentNavigator.popMixedVideos(getFragmentManager());
                break;
            default:
                throw new IllegalArgumentException("Invalid param calledFrom " + calledFrom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has its own branch, and codes that match none go to the superclass.
        if (requestCode == 1234) {
            // Only a successful result that carries data forwards the SKU code and type to the
            // host.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // extract passed purchase attributes from activity result
                String skuCode = data.getStringExtra("extra_arg_param_sku_code");
                String skuType = data.getStringExtra("extra_arg_param_sku_type");
                // attempt to purchase the product now
                purchaseHost.handleFragmentEventWithArgs(this, skuCode, skuType);
            }
        } else if (requestCode == 100) {
            // Unlocks the share button that the compareAndSet in onClick locked.
            shareAllowed.set(true);
        } else if (requestCode == 4567) {
            new ReviewPrompt(getActivity()).grantReviewBonus();
        } else if (requestCode == 5678) {
            new SharePrompt(getActivity()).grantShareBonusWithMessage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentEventListener) {
            purchaseHost = (FragmentEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached fragment keeps no reference to the activity.
        purchaseHost = null;
    }

    @Override
    public void hideDialog() {
        // Hides the watermark and posts a MediaRefreshEvent on the main-thread bus for its
        // subscribers.
        watermarkLayout.setVisibility(View.GONE);
        MainThreadBus.getInstance().post(new MediaRefreshEvent());
    }

    @Override
    public void onPurchaseDismissed() {
        // watermark is only shown on mixed videos when not disabled
        if (mixedMode && !mixSession.isFreeUser() && !purchaseManager.isWatermarksDisabled()) {
            // The watermark is only ever shown here; if the test fails, its current visibility
            // stays as it is.
            watermarkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNetworkWaitProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkWaitProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    private void showErrorDialog(String errorMessage) {
        Context ctx = getContext();
        if (ctx == null) return;

        // The dialog can't be cancelled, so it closes only through OK, which navigates back.
        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentNavigator.navigateBack(getActivity());
                    }
                })
                .show();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Only the x-axis reading is used. Held upright, gravity falls mostly on y and |x| is near
        // 0; on its side, |x| approaches about 9.8. So x = -8 gives 8 > 6 and landscape, while x =
        // 1.2 gives portrait.
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // handle rotation as a change in position
            float value = Math.abs(event.values[0]);

            // SCREEN_ORIENTATION_USER is requested only when the state actually changes. This
            // releases an orientation fixed by the fullscreen or normal buttons, so the system
            // follows the physical turn of the device again.
            if (value < GESTURE_RESTORE_ORIENTATION_LIMIT) {
                // device is upright
                if (orientationState == Configuration.ORIENTATION_LANDSCAPE && getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                orientationState = Configuration.ORIENTATION_PORTRAIT;
            } else if (value > GESTURE_CHANGE_ORIENTATION_LIMIT) {
                // device is on its side
                if (orientationState == Configuration.ORIENTATION_PORTRAIT && getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                orientationState = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Reads orientationState, not the actual layout; the two agree once onConfigurationChanged has
     * run.
     */
    private boolean isFullscreen() {
        return this.orientationState == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not handled
    }

    private void showPendingPromotions() {
        // after first mixing completed...
        if (!mixSession.isFreeUser() && mixedMode && !mixSession.isFirstMixingDone()) {
            // Requires a user who is not free, mixed mode and the first mixing not yet done. Both
            // flags are marked before the host is asked to show the post-mixing promotion.
            mixSession.setFirstMixingDone(true);
            mixSession.setFirstDownloadDone(true);

            // ...show the promotion dialog
            purchaseHost.handleFragmentEvent(
                    this,
                    getString(R.string.promote_after_mixing_alert_title));
        }

        // Marks the second download done, then shows the rating prompt.
        if (mixSession.isSecondDownloadAvailable()) {
            mixSession.setSecondDownloadDone(true);

            ReviewPrompt rp = new ReviewPrompt(getActivity());
            rp.promptForRating(true);
        }

        // on fourth download...
        if (mixSession.isFourthDownloadAvailable()) {
            // Same pattern as above: the flag is set first, then the share prompt runs.
            mixSession.setFourthDownloadDone(true);

            // ...the share promotion is triggered
            new SharePrompt(getActivity())
                    .promptShareIfEligible();
        }
    }
}
