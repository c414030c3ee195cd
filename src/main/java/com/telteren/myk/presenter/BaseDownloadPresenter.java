/*
 * Shared base for presenters that show camera media: it takes the camera API and the main-thread
 * bus from app-wide singletons and fetches video durations in the background. Each camera path is
 * fetched at most once at a time. A successful fetch stores the duration in the app counter map
 * and asks the view to show that media.
 */
package com.telteren.myk.presenter;

import android.content.Context;

import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.view.CameraMediaView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class BaseDownloadPresenter {

    private final CameraMediaView view;
    private final Context context;

    private final CameraConnectionApi mediaService;
    private final MainThreadBus eventBus;
    /**
     * Per-path flag: true means a fetch is running or has succeeded, and false or absent means a
     * fetch may start.
     */
    private ConcurrentMap<String, Boolean> downloadedPaths = new ConcurrentHashMap<>();

    public BaseDownloadPresenter(CameraMediaView view) {
        this.view = view;
        this.context = view.getContext();
        mediaService = App.getInstance().getGoProApi();
        eventBus = MainThreadBus.getInstance();
    }

    public CameraConnectionApi getMediaService() {
        return mediaService;
    }

    public MainThreadBus getEventBus() {
        return eventBus;
    }

    public void loadMediaDuration(final CameraMediaProxy proxy) {
        final String filePath = proxy.getFilePathOnCamera();
        Boolean downloadState = downloadedPaths.get(filePath);
        if (downloadState != null && downloadState) {
            return;
        }

        // Marked before the background task is queued, so a second call for the same path is
        // skipped while the first is still running.
        downloadedPaths.put(filePath, true);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor, so view.showMedia is called off the calling
                // thread.
                Integer size = mediaService.getVideoDuration(filePath);
                if (size == null || size < 0 || context == null) {
                    // allow a later retry for this path
                    downloadedPaths.put(filePath, false);
                } else {
                    // Keyed by the camera file path, so later readers look up the duration by that
                    // same path.
                    App.getInstance().getCounterMap().put(filePath, size);
                    view.showMedia(proxy);
                }
            }
        });
    }

}
