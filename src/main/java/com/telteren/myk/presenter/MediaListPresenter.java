/*
 * Drives the camera media list. A load request goes to the media service inherited from
 * BaseDownloadPresenter, and progress is shown until a MediaListEvent or MediaErrorEvent arrives
 * on the bus. It also answers download-gating questions from the billing flag, the
 * RemoteConfigFlags limits and the free-user counters.
 */
package com.telteren.myk.presenter;

import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.event.MediaErrorEvent;
import com.telteren.myk.event.MediaListEvent;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.CameraMediaListView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MediaListPresenter extends BaseDownloadPresenter {

    private final CameraMediaListView mediaListView;
    private final VideoPreferencesStore settingsStore;
    private final RemoteConfigFlags limiter;
    private final MediaStorage mediaRepository;

    public MediaListPresenter(final CameraMediaListView view) {
        super(view);
        mediaListView = view;
        settingsStore = new VideoPreferencesStore(view.getContext());
        limiter = new RemoteConfigFlags();
        mediaRepository = new MediaStorage(view.getContext());
    }

    public void loadMediaList() {
        // Without a media service nothing happens, and no progress indicator is shown.
        if (getMediaService() != null) {
            mediaListView.showProgress();
            getMediaService().loadMediaList();
        }
    }

    public boolean isWifiConnected() {
        return (getMediaService() != null) && getMediaService().isWifiConnected();
    }

    private boolean isPremium() {
        return settingsStore.isInAppBilling();
    }

    public boolean isMultiDownloadAllowed() {
        // Premium users always pass; others pass only while multi-download is not restricted.
        return isPremium() || !limiter.isMultiDownloadRestricted();
    }

    public boolean canDownload(int selectedFilesCount) {
        FreeUserLimitation limitation = settingsStore.getFreeUserLimitation();
        // Example for a non-premium user with limits on: 5 free plus 2 bonus allows 7. With 4
        // already downloaded, 3 selected gives 7 and passes, while 4 selected gives 8 and is
        // refused.
        return isPremium() || !limiter.isDownloadsLimited()
                || limiter.getFreeDownloadsCount() + limitation.getBonusDownloadCount()
                >= limitation.getDownloadCount() + selectedFilesCount;
    }

    @Subscribe
    public void onMediaListAvailable(MediaListEvent event) {
        List<CameraMediaProxy> fileProxies = event.getMediaList();
        // Progress is hidden on success as well as on MediaErrorEvent, so it never stays visible
        // after either event.
        mediaListView.showCameraMedia(fileProxies);
        mediaListView.hideProgress();
    }

    @Subscribe
    public void onMediaListNotAvailable(MediaErrorEvent event) {
        mediaListView.hideProgress();
    }

    public void register() {
        getEventBus().register(this);
    }

    public void unregister() {
        getEventBus().unregister(this);
    }

    public boolean hasSpaceFor(long size) {
       // Strict comparison, so a file exactly as large as the free space is refused.
       return size < mediaRepository.getAvailableStorageBytes();
    }
}
