/*
 * Runs camera media downloads as a started foreground service. onStartCommand parses a JSON list
 * of media descriptors from the intent and queues one DownloadTask per item on a single-thread
 * executor, so downloads run one at a time in arrival order. Each task resolves a URL through the
 * camera API, streams the bytes with MediaDownloader and saves them with MediaStorage. For videos
 * it also links the saved file to a MetaInfo database row, moving telemetry positions whenever it
 * creates a new row. Progress, completion and failure go out as bus events, and a cancel event
 * with a matching file id stops that task.
 */
package com.telteren.myk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.db.TelemetryPositionDao;
import com.telteren.myk.event.DownloadCanceledEvent;
import com.telteren.myk.event.DownloadCompletedEvent;
import com.telteren.myk.event.DownloadFailedEvent;
import com.telteren.myk.event.DownloadProgressEvent;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.media.download.MediaDownloader;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.util.MediaInfoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaType;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class GoProDownloadService extends Service {

    /**
     * These are the intent actions and the extra key callers must use, because any other action
     * makes onStartCommand throw.
     */
    private static final String ACTION_START_DOWNLOAD = "com.telteren.download.service.action.start.download";
    private static final String ACTION_STOP = "com.telteren.download.service.action.stop.service";
    private static final String EXTRA_ARG_CAMERA_MEDIA = "extra_arg_camera_media";
    /**
     * The foreground notification and every task's progress updates share this one id, so all
     * tasks update or cancel the same notification.
     */
    private static final int NOTIFICATION_ID = 12345;


    private MainThreadBus eventBus;
    private ExecutorService executor;
    /**
     * The builder is shared: onStartCommand builds from it on the main thread, while tasks change
     * its title and progress on the executor thread.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * Ensures startForeground is called once, until ACTION_STOP resets the flag.
     */
    private AtomicBoolean foregroundStarted;

    private CameraConnectionApi mediaRepository;

    /**
     * Writes finished streams to local storage; each task's own MediaDownloader fetches the bytes.
     */
    private MediaStorage downloader;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only, never bound
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both dependencies come from app-wide singletons, so the service shares the camera
        // connection and the event bus with the rest of the app.
        mediaRepository = App.getInstance().getGoProApi();
        eventBus = MainThreadBus.getInstance();

        downloader = new MediaStorage(this);

        // With one worker thread, queued tasks never overlap, and each one in turn drives the
        // shared notification.
        executor = Executors.newSingleThreadExecutor();
        notificationManager = NotificationManagerCompat.from(this);
        // The notification starts indeterminate (max 0, progress 0) because no byte count is known
        // before a task begins.
        notificationBuilder = new NotificationCompat.Builder(this, "com.telteren.media.download.channel")
                .setOngoing(true)
                .setContentTitle("Downloading...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setProgress(0, 0, true);

        foregroundStarted = new AtomicBoolean(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action is rejected with an exception instead of being ignored.
        if (intent == null || intent.getAction() == null) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        // Promotes the service to the foreground on the first command, whatever its action,
        // ACTION_STOP included, before the switch runs.
        if (foregroundStarted.compareAndSet(false, true)) {
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }

        switch (intent.getAction()) {
            case ACTION_START_DOWNLOAD:
                if (intent.getExtras() == null) {
                    throw new IllegalArgumentException("Invalid parameters");
                }

                // A missing extra becomes an empty string, which Gson parses to null, so in that
                // case nothing is queued.
                String json = intent.getExtras().getString(EXTRA_ARG_CAMERA_MEDIA, "");
                final List<CameraMediaProxy> proxies = parseProxies(json);

                if (proxies != null && !proxies.isEmpty()) {
                    for (CameraMediaProxy proxy : proxies) {
                        // Each task registers on the bus in its constructor, so it can receive a
                        // cancel event even while it is still waiting in the queue.
                        executor.execute(new DownloadTask(proxy));
                    }
                }

                break;

            case ACTION_STOP:
                // Clears the notification and resets the flag so that a later start command
                // promotes the service again. Tasks already queued are not removed here, and the
                // shutdown in onDestroy still lets already submitted tasks run.
                notificationManager.cancel(NOTIFICATION_ID);
                foregroundStarted.set(false);
                stopSelf();
                break;

            default:
                throw new IllegalArgumentException("Invalid parameters");
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task also stops this service.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private List<CameraMediaProxy> parseProxies(String json) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds CameraMediaProxy objects rather than generic maps.
        Type listType = new TypeToken<List<CameraMediaProxy>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }

    private class DownloadTask implements Runnable {

        /**
         * downloader2 is volatile because createDownloader writes it on the executor thread while
         * onDownloadCanceled reads it on whichever thread posts the cancel. The cancelled flag is
         * checked before the download starts and again before saving.
         */
        private final CameraMediaProxy proxy;
        private volatile MediaDownloader downloader2;
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * Registration happens on the thread that calls onStartCommand, so every queued task
         * listens for cancels from the moment it is queued.
         */
        private DownloadTask(CameraMediaProxy downloadProxy) {
            proxy = downloadProxy;
            eventBus.register(this);
        }

        @Override
        public void run() {
            try {
                // A task cancelled while still waiting in the queue skips the download but still
                // runs the finally block.
                if (!cancelled.get()) {
                    notificationBuilder.setProgress(0, 0, true);
                    notificationBuilder.setContentTitle("Downloading...");
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

                    download(proxy);
                }
            } finally {
                // Runs after success, failure, cancellation or an unchecked exception. It shows a
                // complete state and then removes the notification entirely, so between queued
                // tasks the notification is gone until the next run posts it again.
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentTitle("Download complete");
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

                notificationManager.cancel(NOTIFICATION_ID);

                // Errors are swallowed here because onDownloadCanceled may already have
                // unregistered this task, and in Otto unregistering twice throws.
                try {
                    eventBus.unregister(this);
                } catch (Exception ignore) {
                }
            }
        }

        private void download(CameraMediaProxy proxy) {
            // A null or empty URL, which includes every media type other than video or photo, ends
            // the task silently with no failed event.
            String cameraFilePath = resolveUrl(proxy);
            if (cameraFilePath == null || cameraFilePath.isEmpty()) {
                return;
            }

            if (proxy.getFileType().getMediaType() == MediaType.VIDEO) {

                // First looks in the app-wide counter map keyed by camera file path, then asks the
                // camera API's getVideoDuration, and falls back to 0. saveVideoFile uses this
                // value only when it matches by start time, where it subtracts it as whole
                // seconds.
                Integer chaptersDownloaded =
                        App.getInstance().getCounterMap().get(proxy.getFilePathOnCamera());
                if (chaptersDownloaded == null) {
                    chaptersDownloaded =
                            mediaRepository.getVideoDuration(proxy.getFilePathOnCamera());
                    if (chaptersDownloaded == null) {
                        chaptersDownloaded = 0;
                    }
                }

                // A null result from the camera API becomes 0. The value travels on as
                // fileSizeExpected and is stored as the audio shift of the row that receives the
                // video. The one exception is a row for the same file and chapter that already has
                // a video path, because that clone copies the old row's value instead.
                Long mediaFileSize = mediaRepository.getAudioShiftFromOriginChapter(proxy.getFileId(), proxy.getChapterNumber());
                if (mediaFileSize == null) {
                    mediaFileSize = 0L;
                }

                // A fresh MediaDownloader is created for each file and stored before the stream
                // opens, so any cancel arriving from this point on can reach it.
                createDownloader(proxy);

                InputStream inputStream = openStream(cameraFilePath);

                saveVideoFile(inputStream, proxy,chaptersDownloaded, mediaFileSize);

            } else if (proxy.getFileType().getMediaType() == MediaType.PHOTO) {
                createDownloader(proxy);

                InputStream inputStream = openStream(cameraFilePath);

                savePhotoFile(inputStream, proxy);
            }
        }

        /**
         * The proxy's high-resolution flag picks the variant, and each media type has its own API
         * call.
         */
        private String resolveUrl(CameraMediaProxy proxy) {
            if (proxy.getFileType().getMediaType() == MediaType.VIDEO) {
                return mediaRepository.getVideoDownloadUri(proxy.getFilePathOnCamera(), proxy.isHighRes());
            } else if (proxy.getFileType().getMediaType() == MediaType.PHOTO) {
                return mediaRepository.getPhotoDownloadUri(proxy.getFilePathOnCamera(), proxy.isHighRes());
            }

            return null;
        }

        private void createDownloader(final CameraMediaProxy proxy) {
            // Each progress callback is tagged with this proxy's file id, so subscribers know
            // which download it belongs to.
            downloader2 = new MediaDownloader(new MediaDownloader.ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long totalBytes, boolean done) {
                    reportProgress(proxy.getFileId(), currentBytes, totalBytes, done);
                }
            });
        }

        private InputStream openStream(String url) {
            // A null response body becomes a null stream, which both save methods report as a
            // failed download.
            ResponseBody res = downloader2.downloadFile(url);
            return res == null ? null : res.byteStream();
        }

        private void reportProgress(int fileId, long currentBytes, long totalBytes, boolean done) {
            int percentage = MediaInfoUtils
                    .percentage(currentBytes, totalBytes, done);
            eventBus.post(new DownloadProgressEvent(fileId, percentage, done));
        }

        private void savePhotoFile(InputStream inputStream, CameraMediaProxy proxy) {
            final int fileId = proxy.getFileId();
            // A missing stream is reported as failed before the cancel check runs. A cancelled
            // task that does have a stream returns here without posting any event.
            if (inputStream == null) {
                Timber.i("saveVideoFile() => failed to download file => fileId: %s", fileId);
                eventBus.post(new DownloadFailedEvent(fileId));
                return;
            }

            if (cancelled.get()) {
                return;
            }

            try {
                if (proxy.getFileType().getMediaType() == MediaType.PHOTO) {
                    // The file is named from the id, the current time in milliseconds and a
                    // resolution suffix, so id 42 in high resolution becomes 42_<millis>_hr.jpg
                    // and a repeat download gets a new name.
                    String extension = proxy.isHighRes() ? "_hr.jpg" : "_lr.jpg";
                    String filename = fileId + "_" + System.currentTimeMillis() + extension;

                    File file2 = downloader.savePhotoFile(inputStream, filename);
                    if (file2 != null) {
                        // Asks the media scanner to index the saved file before subscribers hear
                        // that the download is complete.
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file2)));

                        eventBus.post(new DownloadCompletedEvent(proxy, file2.getAbsolutePath()));
                    } else {
                        Timber.i("saveFile() => failed to save file => fileId: %s", fileId);
                        eventBus.post(new DownloadFailedEvent(fileId));
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                Timber.i("saveFile() => failed to save file => fileId: %s", fileId);
                eventBus.post(new DownloadFailedEvent(fileId));
            }
        }

        private void saveVideoFile(InputStream inputStream, CameraMediaProxy proxy, int chaptersNumber, long fileSizeExpected) {
            final int fileId = proxy.getFileId();
            if (inputStream == null) {
                Timber.i("saveVideoFile() => failed to download file => fileId: %s", fileId);
                eventBus.post(new DownloadFailedEvent(fileId));
                return;
            }

            if (cancelled.get()) {
                return;
            }

            try {
                if (proxy.getFileType().getMediaType() == MediaType.VIDEO) {
                    String extension =  proxy.isHighRes() ? "_hr.mp4" : "_lr.mp4";
                    String filename = proxy.getFileId() + "_" + System.currentTimeMillis() + extension;

                    File file2 = downloader.saveVideoFile(inputStream, filename);
                    if (file2 != null) {
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file2)));

                        Timber.i("saveFile() => file successful saved => fileId: %s, filePath: %s", fileId, file2.getAbsolutePath());

                        // The lookup first tries to find a row by this file id and chapter number.
                        // Both DAOs come from the same database singleton.
                        MetaInfoDao metaInfoDao = AppDatabase.getInstance(getApplicationContext()).metaInfoDao();
                        MetaInfo metaInfo = metaInfoDao.getByVideoDates(fileId, proxy.getChapterNumber());
                        TelemetryPositionDao telemetryPositionDao = AppDatabase.getInstance(getApplicationContext()).telemetryPositionDao();


                        if (metaInfo != null) {
                            Timber.i("saveFile() => got MetaInfo by fileId and chapter number => fileId: %s, chapterNumber: %s", fileId, proxy.getChapterNumber());

                            // If the row has no video path, it is filled in place with the new
                            // path and audio shift. If it already has one, that path is kept and a
                            // new row is created, so both videos stay linked.
                            if (metaInfo.getVideoPath() == null) {
                                Timber.i("saveFile => metaInfo adding video path as it's the only param we would like to update");

                                metaInfo.setVideoPath(file2.getAbsolutePath());
                                metaInfo.setAudioShiftFromOriginChapter(fileSizeExpected);
                                metaInfoDao.update(metaInfo);
                            } else {
                                Timber.i("saveFile => metaInfo cloning all info, as we already have metaInfo with the same fileId and chapter");

                                // The clone copies the original's fields and records the
                                // original's id in cloneOf, except that its video path points at
                                // the new file.
                                MetaInfo clonedMetaInfo = new MetaInfo();
                                clonedMetaInfo.setAudioPath(metaInfo.getAudioPath());
                                clonedMetaInfo.setAudioStartDate(metaInfo.getAudioStartDate());

                                clonedMetaInfo.setVideoPath(file2.getAbsolutePath());
                                clonedMetaInfo.setVideoStartDate(metaInfo.getVideoStartDate());
                                clonedMetaInfo.setVideoEndDate(metaInfo.getVideoEndDate());

                                clonedMetaInfo.setFirstHighlightDate(metaInfo.getFirstHighlightDate());
                                clonedMetaInfo.setFileIdInCamera(metaInfo.getFileIdInCamera());

                                clonedMetaInfo.setCloneOf(metaInfo.getId());
                                clonedMetaInfo.setTelemetryEnabled(metaInfo.isTelemetryEnabled());
                                clonedMetaInfo.setFileChapterNumberInCamera(metaInfo.getFileChapterNumberInCamera());
                                clonedMetaInfo.setAudioShiftFromOriginChapter(metaInfo.getAudioShiftFromOriginChapter());
                                clonedMetaInfo.setLocked(metaInfo.isLocked());
                                clonedMetaInfo.setRevision(metaInfo.getRevision());
                                clonedMetaInfo.setArchived(metaInfo.isArchived());

                                long clonedMetaInfoId = metaInfoDao.insert(clonedMetaInfo);

                                // Positions are reassigned rather than duplicated, so every
                                // returned position now points at the clone's id.
                                List<TelemetryPosition> telemetryPositions = telemetryPositionDao.queryByMetaInfoId(metaInfo.getId());
                                for (TelemetryPosition telemetryPosition : telemetryPositions) {
                                    telemetryPosition.setMetaInfoId(clonedMetaInfoId);
                                    telemetryPositionDao.update(telemetryPosition);
                                }
                            }
                        } else {  // No metaInfo for this file and chapter: match by start time instead
                            // Derives a start time by subtracting the system zone offset at that
                            // instant and the chapter count in seconds, then adding the app-wide
                            // timestamp. For example, ts 10,000,000 with offset +3600 s, 2
                            // chapters and app timestamp 500 gives 10,000,000 − 3,600,000 − 2,000
                            // + 500 = 6,398,500. Both products are computed in int before widening
                            // to long.
                            long ts = proxy.getTimeStampInMillis();
                            ZonedDateTime zoneDateTime = Instant.ofEpochMilli(ts).atZone(ZoneOffset.systemDefault());
                            ZoneOffset zoneOffset = zoneDateTime.getOffset();
                            int seconds = zoneOffset.getTotalSeconds();
                            long videoStartTsMillis = proxy.getTimeStampInMillis() - seconds * 1000 - (chaptersNumber * 1000) + App.getInstance().getTimestamp();

                            // The 5,000 ms window is passed to the lookup and reused below to
                            // choose between updating and cloning.
                            long searchDiffMillis = 5000L;
                            MetaInfo closestMetaInfo = metaInfoDao.getByAudioDates(videoStartTsMillis,  searchDiffMillis);

                            // If no row is found, the file stays saved with no database link, but
                            // completion is still posted.
                            if (closestMetaInfo != null) {
                                long videoStartTsMillisInDb = closestMetaInfo.getVideoStartDate();

                                // The row is updated only when its own video start date lies
                                // within 5,000 ms of the computed start. For example, 6,398,500
                                // against 6,402,000 differs by 3,500, so that row is updated; a
                                // larger gap makes a new row instead.
                                if (Math.abs(videoStartTsMillis - videoStartTsMillisInDb) <= searchDiffMillis) {   // Close enough: update the existing entry
                                    closestMetaInfo.setFileIdInCamera(fileId);
                                    closestMetaInfo.setVideoPath(file2.getAbsolutePath());
                                    closestMetaInfo.setFirstHighlightDate(proxy.getFirstHilightTag());
                                    closestMetaInfo.setFileChapterNumberInCamera(proxy.getChapterNumber());
                                    closestMetaInfo.setAudioShiftFromOriginChapter(fileSizeExpected);

                                    metaInfoDao.update(closestMetaInfo);
                                } else {    // We should create a clone
                                    // The new row is independent: cloneOf 0, unlocked, revision 0
                                    // and not archived. File id, chapter, highlight date and audio
                                    // shift come from this download, while the audio and video
                                    // dates come from the matched row.
                                    MetaInfo clonedMetaInfo = new MetaInfo();
                                    clonedMetaInfo.setAudioPath(closestMetaInfo.getAudioPath());
                                    clonedMetaInfo.setAudioStartDate(closestMetaInfo.getAudioStartDate());

                                    clonedMetaInfo.setVideoPath(file2.getAbsolutePath());
                                    clonedMetaInfo.setVideoStartDate(closestMetaInfo.getVideoStartDate());
                                    clonedMetaInfo.setVideoEndDate(closestMetaInfo.getVideoEndDate());

                                    clonedMetaInfo.setFirstHighlightDate(proxy.getFirstHilightTag());
                                    clonedMetaInfo.setFileIdInCamera(fileId);

                                    clonedMetaInfo.setCloneOf(0L);
                                    clonedMetaInfo.setTelemetryEnabled(closestMetaInfo.isTelemetryEnabled());
                                    clonedMetaInfo.setFileChapterNumberInCamera(proxy.getChapterNumber());
                                    clonedMetaInfo.setAudioShiftFromOriginChapter(fileSizeExpected);
                                    clonedMetaInfo.setLocked(false);
                                    clonedMetaInfo.setRevision(0L);
                                    clonedMetaInfo.setArchived(false);

                                    long clonedMetaInfoId = metaInfoDao.insert(clonedMetaInfo);

                                    // As in the branch above, the matched row's telemetry
                                    // positions move to the new row.
                                    List<TelemetryPosition> telemetryPositions = telemetryPositionDao.queryByMetaInfoId(closestMetaInfo.getId());
                                    for (TelemetryPosition telemetryPosition : telemetryPositions) {
                                        telemetryPosition.setMetaInfoId(clonedMetaInfoId);
                                        telemetryPositionDao.update(telemetryPosition);
                                    }
                                }
                            }
                        }

                        // Let subscribers know that downloading is finished
                        eventBus.post(new DownloadCompletedEvent(proxy, file2.getAbsolutePath()));
                    } else {
                        Timber.i("saveFile() => failed to save file => fileId: %s", fileId);
                        eventBus.post(new DownloadFailedEvent(fileId));
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                Timber.i("saveFile() => failed to save file => fileId: %s", fileId);
                eventBus.post(new DownloadFailedEvent(fileId));
            }
        }
        
        /**
         * Otto delivers every cancel event to every registered task, and each task ignores ids
         * other than its own. compareAndSet makes repeated cancels a no-op. The null check covers
         * a task cancelled before createDownloader ran, which the cancelled flag alone then stops.
         */
        @Subscribe
        public void onDownloadCanceled(DownloadCanceledEvent event) {
            if (event.getFileId() != proxy.getFileId()) {
                return;
            }
            try {
                eventBus.unregister(this);
            } catch (Exception ignore) {
            }

            if (cancelled.compareAndSet(false, true)) {
                if (downloader2 !=null) {
                    downloader2.cancelDownload();
                }
            }
        }


    }
}
