/*
 * Wraps a camera SDK connection for one network type: finding cameras, connecting to one, then
 * sending camera commands and media queries and reporting results as events on the main-thread
 * bus. startDiscovery must run before connect, because connectInternal stops discovery through the
 * discoverer it creates. A successful connection stores the camera and a facade, registers
 * observers and status updating, then calls the subclass hook onCameraReady. setConnected(false)
 * reverses that: it removes the observers, calls onDisconnected, cancels the pending request and
 * posts NetworkDisconnectedEvent. The connected flag is guarded by this object's lock, but camera
 * and cameraFacade are read from BackgroundExecutor tasks without it.
 */
package com.telteren.myk.camera.connection;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.CameraConnectionStatusEvent;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.event.DiscoveredRecordsEvent;
import com.telteren.myk.event.HiLightFailedEvent;
import com.telteren.myk.event.HiLightSucceededEvent;
import com.telteren.myk.event.MediaErrorEvent;
import com.telteren.myk.event.MediaListEvent;
import com.telteren.myk.event.NetworkDisconnectedEvent;
import com.telteren.myk.event.PowerCommandFailedEvent;
import com.telteren.myk.model.CameraInfo;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.CameraSettings;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.connect.GpCameraConnector;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.GpMediaGateway;
import com.torterex.wsdk.domain.camera.operation.media.MediaResponse;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaType;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.setting.ISettingObserver;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.service.C2Service;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/**
 * Subclasses supply only onCameraReady and onDisconnected. The same object is passed as the
 * connection listener to the connector and as the discovery listener to the discoverer, so SDK
 * callbacks land in onConnectionStatusChanged and onDiscoveredRecordsChanged.
 */
public abstract class BaseConnection implements CameraController, IConnectionListener, IDiscoveryListener<GpScanRecord> {
    private final Context context;
    private final GpNetworkType networkType;
    private final GpCameraConnector connector;
    /**
     * Null until startDiscovery succeeds. stopDiscovery checks for null, but connectInternal does
     * not.
     */
    private GpCameraDiscoverer discoverer;
    private GpConnectionRequest connectionRequest;
    /**
     * Set after a first failed attempt so that the recursive attempt in connectInternal is the
     * last one. It is cleared on success, on final failure and on interruption, so the next
     * connect starts fresh.
     */
    private boolean retrying;
    /**
     * Read and written only through the synchronized isConnected and setConnected.
     */
    private boolean connected;
    private ISettingObserver settingObserver;
    private ICameraObserver cameraObserver;
    /**
     * Token returned by startStatusUpdating. A non-empty value means status updating is running
     * and must be stopped with this same token.
     */
    private String statusUpdateToken;
    private GoProCamera camera;
    private CameraFacade cameraFacade;
    private final Bus bus;

    public BaseConnection(Context context, GpNetworkType networkType) {
        // The application context is used for the discoverer, connection requests, the facade and
        // starting C2Service.
        this.context = context.getApplicationContext();
        this.networkType = networkType;
        bus = MainThreadBus.getInstance();
        connector = new GpCameraConnector(context);
    }

    public void startDiscovery() {
        try {
            // Discovery covers only this connection's network type. Found records arrive in
            // onDiscoveredRecordsChanged.
            EnumSet<GpNetworkType> wifi = EnumSet.of(networkType);
            discoverer = new GpCameraDiscoverer(context, wifi, this);
            discoverer.startDiscovery();
        } catch (Exception e) {
            Timber.i("startDiscovery() => network type: %s => error: %s", networkType, e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopDiscovery(){
        if(discoverer != null) {
            discoverer.stopDiscovery();
        }
    }

    /**
     * Blocks until the connector answers. It returns 2 on success, the response status on final
     * failure, or 0 if interrupted.
     */
    public int connect(GpScanRecord scanRecord) {
        return connectInternal(scanRecord);
    }

    /**
     * Observers are removed before the flag drops. If the flag was true, setConnected(false) also
     * fires onDisconnected and NetworkDisconnectedEvent.
     */
    public void cancelConnect(){
        Timber.i("cancelConnect() => %s cancel called", networkType);
        unregisterObservers();

        if(connectionRequest != null){
            connector.cancelConnect(connectionRequest, null);
        }

        setConnected(false);
    }

    /**
     * Exceptions from finish are swallowed. The camera field and the connected flag are left as
     * they are.
     */
    public void finishCamera(){
        if(camera != null){
            try {
                camera.finish();
            } catch(Exception e){}
        }
    }

    /**
     * The SSID is read from the scan record's extra, and the password is handed to the connector
     * before the normal connect path runs, so a retry uses it as well.
     */
    public int connectWithWifiPassword(GpScanRecord scanRecord, String password) {
        String wifiSsid = scanRecord.getExtra("extra_wifi_ssid");
        connector.setWifiPassword(wifiSsid, password);
        return connectInternal(scanRecord);
    }

    /**
     * Unlike connectInternal, this path neither stops discovery nor retries. The connector uses
     * the Wi-Fi network the device is already on.
     */
    public int connectOnCurrentWifiNetwork() {
        Timber.i("connectOnCurrentWifiNetwork() => Connecting to current wifi network... ");

        try {
            GpConnectionResponse response = connector.connectOnCurrentWifiNetwork(this);
            if (response.isSuccess()) {
                onConnected(response);
                // 2: connected
                return 2;
            } else {
                // setConnected(false) does its cleanup only when the flag was true, so a failure
                // before any connection just returns the status.
                setConnected(false);
                Timber.i("connectOnCurrentWifiNetwork() => failed to connect: %s", response.getErrorMessage());
                return response.getStatus();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            setConnected(false);
            Timber.i(e, "connectOnCurrentWifiNetwork() => exception is thrown: ");
            return 0;
        }
    }

    /**
     * Needs startDiscovery to have created discoverer, because discovery is stopped through it
     * unconditionally.
     */
    private int connectInternal(GpScanRecord scanRecord) {
        Timber.i("connect() => stopping discovery if it's still scanning => %s... ", networkType);
        discoverer.stopDiscovery();
        Timber.i("connect() => Connecting to %s... ", networkType);
        // Kept in a field so cancelConnect and setConnected(false) can cancel this request.
        connectionRequest = new GpConnectionRequest(context, EnumSet.of(networkType), scanRecord);
        try {
            // Blocks the calling thread until the connector returns a response.
            final GpConnectionResponse response = connector.connect(connectionRequest, this);
            if (response.isSuccess()) {
                onConnected(response);
                retrying = false;
                // 2: connected
                return 2;
            } else {
                // status 4 is never retried; any other failure is retried once
                if (4 == response.getStatus() || retrying) {
                    retrying = false;
                    setConnected(false);
                    Timber.i("connect() => failed to connect: %s", response.getErrorMessage());
                    return response.getStatus();
                }

                // Worked case: the first attempt fails with status 3, so retrying becomes true and
                // the method recurses. If the second attempt fails with any status, retrying is
                // reset, the cleanup runs and that status is returned. The recursion therefore
                // goes at most one level deep.
                retrying = true;
                return connectInternal(scanRecord);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            setConnected(false);
            Timber.i(e, "connect() => exception is thrown: ");
            retrying = false;
            return 0;
        }
    }

    /**
     * setConnected(true) runs first, so isConnected is already true while observers register and
     * onCameraReady runs.
     */
    private void onConnected(GpConnectionResponse response) {
        setConnected(true);
        // Runs before camera is replaced, so status updates and observers are removed from the
        // previous camera. It also clears the token, so registerObservers starts updating again.
        unregisterObservers();

        camera = response.getCamera();
        // A new facade is built for each connected camera. The availability checks in setShutter,
        // setVideoMode and hiLightMoment go through it.
        cameraFacade = new CameraFacade(context, camera);

        Timber.i("connect() => network type: %s => connected! => camera model: %s => camera version: %s", networkType, camera.getModelString(), camera.getCameraVersion());
        registerObservers();

        onCameraReady();

        // The SSID event is posted only after onCameraReady has returned.
        CameraInfo ci = new CameraInfo(CameraInfo.Type.SSID);
        ci.setSsid(camera.getBacPacSSID());
        bus.post(new CameraInfoEvent(ci));
    }

    @Override
    public boolean isCameraOn() {
        return camera != null && camera.isCameraOn();
    }

    /**
     * A missing camera is reported at once on the calling thread. Otherwise the command runs on
     * BackgroundExecutor, and only a failure is posted.
     */
    @Override
    public void powerOn() {
        if(camera == null){
            bus.post(new PowerCommandFailedEvent(PowerCommandFailedEvent.PowerType.POWER_ON,
                    "Camera is disconnected"));
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Timber.i("setPowerOn() called => network type: %s", networkType);
                final CameraCommandResult<Void> cmd = camera.getControlGateway().sendPower(true);
                if(!cmd.isSuccess()){
                    bus.post(new PowerCommandFailedEvent(PowerCommandFailedEvent.PowerType.POWER_ON,
                            cmd.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void powerOff() {
        if(camera == null){
            bus.post(new PowerCommandFailedEvent(PowerCommandFailedEvent.PowerType.POWER_OFF,
                    "Camera is disconnected"));
            return;
        }

        // Mirrors powerOn, with sendPower(false) and the POWER_OFF type in failure events.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Timber.i("setPowerOff() called => network type: %s", networkType);
                final CameraCommandResult<Void> cmd = camera.getControlGateway().sendPower(false);
                if(!cmd.isSuccess()){
                    bus.post(new PowerCommandFailedEvent(PowerCommandFailedEvent.PowerType.POWER_OFF,
                            cmd.getErrorMessage()));
                }
            }
        });
    }

    /**
     * True when the primary card is OK, or when the camera supports a secondary slot and that card
     * is OK. False with no camera.
     */
    @Override
    public boolean isSdCardAvailable() {
        return camera != null &&
                (camera.getPrimarySdCardStatus() == SdCardStatus.OK ||
                        (camera.isSecondarySdSupported() && camera.getSecondarySdCardStatus() == SdCardStatus.OK));
    }

    @Override
    public boolean isShutterOn() {
        return camera != null && camera.isShutterOn();
    }

    /**
     * Runs on the calling thread. It returns false without sending anything when there is no
     * camera or facade, or the facade reports the shutter unavailable.
     */
    @Override
    public boolean setShutter(boolean on) {
        if(camera == null || cameraFacade == null || !cameraFacade.isShutterAvailable()) {
            return false;
        }
        Timber.i("setShutter() called => network type: %s", networkType);
        return camera.getControlGateway().setShutter(on).isSuccess();
    }

    /**
     * With no camera it returns without ever invoking the callback. Otherwise the callback runs on
     * the background thread with the command's success.
     */
    @Override
    public void setLocateCamera(final boolean locate, final ResultCallback callback) {
        if(camera == null){
            return;
        }

        Timber.i("setLocateCamera() called => network type: %s", networkType);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CameraCommandResult<Void> result =
                        camera.getSetupGateway().setLocate(locate);
                callback.onResult(result.isSuccess());
            }
        });

    }

    /**
     * The camera is checked on the background thread, and the callback receives false when there
     * is none.
     */
    @Override
    public void setDateTime(final long timeMillis, final ResultCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = camera != null && camera.getSetupGateway()
                        .setDateTime(new Date(timeMillis));
                callback.onResult(success);
            }
        });
    }

    @Override
    public boolean isVideoMode() {
        return camera != null && camera.getMode().equals(CameraModes.Video);
    }

    @Override
    public boolean setVideoMode() {
        if (camera == null || cameraFacade == null || !cameraFacade.isControlsAvailable()) {
            return false;
        }

        // Blocks on the calling thread. It returns the mode change's success, or false when the
        // facade reports controls unavailable.
        return camera.getControlGateway().changeCameraMode(CameraModes.Video).isSuccess();
    }

    /**
     * Returns an empty string, not null, when no camera is connected.
     */
    @Override
    public String getWifiMacAddress(){
        if (camera==null){
            return "";
        }
        return camera.getWifiMacAddress();
    }
    @Override
    public String getModelName() {
        if (getCamera() == null){
            return "";
        }
        return getCamera().getModelString();
    }

    @Override
    public boolean isNewModel() {
        return camera != null && camera.getModel() > 16;
    }

    /**
     * Returns null unless a camera is present and the flag says connected. Settings are looked up
     * by the camera's string ids, and an id the camera lacks leaves a null setting, as the
     * fallbacks below rely on.
     */
    @Override
    public CameraSettings getCameraSettings() {
        CameraSettings cs = null;
        if (camera != null && isConnected()) {
            cs = new CameraSettings();
            cs.setVideoResolution(camera.findSetting("2"));
            cs.setVideoFPS(camera.findSetting("3"));
            cs.setVideoFov(camera.findSetting("4"));
            cs.setVoiceControl(camera.findSetting("86"));
            cs.setOrientation(camera.findSetting("52"));
            cs.setLocateCamera(camera.isLocateOn());
            cs.setVersion(camera.getCameraVersionObj().toString());
            cs.setVideosOnCard(camera.getVideoOnCard());
            cs.setPhotosOnCard(camera.getPhotosOnCard());
            cs.setVideoAvailable(camera.getVideoAvailable());
            cs.setPhotosAvailable(camera.getPhotosAvailable());

            // falls back to the older setting id when the newer one is absent
            GoProSetting ledBlinks = camera.findSetting("55");
            if(ledBlinks == null) {
                ledBlinks = camera.findSetting("91");
            }
            cs.setLedBlink(ledBlinks);

            GoProSetting beeps = camera.findSetting("56");
            if(beeps == null) {
                beeps = camera.findSetting("87");
            }
            cs.setBeeps(beeps);
        }
        return cs;
    }

    /**
     * Succeeds only if the option equals one of the setting's listed options and the facade
     * reports controls available. The change is sent by starting C2Service, so true means the
     * service command was started, not that the camera applied it.
     */
    @Override
    public boolean setCameraSetting(String settingId, SettingOption option){
        boolean success = false;
        if(camera != null) {
            GoProSetting setting = camera.findSetting(settingId);
            if (setting != null) {
                for (SettingOption opt : setting.getOptions()) {
                    if (opt.equals(option) && cameraFacade.isControlsAvailable()) {
                        success = true;
                        Timber.i("setCameraSetting() => network type: %s => setting key: '%s'", networkType, settingId);
                        context.startService(C2Service.newSetSettingOptionCommand(context, getCamera().getGuid(), option));
                        break;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Runs on BackgroundExecutor. On success it posts MediaListEvent with one proxy per media
     * item, in gateway order, each with its thumbnail URI. Any failure or a missing camera posts
     * MediaErrorEvent instead.
     */
    public void loadMediaList() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    bus.post(new MediaErrorEvent("Camera is disconnected"));
                    return;
                }
                GpMediaGateway mediaGateway = camera.getMediaGateway();
                final CameraCommandResult<MediaResponse<GpCameraMedia>> mediaListResult = mediaGateway.getMediaList();
                if (mediaListResult.isSuccess()) {
                    final MediaResponse<GpCameraMedia> mediaResponse = mediaListResult.getData();
                    final List<GpCameraMedia> mediaList = mediaResponse.getMedia();
                    List<CameraMediaProxy> result = new ArrayList<>(mediaList.size());
                    for (GpCameraMedia media : mediaList) {
                        Uri uri = mediaGateway.getThumbnailUri(media.getFilePathOnCamera());
                        CameraMediaProxy mediaProxy = new CameraMediaProxy(media, uri);
                        result.add(mediaProxy);
                    }

                    bus.post(new MediaListEvent(result));
                } else {
                    bus.post(new MediaErrorEvent(mediaListResult.getErrorMessage()));
                }
            }
        });
    }

    public boolean isMediaAvailable() {
        return camera != null && cameraFacade != null && cameraFacade.isMediaAvailable();
    }

    /**
     * Runs on the calling thread and blocks on several gateway calls. The callback gets exactly
     * one of onSuccess or onError.
     */
    public void fetchLatestMedia(final BleCallback<CameraMediaProxy> callback) {
        if (camera == null) {
            callback.onError("WiFi is not connected");
            return;
        }

        final GpMediaGateway mediaGateway = camera.getMediaGateway();
        final CameraCommandResult<MediaResponse<GpCameraMedia>> mediaListResult = mediaGateway.getMediaList();
        if (mediaListResult.isSuccess()) {
            final MediaResponse<GpCameraMedia> mediaResponse = mediaListResult.getData();
            final List<GpCameraMedia> mediaList = mediaResponse.getMedia();
            if (mediaList == null || mediaList.isEmpty()) {
                Timber.i("lastMediaFile() => Medias not found");
                callback.onError("Medias not found");
            } else {
                // The file id of the last entry in the gateway's list picks the media, and every
                // chapter with that id is collected.
                int lastMediaFileID = mediaList.get(mediaList.size() - 1).getFileId();

                final List<GpCameraMedia> items = new ArrayList<>();
                for (GpCameraMedia item : mediaList) {
                    if (item.getFileId() == lastMediaFileID) {
                        items.add(item);
                    }
                }
                Collections.sort(items, new Comparator<GpCameraMedia>() {
                    @Override
                    public int compare(GpCameraMedia gpCameraMedia, GpCameraMedia gpCameraMedia2) {
                        return gpCameraMedia.getChapterNumber() - gpCameraMedia2.getChapterNumber();
                    }
                });

                // After the ascending sort on chapter number, this is the lowest chapter. For
                // example, chapters 2 and 1 of id 57 sort to 1 and 2, and chapter 1 is used.
                final GpCameraMedia media = items.get(0);
                Uri uri = mediaGateway.getThumbnailUri(media.getFilePathOnCamera());
                final List<Integer> tags = mediaGateway.fetchHilightTags(media.getFilePathOnCamera());
                int highLightPosition = 0;
                if (tags != null && !tags.isEmpty()) {
                    // The first highlight tag is multiplied by 1000, so a tag of 12 gives a
                    // highLightPosition of 12000. With no tags it stays 0.
                    highLightPosition = tags.get(0) * 1_000;
                }
                CameraMediaProxy mediaProxy = new CameraMediaProxy(media, uri, highLightPosition);

                Timber.i("lastMediaFile() => Last item ID is == %s and item path is == %s", media.getFileId(), media.getFilePathOnCamera());
                callback.onSuccess(mediaProxy);
            }
        } else {
            Timber.i("lastMediaFile() => Getting media list, Error == %s", mediaListResult.getErrorMessage());
            callback.onError(mediaListResult.getErrorMessage());
        }
    }

    public Integer getVideoDuration(String mediaFilePathOnCamera) {
        Integer duration = null;

        if (camera != null) {
            CameraCommandResult<Integer> result = camera.getMediaGateway().getVideoDuration(mediaFilePathOnCamera);
            if (result.isSuccess()) {
                duration = result.getData();
            }
        }

        return duration;
    }

    /**
     * Returns null when there is no camera or the media list fails. Each duration lookup below is
     * another blocking gateway call through getVideoDuration.
     */
    public Long getAudioShiftFromOriginChapter(final long selectedFileIdOnCamera, final int selectedFileChapterNumberOnCamera) {
        Long audioShift = null;

        if (camera != null) {
            final GpMediaGateway mediaGateway = camera.getMediaGateway();
            final CameraCommandResult<MediaResponse<GpCameraMedia>> mediaListResult = mediaGateway.getMediaList();

            if (mediaListResult.isSuccess()) {
                final MediaResponse<GpCameraMedia> mediaResponse = mediaListResult.getData();
                final List<GpCameraMedia> mediaList = mediaResponse.getMedia();

                final List<GpCameraMedia> items = new ArrayList<>();
                for (GpCameraMedia item : mediaList) {
                    if (item.getFileId() == selectedFileIdOnCamera) {
                        items.add(item);
                    }
                }
                Collections.sort(items, new Comparator<GpCameraMedia>() {
                    @Override
                    public int compare(GpCameraMedia gpCameraMedia1, GpCameraMedia gpCameraMedia2) {
                        return gpCameraMedia1.getChapterNumber() - gpCameraMedia2.getChapterNumber();
                    }
                });

                // The first highlight tag of the lowest chapter starts the shift, and the chapters
                // collected here are the ones summed below.
                final GpCameraMedia fullMedia = items.get(0);
                final List<Integer> tags = mediaGateway.fetchHilightTags(fullMedia.getFilePathOnCamera());

                int audioShiftMillis = 0;

                if (tags != null && !tags.isEmpty()) {
                    audioShiftMillis = tags.get(0);
                }

                // Tags of 2000 or more count as 0. For example, a tag of 1500 stays 1500, and 2500
                // becomes 0.
                audioShift = audioShiftMillis < 2000 ? (long) audioShiftMillis : 0L;

                Timber.i("getAudioShiftFromOriginChapter() => selectedFileChapterNumberOnCamera: %s, chapters found: %s", selectedFileChapterNumberOnCamera, items.size());
                // add up the durations of all chapters before the selected one
                for (int i = 0; i < items.size(); i++) {
                    // If the selected chapter number is not among the chapters, every chapter's
                    // duration is added.
                    if (items.get(i).getChapterNumber() == selectedFileChapterNumberOnCamera) {
                        break;
                    }

                    Integer duration = getVideoDuration(items.get(i).getFilePathOnCamera());
                    if (duration != null) {
                        // Durations are multiplied by 1000 before adding. Worked case: a tag of
                        // 1500, chapters 1 and 2 lasting 60 and 45, and chapter 3 selected give
                        // 1500 + 60000 + 45000 = 106500. A chapter whose duration can't be read
                        // adds nothing.
                        audioShift = audioShift + (duration * 1000);
                    }
                }

                Timber.i("audioShift() => For file id %s on capture %s audio shift is %s", selectedFileIdOnCamera, selectedFileChapterNumberOnCamera, audioShift);
            } else {
                Timber.i("audioShift() => For file id %s on capture %s Failed to get Media list", selectedFileIdOnCamera, selectedFileChapterNumberOnCamera);
            }
        }

        return audioShift;
    }

    public String getVideoDownloadUri(String path, boolean isForResize) {
        return getDownloadUri(path, isForResize, MediaType.VIDEO);
    }

    public String getPhotoDownloadUri(String path, boolean isForResize) {
        return getDownloadUri(path, isForResize, MediaType.PHOTO);
    }

    /**
     * Returns null when there is no camera or the gateway gives no URI. Only VIDEO and PHOTO are
     * handled, and any other type yields null.
     */
    private String getDownloadUri(String path, boolean isForResize, MediaType type) {
        Uri uri = null;
        if (camera != null) {
            GpMediaGateway mediaGateway = camera.getMediaGateway();
            if (type == MediaType.VIDEO) {
                uri = mediaGateway.getVideoDownloadUri(path, isForResize);
            } else if (type == MediaType.PHOTO) {
                uri = mediaGateway.getPhotoDownloadUri(path, isForResize);
            }
        }
        return uri != null ? uri.toString() : null;
    }

    /**
     * Returns 0 with no camera.
     */
    public long getVideoAvailableCount(){
        return camera == null ? 0 : camera.getVideoAvailable();
    }

    @Override
    public void onDiscoveredRecordsChanged(GpCameraDiscoverer gpCameraDiscoverer, List<GpScanRecord> scanRecords) {
        if (!scanRecords.isEmpty()) {
            Timber.i("onDiscoveredRecordsChanged() => network type: %s => scan records: %s", networkType, scanRecords.toString());
        }

        // Posted even for an empty list, so subscribers also see records disappear. Only non-empty
        // lists are logged.
        bus.post(new DiscoveredRecordsEvent(scanRecords, networkType));
    }

    @Override
    public void onConnectionStatusChanged(int i) {
        int status = i;
        // 2: connected, 1: connecting
        if (isConnected() && status != 2
                && status != 1) {
            setConnected(false);
        }
        bus.post(new CameraConnectionStatusEvent(status, null, networkType));
    }

    @Override
    public void onWifiPairingNeeded(IWifiPairingHelper iWifiPairingHelper, int i) {
        // Only logs. The pairing helper is not used.
        Timber.i("onWifiPairingNeeded() => network type: %s", networkType);
    }


    private void registerObservers(){
        if(camera != null){
            // New observer instances are made on each call, replacing the field references. The
            // previous ones must already be unregistered, which onConnected ensures.
            cameraObserver = new CameraInfoObserver(networkType);
            settingObserver = new CameraSettingObserver(camera, networkType);

            camera.registerObserver(cameraObserver);
            camera.registerSettingObserver(settingObserver);

            // The token check keeps a second status-updating stream from starting while one is
            // running.
            if(TextUtils.isEmpty(statusUpdateToken)) {
                statusUpdateToken = camera.startStatusUpdating();
                Timber.i("registerObservers() => start %s status updating", networkType);
            }
        }
    }

    /**
     * Does nothing when camera is null. The observer fields are not cleared, so a later call
     * unregisters the same objects again.
     */
    public void unregisterObservers(){
        if(camera != null){
            if(!TextUtils.isEmpty(statusUpdateToken)) {
                camera.stopStatusUpdating(statusUpdateToken);
                statusUpdateToken = null;
                Timber.i("unregisterObservers() => stop %s status updating", networkType);
            }
            if(cameraObserver != null) {
                camera.unregisterObserver(cameraObserver);
            }
            if(settingObserver != null) {
                camera.unregisterSettingObserver(settingObserver);
            }
        }
    }

    /**
     * Called from onConnected after observers are registered and before CameraInfoEvent is posted.
     */
    public abstract void onCameraReady();
    /**
     * Called from inside synchronized setConnected, so it runs while this object's lock is held.
     */
    public abstract void onDisconnected();

    public GoProCamera getCamera() {
        return camera;
    }

    /**
     * Shares this object's lock with setConnected, so reads see the latest flag.
     */
    public synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isHilightSupported() {
        return camera != null && camera.isHilightSupported();
    }

    /**
     * Only the facade is checked here. Unavailability and a failed command both post
     * HiLightFailedEvent, and success posts HiLightSucceededEvent from the background thread.
     */
    @Override
    public void hiLightMoment() {
        if (cameraFacade == null || !cameraFacade.isHiLightAvailable()) {
            bus.post(new HiLightFailedEvent());
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Timber.i("hiLightMoment() called => network type: %s", networkType);
                if (camera.getControlGateway().hiLightMoment().isSuccess()) {
                    bus.post(new HiLightSucceededEvent());
                } else {
                    bus.post(new HiLightFailedEvent());
                }

            }
        });
    }

    /**
     * Only a change from true to false runs the cleanup. Going from false to true just sets the
     * flag, and a repeated value changes nothing. All of this runs under this object's lock.
     */
    public synchronized void setConnected(boolean connected) {
        if (this.connected != connected) {
            if (!connected) {
                Timber.i("setConnected() => %s disconnected... going to clean up observers/receivers", networkType);
                unregisterObservers();
                onDisconnected();

                if(connectionRequest != null){
                    connector.cancelConnect(connectionRequest, null);
                }

                // Posts through MainThreadBus.getInstance(), the same bus the field holds.
                MainThreadBus.getInstance().post(new NetworkDisconnectedEvent(networkType));
            }
        }
        this.connected = connected;
    }

}
