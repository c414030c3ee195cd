/*
 * Fragment screen where the user trims a video, slides an extra audio track along it and sets two
 * volume levels, then hands those values to a mixer screen. The timeline is a horizontal scroll
 * view whose rows (ruler labels, thumbnails, embedded audio wave, extra audio wave and the two
 * trim guidelines) all start half a screen width in, so the screen centre acts as the playhead and
 * scrollX times milliseconds-per-pixel gives the current time. Trim and audio positions are kept
 * in zoom-1 pixel units, multiplied by zoomFactor whenever a pinch resizes the rows, and turned
 * into milliseconds on save. An ExoPlayer shows the video and a MediaPlayer plays the extra audio,
 * while the TelemetryGraphView methods receive thumbnails and telemetry gauges and move the
 * timeline with the player. The shared flags playing, touchActive and interactionLocked decide
 * which gestures are honoured at any moment.
 */
package com.telteren.myk.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.R;
import com.telteren.myk.audio.util.DensityUtils;
import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.VideoEditorMediaParamModel;
import com.telteren.myk.presenter.ThumbnailGenerator;
import com.telteren.myk.util.CustomHorizontalScrollView;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.JsonSerializer;
import com.telteren.myk.util.MediaInfoUtils;
import com.telteren.myk.util.TimeFormats;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.TelemetryGraphView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Besides being the screen, the fragment is the TelemetryGraphView handed to ThumbnailGenerator in
 * onCreate, and the listener for the audio player's completion, the buttons and both volume seek
 * bars.
 */
public class VideoEditorFragment extends BaseFragment implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TelemetryGraphView {

    /**
     * Candidate spacings, in seconds, between ruler labels; pickRulerInterval takes the first one
     * larger than the time covered by a quarter of the screen, so the list must stay in ascending
     * order.
     */
    private static final int[] TIMELINE_INTERVALS = new int[]{1, 2, 5, 10, 20, 30, 60, 120, 300, 600, 1200, 1800, 3600};

    /**
     * Plays the extra audio track; null when MediaPlayer.create failed or after saveVideo or
     * exitEditor released it, so every use checks for null.
     */
    private MediaPlayer audioPlayer;
    private VideoEditorMediaParamModel mediaParams;
    /**
     * Width multiplier of every timeline row; onScale keeps it between 1 and the generator's
     * maximum, so a row is never narrower than the screen.
     */
    private float zoomFactor = 1f;
    private boolean rightCropActive;
    private boolean leftCropActive;
    /**
     * Left trim point in zoom-1 pixels from the start of the timeline; multiplying by zoomFactor
     * gives the current left guideline position.
     */
    private int trimStartUnits;
    /**
     * Right trim distance in zoom-1 pixels measured back from the end of the timeline, so 0 means
     * nothing is trimmed from the end.
     */
    private int trimEndUnits;
    /**
     * Player position saved by releasePlayer so that initPlayer can resume at the same spot after
     * the player is rebuilt.
     */
    private long playbackPosition;
    /**
     * Time under the playhead when a pinch began, used by onScale to keep that same moment centred
     * while the rows change width.
     */
    private double scrollTimeBeforeScale;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private TextView durationText;
    private LinearLayout timelineLayout;
    private LinearLayout thumbsLayout;
    private ImageView blueLine;
    private ImageView embeddedAudioWave;
    private FrameLayout embeddedAudioContainer;
    private ImageView additionalAudioWave;
    /**
     * True only between a long press on the audio wave and the end of that touch;
     * audioTouchListener moves the track only while it is set.
     */
    private boolean audioDragging;
    /**
     * Set while playing, dragging audio or moving a trim handle; a pinch that starts while it is
     * true is refused in onScaleBegin.
     */
    private boolean interactionLocked;
    private CustomHorizontalScrollView horizontalScrollView;
    /**
     * Atomic because it is read from listener callbacks and the generator's update path as well as
     * set by startPlayback and pausePlayback.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);
    private int screenWidth;
    private SeekBar goProAudioSeekBar;
    private SeekBar mykAudioSeekBar;
    private ImageView playPauseButton;
    private FrameLayout additionalAudioContainer;
    private Guideline leftGuideline;
    private Guideline rightGuideline;
    private ImageView rectangleFrame;
    private ImageView leftCropView;
    private ImageView rightCropView;
    private View progressContainer;
    /**
     * Returned by scrollTouchListener; while true the scroll view's own touch handling is skipped
     * so a drag, crop or pinch does not also scroll the timeline.
     */
    private boolean touchActive;
    private int thumbWidth;
    private int thumbHeight;
    private ThumbnailGenerator thumbnailGenerator;
    private int calledFrom;
    /**
     * Offset of the extra audio's start from the timeline start in zoom-1 pixels; it is negative
     * when the audio begins before the video.
     */
    private int audioOffsetUnits;
    /**
     * Reset to false by pauseAudio; syncTimelineToPlayer calls playAudio only when this is false
     * and the playhead is inside the audio track.
     */
    private boolean audioStarted;
    private ImageView liveDistanceView;
    private ImageView liveAltitudeView;
    private ImageView liveElevationView;
    private ImageView liveDateTimeView;
    private ImageView liveSpeedometerView;
    private ImageView liveMaxSpeedView;
    private ConstraintLayout thumbsContainer;

    /**
     * The model travels as JSON in the arguments Bundle; the two keys here must match the ones
     * onCreate reads back.
     */
    public static VideoEditorFragment newInstance(VideoEditorMediaParamModel params, int calledFrom) {
        final VideoEditorFragment fragment = new VideoEditorFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_arg_param_called_from", calledFrom);
        args.putString("extra_arg_video_editor_media_param", JsonSerializer.toJson(params));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments survive fragment re-creation, so the parameters are rebuilt from them rather
        // than held in fields set by newInstance.
        final Bundle extras = getArguments();
        if (extras != null) {
            String paramsInJson = extras.getString("extra_arg_video_editor_media_param");
            mediaParams = JsonSerializer.fromJson(paramsInJson, VideoEditorMediaParamModel.class);
            calledFrom = extras.getInt("extra_arg_param_called_from");
            Timber.i("VideoEditorFragment => onCreate() => calledFrom: %s, params: %s", calledFrom, mediaParams);
        }
        // Passes this fragment as the generator's view, which is how showThumbnails,
        // showTelemetryGraph and syncTimelineToPlayer receive their data.
        thumbnailGenerator = new ThumbnailGenerator(this, mediaParams.getVideoPath(),
                mediaParams.getVideoDuration(), mediaParams.getFrameRate(), mediaParams.getVideoAspectRatio());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Uses the whole display width, not the container's; every timeline size and margin below
        // is derived from this value.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        View view = inflater.inflate(R.layout.fragment_video_editor, container, false);
        bindViews(view);
        UiUtils.setupToolbar(view, getActivity(), "");
        // Order matters: setupTimeline sets the timeline width and audioOffsetUnits, which
        // getAudioOffsetMs reads when setupAudio seeks the audio to its start offset.
        checkPermissions();
        setupTimeline();
        setupAudio();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        // Runs before onStart has created the player, so at this point muteVideo finds a null
        // player and does nothing.
        muteVideo();
        //we have to run thumbs initialization after the views measurements.
        thumbsLayout.post(new Runnable() {
            @Override
            public void run() {
                thumbHeight = thumbsLayout.getMeasuredHeight();
                // Thumb width keeps the video's aspect ratio, e.g. a 90 px row with a ratio of
                // 1.78 gives 160 px wide thumbs.
                thumbWidth = (int) (mediaParams.getVideoAspectRatio() * thumbHeight);
                rebuildThumbs();
                thumbnailGenerator.generateThumbnails(thumbHeight);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player lives from onStart to onStop, so it keeps playing while
        // visible in multi-window; on older versions it lives from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null test also recreates the player on newer versions if it is missing
        // when the fragment resumes.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            pausePlayback();
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            pausePlayback();
            releasePlayer();
        }
    }

    /**
     * The generator and the scroll check are stopped before the views go away, since both act on
     * timeline views.
     */
    @Override
    public void onDestroyView() {
        thumbnailGenerator.release();
        horizontalScrollView.stopScrollCheck();
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The audio player may already be null after saveVideo or exitEditor released it.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    private void bindViews(View view) {
        playerView = view.findViewById(R.id.player_view);
        durationText = view.findViewById(R.id.txt_video_duration);
        timelineLayout = view.findViewById(R.id.ll_timeline);
        thumbsLayout = view.findViewById(R.id.ll_thumbs);
        blueLine = view.findViewById(R.id.img_blue_line);
        embeddedAudioWave = view.findViewById(R.id.iv_embedded_audio);
        embeddedAudioContainer = view.findViewById(R.id.iv_embedded_audio_container);
        // With no embedded audio path or a zero duration, the embedded wave row is hidden and the
        // GoPro level row is made invisible; saveVideo later tests this GONE state to choose which
        // volumes to pass.
        if (mediaParams.getEmbeddedAudioPath() == null || mediaParams.getEmbeddedAudioDuration() == 0) {
            embeddedAudioContainer.setVisibility(View.GONE);
            view.findViewById(R.id.ll_gopro_audio_level).setVisibility(View.INVISIBLE);
        }
        additionalAudioWave = view.findViewById(R.id.iv_additional_audio);
        additionalAudioContainer = view.findViewById(R.id.iv_additional_audio_container);
        // The wave images are prebuilt files named by the parameters; the extra audio wave is
        // tinted with the main font colour.
        Bitmap bitmap = BitmapFactory.decodeFile(mediaParams.getAudioWavePath());
        additionalAudioWave.setImageBitmap(bitmap);
        additionalAudioWave.setColorFilter(ContextCompat.getColor(getContext(), R.color.main_font_color), PorterDuff.Mode.SRC_ATOP);
        if (mediaParams.getEmbeddedAudioPath() != null && mediaParams.getEmbeddedAudioDuration() != 0) {
            Bitmap embeddedBitmap = BitmapFactory.decodeFile(mediaParams.getEmbeddedAudioWavePath());
            embeddedAudioWave.setImageBitmap(embeddedBitmap);
        }
        horizontalScrollView = view.findViewById(R.id.hsv_main);
        view.findViewById(R.id.btn_save_video).setOnClickListener(this);
        view.findViewById(R.id.btn_reset_default_values).setOnClickListener(this);
        leftCropView = view.findViewById(R.id.img_left_crop);
        rightCropView = view.findViewById(R.id.img_right_crop);
        mykAudioSeekBar = view.findViewById(R.id.sb_myk_audio);
        goProAudioSeekBar = view.findViewById(R.id.sb_gopro_audio);
        playPauseButton = view.findViewById(R.id.img_play_pause_video);
        // Stays disabled until the player first reports STATE_READY while paused, so playback
        // cannot start before the video is loaded.
        playPauseButton.setEnabled(false);
        leftGuideline = view.findViewById(R.id.guideline_left);
        rightGuideline = view.findViewById(R.id.guideline_right);
        rectangleFrame = view.findViewById(R.id.img_rectangle_frame);
        thumbsContainer = view.findViewById(R.id.constraint_thumbs_container);
        progressContainer = view.findViewById(R.id.progress_container);
        liveDistanceView = view.findViewById(R.id.iv_live_distance);
        liveAltitudeView = view.findViewById(R.id.iv_live_altitude);
        liveElevationView = view.findViewById(R.id.iv_live_elevation);
        liveDateTimeView = view.findViewById(R.id.iv_live_date_time);
        liveSpeedometerView = view.findViewById(R.id.iv_live_speedometer);
        liveMaxSpeedView = view.findViewById(R.id.iv_live_max_speed);
    }

    private void setupTimeline() {
        // Every row starts one screen wide (zoom 1) and gets a left and right margin of half a
        // screen, which lets both ends of the content reach the centre playhead.
        durationText.setText(getResources().getString(R.string.editor_default_video_duration));
        timelineLayout.getLayoutParams().width = screenWidth;
        thumbsLayout.getLayoutParams().width = screenWidth;
        embeddedAudioContainer.getLayoutParams().width = screenWidth;
        // The audio row is sized in proportion to its duration, e.g. 30 s of audio on a 60 s video
        // with a 1080 px screen gives 540 px.
        additionalAudioContainer.getLayoutParams().width = (int) (mediaParams.getAudioDuration() * screenWidth / mediaParams.getVideoDuration());
        leftCropView.getLayoutParams().width = DensityUtils.dpToPx(getResources().getDimension(R.dimen.editor_crop_width), getContext());
        rightCropView.getLayoutParams().width = DensityUtils.dpToPx(getResources().getDimension(R.dimen.editor_crop_width), getContext());
        setHorizontalMargins(thumbsLayout, screenWidth / 2);
        setHorizontalMargins(timelineLayout, screenWidth / 2);
        setHorizontalMargins(thumbsContainer, screenWidth / 2);
        setHorizontalMargins(embeddedAudioContainer, screenWidth / 2);
        // The audio row starts at the timeline start shifted left by its offset, e.g. a 5000 ms
        // offset on a 60 s video with 1080 px gives 540 - 90 = 450 px and audioOffsetUnits = -90.
        setLeftMargin(additionalAudioContainer, (int) (screenWidth / 2 - mediaParams.getAudioOffset() * screenWidth / mediaParams.getVideoDuration()));
        audioOffsetUnits = (int) (mediaParams.getAudioOffset() * screenWidth / mediaParams.getVideoDuration() * -1.0);
        // One-shot layout listener: it removes itself first, then uses the measured ruler height
        // to put the blue line just below the ruler.
        timelineLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                timelineLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setTopMargin(blueLine, timelineLayout.getMeasuredHeight());
                trimStartUnits = 0;
                trimEndUnits = 0;
                leftGuideline.setGuidelineBegin(trimStartUnits);
                // Guidelines start at the full untrimmed span, 0 to screenWidth, matching trim
                // units of 0.
                rightGuideline.setGuidelineBegin(screenWidth + trimEndUnits);

            }
        });
        buildRuler();
    }

    /**
     * Creates grey placeholder thumbs enough to cover the timeline; images are filled later by
     * showThumbnails.
     */
    private void rebuildThumbs() {
        thumbsLayout.removeAllViews();
        // Rounds up, e.g. a 1080 px timeline with 160 px thumbs gives 6 full thumbs plus one
        // partial, so 7.
        int count = timelineLayout.getLayoutParams().width / thumbWidth;
        if (count * thumbWidth < timelineLayout.getLayoutParams().width) {
            count = count + 1;
        }
        for (int i = 0; i < count; i++) {
            ImageView thumb = new ImageView(getContext());
            thumb.setBackgroundColor(Color.LTGRAY);
            thumbsLayout.addView(thumb, thumbWidth, thumbHeight);
        }
    }

    private void bindListeners() {
        // The audio wave gets both a touch and a long-click listener: the long click arms dragging
        // and the touch listener then moves the track.
        additionalAudioWave.setOnTouchListener(audioTouchListener);
        additionalAudioWave.setOnLongClickListener(audioLongClickListener);
        horizontalScrollView.setOnScrollChangedListener(scrollListener);
        horizontalScrollView.setOnTouchListener(scrollTouchListener);
        // The scroll view feeds its touches to these detectors so pinching changes zoomFactor and
        // onDown can claim the gesture.
        horizontalScrollView.setScaleGestureDetectorListener(new ScaleGestureDetector(getContext(), scaleListener));
        horizontalScrollView.setGestureDetectorListener(new GestureDetector(getContext(), gestureListener));
        leftCropView.setOnLongClickListener(leftCropLongClickListener);
        rightCropView.setOnLongClickListener(rightCropLongClickListener);
        leftCropView.setOnTouchListener(leftCropTouchListener);
        rightCropView.setOnTouchListener(rightCropTouchListener);
        playPauseButton.setOnClickListener(this);
        goProAudioSeekBar.setOnSeekBarChangeListener(this);
        // The audio player was created in setupAudio during onCreateView, which runs before this,
        // so it is set here unless creation failed.
        if (audioPlayer != null) {
            audioPlayer.setOnCompletionListener(this);
        }
    }

    private void setupAudio() {
        mykAudioSeekBar.setOnSeekBarChangeListener(this);
        // MediaPlayer.create returns null when the file cannot be opened; the toast is the only
        // report and later calls skip the null player.
        audioPlayer = MediaPlayer.create(getContext(), Uri.parse(mediaParams.getAudioPath()));
        if (audioPlayer == null) {
            Toast.makeText(getContext(), "Unable to play audio. File could be corrupted", Toast.LENGTH_SHORT).show();
        }
        // getAudioOffsetMs is negative when audio starts before the video, so negating it seeks
        // into the audio by that amount, e.g. -5000 gives 5000 ms.
        seekAudio((int) (getAudioOffsetMs() * -1));
    }

    public static void setHorizontalMargins(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(margin, params.topMargin, margin, params.bottomMargin);
    }

    public static void setLeftMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
    }

    /**
     * Besides the new top margin this also forces the bottom margin to 0.
     */
    public static void setTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, margin, params.rightMargin, 0);
    }

    /**
     * Scales from the given base width rather than the current width, so repeated pinches do not
     * compound rounding.
     */
    private void applyWidthScale(View view, int width, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (width * scale);
        view.setLayoutParams(params);
    }

    private CustomHorizontalScrollView.OnScrollChangedListener scrollListener = new CustomHorizontalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(int t, int oldt, int l, int oldl) {
            // While playing, scrolling is driven by syncTimelineToPlayer following the player, so
            // seeking here only happens for user scrolls.
            if (!playing.get()) {
                long seekTo = (long) getScrollTimeMs();
                player.seekTo(seekTo);
                // If the audio row starts at or before the timeline start, audio time equals video
                // time minus the offset, e.g. 10000 ms scrolled with an offset of -5000 seeks
                // audio to 15000 ms.
                if (additionalAudioContainer.getLeft() <= timelineLayout.getLeft()) {
                    seekAudio((int) (seekTo + (getAudioOffsetMs() * -1)));
                } else {
                    // Otherwise the audio starts later: the playhead's content x (scrollX plus
                    // half a screen) minus the audio row's left edge is the pixel distance into
                    // the audio, e.g. 300 + 540 - 700 = 140 px.
                    int ms = getTimelineScrollX() + screenWidth / 2 - additionalAudioContainer.getLeft();
                    if (ms > 0) {
                        // The pixel distance becomes milliseconds via the current ms per pixel; a
                        // playhead left of the audio start clamps the audio to position 0.
                        seekAudio((int) (ms * getMillisPerPixel()));
                    } else {
                        seekAudio(0);
                    }
                }
                durationText.setText(MediaInfoUtils.formatDurationSeconds(getContext(), (int) seekTo / 1000));
            }
            // On a worker thread, works out which thumb sits at the left edge of the screen and
            // then, back on the UI thread, drops the bitmaps of the thumb just before that window
            // and the one just after it.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int thumbCount = thumbnailGenerator.countThumbnails(thumbWidth);
                    // Thumbs begin half a screen into the content, so e.g. scrollX 1000 on a 1080
                    // px screen with 160 px thumbs gives (1000 - 540) / 160 = 2; negative results
                    // near the start clamp to 0.
                    int startIndex = (getTimelineScrollX() - screenWidth / 2) / thumbWidth;

                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    final int finalStartIndex = startIndex;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (finalStartIndex >= 0) {
                                if (finalStartIndex > 0 && finalStartIndex < thumbsLayout.getChildCount()) {
                                    ((ImageView) thumbsLayout.getChildAt(finalStartIndex - 1)).setImageBitmap(null);
                                }
                                if (finalStartIndex + thumbCount < thumbsLayout.getChildCount()) {
                                    ((ImageView) thumbsLayout.getChildAt(finalStartIndex + thumbCount)).setImageBitmap(null);
                                }
                            }
                        }
                    });
                }
            });

        }

        // Thumbnail images are requested again only once scrolling settles, not on every scroll
        // step.
        @Override
        public void onScrollStopped() {
            thumbnailGenerator.generateThumbnails(thumbHeight);
        }
    };

    /**
     * Decides whether the scroll view may scroll: while playing every touch is consumed, otherwise
     * the scroll view's own handling runs only when touchActive is false.
     */
    private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {

        // Set when a second finger goes down, so the end of a pinch does not restart the scroll
        // monitor that a single-finger fling would.
        private boolean pointerDown = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (playing.get()) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops the monitor that watches for scrolling to end; lifting a
                    // single finger restarts it so onScrollStopped can fire after the fling
                    // settles.
                    horizontalScrollView.stopScrollMonitor();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerDown = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchActive = false;
                    if (!pointerDown) {
                        horizontalScrollView.startScrollMonitor();
                    }
                    pointerDown = false;
                    break;
            }
            // Returning true makes the listener consume the event, which stops the scroll view
            // from moving while a drag, crop or pinch is active.
            return touchActive;
        }
    };

    private View.OnLongClickListener audioLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false while playing leaves the long press unhandled, so dragging cannot
            // start during playback.
            if (playing.get()) {
                return false;
            }
            additionalAudioWave.setBackground(getResources().getDrawable(R.drawable.background_thumbs_rectangle));
            audioDragging = true;
            interactionLocked = true;
            // touchActive blocks timeline scrolling and interactionLocked blocks pinching for the
            // length of the drag.
            touchActive = true;
            return true;
        }
    };

    /**
     * Arms the left trim handle; the rectangle frame is shown while a trim handle is being moved.
     */
    private View.OnLongClickListener leftCropLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            leftCropActive = true;
            interactionLocked = true;
            touchActive = true;
            rectangleFrame.setVisibility(View.VISIBLE);
            return true;
        }
    };

    private View.OnLongClickListener rightCropLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            rightCropActive = true;
            interactionLocked = true;
            touchActive = true;
            rectangleFrame.setVisibility(View.VISIBLE);
            return true;
        }
    };

    /**
     * Moves the extra audio row by changing its left margin by the finger's raw-X movement, and on
     * release turns the new position back into audioOffsetUnits and reseeks the audio.
     */
    private View.OnTouchListener audioTouchListener = new View.OnTouchListener() {

        private float lastX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (playing.get()) {
                return false;
            }
            if (audioDragging) {
                float diff;
                float currentX = event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = currentX;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchActive = false;
                        additionalAudioWave.setBackground(null);
                        // Divides by zoomFactor to store the offset at zoom 1, e.g. a row 180 px
                        // left of the timeline start at zoom 2 gives -90 units.
                        audioOffsetUnits = (int) ((double) (additionalAudioContainer.getLeft() - timelineLayout.getLeft()) / zoomFactor);
                        // Same two-case audio seek as the scroll listener, so the audio matches
                        // whatever time is under the playhead after the move.
                        if (additionalAudioContainer.getLeft() <= timelineLayout.getLeft()) {
                            seekAudio((int) (getScrollTimeMs() + (getAudioOffsetMs() * -1)));
                        } else {
                            int ms = getTimelineScrollX() + screenWidth / 2 - additionalAudioContainer.getLeft();
                            if (ms > 0) {
                                seekAudio((int) (ms * getMillisPerPixel()));
                            } else {
                                seekAudio(0);
                            }
                        }
                        // lastX is reset to 0, which the move case reads as "no previous position"
                        // and uses to take the next move as a fresh baseline.
                        lastX = 0;
                        audioDragging = false;
                        interactionLocked = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // A first move with no baseline only records the position, so the row does
                        // not jump by the whole raw X.
                        if (lastX == 0) {
                            lastX = currentX;
                            return true;
                        }
                        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) additionalAudioContainer.getLayoutParams());
                        if (currentX > lastX) {
                            diff = currentX - lastX;
                            lp.setMargins((int) (lp.leftMargin + diff), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                        } else {
                            diff = lastX - currentX;
                            lp.setMargins((int) (lp.leftMargin - diff), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                        }
                        additionalAudioContainer.setLayoutParams(lp);
                        lastX = currentX;
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Drags the left trim guideline, keeping it between 0 and the right guideline, and scrubs the
     * video to the trim point while moving.
     */
    private View.OnTouchListener leftCropTouchListener = new View.OnTouchListener() {

        private float lastX;
        private int newGuide;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (leftCropActive) {
                float diff;
                float currentX = event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = currentX;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchActive = false;
                        // Stores the trim at zoom 1, e.g. a guideline at 400 px on zoom 2 gives
                        // 200 units.
                        trimStartUnits = (int) ((double) ((ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams()).guideBegin / zoomFactor);
                        rectangleFrame.setVisibility(View.INVISIBLE);
                        lastX = 0;
                        leftCropActive = false;
                        interactionLocked = false;
                        // The guideline sits in a row with a half-screen left margin, so scrolling
                        // by its position puts the trim point under the centre playhead.
                        horizontalScrollView.scrollTo(((ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams()).guideBegin, horizontalScrollView.getScrollY());
                        thumbnailGenerator.generateThumbnails(thumbHeight);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (lastX == 0) {
                            lastX = currentX;
                            return true;
                        }
                        ConstraintLayout.LayoutParams lp = ((ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams());
                        if (currentX > lastX) {
                            diff = currentX - lastX;
                            newGuide = (int) (lp.guideBegin + diff);
                            // Moving right stops at the right guideline so the start trim can
                            // never pass the end trim.
                            if (newGuide >= ((ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams()).guideBegin) {
                                lp.guideBegin = ((ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams()).guideBegin;
                                leftGuideline.setLayoutParams(lp);
                                return true;
                            } else {
                                lp.guideBegin = newGuide;
                            }
                        } else {
                            diff = lastX - currentX;
                            newGuide = (int) (lp.guideBegin - diff);
                            // Moving left stops at 0, the start of the timeline.
                            if (newGuide + timelineLayout.getLeft() <= timelineLayout.getLeft()) {
                                lp.guideBegin = 0;
                                leftGuideline.setLayoutParams(lp);
                                return true;
                            } else {
                                lp.guideBegin = newGuide;
                            }
                        }
                        leftGuideline.setLayoutParams(lp);
                        lastX = currentX;
                        // Seeks to the guideline's time, e.g. 540 px at zoom 1 on a 60 s video
                        // with a 1080 px screen is 540 * 55.6 ≈ 30000 ms, shown as 30 s.
                        long seekTo = (long) (((ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams()).guideBegin * getMillisPerPixel());
                        player.seekTo(seekTo);
                        durationText.setText(MediaInfoUtils.formatDurationSeconds(getContext(), (int) seekTo / 1000));
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Mirror of the left handle: drags the right trim guideline between the left guideline and the
     * timeline width and scrubs the video to it.
     */
    private View.OnTouchListener rightCropTouchListener = new View.OnTouchListener() {

        private float lastX;
        private int newGuide;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (rightCropActive) {
                float diff;
                float currentX = event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = currentX;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchActive = false;
                        // The end trim is stored as the distance from the timeline's measured end,
                        // at zoom 1, e.g. width 2160, guideline 1960 on zoom 2 gives 100 units.
                        trimEndUnits = (int) ((double) (timelineLayout.getWidth() - ((ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams()).guideBegin) / zoomFactor);
                        rectangleFrame.setVisibility(View.INVISIBLE);
                        lastX = 0;
                        rightCropActive = false;
                        interactionLocked = false;
                        horizontalScrollView.scrollTo(((ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams()).guideBegin, horizontalScrollView.getScrollY());
                        thumbnailGenerator.generateThumbnails(thumbHeight);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (lastX == 0) {
                            lastX = currentX;
                            return true;
                        }
                        ConstraintLayout.LayoutParams lp = ((ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams());
                        if (currentX > lastX) {
                            diff = currentX - lastX;
                            newGuide = (int) (lp.guideBegin + diff);
                            // Moving right stops at the measured timeline width, the untrimmed
                            // end.
                            if (newGuide >= timelineLayout.getWidth()) {
                                lp.guideBegin = timelineLayout.getWidth();
                                rightGuideline.setLayoutParams(lp);
                                return true;
                            } else {
                                lp.guideBegin = newGuide;
                            }
                        } else {
                            diff = lastX - currentX;
                            newGuide = (int) (lp.guideBegin - diff);
                            // Moving left stops at the left guideline so the trimmed span never
                            // becomes negative.
                            if (newGuide <= ((ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams()).guideBegin) {
                                lp.guideBegin = ((ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams()).guideBegin;
                                rightGuideline.setLayoutParams(lp);
                                return true;
                            } else {
                                lp.guideBegin = newGuide;
                            }
                        }
                        rightGuideline.setLayoutParams(lp);
                        lastX = currentX;
                        long seekTo = (long) (((ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams()).guideBegin * getMillisPerPixel());
                        player.seekTo(seekTo);
                        durationText.setText(MediaInfoUtils.formatDurationSeconds(getContext(), (int) seekTo / 1000));
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Pinch zoom: changes zoomFactor, resizes every row from its zoom-1 width, keeps the time
     * under the playhead fixed and repositions the audio row and trim guidelines from their stored
     * units.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        float previousScale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Recorded before the early returns so onScaleEnd can tell whether the zoom actually
            // changed during this gesture.
            previousScale = zoomFactor;
            if (playing.get()) {
                return false;
            }
            if (interactionLocked) {
                return false;
            }
            scrollTimeBeforeScale = getScrollTimeMs();
            // The audio long click is removed for the length of the pinch so holding two fingers
            // on the wave cannot start an audio drag.
            additionalAudioWave.setOnLongClickListener(null);
            touchActive = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float existingFactor = zoomFactor;
            // Clamps the product to the range 1 to the generator's maximum for the current thumb
            // width; returning false when nothing changed lets the detector keep accumulating the
            // scale.
            factor = Math.max(1, Math.min(existingFactor * factor, thumbnailGenerator.getMaxZoomFactor(thumbWidth)));
            if (factor == existingFactor) {
                return false;
            }
            zoomFactor = factor;
            applyWidthScale(timelineLayout, screenWidth, zoomFactor);
            applyWidthScale(thumbsLayout, screenWidth, zoomFactor);
            applyWidthScale(embeddedAudioContainer, screenWidth, zoomFactor);
            applyWidthScale(additionalAudioContainer, (int) ((double) mediaParams.getAudioDuration() * screenWidth / mediaParams.getVideoDuration()), zoomFactor);
            // Milliseconds per pixel at the new width, e.g. 60000 ms over 2160 px is about 27.8,
            // so a saved 30000 ms scrolls to about 1080 px.
            double durationPerPx = mediaParams.getVideoDuration() / (double) timelineLayout.getLayoutParams().width;
            horizontalScrollView.scrollTo((int) (scrollTimeBeforeScale / durationPerPx), horizontalScrollView.getScrollY());
            buildRuler();
            // Thumbs are cleared here and rebuilt at the new width only once in onScaleEnd, rather
            // than on every scale step.
            thumbsLayout.removeAllViews();
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) additionalAudioContainer.getLayoutParams());
            // Audio row left edge is the timeline start plus the stored offset scaled to the new
            // zoom, e.g. -90 units at zoom 2 gives 180 px before the timeline start.
            lp.setMargins((int) (timelineLayout.getLeft() + audioOffsetUnits * zoomFactor), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            ConstraintLayout.LayoutParams paramsLeft = (ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams();
            paramsLeft.guideBegin = (int) (trimStartUnits * zoomFactor);
            leftGuideline.setLayoutParams(paramsLeft);

            ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams();
            // The right guideline is placed back from the new width by the stored end trim, so 0
            // units keeps it at the very end.
            paramsRight.guideBegin = (int) (timelineLayout.getLayoutParams().width - trimEndUnits * zoomFactor);
            rightGuideline.setLayoutParams(paramsRight);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Restores the long click removed in onScaleBegin, including when the pinch was
            // refused.
            additionalAudioWave.setOnLongClickListener(audioLongClickListener);
            if (previousScale != zoomFactor) {
                rebuildThumbs();
                thumbnailGenerator.generateThumbnails(thumbHeight);
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };

    @Override
    public double getMillisPerPixel() {
        // Video milliseconds per timeline pixel at the current zoom, e.g. 60000 ms over a 1080 px
        // timeline is about 55.6; it shrinks as zoom grows.
        return mediaParams.getVideoDuration() / (double) timelineLayout.getLayoutParams().width;
    }

    /**
     * Time under the centre playhead, since the content has a half-screen left margin and scrollX
     * 0 places the timeline start at the centre.
     */
    public double getScrollTimeMs() {
        return horizontalScrollView.getScrollX() * getMillisPerPixel();
    }

    @Override
    public int getTimelineScrollX() {
        return horizontalScrollView.getScrollX();
    }

    @Override
    public int getTimelineWidth() {
        return timelineLayout.getLayoutParams().width;
    }

    @Override
    public void syncTimelineToPlayer() {
        // Does nothing unless a player exists and playback is on, so it cannot move the timeline
        // while paused.
        if (player != null && playing.get()) {
            long currentPosition = player.getCurrentPosition();
            // Despite its name this is the pixel position of the current time, e.g. 15000 ms at
            // about 55.6 ms/px gives 270 px; scrolling to it centres that moment.
            int thumbIndex = (int) (currentPosition / (mediaParams.getVideoDuration() / (double) timelineLayout.getLayoutParams().width));
            // The audio row's edges minus the half-screen margin give its span in the same pixel
            // space as the playback position.
            int startAudioMarker = additionalAudioContainer.getLeft() - screenWidth / 2;
            int endAudioMarker = additionalAudioContainer.getRight() - screenWidth / 2;
            // Starts the audio only when it is not yet marked started and the position lies inside
            // the audio span; every other call pauses it.
            if (!audioStarted && (startAudioMarker <= thumbIndex && endAudioMarker > thumbIndex)) {
                playAudio();
            } else {
                pauseAudio();
            }
            horizontalScrollView.scrollTo(thumbIndex, horizontalScrollView.getScrollY());
            durationText.setText(MediaInfoUtils.formatDurationSeconds(App.getInstance(), (int) currentPosition / 1000));
        }
    }

    /**
     * Refills the ruler with one label per interval, each label as wide as that interval in pixels
     * so the labels line up with the time they name.
     */
    private void buildRuler() {
        timelineLayout.removeAllViews();
        double interval = pickRulerInterval();
        // The interval in seconds divided by seconds per pixel gives the label width, e.g. 20 s at
        // 60 s over 1080 px is 360 px.
        double modifier = interval / computeRulerScale();
        // Labels run from 0 up to the video length in whole seconds, e.g. a 60 s video with 20 s
        // spacing gives labels at 0, 20, 40 and 60.
        for (int i = 0; i <= mediaParams.getVideoDuration() / 1000; i += interval) {
            TextView textView = new TextView(getContext());
            textView.setText(TimeFormats.formatDuration(i));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small_dp));
            timelineLayout.addView(textView, (int) modifier, 200);
        }
    }

    /**
     * Seconds of video per timeline pixel at the current width.
     */
    private double computeRulerScale() {
        return (mediaParams.getVideoDuration() / 1000.0) / (double) timelineLayout.getLayoutParams().width;
    }

    private int pickRulerInterval() {
        // target approximately one label every quarter screen width in output seconds.
        double target = (screenWidth / 4.0) * computeRulerScale();
        // When the target reaches or passes the last entry no interval matches and this first
        // entry, 1 s, is returned.
        int result = TIMELINE_INTERVALS[0];
        for (int i : TIMELINE_INTERVALS) {
            if (target < i) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void showThumbnails(final List<Bitmap> thumbnails) {
        Activity activity;
        if ((activity = getActivity()) != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int startIndex = (getTimelineScrollX() - screenWidth / 2) / thumbWidth;
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    for (int j = 0; j < thumbnails.size(); j++) {
                        ImageView imageView = (ImageView) thumbsLayout.getChildAt(j + startIndex);
                        // Bitmaps past the last thumb are skipped because getChildAt returns null
                        // there.
                        if (imageView != null) {
                            imageView.setImageBitmap(thumbnails.get(j));
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the quick tour screen once, with 5, and records that it was shown so later visits skip
     * it.
     */
    private void checkPermissions() {
        VideoPreferencesStore preferencesStore = new VideoPreferencesStore(getContext());
        if (!preferencesStore.isQuickTourEditorSliderShown()) {
            FragmentNavigator.showQuickTour(getFragmentManager(), 5);
            preferencesStore.setQuickTourEditorSliderShown();
        }
    }

    // exoplayer //////////////////////////////////////////////////////////////////////////////

    private void initPlayer() {
        // Builds a new player each time; releasePlayer stores its position and drops it, and the
        // seek at the end restores that position.
        player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector());
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // At the end of the video playback stops and everything rewinds: the video to 0,
                // the audio to its offset start, the timeline to the start, and thumbnails are
                // requested again.
                if (playbackState == Player.STATE_ENDED) {
                    pausePlayback();
                    player.seekTo(0);
                    seekAudio((int) (getAudioOffsetMs() * -1));
                    thumbnailGenerator.generateThumbnails(thumbHeight);
                    horizontalScrollView.scrollTo(0, horizontalScrollView.getScrollY());
                }
                // Enabling the play button once the player is ready and paused keeps it disabled
                // until the video can play.
                if (!playWhenReady && playbackState == Player.STATE_READY) {
                    playPauseButton.setEnabled(true);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Each error type gets its own dialog message; any other type is only logged.
                Timber.i("onPlayerError() => unable to play video file => type: %s => errorMessage: %s", error.type, error.getMessage());
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        UiUtils.showMessageDialog(getContext(), getString(R.string.warning), getString(R.string.video_player_error_type_source), null);
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        UiUtils.showMessageDialog(getContext(), getString(R.string.warning), getString(R.string.video_player_error_type_renderer), null);
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        UiUtils.showMessageDialog(getContext(), getString(R.string.warning), getString(R.string.video_player_error_type_unexpected), null);
                        break;
                }
            }
        });
        // Telemetry is prepared only when calledFrom is 1 or 2 and the parameters carry telemetry
        // settings.
        if (calledFrom == 1
                || calledFrom == 2) {
            if (mediaParams.getTelemetrySettings() != null) {
                player.addVideoListener(new VideoListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        // Hands the generator both the player view's measured size and the video's
                        // pixel size so gauges can be laid out over the shown picture.
                        int actualScreenWidth = playerView.getMeasuredWidth();
                        int actualScreenHeight = playerView.getMeasuredHeight();
                        thumbnailGenerator.prepareTelemetry(actualScreenWidth, actualScreenHeight, width, height, mediaParams);
                    }

                    @Override
                    public void onRenderedFirstFrame() {

                    }
                });
            }
        }
        playerView.setPlayer(player);
        MediaSource mediaSource = buildMediaSource(mediaParams.getVideoFile().getFilePath());
        player.prepare(mediaSource);
        player.seekTo(playbackPosition);
    }

    private MediaSource buildMediaSource(String filePath) {
        // Builds an extractor source over a local file path, with the given string as the data
        // source's user agent.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), "exoplayer-myk");
        ExtractorMediaSource.Factory videoSource = new ExtractorMediaSource.Factory(dataSourceFactory);
        return videoSource.createMediaSource(Uri.parse(filePath));
    }

    private void releasePlayer() {
        if (player != null) {
            // Position is saved before stop and release so initPlayer can seek back to it; the
            // field is then nulled so other methods and onResume can see there is no player.
            playbackPosition = player.getCurrentPosition();
            player.stop(true);
            player.release();
            player = null;
        }
    }

    private void startPlayback() {
        // Sets playing first so scroll and touch listeners immediately stop acting on user input,
        // then locks gestures.
        playing.set(true);
        touchActive = true;
        interactionLocked = true;
        // Video volume comes from the GoPro seek bar's 0 to 100 progress, e.g. 40 gives 0.4.
        player.setVolume(goProAudioSeekBar.getProgress() / 100f);
        player.setPlayWhenReady(true);
        playPauseButton.setSelected(true);
        playPauseButton.setImageResource(R.drawable.pause_video);
        // Starts the generator's frame updates; pausePlayback cancels them again.
        thumbnailGenerator.scheduleFrameUpdate();
    }

    /**
     * Also pauses the extra audio, so paused video and audio never drift apart while the user
     * scrubs.
     */
    private void pausePlayback() {
        playing.set(false);
        thumbnailGenerator.cancelFrameUpdate();
        touchActive = false;
        interactionLocked = false;
        player.setPlayWhenReady(false);
        playPauseButton.setSelected(false);
        playPauseButton.setImageResource(R.drawable.play_video);
        pauseAudio();
    }

    private void pauseAudio() {
        // Exceptions, such as calling isPlaying on a player in a bad state, are swallowed; finally
        // always clears audioStarted so syncTimelineToPlayer may start the audio again.
        try {
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        } catch (Exception e) {
        } finally {
            audioStarted = false;
        }
    }

    private void playAudio() {
        if (audioPlayer != null) {
            // Audio volume follows the myk seek bar's 0 to 100 progress.
            float volume = mykAudioSeekBar.getProgress() / 100f;
            audioPlayer.setVolume(volume, volume);
            audioPlayer.start();
        }
    }

    /**
     * Puts the editor back to its starting state: paused, default volumes, audio at its original
     * offset, no trims and the timeline scrolled to the start; the zoom level is left as it is.
     */
    private void resetEditor() {
        pausePlayback();
        // Setting progress fires onProgressChanged, which applies these default volumes to the
        // players.
        goProAudioSeekBar.setProgress(0);
        mykAudioSeekBar.setProgress(100);
        muteVideo();
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) additionalAudioContainer.getLayoutParams());
        // Audio row margin here is computed from the measured timeline width, while the stored
        // units below are computed from the screen width.
        lp.setMargins((int) (screenWidth / 2 - mediaParams.getAudioOffset() * timelineLayout.getWidth() / mediaParams.getVideoDuration()), lp.topMargin, lp.rightMargin, lp.bottomMargin);
        additionalAudioContainer.setLayoutParams(lp);
        audioOffsetUnits = (int) (mediaParams.getAudioOffset() * screenWidth / mediaParams.getVideoDuration() * -1.0);
        if (audioPlayer != null) {
            audioPlayer.setVolume(1F, 1F);
            seekAudio((int) (getAudioOffsetMs() * -1));
        }
        trimStartUnits = 0;
        trimEndUnits = 0;
        ConstraintLayout.LayoutParams paramsLeft = (ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams();
        ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams();
        paramsLeft.guideBegin = 0;
        // The right guideline goes back to the measured end of the timeline, matching trimEndUnits
        // of 0.
        paramsRight.guideBegin = timelineLayout.getWidth();
        leftGuideline.setLayoutParams(paramsLeft);
        rightGuideline.setLayoutParams(paramsRight);
        horizontalScrollView.scrollTo(0, horizontalScrollView.getScrollY());
        thumbnailGenerator.generateThumbnails(thumbHeight);
    }

    private void muteVideo() {
        // Silences the video and rewinds it when a player exists.
        if (player != null) {
            player.setVolume(0F);
            player.seekTo(0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each seek bar sets its own player's volume, mapping progress 0 to 100 onto 0.0 to 1.0.
        switch (seekBar.getId()) {
            case R.id.sb_myk_audio:
                float volume = progress / 100f;
                if (audioPlayer != null) {
                    audioPlayer.setVolume(volume, volume);
                }
                break;
            case R.id.sb_gopro_audio:
                player.setVolume(progress / 100f);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset_default_values:
                resetEditor();
                break;
            case R.id.btn_save_video:
                saveVideo();
                break;
            case R.id.img_play_pause_video:
                // The button's selected state, set by startPlayback and cleared by pausePlayback,
                // tells whether a tap should pause or play.
                if (view.isSelected()) {
                    pausePlayback();
                    // Thumbnails are requested after pausing because the timeline may have moved
                    // during playback.
                    thumbnailGenerator.generateThumbnails(thumbHeight);
                } else {
                    startPlayback();
                }
                break;
        }
    }

    /**
     * Stops everything, waits on a worker thread for thumbnail generation to finish, then opens
     * the mixer with trims, audio offset and volumes.
     */
    private void saveVideo() {
        showProgress();
        // Suspending the generator comes first so isRunning can fall to false; the worker polls it
        // every 500 ms and then waits another 500 ms.
        thumbnailGenerator.setSuspended(true);
        pausePlayback();
        if (audioPlayer != null) {
            // The audio player is released here and nulled so later null checks skip it.
            audioPlayer.release();
            audioPlayer = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (thumbnailGenerator.isRunning()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Back during the save leaves the fragment detached, with no screen to go on from.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Timber.i("VideoEditorFragment => navigateToMixingScreen() => withAdditionalAudio: %s", embeddedAudioContainer.getVisibility() == View.VISIBLE);
                // With no embedded audio (row hidden in bindViews) the volumes passed are the myk
                // level and 0; otherwise the GoPro level and then the myk level.
                if (embeddedAudioContainer.getVisibility() == View.GONE) {
                    FragmentNavigator.showManualMixer(getFragmentManager(),
                            mediaParams.getVideoFile(),
                            mediaParams.getAudioFile(),
                            mediaParams.getTelemetrySettings(),
                            calledFrom,
                            getTrimStartMs(),
                            getTrimEndMs(),
                            getAudioOffsetMs(),
                            mykAudioSeekBar.getProgress() / 100f,
                            0F);
                } else {
                    FragmentNavigator.showManualMixer(getFragmentManager(),
                            mediaParams.getVideoFile(),
                            mediaParams.getAudioFile(),
                            mediaParams.getTelemetrySettings(),
                            calledFrom,
                            getTrimStartMs(),
                            getTrimEndMs(),
                            getAudioOffsetMs(),
                            goProAudioSeekBar.getProgress() / 100f,
                            mykAudioSeekBar.getProgress() / 100f);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        }).start();
    }

    public void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Units times zoom times ms per pixel reduces to units times video length over screen width,
     * so the result does not depend on zoom, e.g. 270 units on 1080 px for 60 s gives 15000 ms.
     */
    private long getTrimStartMs() {
        return (long) ((trimStartUnits * zoomFactor) * getMillisPerPixel());
    }

    /**
     * Returns the end time to keep rather than the amount cut, e.g. 108 units is 6000 ms cut from
     * 60000, giving 54000; null when the cut rounds to 0.
     */
    private Long getTrimEndMs() {
        long trimEnd = (long) ((trimEndUnits * zoomFactor) * getMillisPerPixel());
        if (trimEnd == 0) {
            return null;
        }
        return mediaParams.getVideoDuration() - trimEnd;

    }

    /**
     * Same conversion as the trim start; negative when the audio starts before the video, e.g. -90
     * units on 1080 px for 60 s gives -5000 ms.
     */
    private long getAudioOffsetMs() {
        return (long) ((audioOffsetUnits * zoomFactor) * getMillisPerPixel());
    }

    public void exitEditor() {
        // Shuts down the generator, playback and audio before leaving, so nothing keeps updating
        // views that are about to be removed.
        thumbnailGenerator.setSuspended(true);
        thumbnailGenerator.cancelTask();
        pausePlayback();
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        // The values 1, 2, 5 and 6 all pop the back stack; any other calledFrom throws
        // IllegalArgumentException.
        switch (calledFrom) {
            case 2:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            case 5:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            case 1:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            case 6:
                FragmentNavigator.popBackStackIfAny(getFragmentManager());
                break;
            default:
                throw new IllegalArgumentException("Invalid param calledFrom " + calledFrom);
        }
    }

    /**
     * Seek failures are logged and swallowed, so a bad or unprepared audio player does not stop
     * the editor.
     */
    private void seekAudio(int position) {
        if (audioPlayer != null) {
            try {
                audioPlayer.seekTo(position);
            } catch (Exception e) {
                Timber.i("seekMediaPlayer() => unable to seek to position: %s", position);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showTelemetryGraph(final List<LiveTelemetryData> telemetryData) {
        FragmentActivity activity;
        if ((activity = getActivity()) != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (LiveTelemetryData data : telemetryData) {
                        switch (data.getType()) {
                            case DISTANCE:
                                drawTelemetryGauge(data, liveDistanceView);
                                break;
                            case ALTITUDE:
                                drawTelemetryGauge(data, liveAltitudeView);
                                break;
                            case ELEVATION:
                                drawTelemetryGauge(data, liveElevationView);
                                break;
                            case MAX_SPEED:
                                drawTelemetryGauge(data, liveMaxSpeedView);
                                break;
                            case DATE_TIME:
                                drawTelemetryGauge(data, liveDateTimeView);
                                break;
                            case SPEEDOMETER:
                                drawTelemetryGauge(data, liveSpeedometerView);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Gauges without a bitmap leave the target view as it was; otherwise the bitmap is shown with
     * its bottom-right corner at the gauge start point shifted by the video's left black margin.
     */
    private void drawTelemetryGauge(LiveTelemetryData data, ImageView target) {
        if (data.getBitmap() != null) {
            target.setImageBitmap(data.getBitmap());
            target.setVisibility(View.VISIBLE);
            // E.g. margin 60, start x 400 and a 120 px wide bitmap place the view's left edge at
            // 60 + 400 - 120 = 340.
            target.setX(data.getVideoBlackMarginLeft() + data.getGaugeStartX() - data.getBitmap().getWidth());
            target.setY(data.getGaugeStartY() - data.getBitmap().getHeight());
        }
    }

}
