/*
 * A player screen for an audio file whose path arrives through newInstance. onCreateView sets up
 * the toolbar, binds the views and creates a MediaPlayer from the path. setupListeners disables
 * the play button, and onPrepared re-enables it after loading the waveform into VWaveView. While
 * the player is playing, a Runnable on a main-looper Handler reposts itself every 25 ms to move
 * the waveform and elapsed time to the player position. A waveform drag pauses playback, seeks on
 * each position change and resumes at the end if it had been playing. Premium users share through
 * AudioSharer; others trigger handleFragmentEvent on the host with a purchase message.
 */
package com.telteren.myk.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteren.myk.FragmentEventListener;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.audio.segment.DefaultWaveformLoader;
import com.telteren.myk.audio.segment.SegmentLoader;
import com.telteren.myk.audio.timeformat.HmsTimeFormatter;
import com.telteren.myk.audio.timeformat.TimeFormatter;
import com.telteren.myk.audio.vwaveview.VWaveView;
import com.telteren.myk.event.MediaRefreshEvent;
import com.telteren.myk.presenter.AudioSharer;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.view.FragmentContainerView;

public class TagFragment extends ProMembershipBaseFragment
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        VWaveView.ScrollListener, FragmentContainerView {

    private String audioPath;
    private MediaPlayer mediaPlayer;
    private TimeFormatter timeFormatter;
    private Handler handler;
    private SegmentLoader waveformLoader;
    private FragmentEventListener callback;
    private AudioSharer presenter;

    private VWaveView waveView;
    private TextView elapsedText;
    private ImageView playButton;

    private View shareButton;
    private View progressContainer;

    /**
     * Set by every pausePlayback call to whether the player was playing at that moment.
     * onScrollEnd reads it to decide whether to resume after a drag.
     */
    private boolean wasPlaying;


    /**
     * Reschedules itself only while the player reports isPlaying, so a pause or completion ends
     * the loop at its next run. The position in milliseconds is passed to seekToPixel unchanged.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int millis = mediaPlayer.getCurrentPosition();
                    waveView.seekToPixel(millis);
                    elapsedText.setText(timeFormatter.format(millis));
                    handler.postDelayed(this, 25);
                }
            }
        }
    };

    public static TagFragment newInstance(String audioPath) {
        TagFragment fragment = new TagFragment();

        Bundle args = new Bundle();
        args.putString("extra_arg_param_audio_path", audioPath);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only if it implements FragmentEventListener. callback is then used
        // without null checks in onCreateView, onClick and onActivityResult, so the host must
        // implement it.
        if (context instanceof FragmentEventListener) {
            callback = (FragmentEventListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            audioPath = getArguments().getString("extra_arg_param_audio_path");
        }

        timeFormatter = new HmsTimeFormatter();
        waveformLoader = new DefaultWaveformLoader();
        // Bound to the main looper so that progressUpdater can update views from its runs.
        handler = new Handler(Looper.getMainLooper());
        presenter = new AudioSharer(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);

        setupToolbar(view);
        bindViews(view);
        // The player must exist before onViewCreated, because setupListeners there attaches its
        // prepared and completion listeners.
        prepareMediaPlayer();
        callback.handleFragmentToggle(this, false, "");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the host added while this screen is shown.
        menu.clear();
    }

    private void bindViews(View view) {
        waveView = (VWaveView) view.findViewById(R.id.wave);
        elapsedText = (TextView) view.findViewById(R.id.tv_time_elapsed);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        shareButton = view.findViewById(R.id.fl_share_audio);
        progressContainer = view.findViewById(R.id.progress_container);
    }

    private void setupToolbar(View view) {

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(getString(R.string.audio_recorded_title));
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

    private void setupListeners() {
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Play is disabled here and enabled only in onPrepared. With a null player no listeners
        // are attached, so the button stays disabled.
        playButton.setEnabled(false);
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing in onStop also records wasPlaying, through pausePlayback.
        pausePlayback();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // The progress callback is removed before release so that it cannot query a released
            // player.
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The waveform is loaded from the same path. Only after that does the view become visible
        // and take this fragment as its scroll listener, so scroll callbacks cannot arrive before
        // the audio is set.
        waveView.setAudio(waveformLoader.load(audioPath));
        waveView.setVisibility(View.VISIBLE);
        playButton.setEnabled(true);
        elapsedText.setText(timeFormatter.format(0L));
        waveView.setListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The icon and both positions go back to the start, so the next press plays from 0.
        // progressUpdater stops by itself because isPlaying is now false.
        playButton.setImageResource(R.drawable.play_video);
        waveView.scrollToStart();
        mediaPlayer.seekTo(0);
    }

    @Override
    public void onScrollStart() {
        pausePlayback();
    }

    @Override
    public void onPositionChanged(long position) {
        // The long position is cast to int for MediaPlayer.seekTo. The elapsed text is updated
        // here because progressUpdater does not run while playback is paused.
        mediaPlayer.seekTo((int) position);
        elapsedText.setText(timeFormatter.format(position));
    }

    @Override
    public void onScrollEnd() {
        // Resumes only if the drag started during playback, as recorded when onScrollStart called
        // pausePlayback.
        if (wasPlaying) {
            startPlayback();
        }
    }

    // 1234 is the request code of the pro activation screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data forwards the returned SKU code and type to the host.
        // Any other result for this request code is dropped, and other request codes go to the
        // superclass.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String skuCode = data.getStringExtra("extra_arg_param_sku_code");
                String skuType = data.getStringExtra("extra_arg_param_sku_type");
                callback.handleFragmentEventWithArgs(this, skuCode, skuType);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fl_share_audio:
                if (presenter.isPremium()) {
                    presenter.shareAudio(audioPath);
                } else {
                    callback.handleFragmentEvent(this, getString(R.string.purchase_info_header_text_copy));
                }
                break;
            case R.id.iv_play:
                // A null player falls through to startPlayback, which then only changes the icon.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
        }
    }

    private void prepareMediaPlayer() {

        // MediaPlayer.create returns null on failure. In that case a toast is shown and the back
        // stack is popped, and the later null checks on mediaPlayer tolerate the missing player.
        mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(audioPath));

        if (mediaPlayer == null) {
            Toast.makeText(getContext(), "Unable to play audio. File could be corrupted", Toast.LENGTH_SHORT).show();
            FragmentNavigator.popBackStackIfAny(getFragmentManager());
        }
    }

    private void pausePlayback() {
        // The icon switches to play even when there is no player or it was already paused.
        playButton.setImageResource(R.drawable.play_video);
        if (mediaPlayer != null) {
            wasPlaying = mediaPlayer.isPlaying();
            if (wasPlaying) {
                mediaPlayer.pause();

            }
        }
    }

    private void startPlayback() {
        // progressUpdater is posted after start so that its first run already sees isPlaying as
        // true.
        playButton.setImageResource(R.drawable.pause_video);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            handler.post(progressUpdater);
        }
    }

    @Override
    public void hideDialog() {
        // Closing the dialog posts a MediaRefreshEvent on MainThreadBus so that its subscribers
        // can refresh.
        MainThreadBus.getInstance().post(new MediaRefreshEvent());
    }

    @Override
    public void onPurchaseDismissed() {
        // Hides the network wait overlay, the same as hideNetworkWaitProgress.
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkWaitProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkWaitProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public Fragment provideFragment() {
        // Returns this fragment to code that works through FragmentContainerView, such as the
        // AudioSharer built with this in onCreate.
        return this;
    }
}
