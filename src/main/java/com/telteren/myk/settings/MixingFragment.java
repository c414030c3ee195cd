/*
 * Runs one audio and video mix and shows its progress. newInstance serializes the video file,
 * audio file and telemetry settings to JSON and stores them in the arguments bundle, along with
 * trim positions, volumes, a caller code and a manual flag. onCreate reads them back and builds a
 * MixingPresenter from them. onViewCreated starts manual or automatic mixing, onStart and onStop
 * toggle the presenter's paused flag, and onDestroy pauses the presenter. As a PlaybackView the
 * fragment takes progress, start and analytics callbacks from the presenter and hands the caller
 * code and manual flag back to it.
 */
package com.telteren.myk.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telteren.myk.R;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.presenter.MixingPresenter;
import com.telteren.myk.util.JsonSerializer;
import com.telteren.myk.util.MixingTelemetryLogger;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.PlaybackView;

import timber.log.Timber;

public class MixingFragment extends BaseFragment implements View.OnClickListener, PlaybackView {

    /**
     * Parsed in onCreate and read by showMediaInfo, so it has to be set before onCreateView runs.
     */
    private LocalMediaFile videoFile;
    private View audioLayout;
    private TextView videoDateText, audioDateText;
    private TextView videoTimeText, audioTimeText;
    private ProgressBar progressBar;
    private TextView cancelText, mixingProgressText, mixingTitleText;
    private TextView videoDurationText, audioDurationText;
    private ImageView thumbnail;
    /**
     * When null, showMediaInfo does not make the audio section visible.
     */
    private LocalMediaFile audioFile;
    private int calledFrom;
    private TextView watermarkHintText;
    /**
     * Null means no end position was given.
     */
    private Long videoStartPosition;
    private Long videoEndPosition;
    private Long audioStartPosition;
    private Float embeddedAudioVolume, audioVolume;
    private MixingPresenter presenter;
    private TelemetrySettings telemetrySettings;
    private boolean manualMixing;

    public MixingFragment() {
        // Required empty public constructor
    }

    /**
     * Applies defaults: both start positions 0, no end position, both volumes 0 and automatic
     * mixing.
     */
    public static MixingFragment newInstance(LocalMediaFile video, LocalMediaFile audio, TelemetrySettings telemetrySettings, int calledFrom) {
        return newInstance(video, audio, telemetrySettings, calledFrom, 0l, null, 0l, 0f, 0f, false);
    }

    /**
     * putLong and putFloat unbox videoStartPosition, audioStartPosition, embeddedVolume and
     * audioVolume, so these must be non-null. Only videoEndPosition may be null, and then its key
     * is left out.
     */
    public static MixingFragment newInstance(LocalMediaFile video, LocalMediaFile audio, TelemetrySettings telemetrySettings, int calledFrom,
                                             Long videoStartPosition,
                                             Long videoEndPosition,
                                             Long audioStartPosition,
                                             Float embeddedVolume,
                                             Float audioVolume,
                                             boolean manualMixing) {
        MixingFragment mixingFragment = new MixingFragment();

        // convert parameters to json
        String videoFileJson = JsonSerializer.toJson(video);
        String audioFileJson = JsonSerializer.toJson(audio);
        String telemetrySettingsJson = JsonSerializer.toJson(telemetrySettings);

        // save them in the arguments bundle
        Bundle arguments = new Bundle();
        arguments.putString("extra_arg_selected_video_file", videoFileJson);
        arguments.putString("extra_arg_selected_audio_file", audioFileJson);
        arguments.putString("extra_arg_selected_telemetry", telemetrySettingsJson);
        arguments.putLong("extra_arg_video_start_position", videoStartPosition);
        if (videoEndPosition != null) {
            arguments.putLong("extra_arg_video_end_position", videoEndPosition);
        }
        arguments.putLong("extra_arg_audio_start_position", audioStartPosition);
        arguments.putFloat("extra_arg_embedded_audio_volume", embeddedVolume);
        arguments.putFloat("extra_arg_audio_volume", audioVolume);
        arguments.putInt("extra_arg_param_called_from", calledFrom);
        arguments.putBoolean("extra_arg_manual_mixing", manualMixing);

        mixingFragment.setArguments(arguments);
        return mixingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn();

        if (getArguments() != null) {
            // Each JSON string is parsed back into the type newInstance wrote it from.
            videoFile = JsonSerializer.fromJson(getArguments().getString("extra_arg_selected_video_file", ""), LocalMediaFile.class);
            audioFile = JsonSerializer.fromJson(getArguments().getString("extra_arg_selected_audio_file", ""), LocalMediaFile.class);
            telemetrySettings = JsonSerializer.fromJson(getArguments().getString("extra_arg_selected_telemetry", ""), TelemetrySettings.class);
            videoStartPosition = getArguments().getLong("extra_arg_video_start_position", 0);
            // An absent key leaves videoEndPosition null, and a stored 0 is turned into null as
            // well. Example: newInstance with an end of 0 stores 0, which becomes null here, the
            // same as passing null.
            if (getArguments().containsKey("extra_arg_video_end_position")) {
                videoEndPosition = getArguments().getLong("extra_arg_video_end_position", 0);
                if (videoEndPosition == 0) videoEndPosition = null;
            }
            audioStartPosition = getArguments().getLong("extra_arg_audio_start_position", 0);
            embeddedAudioVolume = getArguments().getFloat("extra_arg_embedded_audio_volume", 0f);
            audioVolume = getArguments().getFloat("extra_arg_audio_volume", 0f);
            calledFrom = getArguments().getInt("extra_arg_param_called_from", 0);
            manualMixing = getArguments().getBoolean("extra_arg_manual_mixing", false);
        }

        // The presenter receives every value read above, so it is built only after the arguments
        // are parsed. Its onResume here is matched by onPause in onDestroy.
        presenter = new MixingPresenter(this, videoFile, audioFile, telemetrySettings, videoStartPosition, videoEndPosition, audioStartPosition, embeddedAudioVolume, audioVolume);
        presenter.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_mixing, container, false);
        bindViews(view);
        setupToolbar(view);
        // Uses videoFile, which onCreate has already set.
        showMediaInfo();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCancelListener();

        // Mixing starts only after the views are bound and the cancel listener is set, so progress
        // callbacks find their views in place.
        if (manualMixing) {
            presenter.startManualMixing();
        } else {
            presenter.startMixing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paused is cleared while the fragment is started and set again in onStop.
        presenter.setPaused(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.setPaused(true);
    }

    @Override
    public void onDestroy() {
        // The presenter is paused before allowScreenOff and super.onDestroy run.
        presenter.onPause();
        allowScreenOff();
        super.onDestroy();
    }

    private void bindViews(View view){
        thumbnail = (ImageView) view.findViewById(R.id.img_video_thumb);
        videoDateText = (TextView) view.findViewById(R.id.tv_video_date);
        videoTimeText = (TextView) view.findViewById(R.id.tv_video_time);
        videoDurationText = (TextView) view.findViewById(R.id.tv_video_duration);
        audioLayout = view.findViewById(R.id.audio_layout);
        audioDateText = (TextView) view.findViewById(R.id.tv_audio_date);
        audioTimeText = (TextView) view.findViewById(R.id.tv_audio_time);
        audioDurationText = (TextView) view.findViewById(R.id.tv_audio_duration);
        thumbnail = (ImageView) view.findViewById(R.id.img_video_thumb);
        mixingProgressText = (TextView) view.findViewById(R.id.tv_mixing_progress);
        mixingTitleText = (TextView) view.findViewById(R.id.tv_mixing_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        cancelText = (TextView) view.findViewById(R.id.txt_cancel);
        watermarkHintText = (TextView) view.findViewById(R.id.tv_watermark_process_hint);
    }

    private void showMediaInfo() {
        videoDateText.setText(videoFile.getCreatedDate());
        videoTimeText.setText(videoFile.getCreatedTime());
        videoDurationText.setText(videoFile.getDuration());

        if (audioFile != null) {
            audioLayout.setVisibility(View.VISIBLE);

            audioDateText.setText(audioFile.getCreatedDate());
            audioTimeText.setText(audioFile.getCreatedTime());
            audioDurationText.setText(audioFile.getDuration());
        }

        VideoPreferencesStore store = new VideoPreferencesStore(getContext());
        RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
        // The watermark hint is made visible only when in-app billing is off and the remote flag
        // does not disable watermarks.
        if (!store.isInAppBilling() && !remoteConfigFlags.isWatermarksDisabled()) {
            watermarkHintText.setVisibility(View.VISIBLE);
        }

        // The grey color serves both as the placeholder while loading and as the fallback on
        // error.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.color.download_queue_grey);
        requestOptions.error(R.color.download_queue_grey);

        // Glide is bound to this fragment's lifecycle and loads the thumbnail straight from the
        // video's file path.
        Glide.with(this)
                .setDefaultRequestOptions(requestOptions)
                .load(videoFile.getFilePath())
                .into(thumbnail);
    }

    private void setupToolbar(View view){
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        final TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.media_audio_mixing_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow cancels the mix through the presenter instead of navigating back directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancelMixing();
            }
        });
    }

    private void setupCancelListener(){
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_cancel:
                presenter.cancelMixing();
                break;
        }
    }

    @Override
    public void showMixingProgress(final int progress) {
        // Ignored while detached, since getString needs an attached fragment. Otherwise the value
        // is formatted into the download_percentage string and set on the bar.
        if (isAdded()) {
            mixingProgressText.setText(getString(R.string.download_percentage, progress));
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void logTelemetryAndShowProgress(int progress) {
        // Telemetry is logged on every call, even when detached, before the same progress update
        // showMixingProgress makes.
        saveTelemetry();
        if (isAdded()) {
            mixingProgressText.setText(getString(R.string.download_percentage, progress));
            progressBar.setProgress(progress);
        }
    }

    private void saveTelemetry() {
        // Sends the telemetry settings parsed in onCreate to the analytics tracker.
        MixingTelemetryLogger.logMixingTelemetry(getAnalyticsTracker(),telemetrySettings);
    }

    @Override
    public void showMixingStarted() {
        // While detached, the title is left unchanged and the call is only logged.
        if (isAdded()) {
            mixingTitleText.setText(getString(R.string.wait_for_mixing));
        } else{
            Timber.i("MixingFragment updateMixingTitle() => Fragment not attached to a context");
        }
    }

    /**
     * Public method that cancels the same way as the cancel text and the up arrow.
     */
    public void cancelMixing() {
        presenter.cancelMixing();
    }

    @Override
    public int getCalledFrom() {
        // The caller code read from the arguments, 0 when the key was missing.
        return calledFrom;
    }


    @Override
    public boolean isManualMixing() {
        // The flag read from the arguments; onViewCreated also uses it to choose between manual
        // and automatic start.
        return manualMixing;
    }

    @Override
    public void logMixingStats(final Bundle stateBundle) {
        // Logs the presenter's stats bundle as parameters of the event named Mixing duration.
        getAnalyticsTracker().logFunctionWithParams("Mixing duration", stateBundle);
    }

    @Override
    public void logQrFoundDuringMix() {
        // Logs one named event with no parameters.
        getAnalyticsTracker().logExecutedFunction("QR found during mix");
    }

}
