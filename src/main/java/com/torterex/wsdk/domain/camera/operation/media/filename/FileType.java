package com.torterex.wsdk.domain.camera.operation.media.filename;

import java.util.Locale;

/**
 * GoPro MediaFormat file type
 *
 */
public enum FileType {
    /**
     * JPEG format photo file (standalone single photos, or looping series component of single photos)
     */
    JPEG("jpg", MediaType.PHOTO),
    /**
     * MP4 format video file.
     */
    MP4("mp4", MediaType.VIDEO),
    /**
     * Low-res movie MP4 format video file.
     */
    LRV("lrv", true, MediaType.VIDEO),
    /**
     * MRV format video file.
     */
    MRV("mrv", true, MediaType.VIDEO),
    /**
     * Thumbnail JPEG format photo file.
     */
    THM("thm", true, MediaType.PHOTO),
    /**
     * AAC sound format
     */
    AAC("aac", MediaType.AUDIO),
    /**
     * WAV sound format
     */
    WAV("wav", MediaType.AUDIO),

    /**
     * fromExtension never returns UNKNOWN through its empty extension, because blank input returns
     * before the loop.
     */
    UNKNOWN("", MediaType.UNKNOWN);

    private final String mFileExtension;
    private final boolean mInternalOnly;
    private final MediaType mMediaType;

    /**
     * Get a file type corresponding to the specified extension.
     *
     * @param extension the file extension of the file type
     * @return file type corresponding to a specific file extension. If no match, UNKNOWN is returned
     */
    public static FileType fromExtension(String extension) {
        // Null, empty and whitespace-only extensions all give UNKNOWN.
        if (extension == null || extension.trim().length() == 0) {
            return UNKNOWN;
        }
        else {
            // Trimmed and lowercased with Locale.US, so " MP4 " matches MP4 whatever the device
            // locale.
            String formatted = extension.trim().toLowerCase(Locale.US);
            for (FileType fileType : values()) {
                if (fileType.mFileExtension.equals(formatted)) {
                    return fileType;
                }
            }

            return FileType.UNKNOWN;
        }
    }

    /**
     * Types built with this constructor are not internal-only. Only LRV, MRV and THM pass true.
     */
    FileType(String fileExtension, MediaType mediaType) {
        this(fileExtension, false, mediaType);
    }

    FileType(String fileExtension, boolean isInternalOnly, MediaType mediaType) {
        mFileExtension = fileExtension;
        mInternalOnly = isInternalOnly;
        mMediaType = mediaType;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    /**
     * Returns the corresponding media type of this file type.
     *
     * @return the corresponding media type of this file type
     */
    public MediaType getMediaType() {
        return mMediaType;
    }

    /**
     * Determine whether this file type is internal only (such as low-res rendition files) that user of the SDK doesn't need access to.
     *
     * @return {@code true} if internal only; otherwise {@code false}.
     */
    public boolean isInternalOnly() {
        return mInternalOnly;
    }
}
