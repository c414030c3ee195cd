/*
 * Handles download bus events for the download screen. Progress goes straight to the view. Each
 * saved file is counted against the free-user allowance, and then the page that opened the screen
 * decides the next step: page 3 updates upgrade prompts and the mix button, while page 2 stops the
 * download service and sends the saved video to the player, the mixer or the manual editor.
 * Navigation that comes while deferred is kept as one pending State and replayed by
 * setDeferred(false). startDownload and stopService drive the download service with action
 * intents. The event handlers run only between subscribe and unsubscribe.
 */
package com.telteren.myk.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.telteren.myk.R;
import com.telteren.myk.event.DownloadCanceledEvent;
import com.telteren.myk.event.DownloadCompletedEvent;
import com.telteren.myk.event.DownloadFailedEvent;
import com.telteren.myk.event.DownloadProgressEvent;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.State;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.model.VideoEditorMediaParamModel;
import com.telteren.myk.service.GoProDownloadService;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.ManualMixingPreparation;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.UiUtils;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.MainView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaType;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class DownloadQueuePresenter extends BaseDownloadPresenter {

    private final MediaStorage mediaRepository;
    private final VideoPreferencesStore prefs;
    private final RemoteConfigFlags downloadLimits;
    private final MainView downloadView;

    /**
     * While true, each navigation result is stored in pendingState instead of being done at once.
     */
    private boolean deferred;
    /**
     * Only one action is held, so a later event replaces an earlier one that has not been
     * replayed.
     */
    private State pendingState;

    // file id -> downloaded file path
    private Map<Integer, String> pathsById;

    /**
     * Set true by the first stopService call and reset by startDownload, so the stop intent goes
     * out once per run.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Loaded at construction and reloaded on a save if null. It is cleared when telemetry is off,
     * and mixingListener reads it when its callback fires, not when it is created.
     */
    private TelemetrySettings telemetrySettings;


    public DownloadQueuePresenter(MainView view) {
        super(view);
        downloadView = view;
        mediaRepository = new MediaStorage(view.getContext());
        prefs = new VideoPreferencesStore(view.getContext());
        telemetrySettings = prefs.getTelemetrySettings();
        downloadLimits = new RemoteConfigFlags();
        pathsById = new HashMap<>();
    }

    @Subscribe
    public void onDownloadProgressChanged(DownloadProgressEvent event) {
        downloadView.setDownloadProgress(event.getFileId(), event.getPercentage(), event.isFinished());
    }

    @Subscribe
    public void onFileSaveSucceed(DownloadCompletedEvent event) {
        // The count is raised first, so updateFreeUserLimitation below already sees this download.
        recordDownload();

        CameraMediaProxy proxy = event.getMedia();
        // Only videos are recorded, so getFirstPendingPath always yields a video path or null.
        if (proxy.getFileType().getMediaType() == MediaType.VIDEO) {
            putPendingPath(proxy.getFileId(), event.getPath());
        }

        // Page 3 only updates prompts and the mix button, and navigates nowhere.
        if (downloadView.getCalledFrom() == 3) {
            updateFreeUserLimitation();

            downloadView.updateMixButton();

        } else if (downloadView.getCalledFrom() == 2) {
            // Page 2 stops the service as soon as one file is saved.
            stopService();

            // An earlier event may have nulled this field when telemetry was off, and
            // hasOverlayEnabled reads it.
            if (telemetrySettings == null) {
                telemetrySettings = prefs.getTelemetrySettings();
            }

            // With no audio path and either telemetry off or no overlay enabled, the saved video is
            // shown directly with no mixing.
            if (downloadView.getAudioPath() == null && (!downloadView.isTelemetryEnabled() || !hasOverlayEnabled())) {
                if (deferred) {
                    pendingState = new ShowMediaState(downloadView.getFragmentManager(),
                            getFirstPendingPath(), 2);
                } else {
                    FragmentNavigator.showVideoPlayer(downloadView.getFragmentManager(),
                            getFirstPendingPath(), 2, false);
                }

            } else {
                // The video is looked up among downloaded videos by exact path, and the audio
                // among stored audios by its path. Either may come back null.
                final LocalMediaFile markupVideo = findCameraFile(getFirstPendingPath());
                LocalMediaFile markupAudio = null;

                if (downloadView.getAudioPath() != null) {
                    markupAudio = findLocalFile(downloadView.getAudioPath());
                }

                if (markupVideo != null) {
                    // When telemetry is off the telemetry settings are cleared, so the
                    // mixer and the listener below receive null settings.
                    if (!downloadView.isTelemetryEnabled()) {
                        telemetrySettings = null;
                    }

                    // Reached with no audio only when telemetry and an overlay are both on, so the
                    // mixer opens directly. With an audio path, the manual-mix setting decides
                    // instead.
                    if (downloadView.getAudioPath() == null && downloadView.isTelemetryEnabled() && hasOverlayEnabled()) {
                        if (deferred) {
                            pendingState = new MixingState(downloadView.getFragmentManager(), downloadView.getContext(),
                                    markupVideo, markupAudio, telemetrySettings,
                                    false, 2, mixingListener);
                        } else {
                            FragmentNavigator.showMixer(downloadView.getFragmentManager(), markupVideo, markupAudio,
                                    telemetrySettings, 2);
                        }

                    } else {
                        boolean isManualMixEnabled = prefs.getAppSettings().isManualMix();
                        Timber.i("DownloadQueuePresenter => onFileSaveSucceed() => isManualMixEnabled: %s", isManualMixEnabled);
                        if (deferred) {
                            // The spinner appears now even though preparation starts only on
                            // replay. The listener hides it.
                            if (isManualMixEnabled) {
                                downloadView.showProgress();
                            }

                            pendingState = new MixingState(downloadView.getFragmentManager(), downloadView.getContext(),
                                    markupVideo, markupAudio, telemetrySettings,
                                    isManualMixEnabled, 2, mixingListener);
                        } else {
                            if (isManualMixEnabled) {
                                downloadView.showProgress();
                                new ManualMixingPreparation(downloadView.getContext(), mixingListener)
                                        .prepare(markupVideo, markupAudio);
                            } else {
                                FragmentNavigator.showMixer(downloadView.getFragmentManager(), markupVideo, markupAudio,
                                        telemetrySettings, 2);
                            }
                        }
                    }
                } else {
                    // No downloaded video matched the saved path, so the screen returns to the
                    // start of the back stack.
                    if (deferred) {
                        pendingState = new BackNavigationState(downloadView.getFragmentManager());
                    } else {
                        FragmentNavigator.popAllBackStack(downloadView.getFragmentManager());
                    }
                }

            }

        }
    }

    /**
     * Copies every preparation result into one model for the video editor, adding the current
     * telemetrySettings field, which is null if telemetry was off at save time.
     */
    private ManualMixingPreparation.OnPreparationListener mixingListener = new ManualMixingPreparation.OnPreparationListener() {
        @Override
        public void onPreparationReady(LocalMediaFile videoFile,
                                       LocalMediaFile audioFile, String videoPath,
                                       String audioPath, String embeddedAudioPath,
                                       String audioWavePath, String embeddedAudioWavePath,
                                       long videoDuration, long audioDuration, long embeddedAudioDuration,
                                       int frameRate, float videoAspectRatio, double audioOffset) {
            Timber.i("DownloadQueuePresenter => ManualMixingHelper.onSuccess()");
            VideoEditorMediaParamModel model = new VideoEditorMediaParamModel();
            model.setVideoFile(videoFile);
            model.setAudioFile(audioFile);
            model.setTelemetrySettings(telemetrySettings);
            model.setVideoPath(videoPath);
            model.setAudioPath(audioPath);
            model.setEmbeddedAudioPath(embeddedAudioPath);
            model.setAudioWavePath(audioWavePath);
            model.setEmbeddedAudioWavePath(embeddedAudioWavePath);
            model.setVideoDuration(videoDuration);
            model.setAudioDuration(audioDuration);
            model.setEmbeddedAudioDuration(embeddedAudioDuration);
            model.setFrameRate(frameRate);
            model.setVideoAspectRatio(videoAspectRatio);
            model.setAudioOffset(audioOffset);

            downloadView.hideProgress();
            // Opens the editor with the same page identifier 2 used for the player and the mixer.
            FragmentNavigator.showVideoEditor(downloadView.getFragmentManager(), model, 2);
        }

        @Override
        public void onPreparationError(String message) {
            Timber.i("DownloadQueuePresenter => ManualMixingHelper.onError() =>  message: %s", message);
            // Hides the spinner shown before manual preparation began.
            downloadView.hideProgress();
            downloadView.showMixError();
        }
    };

    /**
     * One-shot prompts at download counts 1, 2 and 4, each guarded by its own done flag so it
     * fires once. A count of 3 or above 4 triggers nothing. The flags are saved at the end so they
     * persist.
     */
    private void updateFreeUserLimitation() {
        FreeUserLimitation limitation = prefs.getFreeUserLimitation();

        if (!limitation.isFirstDownloadDone() && limitation.getDownloadCount() == 1) {
            limitation.setFirstDownloadDone(true);
            downloadView.offerPro();
        }

        if (!limitation.isSecondDownloadDone() && limitation.getDownloadCount() == 2) {
            limitation.setSecondDownloadDone(true);
            downloadView.promptForRating();
        }


        if (!limitation.isForthDownloadDone() && limitation.getDownloadCount() == 4) {
            limitation.setForthDownloadDone(true);
            downloadView.requestMediaRefresh();
        }

        prefs.saveFreeUserLimitation(limitation);
    }

    public boolean isPremium() {
        return prefs.isInAppBilling();
    }

    // Record the number of downloads
    private void recordDownload() {
        FreeUserLimitation limitation = prefs.getFreeUserLimitation();
        // Saved before the toast, so the figure shown already counts this download.
        limitation.increaseDownloadCount();
        prefs.saveFreeUserLimitation(limitation);

        // Example: 5 free downloads, 2 bonus and a count of 3 show 4 remaining.
        if (!isPremium() && downloadLimits.isDownloadsLimited()) {
            if (downloadView.getContext() != null) {
                Toast.makeText(downloadView.getContext(),
                        downloadView.getContext().getString(R.string.remaining_downloads_count,
                        downloadLimits.getFreeDownloadsCount() + limitation.getBonusDownloadCount()
                         - limitation.getDownloadCount()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True if any one of the five overlay switches is on.
     */
    private boolean hasOverlayEnabled() {
        return telemetrySettings.isSpeedometerEnabled() || telemetrySettings.isAltitudeEnabled() ||
                telemetrySettings.isTrackRouteEnabled() || telemetrySettings.isElevationEnabled() ||
                telemetrySettings.isDateTimeEnabled();
    }

    /**
     * A linear scan where the first exact path match wins. A null path matches nothing and returns
     * null.
     */
    private LocalMediaFile findCameraFile(String markupVideoPendingPath) {
        List<LocalMediaFile> files = mediaRepository.listDownloadedVideos();
        for (LocalMediaFile pendingFile: files) {
            if (markupVideoPendingPath != null &&
                    markupVideoPendingPath.equals(pendingFile.getFilePath())) {
                return pendingFile;
            }
        }

        return null;
    }

    /**
     * Despite the parameter name, the value is compared with each audio's file path.
     */
    private LocalMediaFile findLocalFile(String title) {
        List<LocalMediaFile> files = mediaRepository.listAudios();
        for (LocalMediaFile pendingFile: files) {
            if (title != null &&
                    title.equals(pendingFile.getFilePath())) {
                return pendingFile;
            }
        }

        return null;
    }

    @Subscribe
    public void onFileSaveFailed(DownloadFailedEvent event) {
        // On page 2 a failure ends in an error dialog, now or when replayed; on other pages the
        // download carried by the event is marked failed.
        if (downloadView.getCalledFrom() == 2) {
            if (deferred) {
                pendingState = new ErrorState(
                        downloadView.getContext().getString(R.string.error),
                        downloadView.getContext().getString(R.string.media_downloading_failed_message));
            } else {
                showError(downloadView.getContext().getString(R.string.error),
                        downloadView.getContext().getString(R.string.media_downloading_failed_message));
            }
        } else {
            // On other pages, only the failed item is flagged in the list.
            downloadView.markDownloadFailed(event.getFileId());
        }
    }

    private synchronized void putPendingPath(int id, String path) {
        pathsById.put(id, path);
    }


    /**
     * The "first" entry follows HashMap iteration order, not insertion order. With an empty map
     * the key is null and get returns null.
     */
    public synchronized String getFirstPendingPath() {
        Integer firstId = null;
        for (Integer id: pathsById.keySet()) {
            firstId = id;
            break;
        }
        return pathsById.get(firstId);
    }

    public synchronized String getPendingPath(int id) {
        return pathsById.get(id);
    }

    /**
     * Only posts to the bus. Any cancellation work is left to subscribers.
     */
    public void postDownloadCanceledEvent(int fileId) {
        getEventBus().post(new DownloadCanceledEvent(fileId));
    }


    public void subscribe() {
        getEventBus().register(this);
    }

    public void unsubscribe() {
        // Leaving also stops the download service. The stopped flag keeps this from repeating a
        // stop already sent.
        stopService();
        getEventBus().unregister(this);
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
        // Clearing the flag replays and drops the stored action. Setting it true replays nothing.
        if (!deferred && pendingState != null) {
            pendingState.navigate();
            pendingState = null;
        }
    }

    public boolean isStopped() {
        return stopped.get();
    }

    public void stopService() {
        // Only the call that flips false to true sends the intent, so repeated calls are no-ops
        // until startDownload resets the flag.
        if (stopped.compareAndSet(false, true)) {
            Intent downloadService = new Intent(downloadView.getContext(), GoProDownloadService.class);
            downloadService.setAction("com.telteren.download.service.action.stop.service");

            ContextCompat.startForegroundService(downloadView.getContext(), downloadService);
        }

    }

    public void startDownload(String cameraMedia) {
        // The JSON list is parsed here only to total its sizes. The service gets the raw string.
        if (hasEnoughSpace(cameraMedia)) {
            // Re-armed so that the next stopService call sends a stop intent again.
            stopped.set(false);
            Intent downloadService = new Intent(downloadView.getContext(), GoProDownloadService.class);
            downloadService.setAction("com.telteren.download.service.action.start.download");
            downloadService.putExtra("extra_arg_camera_media", cameraMedia);

            ContextCompat.startForegroundService(downloadView.getContext(), downloadService);
        } else {
            UiUtils.showInsufficientSpaceDialog(downloadView.getContext(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without enough space, confirming the dialog leaves the screen and
                            // starts nothing.
                            FragmentNavigator.popAllBackStack(downloadView.getFragmentManager());
                        }
                    });
        }
    }

    private boolean hasEnoughSpace(String cameraMediaJSON) {
        long totalSize = 0;
        for (CameraMediaProxy proxy: parseMediaList(cameraMediaJSON)) {
            // Each item counts the size of the resolution it will download. Example: high-res 300
            // bytes plus low-res 200 bytes gives 500.
            totalSize += proxy.isHighRes() ? proxy.getHighResFileSizeInBytes()
                    : proxy.getLowResFileSizeInBytes();
        }

        // The comparison is strict, so exactly 500 free bytes for a 500-byte total is refused.
        return mediaRepository.getAvailableStorageBytes() > totalSize;
    }

    private void showError(String title, String message) {
        // It cannot be cancelled, so only OK closes it, and on page 2 OK also clears the back
        // stack.
        new AlertDialog.Builder(downloadView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadView.getCalledFrom() == 2) {
                            FragmentNavigator.popAllBackStack(downloadView.getFragmentManager());
                        }
                    }
                }).show();
    }


    /**
     * The TypeToken keeps the generic element type, so Gson builds CameraMediaProxy items rather
     * than maps.
     */
    public List<CameraMediaProxy> parseMediaList(String json) {
        Type listType = new TypeToken<List<CameraMediaProxy>>(){}.getType();
        return new Gson().fromJson(json, listType);
    }

    // Navigation deferred until setDeferred(false)
    private class BackNavigationState extends State {
        private final FragmentManager fragmentManager;

        BackNavigationState(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void navigate() {
            // Page 3 uses the stored manager with the inherited navigateBack, page 2 pops the
            // view's current manager, and any other page does nothing.
            if (downloadView.getCalledFrom() == 3) {
                navigateBack(fragmentManager);
            } else if (downloadView.getCalledFrom() == 2) {
                FragmentNavigator.popAllBackStack(downloadView.getFragmentManager());
            }
        }
    }

    // Error dialog deferred until setDeferred(false)
    private class ErrorState extends State {
        /**
         * Inner class, because showError needs the enclosing view. The strings are resolved when
         * the event arrives.
         */
        private String title;
        private String message;

        private ErrorState(String title, String message) {
            this.title = title;
            this.message = message;
        }

        @Override
        public void navigate() {
            showError(title, message);
        }
    }

    // Navigation deferred until setDeferred(false)
    private static class ShowMediaState extends State {

        /**
         * Static, and the path is captured when the event arrives, so later pathsById changes do
         * not alter the replay.
         */
        private final FragmentManager fragmentManager;
        private final String path;
        private final int requestCode;

        ShowMediaState(FragmentManager fragmentManager, String path, int requestCode) {
            this.fragmentManager = fragmentManager;
            this.path = path;
            this.requestCode = requestCode;
        }

        @Override
        public void navigate() {
            FragmentNavigator.showVideoPlayer(fragmentManager, path, requestCode, false);
        }
    }

    // Mixing deferred until setDeferred(false)
    private static class MixingState extends State {

        private final FragmentManager fragmentManager;

        private final LocalMediaFile videoFile;
        private final LocalMediaFile audioFile;
        /**
         * A snapshot taken at event time, unlike the listener, which reads the presenter field
         * when it fires.
         */
        private final TelemetrySettings telemetry;
        private final boolean manualMix;
        private final int requestCode;

        private ManualMixingPreparation.OnPreparationListener listener;
        private Context context;


        MixingState(FragmentManager fragmentManager, Context context,
                    LocalMediaFile videoFile, LocalMediaFile audioFile,
                    TelemetrySettings telemetrySettings,
                    boolean manualMix, int pageIdentifier,
                    ManualMixingPreparation.OnPreparationListener listener) {
            this.fragmentManager = fragmentManager;
            this.videoFile = videoFile;
            this.audioFile = audioFile;
            this.telemetry = telemetrySettings;
            this.requestCode = pageIdentifier;
            this.manualMix = manualMix;
            this.context = context;

            this.listener = listener;
        }

        @Override
        public void navigate() {
            // The manual path runs preparation and ends in the listener's editor or error
            // handling. Otherwise the mixer opens at once.
            if (manualMix) {
                new ManualMixingPreparation(context, listener)
                        .prepare(videoFile, audioFile);
            } else {
                FragmentNavigator.showMixer(fragmentManager, videoFile, audioFile,
                        telemetry, requestCode);
            }
        }
    }
}
