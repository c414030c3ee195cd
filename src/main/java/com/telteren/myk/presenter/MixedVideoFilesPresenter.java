/*
 * Lists finished mixes and starts a manual mix for a chosen file. Loading reads the database and
 * the mix storage on a background executor, then hands both lists to the view on the main thread.
 * A mix request shows progress and hands the file to a preparation helper, whose listener either
 * packs the prepared paths, durations and timing into an editor model and opens the editor, or
 * reports an error. A mixing-complete bus event reloads the list, but only while the presenter is
 * registered.
 */
package com.telteren.myk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.event.MixingCompleteEvent;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.VideoEditorMediaParamModel;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.ManualMixingPreparation;
import com.telteren.myk.view.MediaMixView;
import com.squareup.otto.Subscribe;

import java.util.List;

import timber.log.Timber;

public class MixedVideoFilesPresenter {

    private final Context context;
    private final MediaMixView view;

    private final MainThreadBus eventBus;
    private final MediaStorage mediaFileStore;
    private final ManualMixingPreparation mixingHelper;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to the preparation helper.
     */
    private ManualMixingPreparation.OnPreparationListener mixingListener = new ManualMixingPreparation.OnPreparationListener() {
        @Override
        public void onPreparationReady(LocalMediaFile videoFile, LocalMediaFile audioFile, String videoPath,
                                       String audioPath, String embeddedAudioPath,
                                       String audioWavePath, String embeddedAudioWavePath,
                                       long videoDuration, long audioDuration, long embeddedAudioDuration,
                                       int frameRate, float videoAspectRatio, double audioOffset) {
            Timber.i("MixedVideoFilesPresenter => ManualMixingHelper.onSuccess()");

            // Copies every value from the callback into one model, so the editor gets the video
            // and audio files, all five paths, the three durations, frame rate, aspect ratio and
            // audio offset together.
            VideoEditorMediaParamModel audioFileModel = new VideoEditorMediaParamModel();
            audioFileModel.setVideoFile(videoFile);
            audioFileModel.setAudioFile(audioFile);

            audioFileModel.setVideoPath(videoPath);
            audioFileModel.setAudioPath(audioPath);
            audioFileModel.setEmbeddedAudioPath(embeddedAudioPath);
            audioFileModel.setAudioWavePath(audioWavePath);
            audioFileModel.setEmbeddedAudioWavePath(embeddedAudioWavePath);

            audioFileModel.setVideoDuration(videoDuration);
            audioFileModel.setAudioDuration(audioDuration);
            audioFileModel.setEmbeddedAudioDuration(embeddedAudioDuration);
            audioFileModel.setFrameRate(frameRate);
            audioFileModel.setVideoAspectRatio(videoAspectRatio);
            audioFileModel.setAudioOffset(audioOffset);

            // Progress is dismissed before the editor fragment is opened, on success as well as on
            // error.
            view.cancelMix();
            FragmentNavigator.showVideoEditor(view.getFragmentManager(), audioFileModel, 6);
        }

        @Override
        public void onPreparationError(String message) {
            Timber.i("MixedVideoFilesPresenter => ManualMixingHelper.onError() => message: %s", message);

            view.cancelMix();
            view.showMixError();
        }

    };



    public MixedVideoFilesPresenter(MediaMixView view) {
        this.view = view;

        this.context = view.getContext();

        this.mediaFileStore = new MediaStorage(context);

        // The helper keeps the listener given here for its whole life, so each prepare() call
        // reports back through the same two callbacks.
        this.mixingHelper = new ManualMixingPreparation(view.getContext(), mixingListener);

        this.eventBus = MainThreadBus.getInstance();
    }

    public void loadMixedFiles() {
        // Both reads run off the main thread, and the view is touched only after both have
        // finished.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List audioModels = AppDatabase.getInstance(context).metaInfoDao().getAll();
                final List videoFiles = mediaFileStore.listMixes();

                // A new Handler bound to the main looper makes sure the view is updated on the
                // main thread, whichever thread ran the background work.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.showMixResults(videoFiles, audioModels);
                    }
                });
            }
        });
    }

    public void mixFile(LocalMediaFile localMediaFile) {
        // Progress is shown before preparing, so the listener's cancelMix() has something to
        // dismiss. The second argument is passed as null.
        view.showMixProgress();
        mixingHelper.prepare(localMediaFile, null);
    }

    @Subscribe
    public void onNewMixingSuccess(MixingCompleteEvent event) {
        // Re-runs the full load, so the list picks up the newly finished mix.
        loadMixedFiles();
    }

    public void register() {
        this.eventBus.register(this);
    }

    public void unregister() {
        this.eventBus.unregister(this);
    }


}
