/*
 * Mutable holder for one media file on the camera: its folder, group, chapter and file numbers,
 * the camera path, the paths and sizes of the high- and low-res versions, flags, two timestamps
 * and three enum descriptors. Setters fill it field by field, and the package-private copy
 * constructor duplicates every field. getCreatedDate is the one derived value: it picks between
 * the created and modified timestamps. equals and hashCode use the same set of fields, which is
 * every field except the chapter number, so instances work as keys in hash-based collections.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

import com.torterex.wsdk.domain.camera.operation.media.filename.FileType;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaQuality;
import com.torterex.wsdk.domain.camera.operation.media.filename.PointOfView;

/**
 * Camera representation of a media file.
 */
public class GpCameraMedia {
    private int mFolderId;
    private int mType;
    private int mGroupId;
    private int mChapterNumber;
    private int mFileId;
    private String mFilePathOnCamera;
    private long mHighResFileSize;
    private String mHighResVideoPath;
    private long mLowResFileSize;
    private String mLowResVideoPath;
    /**
     * mHasLrv starts as true and mIsVideo as false. An instance built with the no-arg constructor
     * therefore reports a low-res file until setHasLrv(false) is called.
     */
    private boolean mHasLrv = true;
    private boolean mIsVideo = false;
    private long mModified;
    /**
     * -1 marks a created date that was never set. getCreatedDate treats any value of zero or below
     * the same way.
     */
    private long mCreated = -1;
    /**
     * The three enum fields start non-null. equals compares them by identity, but hashCode calls
     * hashCode on each one, so they must stay non-null for hashCode to work.
     */
    private MediaQuality mQuality = MediaQuality.UNKNOWN;
    private PointOfView mPointOfView = PointOfView.SINGLE;
    private FileType mFileType = FileType.UNKNOWN;

    public GpCameraMedia() {
    }

    /**
     * Reads mCreated directly rather than through getCreatedDate. An unset created date therefore
     * stays -1 in the copy instead of being frozen to the modified date. String and enum fields
     * are shared by reference.
     */
    GpCameraMedia(GpCameraMedia copy) {
        mFolderId = copy.getFolderId();
        mType = copy.getType();
        mGroupId = copy.getGroupId();
        mChapterNumber = copy.getChapterNumber();
        mFileId = copy.getFileId();
        mFilePathOnCamera = copy.getFilePathOnCamera();
        mHighResFileSize = copy.getHighResFileSize();
        mHighResVideoPath = copy.getHighResVideoPath();
        mLowResFileSize = copy.getLowResFileSize();
        mLowResVideoPath = copy.getLowResVideoPath();
        mHasLrv = copy.hasLrv();
        mIsVideo = copy.isVideo();
        mModified = copy.getModifiedDate();
        mCreated = copy.mCreated;
        mQuality = copy.getQuality();
        mPointOfView = copy.getPointOfView();
        mFileType = copy.getFileType();
    }

    public int getFolderId() {
        return mFolderId;
    }

    public void setFolderId(int folderId) {
        mFolderId = folderId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public int getChapterNumber() {
        return mChapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        mChapterNumber = chapterNumber;
    }

    public int getFileId() {
        return mFileId;
    }

    public void setFileId(int fileId) {
        mFileId = fileId;
    }

    public long getHighResFileSize() {
        return mHighResFileSize;
    }

    public void setHighResFileSize(long highResFileSize) {
        mHighResFileSize = highResFileSize;
    }

    public long getLowResFileSize() {
        return mLowResFileSize;
    }

    public void setLowResFileSize(long lowResFileSize) {
        mLowResFileSize = lowResFileSize;
    }

    public boolean hasLrv() {
        return mHasLrv;
    }

    public void setHasLrv(boolean bAvailable) {
        mHasLrv = bAvailable;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public long getModifiedDate() {
        return mModified;
    }

    public void setModifiedDate(long modifiedDate) {
        mModified = modifiedDate;
    }

    /**
     * In the case where the camera did not report a file created date, fall-back to the modified date.
     */
    public long getCreatedDate() {
        // Any value of zero or below counts as missing. For example, mCreated -1 with mModified
        // 1500 returns 1500, and mCreated 1200 returns 1200 whatever mModified holds.
        return mCreated > 0 ? mCreated : mModified;
    }

    public void setCreatedDate(long createdDate) {
        mCreated = createdDate;
    }

    public String getFilePathOnCamera() {
        return mFilePathOnCamera;
    }

    public void setFilePathOnCamera(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    public String getLowResVideoPath() {
        return mLowResVideoPath;
    }

    public void setLowResVideoPath(String lowResVideoPath) {
        mLowResVideoPath = lowResVideoPath;
    }

    public String getHighResVideoPath() {
        return mHighResVideoPath;
    }

    public void setHighResVideoPath(String highResVideoPath) {
        mHighResVideoPath = highResVideoPath;
    }

    public MediaQuality getQuality() {
        return mQuality;
    }

    public void setQuality(MediaQuality quality) {
        mQuality = quality;
    }

    public PointOfView getPointOfView() {
        return mPointOfView;
    }

    public void setPointOfView(PointOfView pointOfView) {
        mPointOfView = pointOfView;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public void setFileType(FileType fileType) {
        mFileType = fileType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass means an instance of a subclass never equals a plain GpCameraMedia,
        // even with identical fields.
        if (o == null || getClass() != o.getClass())
            return false;

        GpCameraMedia that = (GpCameraMedia) o;

        // mChapterNumber is not compared. Two records that differ only in chapter number are
        // equal.
        if (mFolderId != that.mFolderId)
            return false;
        if (mType != that.mType)
            return false;
        if (mGroupId != that.mGroupId)
            return false;
        if (mFileId != that.mFileId)
            return false;
        if (mHighResFileSize != that.mHighResFileSize)
            return false;
        if (mLowResFileSize != that.mLowResFileSize)
            return false;
        if (mHasLrv != that.mHasLrv)
            return false;
        if (mIsVideo != that.mIsVideo)
            return false;
        if (mModified != that.mModified)
            return false;
        if (mCreated != that.mCreated)
            return false;
        // These null-safe comparisons treat two null paths as a match, and a null path against a
        // non-null one as a mismatch.
        if (mFilePathOnCamera != null ? !mFilePathOnCamera.equals(that.mFilePathOnCamera) : that.mFilePathOnCamera != null)
            return false;
        if (mLowResVideoPath != null ? !mLowResVideoPath.equals(that.mLowResVideoPath) : that.mLowResVideoPath != null)
            return false;
        if (mHighResVideoPath != null ? !mHighResVideoPath.equals(that.mHighResVideoPath) : that.mHighResVideoPath != null)
            return false;
        if (mPointOfView != that.mPointOfView)
            return false;
        if (mQuality != that.mQuality)
            return false;
        return mFileType == that.mFileType;

    }

    @Override
    public int hashCode() {
        // Each step multiplies the running result by 31 and adds the next field. It covers the
        // same fields as equals, so equal objects always get equal hashes.
        int result = mFolderId;
        result = 31 * result + mType;
        result = 31 * result + mGroupId;
        result = 31 * result + mFileId;
        result = 31 * result + (mFilePathOnCamera != null ? mFilePathOnCamera.hashCode() : 0);
        // Folds the upper 32 bits into the lower 32, as Long.hashCode does. For example, a size of
        // 4294967297 (2^32 + 1) hashes to 0.
        result = 31 * result + (int) (mHighResFileSize ^ (mHighResFileSize >>> 32));
        result = 31 * result + (int) (mLowResFileSize ^ (mLowResFileSize >>> 32));
        result = 31 * result + (mLowResVideoPath != null ? mLowResVideoPath.hashCode() : 0);
        result = 31 * result + (mHighResVideoPath != null ? mHighResVideoPath.hashCode() : 0);
        // Booleans contribute 1 for true and 0 for false.
        result = 31 * result + (mHasLrv ? 1 : 0);
        result = 31 * result + (mIsVideo ? 1 : 0);
        result = 31 * result + (int) (mModified ^ (mModified >>> 32));
        result = 31 * result + (int) (mCreated ^ (mCreated >>> 32));
        result = 31 * result + mQuality.hashCode();
        result = 31 * result + mPointOfView.hashCode();
        result = 31 * result + mFileType.hashCode();
        return result;
    }
}
