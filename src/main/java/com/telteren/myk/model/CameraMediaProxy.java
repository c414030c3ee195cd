/*
 * Holds one camera media item as a mutable app-side record. The constructor copies every
 * camera-supplied field from a GpCameraMedia, then adds UTC date and time strings and megabyte
 * sizes next to the raw byte sizes. After that, UI and download code read and update it through
 * plain accessors. Selection, download progress and download state are local fields the
 * constructor never fills from the camera. Equality rests only on the file id and the timestamp,
 * and the download state is the one field whose accessors are synchronized.
 */
package com.telteren.myk.model;

import android.net.Uri;

import com.telteren.myk.util.MediaInfoUtils;
import com.torterex.wsdk.domain.camera.operation.media.filename.FileType;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;

import org.threeten.bp.ZoneOffset;

public class CameraMediaProxy {
    /**
     * Local selection flag, false on creation. It is not copied by clone and not compared by
     * equals.
     */
    private boolean selected;

    public boolean isHighRes() {
        return highRes;
    }

    public void setHighRes(boolean highRes) {
        this.highRes = highRes;
    }

    /**
     * Every new instance starts as DOWNLOADING, whether built by a constructor or by clone, even
     * before any download has begun.
     */
    private DownloadState downloadState = DownloadState.DOWNLOADING;

    private boolean highRes;

    /**
     * One of the only two fields that equals and hashCode compare.
     */
    private int fileId;

    public int getFileId() {
        return fileId;
    }

    /**
     * Copied from the camera media. It plays no part in equality.
     */
    private int chapterNumber;

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public long getTimeStampInMillis() {
        return timeStampInMillis;
    }

    public void setTimeStampInMillis(long timeStampInMillis) {
        this.timeStampInMillis = timeStampInMillis;
    }

    /**
     * Raw created-date value from the camera media. Besides its role in equality, it is the source
     * for createdDate and createdTime.
     */
    private long timeStampInMillis;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The base thumbnail Uri stored through toString as given. Nothing specific to this file is
     * appended here.
     */
    private String thumbnailUrl;

    private String createdDate;

    private String createdTime;

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    private boolean video;

    public String getFilePathOnCamera() {
        return filePathOnCamera;
    }

    public void setFilePathOnCamera(String filePathOnCamera) {
        this.filePathOnCamera = filePathOnCamera;
    }

    private String filePathOnCamera;


    public double getHighResFileSize() {
        return highResFileSize;
    }

    public void setHighResFileSize(double highResFileSize) {
        this.highResFileSize = highResFileSize;
    }

    public double getLowResFileSize() {
        return lowResFileSize;
    }

    public void setLowResFileSize(double lowResFileSize) {
        this.lowResFileSize = lowResFileSize;
    }

    /**
     * Megabyte values derived with MediaInfoUtils.bytesToMegabytes. Their setters do not touch the
     * byte fields, so the two can disagree if only one side is set later.
     */
    private double highResFileSize;
    private double lowResFileSize;

    public String getHighResVideoPath() {
        return highResVideoPath;
    }

    public void setHighResVideoPath(String highResVideoPath) {
        this.highResVideoPath = highResVideoPath;
    }

    public String getLowResVideoPath() {
        return lowResVideoPath;
    }

    public void setLowResVideoPath(String lowResVideoPath) {
        this.lowResVideoPath = lowResVideoPath;
    }

    private String highResVideoPath;
    private String lowResVideoPath;

    public boolean isHasLrv() {
        return hasLrv;
    }

    public void setHasLrv(boolean hasLrv) {
        this.hasLrv = hasLrv;
    }

    private boolean hasLrv;

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    private FileType fileType;

    /**
     * Neither constructor nor clone sets this, so it starts at 0. The setter has no range check.
     */
    private int downloadProgress;

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public synchronized DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * Synchronized with the getter so the DOWNLOADED check and the write act as one step across
     * threads. Example: DOWNLOADING then CANCELED stores CANCELED, but once DOWNLOADED is stored a
     * later FAILED is ignored.
     */
    public synchronized void setDownloadState(DownloadState downloadState) {
        if (this.downloadState.equals(DownloadState.DOWNLOADED)) { //download state should no longer change once it's done.
            return;
        }

        this.downloadState = downloadState;
    }

    public int getFirstHilightTag() {
        return firstHilightTag;
    }

    public void setFirstHilightTag(int firstHilightTag) {
        this.firstHilightTag = firstHilightTag;
    }

    /**
     * The same creation value is used three times: stored raw, and formatted into date and time
     * strings in UTC, so the displayed values do not follow the device time zone. Sizes are kept
     * twice, once in bytes and once converted to megabytes.
     */
    public CameraMediaProxy(GpCameraMedia cameraMedia, Uri baseThumbnailUrl, int firstHighlightTag) {
        this.fileId = cameraMedia.getFileId();
        this.chapterNumber = cameraMedia.getChapterNumber();
        this.thumbnailUrl = baseThumbnailUrl.toString();
        this.timeStampInMillis = cameraMedia.getCreatedDate();
        //convert UTC
        this.createdDate = MediaInfoUtils.formatDate(cameraMedia.getCreatedDate(), ZoneOffset.UTC);
        this.createdTime = MediaInfoUtils.formatTime(cameraMedia.getCreatedDate(), ZoneOffset.UTC);
        this.video = cameraMedia.isVideo();
        this.filePathOnCamera = cameraMedia.getFilePathOnCamera();
        this.highResFileSizeInBytes = cameraMedia.getHighResFileSize();
        this.lowResFileSizeInBytes = cameraMedia.getLowResFileSize();
        this.highResFileSize = MediaInfoUtils.bytesToMegabytes(cameraMedia.getHighResFileSize());
        this.lowResFileSize = MediaInfoUtils.bytesToMegabytes(cameraMedia.getLowResFileSize());
        this.highResVideoPath = cameraMedia.getHighResVideoPath();
        this.lowResVideoPath = cameraMedia.getLowResVideoPath();
        this.hasLrv = cameraMedia.hasLrv();
        this.fileType = cameraMedia.getFileType();
        this.firstHilightTag = firstHighlightTag;
    }


    /**
     * Uses 0 as the highlight tag when the caller has none.
     */
    public CameraMediaProxy(GpCameraMedia cameraMedia, Uri baseThumbnailUrl) {
        this(cameraMedia, baseThumbnailUrl, 0);
    }

    /**
     * Leaves every field at its default except downloadState. clone relies on this constructor and
     * then assigns fields directly.
     */
    public CameraMediaProxy() {
    }

    private int firstHilightTag;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public long getHighResFileSizeInBytes() {
        return highResFileSizeInBytes;
    }

    public void setHighResFileSizeInBytes(long highResFileSizeInBytes) {
        this.highResFileSizeInBytes = highResFileSizeInBytes;
    }

    public long getLowResFileSizeInBytes() {
        return lowResFileSizeInBytes;
    }

    public void setLowResFileSizeInBytes(long lowResFileSizeInBytes) {
        this.lowResFileSizeInBytes = lowResFileSizeInBytes;
    }

    /**
     * Raw byte counts from the camera media, kept alongside the megabyte doubles above.
     */
    private long highResFileSizeInBytes;
    private long lowResFileSizeInBytes;

    /**
     * Builds a field-by-field copy in a fresh instance. selected, downloadProgress and
     * downloadState are not copied, so the copy is unselected, at progress 0 and DOWNLOADING.
     * String and FileType references are shared with the source.
     */
    @Override
    public CameraMediaProxy clone() {
        CameraMediaProxy cameraMediaProxy = new CameraMediaProxy();
        cameraMediaProxy.fileId = fileId;
        cameraMediaProxy.chapterNumber = chapterNumber;
        cameraMediaProxy.thumbnailUrl = thumbnailUrl;
        cameraMediaProxy.timeStampInMillis = timeStampInMillis;
        cameraMediaProxy.createdDate = createdDate;
        cameraMediaProxy.createdTime = createdTime;
        cameraMediaProxy.video = video;
        cameraMediaProxy.filePathOnCamera = filePathOnCamera;
        cameraMediaProxy.highResFileSizeInBytes = highResFileSizeInBytes;
        cameraMediaProxy.lowResFileSizeInBytes = lowResFileSizeInBytes;
        cameraMediaProxy.highResFileSize = highResFileSize;
        cameraMediaProxy.lowResFileSize = lowResFileSize;
        cameraMediaProxy.highResVideoPath = highResVideoPath;
        cameraMediaProxy.lowResVideoPath = lowResVideoPath;
        cameraMediaProxy.hasLrv = hasLrv;
        cameraMediaProxy.fileType = fileType;
        cameraMediaProxy.firstHilightTag = firstHilightTag;
        return cameraMediaProxy;
    }

    /**
     * Equal when class, fileId and timeStampInMillis match. Paths, sizes and state are ignored,
     * and getClass means a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraMediaProxy that = (CameraMediaProxy) o;

        if (fileId != that.fileId) return false;
        if (timeStampInMillis != that.timeStampInMillis) return false;

        return true;
    }

    /**
     * Combines the same two fields as equals, folding the long timestamp into an int by XOR of its
     * high and low halves. Example: fileId 5 with timestamp 0 gives 31 * 5 + 0 = 155.
     */
    @Override
    public int hashCode() {
        int result = fileId;
        result = 31 * result + (int) (timeStampInMillis ^ (timeStampInMillis >>> 32));
        return result;
    }

    /**
     * Only DOWNLOADED is final. setDownloadState can still move from CANCELED or FAILED to any
     * other state.
     */
    public enum DownloadState {
        DOWNLOADING,
        DOWNLOADED,
        CANCELED,
        FAILED
    }
}
