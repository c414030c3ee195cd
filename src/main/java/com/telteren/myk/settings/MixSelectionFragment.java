/*
 * Lets the user pick one video and one audio file from local media and start a mix, optionally
 * with a telemetry gauge overlay arranged on a frame of the chosen video. Storage permission gates
 * both loading and mixing; the presenter delivers the lists to showMixInputs, and selecting a
 * video whose record has telemetry slides in an editor and loads a thumbnail whose size drives
 * gauge generation. Gauge bitmaps come back through showTelemetry and showGaugeBitmap: the
 * speedometer sits in its own draggable container, and every other gauge is stacked in one shared
 * container. updateMixButtonState keeps the mix button unclickable until the selection is valid.
 * Pressing it saves gauge positions as percentages of the frame, then hands the files to manual
 * preparation or to the mixer screen.
 */
package com.telteren.myk.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.telteren.myk.R;
import com.telteren.myk.adapter.AudioFileAdapter;
import com.telteren.myk.adapter.LocalMediaAdapter;
import com.telteren.myk.adapter.VideoFileAdapter;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.TelemetryGaugeType;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.model.VideoEditorMediaParamModel;
import com.telteren.myk.presenter.TelemetryPresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.ManualMixingPreparation;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.SwipeGestureListener;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.TelemetryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Implements the adapters' file callbacks, the presenter's TelemetryView callbacks and the
 * manual-preparation callbacks, so results from all three come back into this one screen.
 */
public class MixSelectionFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, LocalMediaAdapter.OnFileActionListener, TelemetryView, ManualMixingPreparation.OnPreparationListener {
    private LocalMediaAdapter audioAdapter;
    private LocalMediaAdapter videoAdapter;

    protected RecyclerView audioFilesList;
    protected RecyclerView videoFilesList;

    private Button mixButton;

    /**
     * Caller code from the arguments, 0 when absent; mixVideo and navigateAfterCancel branch on
     * the values 4 and 3.
     */
    private int calledFrom;

    /**
     * Path of a video to preselect once the lists load; null or empty skips the preselection.
     */
    private String videoPath;

    private View progressContainer;

    /**
     * Telemetry records from the presenter, read by isTelemetryAvailable and
     * findAudioIndexForVideo; they stay null until showMixInputs runs, so those lookups need the
     * lists loaded first.
     */
    private List<MetaInfo> telemetryRecords;
    private List<LocalMediaFile> audioFiles;
    private List<LocalMediaFile> videoFiles;

    private ConstraintLayout telemetryMainLayout;
    private ConstraintLayout telemetryDetailsContainer;
    private LinearLayout arrowContainer;
    private TextView swipeUpText;
    private TextView doneText;
    private RelativeLayout mainContainer;

    private ImageView speedIcon;
    private ImageView altitudeIcon;
    private ImageView elevationIcon;
    private ImageView distanceIcon;
    private ImageView dateTimeIcon;

    private ImageView videoFrame;

    private ImageView liveDistance;
    private ImageView liveAltitude;
    private ImageView liveElevation;
    private ImageView liveMaxSpeed;
    private ImageView liveDateTime;
    private ImageView liveSpeedometer;

    private FrameLayout otherGaugesContainer;
    private FrameLayout speedometerContainer;

    private TelemetryPresenter presenter;

    /**
     * Read from app settings in onCreateView; mixVideo uses it to choose between manual
     * preparation and the mixer screen.
     */
    private boolean manualMix;
    /**
     * True while the telemetry editor is shown; it lets updateMixButtonState enable mixing for a
     * video alone when at least one gauge is on.
     */
    private boolean telemetryEditMode;

    /**
     * Gauge views currently stacked inside otherGaugesContainer. showTelemetry replaces the list,
     * and addOtherGauge and removeOtherGauge keep it in step with the container height.
     */
    private List<View> otherGaugeViews = new ArrayList<>();
    /**
     * Gauge views taken out of the stack, given negative Y offsets by addFixedGauge and taken back
     * by removeFixedGauge.
     */
    private List<View> fixedGaugeViews = new ArrayList<>();

    /**
     * Armed by a long click or by the first-time hint, and cleared when a drag gesture ends; each
     * touch listener moves its container only while its own flag is set.
     */
    private boolean otherGaugesDragEnabled;
    private boolean speedometerDragEnabled;

    /**
     * Spacing unit in pixels, two percent of the thumbnail height, set in loadVideoThumbnail; a
     * stack of n gauges holds n-1 gaps, each twice this value.
     */
    private int gaugeMargin;

    /**
     * Hint animations built in startGaugeAnimation; they stay null until the first hint runs,
     * which cancelGaugeAnimations checks before touching them.
     */
    private TranslateAnimation otherGaugesAnimation;
    private TranslateAnimation speedometerAnimation;

    /**
     * Packs both values into the arguments bundle so they survive fragment re-creation; onCreate
     * reads them back under the same keys.
     */
    public static MixSelectionFragment newInstance(int calledFrom, String videoPath) {

        Bundle args = new Bundle();
        args.putInt("extra_arg_param_called_from", calledFrom);
        args.putString("extra_arg_param_video_path", videoPath);

        MixSelectionFragment fragment = new MixSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowScreenOff();
        if (getArguments() != null) {
            calledFrom = getArguments().getInt("extra_arg_param_called_from", 0);
            videoPath = getArguments().getString("extra_arg_param_video_path");
        }
        // The presenter is registered here and unregistered in onDestroy, so it stays live for the
        // whole fragment lifetime, not only while the view exists.
        presenter = new TelemetryPresenter(this);
        presenter.register();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.i("onCreateView() => mix selection screen is going to be created");
        final View rootView = inflater.inflate(R.layout.fragment_mix_selection, container, false);
        bindMainViews(rootView);
        setupToolbar(rootView);
        VideoPreferencesStore preferencesStore = new VideoPreferencesStore(getContext());
        // Read on every view creation, so a changed setting takes effect the next time this
        // screen's view is built.
        manualMix = preferencesStore.getAppSettings().isManualMix();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is made unclickable before loading starts, so it cannot fire before the
        // adapters exist.
        setupMixButton();
        initData();
        showTelemetryPromptIfNeeded();
    }

    /**
     * The request codes match those passed to PermissionHelper.requestPermissions in initData and
     * mixVideoIfHasPermission. Permissions are checked again on return, and nothing happens if
     * they are still missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1127:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    showProgress();
                    presenter.loadMixInputs();
                }
                break;
            case 1123:
                if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    mixVideo();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate.
        presenter.unregister();
    }

    private void setupToolbar(View rootView) {
        // Assumes the host is an AppCompatActivity, because the casts below fail otherwise; the
        // title comes from the custom text view, so the action bar's own title is turned off.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        TextView titleView = toolbar.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.media_audio_mix_list_view_title));

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    private void bindMainViews(View rootView) {
        mainContainer = rootView.findViewById(R.id.rl_mix_selection_main_container);
        progressContainer = rootView.findViewById(R.id.progress_container);
        videoFilesList = rootView.findViewById(R.id.video_files_list);
        audioFilesList = rootView.findViewById(R.id.audio_files_list);
        mixButton = rootView.findViewById(R.id.btn_mix);
    }

    /**
     * Looks up the editor's views under the view passed in. showTelemetryEditor passes
     * mainContainer after inflating into it, and removes any earlier editor first, so each lookup
     * finds the current copy.
     */
    private void bindTelemetryViews(View rootView) {
        telemetryMainLayout = rootView.findViewById(R.id.cl_telemetry_main);
        telemetryDetailsContainer = rootView.findViewById(R.id.rl_telemetry_details_container);
        speedIcon = rootView.findViewById(R.id.img_speed);
        altitudeIcon = rootView.findViewById(R.id.img_altitude);
        distanceIcon = rootView.findViewById(R.id.img_distance);
        elevationIcon = rootView.findViewById(R.id.img_elevation);
        dateTimeIcon = rootView.findViewById(R.id.img_date_time);
        arrowContainer = rootView.findViewById(R.id.ll_arrow_container);
        swipeUpText = rootView.findViewById(R.id.txt_swipe_up);
        doneText = rootView.findViewById(R.id.txt_done);

        videoFrame = rootView.findViewById(R.id.img_video_frame);

        liveDistance = rootView.findViewById(R.id.iv_live_distance);
        liveAltitude = rootView.findViewById(R.id.iv_live_altitude);
        liveElevation = rootView.findViewById(R.id.iv_live_elevation);
        liveDateTime = rootView.findViewById(R.id.iv_live_date_time);
        liveSpeedometer = rootView.findViewById(R.id.iv_live_speedometer);
        liveMaxSpeed = rootView.findViewById(R.id.iv_live_max_speed);

        otherGaugesContainer = rootView.findViewById(R.id.ll_other_gauges_container);
        speedometerContainer = rootView.findViewById(R.id.fl_speedometer_gauge_container);
    }

    private void setupMixButton() {
        mixButton.setOnClickListener(this);
        // Clickability is the real enable switch here; setMixButtonEnabled flips it together with
        // the colours.
        mixButton.setClickable(false);
    }

    /**
     * Must run after every inflation of the editor, because each inflation creates new view
     * objects that have no listeners yet.
     */
    private void setupTelemetryListeners() {
        speedIcon.setOnClickListener(this);
        altitudeIcon.setOnClickListener(this);
        distanceIcon.setOnClickListener(this);
        elevationIcon.setOnClickListener(this);
        dateTimeIcon.setOnClickListener(this);
        doneText.setOnClickListener(this);

        arrowContainer.setOnClickListener(this);
        // Only an upward swipe does anything: it opens the details panel, just like tapping the
        // arrow container.
        arrowContainer.setOnTouchListener(new SwipeGestureListener(getContext()) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeDown() {
            }

            @Override
            public void onSwipeUp() {
                expandTelemetryDetails();
            }
        });

        // Each container needs both kinds of listener: the long click arms dragging, and the touch
        // listener then moves the container.
        otherGaugesContainer.setOnLongClickListener(this);
        speedometerContainer.setOnLongClickListener(this);
        otherGaugesContainer.setOnTouchListener(otherGaugesTouchListener);
        speedometerContainer.setOnTouchListener(speedometerTouchListener);
    }

    /**
     * Icon selection mirrors the presenter's settings; the distance icon follows the track-route
     * flag.
     */
    private void syncTelemetryIcons() {
        TelemetrySettings settings = presenter.getTelemetrySettings();
        speedIcon.setSelected(settings.isSpeedometerEnabled());
        altitudeIcon.setSelected(settings.isAltitudeEnabled());
        distanceIcon.setSelected(settings.isTrackRouteEnabled());
        elevationIcon.setSelected(settings.isElevationEnabled());
        dateTimeIcon.setSelected(settings.isDateTimeEnabled());
    }

    /**
     * Runs from onViewCreated and reloadMixInputs, and again through EasyPermissions when request
     * 1127 is granted. With permission it shows the spinner and asks the presenter for the lists,
     * which arrive in showMixInputs.
     */
    @AfterPermissionGranted(1127)
    private void initData() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            showProgress();
            presenter.loadMixInputs();
        } else {
            PermissionHelper.requestPermissions(this, 1127, AppConstants.storagePermissions, R.string.photo_library_denied_message);
        }
    }

    /**
     * Stores the three lists for later lookups, hides the spinner and builds fresh adapters on
     * every call, with both lists in selection mode.
     */
    @Override
    public void showMixInputs(List<LocalMediaFile> videoFiles, List<LocalMediaFile> audioFiles, List<MetaInfo> telemetryRecords) {
        MixSelectionFragment.this.videoFiles = videoFiles;
        MixSelectionFragment.this.audioFiles = audioFiles;
        MixSelectionFragment.this.telemetryRecords = telemetryRecords;

        hideProgress();

        videoAdapter = new VideoFileAdapter(getActivity(), videoFiles, MixSelectionFragment.this);
        audioAdapter = new AudioFileAdapter(getActivity(), audioFiles, MixSelectionFragment.this);
        videoAdapter.setSelectionMode(true);
        audioAdapter.setSelectionMode(true);

        audioFilesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoFilesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        audioFilesList.setAdapter(audioAdapter);
        videoFilesList.setAdapter(videoAdapter);

        Timber.i("onDataLoaded() => mix selection data loaded and is going to determine initial selection");

        // Runs last, once the adapters exist, because the preselection goes through onFileClicked.
        restoreInitialSelection();
    }

    public void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Finds the first video whose path equals videoPath and replays a click on it after the audio
     * list's next layout pass, so the RecyclerViews are laid out before anything is selected or
     * scrolled. The listener removes itself first, so it fires only once. A missing path or no
     * match leaves the lists untouched.
     */
    private void restoreInitialSelection() {
        if (videoPath == null || videoPath.isEmpty())
            return;

        for (int i = 0; i < videoFiles.size(); i++) {
            if (videoPath.equals(videoFiles.get(i).getFilePath())) {
                final int position = i;
                audioFilesList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        audioFilesList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onFileClicked(position, videoFiles.get(position));
                    }
                });
                break;
            }
        }
    }

    /**
     * Shows the quick tour only the first time; the shown flag is stored through
     * VideoPreferencesStore, so later visits skip it.
     */
    private void showTelemetryPromptIfNeeded() {
        VideoPreferencesStore preferencesStore = new VideoPreferencesStore(getContext());
        if (!preferencesStore.isQuickTourMixSliderShown()) {
            FragmentNavigator.showQuickTour(getFragmentManager(), 2);
            preferencesStore.setQuickTourMixSliderShown();
        }
    }

    /**
     * Audio taps just select and scroll. Video taps select; then, if the tapped video ends up
     * selected, the paired audio is selected and the telemetry editor is shown or hidden depending
     * on the video's record. A video that ends up unselected hides the editor. Both branches end
     * by re-evaluating the mix button.
     */
    @Override
    public void onFileClicked(int position, LocalMediaFile file) {
        switch (file.getLocalMediaFileType()) {
            case AUDIO:
                audioAdapter.setSelectedPosition(position);
                audioFilesList.scrollToPosition(position);
                updateMixButtonState();
                break;
            case VIDEO:
                videoAdapter.setSelectedPosition(position);
                videoFilesList.smoothScrollToPosition(position);

                // Find corresponding audio file
                if (videoAdapter.getFile(position).isSelected()) {
                    int index = findAudioIndexForVideo(file.getFilePath());
                    // The paired audio is selected only when it is listed and not selected yet; an
                    // index of -1 means no record pairs this video with a listed audio file.
                    if (index != -1 && !audioAdapter.getFile(index).isSelected()) {
                        audioAdapter.setSelectedPosition(index);
                        audioFilesList.smoothScrollToPosition(index);
                    }

                    if (isTelemetryAvailable(videoAdapter.getFile(position))) {
                        Timber.i("isTelemetryAvailableForItem() => %s : true", videoAdapter.getFile(position).getFilePath());
                        showTelemetryEditor();
                    } else {
                        Timber.i("isTelemetryAvailableForItem() => %s : false", videoAdapter.getFile(position).getFilePath());
                        hideTelemetryEditor();
                    }
                } else {
                    hideTelemetryEditor();
                }

                updateMixButtonState();
                break;
        }
    }

    /**
     * Opens the player that matches the file's type, instead of changing the selection.
     */
    @Override
    public void onSelectionToggled(int position, LocalMediaFile file) {
        switch (file.getLocalMediaFileType()) {
            case AUDIO:
                FragmentNavigator.showAudioPlayer(getFragmentManager(), file.getFilePath());
                break;
            case VIDEO:
                FragmentNavigator.showVideoPlayer(getFragmentManager(), file.getFilePath(), 0, false);
                break;
        }
    }

    /**
     * Enables mixing for exactly one video plus one audio, or for exactly one video alone while
     * the editor is open and at least one gauge is on. Example: one video, no audio, editor open
     * and only altitude on gives enabled; the same with every gauge off gives disabled.
     */
    private void updateMixButtonState() {
        if (audioAdapter.getSelectedCount() == 1 &&
                videoAdapter.getSelectedCount() == 1) {
            setMixButtonEnabled(true);
        } else if (videoAdapter.getSelectedCount() == 1 && telemetryEditMode && isAnyTelemetryEnabled()) {
            setMixButtonEnabled(true);
        } else {
            setMixButtonEnabled(false);
        }
    }

    private boolean isAnyTelemetryEnabled() {
        TelemetrySettings settings = presenter.getTelemetrySettings();
        return settings.isSpeedometerEnabled() || settings.isAltitudeEnabled() ||
                settings.isTrackRouteEnabled() || settings.isElevationEnabled() || settings.isDateTimeEnabled();
    }

    /**
     * Scans the records for a video path equal to the given one and returns the position in
     * audioFiles of that record's audio path. If that audio is not listed, later records with the
     * same video path are still tried, and -1 comes back when none matches. Example: records
     * (v1,a2) and (v1,a1) with audioFiles [a1] give 0 through the second record.
     */
    private int findAudioIndexForVideo(String videoFilePath) {
        for (MetaInfo info : telemetryRecords) {
            if (videoFilePath.equals(info.getVideoPath())) {
                for (int i = 0; i < audioFiles.size(); i++) {
                    if (audioFiles.get(i).getFilePath().equals(info.getAudioPath()))
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Changes the colours and clickability together. The click listener stays attached, so
     * clickability alone decides whether a press reaches onClick.
     */
    private void setMixButtonEnabled(boolean enabled) {
        if (enabled) {
            mixButton.setBackgroundColor(getResources().getColor(R.color.warning_text_color));
            mixButton.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            mixButton.setBackgroundColor(getResources().getColor(R.color.main_separator_color));
            mixButton.setTextColor(getResources().getColor(R.color.secondary_text_color));
        }
        mixButton.setClickable(enabled);
    }

    /**
     * Removes any earlier editor layout, inflates a new one attached to mainContainer, and rebinds
     * views, listeners and icon states before sliding it in. inflate with a root returns that
     * root, which is why the lookups run against mainContainer. The edit flag is set first, so the
     * updateMixButtonState call that follows in onFileClicked already sees it.
     */
    public void showTelemetryEditor() {
        this.telemetryEditMode = true;
        if (telemetryMainLayout != null) {
            mainContainer.removeView(telemetryMainLayout);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View telemetryView = inflater.inflate(R.layout.telemetry_edit_layout, mainContainer);
        bindTelemetryViews(telemetryView);
        setupTelemetryListeners();
        syncTelemetryIcons();

        Animation slideUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                telemetryMainLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        telemetryMainLayout.startAnimation(slideUpAnim);

        // Gauge generation starts from the thumbnail load, so gauges appear only after the frame
        // arrives.
        loadVideoThumbnail();
    }

    /**
     * Always clears the edit flag, but animates only a layout that exists and is visible. The
     * layout is set GONE when the slide-down ends and stays in mainContainer until the next
     * showTelemetryEditor removes it.
     */
    public void hideTelemetryEditor() {
        this.telemetryEditMode = false;
        if (telemetryMainLayout != null && telemetryMainLayout.getVisibility() == View.VISIBLE) {
            Animation slideDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            telemetryMainLayout.startAnimation(slideDownAnim);
            slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    telemetryMainLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * One handler serves the mix button, the done label, the arrow and the five gauge icons. Each
     * icon toggles its gauge through the presenter, and the icon, the live view and the button
     * state change only when toggleGauge returns true.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button is clickable only with exactly one selected video, so get(0) has an
            // element. Gauge positions are saved before mixing only when this video has telemetry,
            // and the hint animations stop while the presenter's first-time flag is left as it is.
            case R.id.btn_mix:
                if (isTelemetryAvailable(videoAdapter.getSelectedFiles().get(0)))
                    saveTelemetryLayout();
                cancelGaugeAnimations(true);
                mixVideoIfHasPermission();
                break;
            // Done saves the current layout, closes the details panel and stops the hint, again
            // keeping the first-time flag.
            case R.id.txt_done:
                saveTelemetryLayout();
                collapseTelemetryDetails();
                cancelGaugeAnimations(true);
                break;
            case R.id.ll_arrow_container:
                expandTelemetryDetails();
                break;
            case R.id.img_speed:
                // Turning the speedometer off also clears the max-speed gauge and removes it from
                // the stack, and turning it on renders both, so the two gauges follow one setting.
                // The frame is shown on re-enable only during the first-time edit.
                if (presenter.toggleGauge(1)) {
                    speedIcon.setSelected(presenter.getTelemetrySettings().isSpeedometerEnabled());
                    if (!presenter.getTelemetrySettings().isSpeedometerEnabled()) {
                        liveSpeedometer.setImageBitmap(null);
                        liveMaxSpeed.setImageBitmap(null);
                        liveSpeedometer.setVisibility(View.GONE);
                        liveMaxSpeed.setVisibility(View.GONE);
                        speedometerContainer.setBackground(null);
                        removeOtherGauge(liveMaxSpeed);
                    } else {
                        showGauge(TelemetryGaugeType.SPEEDOMETER);
                        showGauge(TelemetryGaugeType.MAX_SPEED);
                        if (presenter.isFirstTimeTelemetryEdit())
                            speedometerContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
                    }
                    updateMixButtonState();
                }
                break;
            case R.id.img_altitude:
                // Altitude, distance, elevation and date-time follow one pattern: off clears the
                // image, hides the view and takes it out of the stack; on asks the presenter to
                // render it.
                if (presenter.toggleGauge(3)) {
                    altitudeIcon.setSelected(presenter.getTelemetrySettings().isAltitudeEnabled());
                    if (!presenter.getTelemetrySettings().isAltitudeEnabled()) {
                        liveAltitude.setImageBitmap(null);
                        liveAltitude.setVisibility(View.GONE);
                        removeOtherGauge(liveAltitude);
                    } else {
                        showGauge(TelemetryGaugeType.ALTITUDE);
                    }
                    updateMixButtonState();
                }
                break;
            case R.id.img_distance:
                if (presenter.toggleGauge(4)) {
                    distanceIcon.setSelected(presenter.getTelemetrySettings().isTrackRouteEnabled());
                    if (!presenter.getTelemetrySettings().isTrackRouteEnabled()) {
                        liveDistance.setImageBitmap(null);
                        liveDistance.setVisibility(View.GONE);
                        removeOtherGauge(liveDistance);
                    } else {
                        showGauge(TelemetryGaugeType.DISTANCE);
                    }
                    updateMixButtonState();
                }
                break;
            case R.id.img_elevation:
                if (presenter.toggleGauge(2)) {
                    elevationIcon.setSelected(presenter.getTelemetrySettings().isElevationEnabled());
                    if (!presenter.getTelemetrySettings().isElevationEnabled()) {
                        liveElevation.setImageBitmap(null);
                        liveElevation.setVisibility(View.GONE);
                        removeOtherGauge(liveElevation);
                    } else {
                        showGauge(TelemetryGaugeType.ELEVATION);
                    }
                    updateMixButtonState();
                }
                break;
            case R.id.img_date_time:
                if (presenter.toggleGauge(0)) {
                    dateTimeIcon.setSelected(presenter.getTelemetrySettings().isDateTimeEnabled());
                    if (!presenter.getTelemetrySettings().isDateTimeEnabled()) {
                        liveDateTime.setImageBitmap(null);
                        liveDateTime.setVisibility(View.GONE);
                        removeOtherGauge(liveDateTime);
                    } else {
                        showGauge(TelemetryGaugeType.DATE_TIME);
                    }
                    updateMixButtonState();
                }
                break;
        }
    }

    /**
     * Called from the mix button; EasyPermissions also re-enters it after request 1123 is granted.
     */
    @AfterPermissionGranted(1123)
    private void mixVideoIfHasPermission() {
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            mixVideo();
        } else {
            PermissionHelper.requestPermissions(this, 1123, AppConstants.storagePermissions, R.string.photo_library_denied_message);
        }
    }

    /**
     * Mixes the selected video with the selected audio, either manually or through the mixer screen.
     */
    private void mixVideo() {
        Timber.i("mixVideo() => mix button clicked(mix selection)");

        LocalMediaFile videoFile = null, audioFile = null;

        if (!videoAdapter.getSelectedFiles().isEmpty()) {
            videoFile = videoAdapter.getSelectedFiles().get(0);
        }

        if (!audioAdapter.getSelectedFiles().isEmpty()) {
            audioFile = audioAdapter.getSelectedFiles().get(0);
        }

        // A selected file that is gone from storage aborts the mix and reloads the lists through
        // reloadMixInputs; a null file, meaning none was selected, skips its check.
        if (videoFile != null) {
            if (!new File(videoFile.getFilePath()).exists()) {
                Timber.i("mixVideo() => no such video file: %s", videoFile.getFilePath());
                reloadMixInputs();
                return;
            }
        }

        if (audioFile != null) {
            if (!new File(audioFile.getFilePath()).exists()) {
                Timber.i("mixVideo() => no such audio file: %s", audioFile.getFilePath());
                reloadMixInputs();
                return;
            }
        }

        // Telemetry goes to the next screen only when the video's record has it on and at least
        // one gauge is enabled; otherwise null settings are passed.
        boolean isTelemetryEnabled = isTelemetryAvailable(videoFile) && isAnyTelemetryEnabled();
        Timber.i("MixSelectionFragment => mixVideo() => isManualMix: %s, isTelemetryEnabled: %s", manualMix, isTelemetryEnabled);
        // Manual mode hands both files to ManualMixingPreparation and waits, with the spinner up,
        // for onPreparationReady or onPreparationError. audioFile is null when only the video is
        // selected. Otherwise the mixer opens directly, with a last argument of 1 when calledFrom
        // is 4 and 3 for any other value.
        if (manualMix) {
            showProgress();
            ManualMixingPreparation mixingPreparation = new ManualMixingPreparation(getContext(), this);
            mixingPreparation.prepare(videoFile, audioFile);
        } else if (this.calledFrom == 4)
            FragmentNavigator.showMixer(getFragmentManager(), videoFile, audioFile, isTelemetryEnabled ? presenter.getTelemetrySettings() : null, 1);
        else
            FragmentNavigator.showMixer(getFragmentManager(), videoFile, audioFile, isTelemetryEnabled ? presenter.getTelemetrySettings() : null, 3);
    }

    /**
     * Returns the telemetry flag of the first record whose video path equals the file's path; a
     * null file, a null path or no match gives false. Hash codes are compared first as a cheap
     * filter before equals. Needs telemetryRecords to have been set by showMixInputs.
     */
    private boolean isTelemetryAvailable(LocalMediaFile videoFile) {
        if (videoFile != null) {
            String videoFilePath = videoFile.getFilePath();
            if (videoFilePath != null) {
                for (MetaInfo info : this.telemetryRecords) {
                    if (info.getVideoPath() != null) {
                        if (videoFilePath.hashCode() == info.getVideoPath().hashCode() && videoFilePath.equals(info.getVideoPath())) {
                            return info.isTelemetryEnabled();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pops back according to calledFrom: 3 and 4 each have their own route, and any other value
     * does nothing.
     */
    public void navigateAfterCancel() {
        switch (this.calledFrom) {
            case 3:
                FragmentNavigator.popMediaDownload(getFragmentManager());
                break;
            case 4:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
        }
    }

    /**
     * Called by mixVideo when a file is missing, and also a TelemetryView override. The button
     * state is recomputed from whatever adapters exist at the moment of this call.
     */
    @Override
    public void reloadMixInputs() {
        initData();
        updateMixButtonState();
    }

    /**
     * Slides the details panel up from one panel height below into place over 500 ms. An already
     * visible panel returns early, so repeated swipes or taps do not restart the slide. fillAfter
     * keeps the end position, and the swipe hint is hidden only when the slide ends.
     */
    public void expandTelemetryDetails() {
        if (telemetryDetailsContainer.getVisibility() == View.VISIBLE)
            return;

        telemetryDetailsContainer.setClickable(true);
        TranslateAnimation animation = new TranslateAnimation(0, 0, telemetryDetailsContainer.getHeight(), 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                telemetryDetailsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                swipeUpText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        telemetryDetailsContainer.startAnimation(animation);
    }

    /**
     * Mirror of expandTelemetryDetails: it does nothing unless the panel is visible, then slides
     * the panel down by its height, sets it GONE and shows the swipe hint again at the end.
     * Clickability is turned off first, so the panel stops catching taps during the slide.
     */
    public void collapseTelemetryDetails() {
        if (telemetryDetailsContainer.getVisibility() != View.VISIBLE)
            return;

        telemetryDetailsContainer.setClickable(false);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, telemetryDetailsContainer.getHeight());
        animation.setDuration(500);
        animation.setFillAfter(true);
        telemetryDetailsContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                telemetryDetailsContainer.setVisibility(View.GONE);
                swipeUpText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Loads the middle frame of the selected video into videoFrame; example: a 10000 ms video
     * gives 5000 ms, passed on as 5000000. Assumes a selected video, which onFileClicked ensures
     * before it calls showTelemetryEditor.
     */
    private void loadVideoThumbnail() {
        LocalMediaFile file = videoAdapter.getSelectedFiles().get(0);
        long thumbnailPosition = file.getDurationInMillis() / 2;
        // Glide expects the frame time in microseconds
        RequestOptions options = new RequestOptions().frame(thumbnailPosition * 1000);

        Glide.with(getContext())
                .setDefaultRequestOptions(options)
                .load(file.getFilePath())
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // A failed load returns without generating gauges, so the editor stays
                        // empty of gauges.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onThumbnailLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    // Only a BitmapDrawable yields pixel dimensions here; other drawable types
                    // skip gauge generation. The frame size sets gaugeMargin and goes to the
                    // presenter with the video path; example: a 1920×1080 frame gives 2*1080/100 =
                    // 21 under integer division. Returning false lets Glide still put the drawable
                    // into videoFrame.
                    public boolean onThumbnailLoaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        if (resource instanceof BitmapDrawable) {
                            Bitmap src = ((BitmapDrawable) resource).getBitmap();
                            int width = src.getWidth();
                            int height = src.getHeight();

                            gaugeMargin = 2 * height / 100;

                            MixSelectionFragment.this.presenter.generateGaugeImages(width, height, videoAdapter.getSelectedFiles().get(0).getFilePath());
                        }

                        return false;
                    }
                })
                .into(videoFrame);
    }

    /**
     * Sizes the gauge against the displayed frame's height, not the thumbnail's pixel height.
     */
    private void showGauge(TelemetryGaugeType type) {
        presenter.renderGauge(type, this.videoFrame.getHeight());
    }

    /**
     * Takes a gauge out of the stack, shrinks the container, shifts the remaining views so no gap
     * is left, and hands the gauge to addFixedGauge. The list is sorted by ascending Y first, so
     * index 0 is the top gauge. A view that is not in the list changes nothing.
     */
    private void removeOtherGauge(View gauge) {
        Collections.sort(otherGaugeViews, new Comparator() {
            @Override
            public int compare(Object view1, Object view2) {
                return compareAscendingY((View) view1, (View) view2);
            }

            public int compareAscendingY(View view1, View view2) {
                return Float.compare(view1.getY(), view2.getY());
            }
        });

        for (int i = 0; i < otherGaugeViews.size(); i++) {
            final View view = otherGaugeViews.get(i);
            if (gauge == view) {

                // Top gauge: a lone gauge shrinks the container by its height alone, since it has
                // no gap. Otherwise the container shrinks by the height plus one gap, and every
                // gauge below moves up by that amount.
                if (i == 0) {
                    if (otherGaugeViews.size() == 1) {
                        ViewGroup.LayoutParams params = otherGaugesContainer.getLayoutParams();
                        params.height -= gauge.getHeight();
                        otherGaugesContainer.setLayoutParams(params);
                        addFixedGauge(view, gauge.getHeight());
                    } else {
                        ViewGroup.LayoutParams params = otherGaugesContainer.getLayoutParams();
                        params.height -= gauge.getHeight() + 2 * gaugeMargin;
                        otherGaugesContainer.setLayoutParams(params);

                        for (int j = i + 1; j < otherGaugeViews.size(); j++) {
                            otherGaugeViews.get(j).setY(otherGaugeViews.get(j).getY() - (gauge.getHeight() + 2 * gaugeMargin));
                        }
                        addFixedGauge(view, gauge.getHeight() + 2 * gaugeMargin);
                    }
                } else if (i == otherGaugeViews.size() - 1) {
                    int height = view.getHeight() + 2 * gaugeMargin;
                    ViewGroup.LayoutParams params = otherGaugesContainer.getLayoutParams();
                    params.height -= height;
                    otherGaugesContainer.setLayoutParams(params);
                    addFixedGauge(view, height);
                } else {
                    int height = view.getHeight() + 2 * gaugeMargin;
                    ViewGroup.LayoutParams params = otherGaugesContainer.getLayoutParams();
                    params.height -= height;
                    otherGaugesContainer.setLayoutParams(params);

                    for (int j = 0; j < i; j++) {
                        otherGaugeViews.get(j).setY(otherGaugeViews.get(j).getY() + height);
                    }

                    for (int j = 0; j < otherGaugeViews.size(); j++) {
                        otherGaugeViews.get(j).setY(otherGaugeViews.get(j).getY() - height);
                    }
                    addFixedGauge(view, height);
                }

                otherGaugeViews.remove(i);
                return;
            }
        }
    }

    /**
     * Puts a gauge at the top of the stack. The container grows by the gauge's height, plus one
     * gap when other gauges are already listed; every listed view moves down by that amount, and
     * the new view is then set to Y 0. Example: a 40 px gauge joining one other with margin 21
     * grows the container by 82, and the same amount goes to removeFixedGauge.
     */
    private void addOtherGauge(View gaugeView, int gaugeWidth, int gaugeHeight) {
        otherGaugeViews.add(gaugeView);

        Collections.sort(otherGaugeViews, new Comparator() {
            @Override
            public int compare(Object view1, Object view2) {
                return compareDescendingY((View) view1, (View) view2);
            }

            public int compareDescendingY(View view1, View view2) {
                return Float.compare(view2.getY(), view1.getY());
            }
        });

        if (otherGaugeViews.size() > 1)
            gaugeHeight += 2 * gaugeMargin;

        ViewGroup.LayoutParams params = otherGaugesContainer.getLayoutParams();
        params.height += gaugeHeight;
        otherGaugesContainer.setLayoutParams(params);
        for (int i = 0; i < otherGaugeViews.size(); i++) {
            otherGaugeViews.get(i).setY(otherGaugeViews.get(i).getY() + gaugeHeight);
        }
        gaugeView.setY(0);
        removeFixedGauge(gaugeView, gaugeHeight);
    }

    /**
     * When four views are already fixed, the new one goes to the front at Y 0. Otherwise it is
     * appended and every fixed view is spaced upward by one offset per index; example: offset 82
     * with three views places them at -82, -164 and -246.
     */
    private void addFixedGauge(View gaugeView, int offset) {
        if (fixedGaugeViews.size() == 4) {
            fixedGaugeViews.add(0, gaugeView);
            gaugeView.setY(0);
        } else {
            fixedGaugeViews.add(gaugeView);
            for (int i = 0; i < fixedGaugeViews.size(); i++) {
                fixedGaugeViews.get(i).setY(-offset * (i + 1));
            }
        }
    }

    /**
     * Moves every fixed view after the given one down by offset, then drops the given view from
     * the list; a view that is not fixed leaves everything as it is. The search and the removal
     * are two separate passes over the same list.
     */
    private void removeFixedGauge(View view, int offset) {

        for (int i = 0; i < fixedGaugeViews.size(); i++) {
            if (fixedGaugeViews.get(i) == view) {
                for (int j = i + 1; j < fixedGaugeViews.size(); j++) {
                    fixedGaugeViews.get(j).setY(fixedGaugeViews.get(j).getY() + offset);
                }
                break;
            }
        }

        for (int i = 0; i < fixedGaugeViews.size(); i++) {
            if (fixedGaugeViews.get(i) == view) {
                fixedGaugeViews.remove(i);
                return;
            }
        }
    }

    /**
     * Saves the positions of all six gauges for the selected video, whether enabled or not, as
     * percentages of the displayed frame size. Five are measured against the shared stack
     * container and the speedometer against its own container.
     */
    private void saveTelemetryLayout() {
        String videoPath = videoAdapter.getSelectedFiles().get(0).getFilePath();

        List<LiveTelemetryData> list = new ArrayList<>();
        list.add(buildTelemetryData(TelemetryGaugeType.DISTANCE, computeGaugeXPercent(otherGaugesContainer, liveDistance), computeGaugeYPercent(otherGaugesContainer, liveDistance)));
        list.add(buildTelemetryData(TelemetryGaugeType.ALTITUDE, computeGaugeXPercent(otherGaugesContainer, liveAltitude), computeGaugeYPercent(otherGaugesContainer, liveAltitude)));
        list.add(buildTelemetryData(TelemetryGaugeType.ELEVATION, computeGaugeXPercent(otherGaugesContainer, liveElevation), computeGaugeYPercent(otherGaugesContainer, liveElevation)));
        list.add(buildTelemetryData(TelemetryGaugeType.MAX_SPEED, computeGaugeXPercent(otherGaugesContainer, liveMaxSpeed), computeGaugeYPercent(otherGaugesContainer, liveMaxSpeed)));
        list.add(buildTelemetryData(TelemetryGaugeType.DATE_TIME, computeGaugeXPercent(otherGaugesContainer, liveDateTime), computeGaugeYPercent(otherGaugesContainer, liveDateTime)));
        list.add(buildTelemetryData(TelemetryGaugeType.SPEEDOMETER, computeGaugeXPercent(speedometerContainer, liveSpeedometer), computeGaugeYPercent(speedometerContainer, liveSpeedometer)));

        presenter.saveGaugePositions(videoPath, list);
    }

    private LiveTelemetryData buildTelemetryData(TelemetryGaugeType gaugeType, float xPercent, float yPercent) {
        LiveTelemetryData data = new LiveTelemetryData();
        data.setType(gaugeType);
        data.setGaugeStartX(xPercent);
        data.setGaugeStartY(yPercent);
        return data;
    }

    /**
     * Gives the container's right edge as a percentage of the frame width; example: container X
     * 500 and width 200 on a 1000 px frame gives 70.
     */
    private float computeGaugeXPercent(View viewGroup, View gaugeImage) {
        int videoFrameWidth = this.videoFrame.getWidth();
        float gaugeXIntoGaugeGroup = viewGroup.getX() + viewGroup.getWidth();
        return gaugeXIntoGaugeGroup * 100 / videoFrameWidth;
    }

    /**
     * Gives the gauge's bottom edge in frame coordinates, container Y plus gauge Y plus gauge
     * height, as a percentage of the frame height; example: 300 + 50 + 40 on an 800 px frame gives
     * 48.75.
     */
    private float computeGaugeYPercent(View viewGroup, View gaugeImage) {
        int videoFrameHeight = this.videoFrame.getHeight();
        float gaugeYIntoGaugeGroup = viewGroup.getY() + gaugeImage.getY() + gaugeImage.getHeight();
        return gaugeYIntoGaugeGroup * 100 / videoFrameHeight;
    }

    /**
     * Rebuilds the gauge overlay from a full set of gauge data on the UI thread, so callers may be
     * on any thread; nothing happens once the fragment has no activity. The tracking lists are
     * replaced, each gauge with a bitmap gets its image, the speedometer container moves to its
     * start point, and the remaining gauges are stacked again through addOtherGauge.
     */
    @Override
    public void showTelemetry(final List<LiveTelemetryData> telemetryData) {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            otherGaugeViews = new ArrayList<>();
                            fixedGaugeViews = new ArrayList<>();

                            List<LiveTelemetryData> otherGaugesList = new ArrayList<>();
                            for (LiveTelemetryData data : telemetryData) {
                                if (data.getBitmap() != null && !TelemetryGaugeType.SPEEDOMETER.equals(data.getType()))
                                    otherGaugesList.add(data);

                                switch (data.getType()) {
                                    case DISTANCE:
                                        applyGaugeBitmap(data, liveDistance);
                                        break;
                                    case ALTITUDE:
                                        applyGaugeBitmap(data, liveAltitude);
                                        break;
                                    case ELEVATION:
                                        applyGaugeBitmap(data, liveElevation);
                                        break;
                                    case MAX_SPEED:
                                        applyGaugeBitmap(data, liveMaxSpeed);
                                        break;
                                    case DATE_TIME:
                                        applyGaugeBitmap(data, liveDateTime);
                                        break;
                                    case SPEEDOMETER:
                                        applyGaugeBitmap(data, liveSpeedometer);
                                        speedometerContainer.setX(data.getGaugeStartX());
                                        speedometerContainer.setY(data.getGaugeStartY());
                                        break;
                                }
                            }

                            // The stack anchor is the largest start X and the largest start Y
                            // among the non-speedometer entries, each taken separately and
                            // including entries without a bitmap.
                            float xOffset = Integer.MIN_VALUE;
                            float yOffset = Integer.MIN_VALUE;
                            for (LiveTelemetryData data : telemetryData) {
                                if (TelemetryGaugeType.SPEEDOMETER.equals(data.getType()))
                                    continue;

                                if (data.getGaugeStartY() > yOffset)
                                    yOffset = data.getGaugeStartY();

                                if (data.getGaugeStartX() > xOffset)
                                    xOffset = data.getGaugeStartX();
                            }

                            // The point is the stack's bottom-right corner; the stack is as
                            // wide as its widest gauge and as tall as addOtherGauge makes it.
                            int stackWidth = 0;
                            // Starts at minus one gap, so n gauges add n-1 gaps; example: heights
                            // 40 and 60 with margin 21 give -42 + 82 + 102 = 142.
                            int stackHeight = -2 * gaugeMargin;
                            for (LiveTelemetryData data : otherGaugesList) {
                                stackWidth = Math.max(stackWidth, data.getBitmap().getWidth());
                                stackHeight += data.getBitmap().getHeight() + 2 * gaugeMargin;
                            }
                            otherGaugesContainer.setX(xOffset - stackWidth);
                            otherGaugesContainer.setY(yOffset - stackHeight);

                            // The descending-Y order matters because addOtherGauge puts each new
                            // view on top. The lowest saved gauge goes in first and ends at the
                            // bottom, so the saved top-to-bottom order comes back.
                            Collections.sort(otherGaugesList, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareDescendingY((LiveTelemetryData) o1, (LiveTelemetryData) o2);
                                }

                                public int compareDescendingY(LiveTelemetryData o1, LiveTelemetryData o2) {
                                    return Float.compare(o2.getGaugeStartY(), o1.getGaugeStartY());
                                }
                            });

                            for (LiveTelemetryData data : otherGaugesList) {
                                ImageView view = getGaugeView(data.getType());
                                addOtherGauge(view, data.getBitmap().getWidth(), data.getBitmap().getHeight());
                            }

                            maybeStartGaugeAnimation();
                        }
                    }
            );
        }
    }

    /**
     * Maps a gauge type to its live image view; a type that none of the cases cover gives null.
     */
    private ImageView getGaugeView(TelemetryGaugeType gaugeType) {
        ImageView view = null;
        switch (gaugeType) {
            case DISTANCE:
                view = liveDistance;
                break;
            case ALTITUDE:
                view = liveAltitude;
                break;
            case ELEVATION:
                view = liveElevation;
                break;
            case MAX_SPEED:
                view = liveMaxSpeed;
                break;
            case DATE_TIME:
                view = liveDateTime;
                break;
            case SPEEDOMETER:
                view = liveSpeedometer;
                break;
        }
        return view;
    }

    /**
     * Shows one freshly rendered gauge on the UI thread. A non-null bitmap for any gauge except
     * the speedometer is pushed onto the stack first. Then the matching view gets the bitmap and
     * is shown, or is hidden when the bitmap is null.
     */
    @Override
    public void showGaugeBitmap(final Bitmap bitmap, final TelemetryGaugeType gaugeType) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!TelemetryGaugeType.SPEEDOMETER.equals(gaugeType) && bitmap != null) {
                                ImageView gaugeView = getGaugeView(gaugeType);
                                addOtherGauge(gaugeView, bitmap.getWidth(), bitmap.getHeight());
                            }

                            switch (gaugeType) {
                                case DISTANCE:
                                    liveDistance.setImageBitmap(bitmap);
                                    if (bitmap != null)
                                        liveDistance.setVisibility(View.VISIBLE);
                                    else
                                        liveDistance.setVisibility(View.GONE);
                                    break;
                                case ALTITUDE:
                                    liveAltitude.setImageBitmap(bitmap);
                                    if (bitmap != null)
                                        liveAltitude.setVisibility(View.VISIBLE);
                                    else
                                        liveAltitude.setVisibility(View.GONE);
                                    break;
                                case ELEVATION:
                                    liveElevation.setImageBitmap(bitmap);
                                    if (bitmap != null)
                                        liveElevation.setVisibility(View.VISIBLE);
                                    else
                                        liveElevation.setVisibility(View.GONE);
                                    break;
                                case MAX_SPEED:
                                    liveMaxSpeed.setImageBitmap(bitmap);
                                    if (bitmap != null)
                                        liveMaxSpeed.setVisibility(View.VISIBLE);
                                    else
                                        liveMaxSpeed.setVisibility(View.GONE);
                                    break;
                                case SPEEDOMETER:
                                    liveSpeedometer.setImageBitmap(bitmap);
                                    if (bitmap != null)
                                        liveSpeedometer.setVisibility(View.VISIBLE);
                                    else
                                        liveSpeedometer.setVisibility(View.GONE);
                                    break;
                                case DATE_TIME:
                                    liveDateTime.setImageBitmap(bitmap);
                                    if (bitmap != null)
                                        liveDateTime.setVisibility(View.VISIBLE);
                                    else
                                        liveDateTime.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * A null bitmap leaves the view's current image and visibility untouched, whereas
     * showGaugeBitmap hides the view.
     */
    private void applyGaugeBitmap(LiveTelemetryData data, ImageView liveView) {
        if (data.getBitmap() != null) {
            liveView.setImageBitmap(data.getBitmap());
            liveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A long press arms dragging of the pressed container and frames it. During the first-time
     * hint it also ends the hint loop by clearing the presenter's flag, and removes the other
     * container's frame. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.ll_other_gauges_container:
                otherGaugesContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
                otherGaugesDragEnabled = true;

                if (presenter.isFirstTimeTelemetryEdit()) {
                    cancelGaugeAnimations(false);
                    speedometerContainer.setBackground(null);
                }
                return true;
            case R.id.fl_speedometer_gauge_container:
                speedometerContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
                speedometerDragEnabled = true;
                if (presenter.isFirstTimeTelemetryEdit()) {
                    cancelGaugeAnimations(false);
                    otherGaugesContainer.setBackground(null);
                }
                return true;
        }
        return false;
    }


    /**
     * Moves the stack container by the raw pointer delta while dragging is armed; x and y hold the
     * last pointer position, and zero in both means no anchor yet.
     */
    private View.OnTouchListener otherGaugesTouchListener = new View.OnTouchListener() {
        private float x;
        private float y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (otherGaugesDragEnabled) {
                float currentX = event.getRawX();
                float currentY = event.getRawY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        this.x = currentX;
                        this.y = currentY;

                        // not consumed, so the container can still detect the long click
                        return false;
                    case MotionEvent.ACTION_MOVE:

                        // When a long press arms dragging, ACTION_DOWN of that gesture has already
                        // passed the flag check unseen, so the first move only records the anchor.
                        // Example: a move to 400,300 stores the anchor, and a next move to 410,295
                        // shifts the container by +10 and -5.
                        if (this.x == 0 && this.y == 0) {
                            this.x = currentX;
                            this.y = currentY;
                            return true;
                        }

                        // Both branches add currentX minus x, so the container follows the finger
                        // by the signed difference.
                        if (currentX > this.x)
                            otherGaugesContainer.setX(otherGaugesContainer.getX() + (currentX - this.x));
                        else
                            otherGaugesContainer.setX(otherGaugesContainer.getX() - (this.x - currentX));

                        if (currentY > this.y)
                            otherGaugesContainer.setY(otherGaugesContainer.getY() + (currentY - this.y));
                        else
                            otherGaugesContainer.setY(otherGaugesContainer.getY() - (this.y - currentY));

                        this.x = currentX;
                        this.y = currentY;

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    // Ending or cancelling the gesture removes the frame, clears the anchor and
                    // disarms dragging, so a further drag needs a new long press or another hint
                    // round.
                    case MotionEvent.ACTION_UP:
                        otherGaugesContainer.setBackground(null);
                        this.x = 0;
                        this.y = 0;
                        otherGaugesDragEnabled = false;
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
    };

    /**
     * Same drag logic as the stack listener, applied to the speedometer container with its own
     * anchor and flag.
     */
    private View.OnTouchListener speedometerTouchListener = new View.OnTouchListener() {
        private float x;
        private float y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (speedometerDragEnabled) {
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        this.x = currentX;
                        this.y = currentY;

                        // not consumed, so the container can still detect the long click
                        return false;
                    case MotionEvent.ACTION_MOVE:

                        if (this.x == 0 && this.y == 0) {
                            this.x = currentX;
                            this.y = currentY;
                            return true;
                        }

                        if (currentX > this.x)
                            speedometerContainer.setX(speedometerContainer.getX() + (currentX - this.x));
                        else
                            speedometerContainer.setX(speedometerContainer.getX() - (this.x - currentX));

                        if (currentY > this.y)
                            speedometerContainer.setY(speedometerContainer.getY() + (currentY - this.y));
                        else
                            speedometerContainer.setY(speedometerContainer.getY() - (this.y - currentY));

                        this.x = currentX;
                        this.y = currentY;

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        speedometerContainer.setBackground(null);
                        this.x = 0;
                        this.y = 0;
                        speedometerDragEnabled = false;
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
    };

    private void maybeStartGaugeAnimation() {
        if (presenter.isFirstTimeTelemetryEdit())
            startGaugeAnimation();
    }

    /**
     * With any gauge on, both containers shake left by half their width and back: 300 ms per leg,
     * five repeats in reverse mode, so six legs or 1.8 s in all. Both containers are framed and
     * armed for dragging while this runs. With no gauge on, only the stack frame is cleared, and
     * the speedometer frame is removed whenever that gauge is off.
     */
    private void startGaugeAnimation() {
        if (isAnyTelemetryEnabled()) {
            otherGaugesAnimation = new TranslateAnimation(0, -otherGaugesContainer.getWidth() / 2, 0, 0);
            otherGaugesAnimation.setDuration(300);
            otherGaugesAnimation.setRepeatCount(5);
            otherGaugesAnimation.setRepeatMode(Animation.REVERSE);
            otherGaugesAnimation.setFillAfter(true);

            speedometerAnimation = new TranslateAnimation(0, -speedometerContainer.getWidth() / 2, 0, 0);
            speedometerAnimation.setDuration(300);
            speedometerAnimation.setRepeatCount(5);
            speedometerAnimation.setRepeatMode(Animation.REVERSE);
            speedometerAnimation.setFillAfter(true);

            otherGaugesContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
            otherGaugesDragEnabled = true;
            speedometerContainer.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
            speedometerDragEnabled = true;

            // setAnimation attaches each animation to its view, and start makes it begin on the
            // view's next drawn frame.
            otherGaugesContainer.setAnimation(otherGaugesAnimation);
            speedometerContainer.setAnimation(speedometerAnimation);

            otherGaugesAnimation.setAnimationListener(gaugeAnimationListener);
            speedometerAnimation.setAnimationListener(gaugeAnimationListener);

            otherGaugesAnimation.start();
            speedometerAnimation.start();
        } else {
            otherGaugesContainer.setBackground(null);
        }

        if(!presenter.getTelemetrySettings().isSpeedometerEnabled())
            speedometerContainer.setBackground(null);
    }

    /**
     * Shared by both hint animations, so its end callback runs once for each of them.
     */
    Animation.AnimationListener gaugeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (presenter.isFirstTimeTelemetryEdit()) {
                // The frames come off at the end of each round, and startGaugeAnimation puts them
                // back when it restarts.
                otherGaugesContainer.setBackground(null);
                speedometerContainer.setBackground(null);

                // While the presenter's telemetry flag stays on, the hint restarts 450 ms after
                // each end, only while the screen is still there (isAdded()). Clearing the flag
                // through cancelGaugeAnimations(false) on a long click ends the loop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            startGaugeAnimation();
                    }
                }, 450);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * With false, the presenter's first-time flag is cleared as well, which stops
     * gaugeAnimationListener from scheduling another round; with true the flag stays and only the
     * running animations stop. Each animation is detached, cancelled and reset, and one that was
     * never built is skipped.
     */
    private void cancelGaugeAnimations(boolean stopTelemetry) {
        if (!stopTelemetry) {
            this.presenter.setFirstTimeTelemetryEdit(false);
        }
        if (otherGaugesAnimation != null) {
            otherGaugesContainer.clearAnimation();
            otherGaugesAnimation.cancel();
            otherGaugesAnimation.reset();
        }

        if (speedometerAnimation != null) {
            speedometerContainer.clearAnimation();
            speedometerAnimation.cancel();
            speedometerAnimation.reset();
        }
    }

    /**
     * Copies the prepared paths, durations, frame rate, aspect ratio and audio offset into a
     * VideoEditorMediaParamModel and opens the editor. Telemetry settings go along under the same
     * rule as in mixVideo. The selected video is read through the adapter, so the selection must
     * still be in place when preparation finishes.
     */
    @Override
    public void onPreparationReady(
            LocalMediaFile selectedVideo, LocalMediaFile selectedAudio,
            String videoFilePath, String audioFilePath, String audioFilePathFromVideoFile,
            String videoWavePath, String audioWavePath, long videoDurationSeconds,
            long audioDurationSeconds, long audioVideoDurationSeconds, int minimumFrameRate,
            float videoAspectRatio, double audioOffset) {

        Timber.i("MixSelectionFragment => ManualMixingHelper.onSuccess()");
        boolean isTelemetryEnabled = isTelemetryAvailable(videoAdapter.getSelectedFiles().get(0)) && isAnyTelemetryEnabled();

        VideoEditorMediaParamModel mediaParamModel = new VideoEditorMediaParamModel();
        mediaParamModel.setVideoFile(selectedVideo);
        mediaParamModel.setAudioFile(selectedAudio);
        mediaParamModel.setTelemetrySettings(isTelemetryEnabled ? presenter.getTelemetrySettings() : null);

        mediaParamModel.setVideoPath(videoFilePath);
        mediaParamModel.setAudioPath(audioFilePath);
        mediaParamModel.setEmbeddedAudioPath(audioFilePathFromVideoFile);

        mediaParamModel.setAudioWavePath(videoWavePath);
        mediaParamModel.setEmbeddedAudioWavePath(audioWavePath);

        mediaParamModel.setVideoDuration(videoDurationSeconds);
        mediaParamModel.setAudioDuration(audioDurationSeconds);
        mediaParamModel.setEmbeddedAudioDuration(audioVideoDurationSeconds);

        mediaParamModel.setFrameRate(minimumFrameRate);
        mediaParamModel.setVideoAspectRatio(videoAspectRatio);
        mediaParamModel.setAudioOffset(audioOffset);

        hideProgress();

        FragmentNavigator.showVideoEditor(getFragmentManager(), mediaParamModel, 1);
    }

    /**
     * hideProgress runs on the calling thread, while the dialog is posted to the UI thread and
     * shown only if the fragment is still attached.
     */
    @Override
    public void onPreparationError(String errorMessage) {
        Timber.i("MixSelectionFragment => ManualMixingHelper.onError() => message: %s", errorMessage);
        hideProgress();
        if (isAdded() && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showMessageDialog(getContext(), getString(R.string.error), getString(R.string.error_message_manul_mixing), null);
                }
            });

    }
}
