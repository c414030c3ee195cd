/*
 * Shows a queue of camera media being downloaded, with per-row progress, cancel and retry, plus a
 * bottom button that either opens mix selection or closes the screen. newInstance packs the media
 * set as JSON with the caller code, audio path and telemetry flag into the arguments, and onCreate
 * unpacks them and parses the list. The presenter is created with this fragment as its view, and
 * the overridden callbacks update rows by file id. Every state check reads the same list through
 * adapter.getMediaList(). Downloading starts only after setupRecycler has set the adapter and
 * storage permission is held.
 */
package com.telteren.myk.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteren.myk.FragmentEventListener;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.adapter.DownloadQueueAdapter;
import com.telteren.myk.event.MediaRefreshEvent;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.presenter.DownloadQueuePresenter;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.JsonSerializer;
import com.telteren.myk.util.PermissionHelper;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.ReviewPrompt;
import com.telteren.myk.util.SharePrompt;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.view.MainView;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class DownloadQueueFragment extends ProMembershipBaseFragment implements View.OnClickListener, DownloadQueueAdapter.DownloadListener, MainView {

    /**
     * Bundle keys written by newInstance and read back in onCreate, so each pair must stay
     * identical.
     */
    private static final String EXTRA_ARGS_CAMERA_MEDIA = "extra_arg_camera_media";
    private static final String EXTRA_ARGS_PARAM_CALLED_FROM = "extra_arg_param_called_from";
    private static final String EXTRA_ARGS_PARAM_AUDIO_PATH = "extra_arg_param_audio_path";
    private static final String EXTRA_ARGS_TELEMETRY_ENABLED = "extra_arg_telemetry_enabled";

    private static final int REQ_CODE_DOWNLOAD = 1121;

    private DownloadQueuePresenter presenter;
    private RecyclerView recyclerView;
    private DownloadQueueAdapter adapter;
    private View mixLayout;
    private View progressContainer;
    private TextView mixTitle;

    /**
     * The serialized queue is kept so that startDownload can send the whole queue to the presenter
     * again as it was passed in.
     */
    private String mediaJson;
    private int calledFrom;
    private String audioPath;
    private boolean telemetryEnabled;

    /**
     * Null before onAttach, after onDetach, and whenever the attached context does not implement
     * FragmentEventListener.
     */
    private FragmentEventListener host;

    private List<CameraMediaProxy> mediaList;

    /**
     * The set is stored as a JSON string so that it fits in the arguments Bundle.
     */
    public static DownloadQueueFragment newInstance(Set<CameraMediaProxy> mediaList, int calledFrom, String audioPath, boolean telemetry) {
        DownloadQueueFragment fragment = new DownloadQueueFragment();
        String mediaJson = JsonSerializer.toJson(mediaList);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ARGS_CAMERA_MEDIA, mediaJson);
        bundle.putInt(EXTRA_ARGS_PARAM_CALLED_FROM, calledFrom);
        bundle.putString(EXTRA_ARGS_PARAM_AUDIO_PATH, audioPath);
        bundle.putBoolean(EXTRA_ARGS_TELEMETRY_ENABLED, telemetry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and subscribed here and unsubscribed in onDestroy, so it lives
        // as long as the fragment rather than its view.
        presenter = new DownloadQueuePresenter(this);
        presenter.subscribe();
        setHasOptionsMenu(true);
        // Paired with allowScreenOff in onDestroy.
        keepScreenOn();
        // If there are no arguments, mediaJson and mediaList stay null and setupRecycler hands
        // null to the adapter; newInstance always sets arguments.
        if (getArguments() != null) {
            mediaJson = getArguments().getString(EXTRA_ARGS_CAMERA_MEDIA, "");
            mediaList = presenter.parseMediaList(mediaJson);
            // A missing value defaults to 0, and handleBack throws for any value other than 2 or
            // 3.
            calledFrom = getArguments().getInt(EXTRA_ARGS_PARAM_CALLED_FROM, 0);
            audioPath = getArguments().getString(EXTRA_ARGS_PARAM_AUDIO_PATH);
            telemetryEnabled = getArguments().getBoolean(EXTRA_ARGS_TELEMETRY_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first because the later steps read the fields it sets; setupRecycler
        // runs last because it may start downloading.
        View view = inflater.inflate(R.layout.fragment_download_queue, container, false);
        bindViews(view);
        setupToolbar(view);
        bindListeners();
        setupRecycler();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.setDeferred(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.setDeferred(true);
    }


    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_download_queues);
        mixLayout = view.findViewById(R.id.mix_layout);
        mixTitle = (TextView) view.findViewById(R.id.tv_mix_title);
        progressContainer = view.findViewById(R.id.progress_container);
    }

    private void setupRecycler() {
        // The adapter receives the list parsed in onCreate; later state changes are made on
        // proxies fetched through getMediaList and then announced with notifyItemChanged.
        adapter = new DownloadQueueAdapter(mediaList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Called after the adapter is set, because progress callbacks such as setDownloadProgress read
        // the adapter's list.
        startDownloadIfHasPermission();
    }

    @AfterPermissionGranted(REQ_CODE_DOWNLOAD)
    private void startDownloadIfHasPermission() {
        // If permission is granted the download starts at once; otherwise a request is made, and
        // EasyPermissions calls this method again through the annotation once the user grants it.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            startDownload();
        } else {
            PermissionHelper.requestPermissions(DownloadQueueFragment.this, REQ_CODE_DOWNLOAD, AppConstants.storagePermissions, R.string.photo_library_denied_message);
        }
    }

    public void startDownload() {
        // Sends the full queue JSON from the arguments, not only the rows that are still pending.
        presenter.startDownload(mediaJson);
    }

    private void bindListeners() {
        mixLayout.setOnClickListener(this);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        title.setText(getString(R.string.media_downloading_title));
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a result for the download request code, permission is checked again and the download
        // starts only if it is now granted; otherwise nothing happens.
        if (requestCode == REQ_CODE_DOWNLOAD) {
            if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                startDownload();
            }
        } else {
            if (requestCode == 1234) {
                // purchase screen result
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both extras are passed to the host unchanged, including null values if they
                    // are absent.
                    String item = data.getStringExtra("extra_arg_param_sku_code");
                    String type = data.getStringExtra("extra_arg_param_sku_type");
                    host.handleFragmentEventWithArgs(this, item, type);
                }
            } else if (requestCode == 4567) {
                ReviewPrompt reviewPrompt = new ReviewPrompt(getActivity());
                reviewPrompt.grantReviewBonus();
            } else if (requestCode == 5678) {
                SharePrompt prompt = new SharePrompt(getActivity());
                prompt.grantShareBonusWithMessage();
            } else {
                // Any request code not handled above goes to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentEventListener) {
            host = (FragmentEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes and restores the screen timeout before the superclass teardown.
        presenter.unsubscribe();
        allowScreenOff();
        super.onDestroy();
    }

    @Override
    public void setDownloadProgress(int fileId, int progress, boolean downloaded) {
        // Finds the row by a linear search on fileId and stops at the first match. For example,
        // with ids [7, 9] and a call (9, 40, false), row 1 gets progress 40 and a
        // DOWNLOAD_PROGRESS_CHANGE notify, and nothing is logged. An id that is not in the list
        // changes nothing.
        List<CameraMediaProxy> list = adapter.getMediaList();
        CameraMediaProxy media;
        for (int i = 0; i < list.size(); i++) {
            media = list.get(i);
            if (media.getFileId() == fileId) {
                media.setDownloadProgress(progress);
                // The state is set before the notify so that the rebound row already shows
                // DOWNLOADED.
                if (downloaded) {
                    media.setDownloadState(CameraMediaProxy.DownloadState.DOWNLOADED);
                }
                adapter.notifyItemChanged(i, DownloadQueueAdapter.DownloadQueueChange.DOWNLOAD_PROGRESS_CHANGE);
                if (downloaded) {
                    // Logged once for each call that has downloaded set to true.
                    getAnalyticsTracker().logExecutedFunction("Downloaded Media");
                }
                break;
            }
        }
    }

    @Override
    public void onPurchaseDismissed() {

    }

    /**
     * Marks the matching row FAILED. updateMixButton then re-evaluates the button, because this may
     * have been the last active download.
     */
    @Override
    public void markDownloadFailed(int fileId) {
        // Matches rows by fileId in the same way as setDownloadProgress; an unknown id leaves both
        // the rows and the button as they are.
        List<CameraMediaProxy> list = adapter.getMediaList();
        CameraMediaProxy media;
        for (int i = 0; i < list.size(); i++) {
            media = list.get(i);
            if (media.getFileId() == fileId) {
                media.setDownloadState(CameraMediaProxy.DownloadState.FAILED);
                adapter.notifyItemChanged(i, DownloadQueueAdapter.DownloadQueueChange.DOWNLOAD_STATE_CHANGED);
                updateMixButton();
                break;
            }
        }
    }

    @Override
    public void offerPro() {
        // Premium users get no offer; for everyone else a remote flag chooses which header text
        // goes to the host.
        if (presenter.isPremium()) {
            return;
        }

        RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
        String message = remoteConfigFlags.isWatermarksDisabled() ?
                getString(R.string.purchase_info_header_text_no_watermak) : getString(R.string.purchase_info_header_text);
        host.handleFragmentEvent(this, message);
    }

    @Override
    public void promptForRating() {
        ReviewPrompt reviewPrompt = new ReviewPrompt(getActivity());
        reviewPrompt.promptForRating(true);
    }

    @Override
    public void hideDialog() {
        SharePrompt prompt = new SharePrompt(getActivity());
        prompt.promptShareIfEligible();
    }

    @Override
    public void showMixError() {
        // Returns when detached because the dialog needs an activity context. The dialog is posted
        // to the UI thread so it can be called from any thread.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.showMessageDialog(getContext(), getString(R.string.error),
                        getString(R.string.error_message_manul_mixing), null);
            }
        });
    }

    @Override
    public void cancelDownload(CameraMediaProxy proxy) {
        // Cancelling a row always asks first; its state changes only if the user confirms.
        confirmCancel(proxy);
    }

    @Override
    public void startDownload(CameraMediaProxy item) {
        // The button is checked again before the request is sent. A one-element list is serialized
        // so the presenter gets the same JSON shape as the full queue.
        updateMixButton();
        List<CameraMediaProxy> selectedList = Collections.singletonList(item);
        String itemJson = JsonSerializer.toJson(selectedList);
        presenter.startDownload(itemJson);
    }

    @Override
    public void onFileClicked(int position) {
        // The adapter position is resolved to a file path by the presenter; the other player
        // arguments are fixed.
        String path = presenter.getPendingPath(position);
        FragmentNavigator.showVideoPlayer(getFragmentManager(), path, 5, false);
    }

    @Override
    public void requestDuration(CameraMediaProxy proxy) {
        presenter.loadMediaDuration(proxy);
    }

    @Override
    public void showMedia(final CameraMediaProxy proxy) {
        // indexOf relies on CameraMediaProxy equality. The index is computed on the calling
        // thread, and -1 means no row is refreshed.
        final int index = adapter.getMediaList().indexOf(proxy);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index != -1) {
                        adapter.notifyItemChanged(index, DownloadQueueAdapter.DownloadQueueChange.VIDEO_DURATION_CHANGE);
                    }
                }
            });
        }
    }

    public boolean isTaskRunning() {
        return presenter.isStopped();
    }

    @Override
    public void updateMixButton() {
        // With no row DOWNLOADING, the service is stopped and the button is shown, labelled by
        // isMixBlocked. For example, [DOWNLOADED photo, DOWNLOADED video] gives "mix" and
        // [DOWNLOADED photo, FAILED video] gives "done". Any DOWNLOADING row hides the button.
        if (noneDownloading()) {
            // Runs on every call made while nothing is downloading, including repeated calls.
            presenter.stopService();
            if (isMixBlocked()) {
                mixTitle.setText(R.string.done);
            } else {
                mixTitle.setText(R.string.mix_title);
            }
            mixLayout.setVisibility(View.VISIBLE);
        } else {
            mixLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list counts as none downloading.
     */
    private boolean noneDownloading() {
        List<CameraMediaProxy> list = adapter.getMediaList();
        CameraMediaProxy media;
        for (int i = 0; i < list.size(); i++) {
            media = list.get(i);
            if (CameraMediaProxy.DownloadState.DOWNLOADING.equals(media.getDownloadState())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mixing is allowed as soon as one downloaded video exists, and a DOWNLOADING row also returns
     * false. An empty list or a list with only photos or failed rows returns true.
     */
    private boolean isMixBlocked() {
        List<CameraMediaProxy> list = adapter.getMediaList();
        CameraMediaProxy media;
        for (int i = 0; i < list.size(); i++) {
            media = list.get(i);
            if (CameraMediaProxy.DownloadState.DOWNLOADING.equals(media.getDownloadState())) {
                return false;
            } else if (CameraMediaProxy.DownloadState.DOWNLOADED.equals(media.getDownloadState())
                    && MediaType.VIDEO.equals(media.getFileType().getMediaType())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.mix_layout) {
            // Uses the same test as the label in updateMixButton, so a "done" button pops the screen
            // and a "mix" button opens mix selection.
            if (noneDownloading() && !isMixBlocked()) {
                // This local variable hides the audioPath field, so the path from the arguments is
                // not what gets passed here.
                String audioPath = presenter.getFirstPendingPath();
                FragmentNavigator.showMixSelection(getFragmentManager(), calledFrom, audioPath);
            } else {
                FragmentNavigator.popMediaDownload(getFragmentManager());
            }
        }
    }

    @Override
    public int getCalledFrom() {
        return calledFrom;
    }

    @Override
    public String getAudioPath() {
        return audioPath;
    }

    @Override
    public boolean isTelemetryEnabled() {
        return telemetryEnabled;
    }

    private void confirmLeave() {
        if (getActivity() != null) {
            // Not cancelable, so only the buttons close it. OK cancels the active downloads and
            // leaves the screen; Cancel only dismisses the dialog.
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.media_downloading_view_back_action_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cancelDownloads();
                            FragmentNavigator.popMediaDownload(getFragmentManager());
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    private void confirmCancel(final CameraMediaProxy proxy) {
        if (getActivity() != null) {
            // Uses the same warning text as confirmLeave but affects only the one proxy.
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.media_downloading_view_back_action_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            int index = adapter.getMediaList().indexOf(proxy);
                            // The state is set to CANCELED locally before the event is posted, so
                            // the row and updateMixButton see it at once.
                            proxy.setDownloadState(CameraMediaProxy.DownloadState.CANCELED);
                            adapter.notifyItemChanged(index, DownloadQueueAdapter.DownloadQueueChange.DOWNLOAD_STATE_CHANGED);
                            presenter.postDownloadCanceledEvent(proxy.getFileId());
                            updateMixButton();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }


    public void handleBack() {
        // The back behaviour depends on calledFrom. 2 cancels the active downloads without
        // navigating here. 3 leaves at once if nothing is downloading and asks first otherwise.
        // Any other value throws.
        switch (calledFrom) {
            case 2:
                cancelDownloads();
                break;
            case 3:
                if (noneDownloading()) {
                    presenter.stopService();
                    FragmentNavigator.popMediaDownload(getFragmentManager());
                } else {
                    confirmLeave();
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid param calledFrom " + calledFrom);
        }
    }

    /**
     * Posts cancel events only for DOWNLOADING rows and, unlike confirmCancel, leaves their local
     * state as it is. The service is stopped after every event has been posted.
     */
    private void cancelDownloads() {
        List<CameraMediaProxy> list = adapter.getMediaList();
        CameraMediaProxy proxy;
        for (int i = 0; i < list.size(); i++) {
            proxy = list.get(i);
            if (CameraMediaProxy.DownloadState.DOWNLOADING.equals(proxy.getDownloadState())) {
                presenter.postDownloadCanceledEvent(proxy.getFileId());
            }
        }
        presenter.stopService();
    }

    @Override
    public void requestMediaRefresh() {
        // Posted on the shared main-thread bus so that its other subscribers reload the media.
        MainThreadBus.getInstance().post(new MediaRefreshEvent());
    }

    @Override
    public void showNetworkWaitProgress() {
        showProgress();
    }

    @Override
    public void hideNetworkWaitProgress() {
        hideProgress();
    }

    @Override
    public void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Posted to the UI thread and skipped when no activity is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressContainer.setVisibility(View.GONE);
                }
            });
        }
    }
}
