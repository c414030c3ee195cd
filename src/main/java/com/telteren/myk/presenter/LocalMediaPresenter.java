/*
 * Loads the lists of downloaded videos and audio files from MediaStorage on the BackgroundExecutor
 * and hands each list to LocalMediaView on the main thread. It deletes files on the calling thread
 * and then announces the removal with one MediaFileRemovedEvent on the shared bus.
 */
package com.telteren.myk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.event.MediaFileRemovedEvent;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.view.LocalMediaView;

import java.util.List;

public class LocalMediaPresenter {

    private final LocalMediaView view;
    private final Context context;
    private final MediaStorage mediaRepository;
    private final MainThreadBus eventBus;

    public LocalMediaPresenter(LocalMediaView view) {
        this.view = view;
        this.context = view.getContext();
        this.mediaRepository = new MediaStorage(context);
        this.eventBus = MainThreadBus.getInstance();
    }

    public void loadAudioFiles() {
        // The storage query runs off the main thread. A Handler on the main Looper then delivers
        // the list, so the view is touched only on the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<LocalMediaFile> files = mediaRepository.listAudios();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showAudioFiles(files);
                    }
                });
            }
        });
    }

    /**
     * Same pattern as loadAudioFiles. The two loads are independent and may finish in either
     * order.
     */
    public void loadVideoFiles() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<LocalMediaFile> files = mediaRepository.listDownloadedVideos();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showVideoFiles(files);
                    }
                });
            }
        });
    }

    /**
     * Deletes run on the calling thread, one file at a time. One MediaFileRemovedEvent is posted after
     * all of them, even for an empty list.
     */
    public void deleteFiles(List<LocalMediaFile> files, int mediaType) {
        for (LocalMediaFile mediaFile : files) {
            mediaRepository.deleteFile(mediaFile.getFilePath(), mediaType);
        }
        // The event carries mediaType so subscribers can tell which kind of file list changed.
        eventBus.post(new MediaFileRemovedEvent(mediaType));
    }

    public void register() {
        eventBus.register(this);
    }

    public void unregister() {
        eventBus.unregister(this);
    }

}
