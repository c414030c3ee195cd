/*
 * Shows a camera pairing screen that plays a muted, looping video from a raw resource and offers
 * buttons to start Wi-Fi pairing or open a legacy camera guide. A WifiPairingPresenter is created
 * in onCreate with this fragment as its RetryView, registered there and unregistered in onDestroy,
 * and it drives the loading, error and close callbacks below. The video player is built lazily by
 * startPlayback and freed by releasePlayer. The pair of lifecycle methods that calls them depends
 * on the SDK level, and a null player field marks the released state. Views are bound in
 * onCreateView, so the click listeners attached in onViewCreated rely on that order.
 */
package com.telteren.myk.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.presenter.WifiPairingPresenter;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.view.RetryView;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

public class PairingFragment extends BaseFragment implements View.OnClickListener, RetryView {
    private PlayerView playerView;
    /**
     * Null whenever no player is held; startPlayback and releasePlayer test it so the player is
     * never built twice or released twice.
     */
    private SimpleExoPlayer player;
    private View cameraPairView;
    private View legacyCameraGuideView;
    private View progressContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private WifiPairingPresenter presenter;

    public PairingFragment() {
    }

    public static PairingFragment newInstance() {
        PairingFragment fragment = new PairingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this fragment as the RetryView lets the presenter call showLoading, closeScreen
        // and showConnectionError back on it; the register call here is paired with unregister in
        // onDestroy.
        presenter = new WifiPairingPresenter(this);
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);
        bindViews(view);
        setupToolbar(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
    }

    // Above API 23 the player lives from onStart to onStop; otherwise from onResume to onPause.
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            startPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Above API 23 onStart has already built the player, so this only rebuilds it if it is
        // still null; on 23 and below this is the only place playback starts.
        if (Util.SDK_INT <= 23 || player == null) {
            startPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    private void bindViews(View view) {
        playerView      = view.findViewById(R.id.player_view);
        cameraPairView = view.findViewById(R.id.tv_camera_pair);
        legacyCameraGuideView = view.findViewById(R.id.tv_legacy_camera_guide);
        progressContainer = view.findViewById(R.id.progress_container);
        loadingIndicator = view.findViewById(R.id.progress_loading);
    }

    private void setupToolbar(View view) {
        // The casts below require the host activity to be an AppCompatActivity; the Up arrow is
        // shown, the title hidden, and tapping the arrow navigates back.
        Toolbar toolbar  = (Toolbar) view.findViewById(R.id.toolbar);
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

    private void setClickListeners() {
        cameraPairView.setOnClickListener(this);
        legacyCameraGuideView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener and are told apart by id; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.tv_camera_pair:
                presenter.startPairing();
                break;

            case R.id.tv_legacy_camera_guide:
                FragmentNavigator.showLegacyCameraGuide(getFragmentManager());
                break;

            default:
                break;
        }
    }


    private void startPlayback() {
        if (null == player) {
            // The player is built on the application context, muted and set to repeat, so the clip
            // plays silently on a loop.
            player = ExoPlayerFactory.newSimpleInstance(App.getInstance(), new DefaultTrackSelector());
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setVolume(0f);
            playerView.setPlayer(player);

            // If the raw resource cannot be opened the source is null, and the player stays
            // attached to the view but is never prepared.
            MediaSource mediaSource = buildVideoSource(R.raw.pairing_video);
            if (null != mediaSource) {
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        }
    }

    private void releasePlayer() {
        if (null != player) {
            // stop(true) resets the player and drops its prepared source before release frees it;
            // nulling the field lets the next startPlayback build a fresh player.
            player.stop(true);
            player.release();
            player = null;
        }
    }

    private MediaSource buildVideoSource(int resourceId) {
        RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(getContext());
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId));
        try {
            // The data source is opened only to resolve the raw resource into a Uri for the media
            // source, and it is closed straight afterwards.
            rawResourceDataSource.open(dataSpec);
            Uri videoUri = rawResourceDataSource.getUri();
            rawResourceDataSource.close();
            // The factory hands back this same data source instance on every call rather than
            // creating a new one.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return rawResourceDataSource;
                }
            };

            return new ExtractorMediaSource.Factory(factory).createMediaSource(videoUri);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void showLoading() {
        // INVISIBLE keeps the pair button's layout space while the spinner shows; hideLoading
        // reverses all three changes.
        cameraPairView.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
    }

    public void hideLoading() {
        progressContainer.setVisibility(View.GONE);
        loadingIndicator.hide();
        cameraPairView.setVisibility(View.VISIBLE);
    }

    public void checkCamera() {
        // Does nothing while the presenter is busy; otherwise it leaves this screen and, only
        // while the preference is unset, shows the quick tour and records that it was shown.
        if (!presenter.isIdle()) {
            return;
        }

        FragmentNavigator.popBackStackIfAny(getFragmentManager());
        VideoPreferencesStore appPreferences = new VideoPreferencesStore(getContext());
        if (!appPreferences.isQuickTourMainSliderShown()) {
            FragmentNavigator.showQuickTour(getFragmentManager(), 1);
            appPreferences.setQuickTourMainSliderShown();
        }
    }

    @Override
    public void closeScreen() {
        FragmentNavigator.popBackStackIfAny(getFragmentManager());
    }

    @Override
    public void showConnectionError() {
        showConnectionErrorDialog();
    }

    private void showConnectionErrorDialog() {
        FragmentActivity activity = getActivity();
        // Returns silently when the fragment is no longer attached, since the dialog needs an
        // activity.
        if (null == activity) {
            return;
        }

        // The dialog cannot be cancelled, so OK is the only way out, and OK restores the pair
        // button through hideLoading.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.unable_to_connect_camera_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideLoading();
                    }
                })

                .show();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, before the fragment itself is destroyed.
        presenter.unregister();
        super.onDestroy();
    }
}
