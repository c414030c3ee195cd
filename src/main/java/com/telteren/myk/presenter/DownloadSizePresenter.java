/*
 * Gives a storage screen formatted totals for stored audios and downloaded videos, and tells the
 * view to refresh one total whenever a media file is removed. Sizes come from media storage and
 * are formatted on each call. Removal events reach this presenter only between subscribe and
 * unsubscribe.
 */
package com.telteren.myk.presenter;

import android.content.Context;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.event.MediaFileRemovedEvent;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.view.LifecycleView;
import com.squareup.otto.Subscribe;

public class DownloadSizePresenter {

    private final MediaStorage mediaRepository;
    private final CameraConnectionApi service;
    private final MainThreadBus eventBus;
    private final LifecycleView view;
    private final Context context;

    public DownloadSizePresenter(LifecycleView view) {
        this.view = view;

        context = view.getContext();
        mediaRepository = new MediaStorage(context);
        service = App.getInstance().getGoProApi();
        eventBus = MainThreadBus.getInstance();
    }

    public String getAudiosSizeText() {
        // The total is computed by MediaStorage on each call and inserted into a format string
        // resource. The view fetches the text again after onMediaFileRemoved asks it to refresh.
        return context.getString(R.string.download_file_size, mediaRepository.getAudiosSize());
    }

    public String getVideosSizeText() {
        return context.getString(R.string.download_file_size, mediaRepository.getDownloadsSize());
    }

    @Subscribe
    public void onMediaFileRemoved(MediaFileRemovedEvent event) {
        // Type 0 refreshes the video size and type 1 the audio size; any other value is ignored.
        switch (event.getType()) {
            case 0:
                // Only tells the view to refresh. The view is expected to call back into the
                // getters above for new text.
                view.showVideoFilesSize();
                break;
            case 1:
                view.showAudioFilesSize();
                break;
            default:
                break;
        }
    }

    public void subscribe() {
        // Registration is needed for onMediaFileRemoved to receive events. Pair it with
        // unsubscribe so the presenter is not kept by the bus.
        eventBus.register(this);
    }

    public void unsubscribe() {
        eventBus.unregister(this);
    }
}
