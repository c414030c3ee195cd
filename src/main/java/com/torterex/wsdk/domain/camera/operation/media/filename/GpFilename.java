package com.torterex.wsdk.domain.camera.operation.media.filename;

/**
 * Provider of metadata information of a GoPro media file that is deciphered from the file name.
 * See {@link GpFilenameParser} for which pieces of information each part of the filename holds.
 * <p/>
 * This class is thread-safe and unmodifiable class.  It is thus safe to share instances of this class among threads.
 */
public class GpFilename {
    /**
     * All fields are final, set once from the builder, and have no setters.
     */
    private final String mFileName;
    private final String mDirectoryName;
    private final FileType mFileType;
    private final int mFileId;
    private final int mFolderId;
    private final int mChapterNumber;
    private final PointOfView mPointOfView;
    private final MediaQuality mQuality;

    /**
     * Copies the builder's values at this moment, so later builder calls do not change this
     * instance. Values never set keep Java defaults: 0 for the IDs and chapter, and null for
     * directory, type, point of view and quality.
     */
    public GpFilename(Builder builder) {
        mFileName = builder.fileName;
        mDirectoryName = builder.directoryName;
        mFileType = builder.fileType;
        mFileId = builder.fileId;
        mFolderId = builder.folderId;
        mChapterNumber = builder.chapterNumber;
        mPointOfView = builder.pointOfView;
        mQuality = builder.quality;
    }

    /**
     * Get the file type of this file.
     *
     * @return file type of this file
     */
    public FileType getFileType() {
        return mFileType;
    }

    /**
     * Get the file ID, also known as file index, of this file in the GoPro Web Media API. The ID can be any value greater than zero.
     *
     * @return the file ID
     */
    public int getFileId() {
        // GpFilenameParser stores -1 here when the last four characters of the name are not a
        // number.
        return mFileId;
    }

    /**
     * Get the folder ID of this file in the GoPro Web Media API. The ID can be any value greater than zero.
     *
     * @return the folder ID
     */
    public int getFolderId() {
        // GpFilenameParser stores -1 here when the folder name is too short or does not start with
        // a number.
        return mFolderId;
    }

    /**
     * Get the video chapter number. The number can be any int value greater than 0. 0 indicates no video chaptering.
     *
     * @return the video chapter number.  0 means no video chapter for this file.
     */
    public int getChapterNumber() {
        return mChapterNumber;
    }

    /**
     * Get point of view of this file, whether it is 'single'; if 'front', this file is part of front side camera; if 'back', this file is part of back
     * side camera; if stitched is the GoPro stitched media file from two lenses.
     *
     * @return the point of view of this file
     */
    public PointOfView getPointOfView() {
        return mPointOfView;
    }

    /**
     * Get the quality of this file
     *
     * @return the quality of this file
     */
    public MediaQuality getQuality() {
        return mQuality;
    }

    /**
     * Get the file string, e.g. GP001415.JPG
     *
     * @return the file string
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * Get the directory string, e.g. 100GOPRO
     *
     * @return the directory string
     */
    public String getDirectoryName() {
        return mDirectoryName;
    }

    @Override
    public String toString() {
        // Returns only the file name, without the directory.
        return mFileName;
    }

    /**
     * Setters return the same builder for chaining. Each build() makes a new GpFilename, so one
     * builder can produce several instances.
     */
    public static class Builder {
        private String fileName;
        private String directoryName;
        private FileType fileType;
        private int fileId;
        private int folderId;
        private int chapterNumber;
        private PointOfView pointOfView;
        private MediaQuality quality;

        /**
         * The file name is the only value taken up front, and it is stored as given, null
         * included.
         */
        public Builder(String fileName) {
            this.fileName = fileName;
        }

        public Builder setDirectoryName(String directoryName) {
            this.directoryName = directoryName;
            return this;
        }

        public Builder setFolderId(int folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder setFileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder setChapterNumber(int chapterNumber) {
            this.chapterNumber = chapterNumber;
            return this;
        }

        public Builder setFileId(int fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setPointOfView(PointOfView pointOfView) {
            this.pointOfView = pointOfView;
            return this;
        }

        public Builder setQuality(MediaQuality quality) {
            this.quality = quality;
            return this;

        }

        public GpFilename build() {
            return new GpFilename(this);
        }
    }
}
