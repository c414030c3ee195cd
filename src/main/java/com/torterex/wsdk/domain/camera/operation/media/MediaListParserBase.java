/*
 * Turns a camera's media-list stream into per-file media objects. parse() creates a fresh Builder
 * bound to the caller's factory and hands it to the subclass's doParse, which reads the stream,
 * fills the builder's fields for each listed entry and collects build() results into a
 * MediaResponse. The builder holds one entry's state at a time. build() expands a grouped entry
 * into one object per present group number and a single entry into one object, and reset() clears
 * that state so the builder can take the next entry. Static helpers map filename suffixes and JSON
 * type codes to integer media types.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import com.torterex.common.GPTextUtil;
import com.torterex.wsdk.domain.camera.operation.media.filename.FileType;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilename;
import com.torterex.wsdk.domain.camera.operation.media.filename.GpFilenameParser;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaQuality;
import com.torterex.wsdk.domain.camera.operation.media.filename.PointOfView;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

abstract class MediaListParserBase<TCameraMedia>
{
    public static final String TAG = MediaListParserBase.class.getSimpleName();

    /**
     * Built once when the class loads; lookups go through parseMediaTypeFromJsonValue.
     */
    private static ArrayMap<String, Integer> mMediaTypeMap = initMediaTypeMap();

    protected static final String KEY_MEDIA = "media";
    protected static final String KEY_DIRECTORY = "d";
    protected static final String KEY_SDCARD_GUID = "id";
    protected static final String KEY_GROUP_ID = "g";
    protected static final String KEY_FILE_SYSTEM = "fs";
    protected static final String KEY_FILE_SIZE = "s";
    protected static final String KEY_FILE_SIZE_VIDEO_LOW = "ls";
    protected static final String KEY_FILE_SIZE_GLRV_VIDEO_LOW = "glrv";

    // Date being reported as seconds since epoch
    protected static final String KEY_FILE_MODIFIED = "mod";

    protected static final String KEY_FILE_CREATED = "cre";
    protected static final String KEY_MEDIA_TYPE = "t";

    protected static final String KEY_FIRST_GROUP_NUMBER = "b";
    protected static final String KEY_LAST_GROUP_NUMBER = "l";
    protected static final String KEY_MISSING_GROUP_NUMBERS = "m";

    /**
     * Captures the last run of four digits that has no digit anywhere after it: "ABCD0123.JPG"
     * gives "0123", and "12345" gives "2345", because "1234" is followed by a digit.
     */
    protected static final String REGEX_GROUP_FILE_NUMBER = "(\\d{4})(?!.*\\d)";
    /**
     * Matches whole names whose first character is G and whose second character is a digit.
     */
    protected static final String REGEX_IS_GROUP = "^G[0-9].*$";

    protected static final String VALUE_MEDIA_TYPE_NIGHTLAPSE = "n";
    protected static final String VALUE_MEDIA_TYPE_VIDEO = "v";
    protected static final String VALUE_MEDIA_TYPE_TIME_LAPSE = "t";
    protected static final String VALUE_MEDIA_TYPE_BURST = "b";
    protected static final String VALUE_MEDIA_TYPE_PHOTO_IN_VIDEO = "p";
    protected static final String VALUE_MEDIA_TYPE_CONTINUOUS = "c";

    /**
     * Default low-resolution size, used per file when no real size was reported and per member
     * when computing a group's total.
     */
    public static final int SIZE_LOW_RES = 216000;
    public static final String VIDEO_SUFFIX = ".mp4";

    /**
     * Replaced on every parse call, so state from a previous parse's builder is never reused.
     */
    private Builder<TCameraMedia> mBuilder;

    /**
     * Decides only by a case-insensitive ".mp4" ending: "clip.MP4" gives 2, the same value the
     * JSON map gives "v", and any other name gives 1.
     */
    public static int parseMediaTypeFromFilename(String filename)
    {
        if (GPTextUtil.endsWithIgnoreCase(filename, VIDEO_SUFFIX)) //then a video
        {
            return 2;
        }
        return 1;
    }

    public static ArrayMap<String, Integer> initMediaTypeMap()
    {
        ArrayMap<String, Integer> jsonMediaTypeMap = new ArrayMap<>();
        jsonMediaTypeMap.put(VALUE_MEDIA_TYPE_NIGHTLAPSE, 7);
        jsonMediaTypeMap.put(VALUE_MEDIA_TYPE_VIDEO, 2);
        jsonMediaTypeMap.put(VALUE_MEDIA_TYPE_BURST, 3);
        jsonMediaTypeMap.put(VALUE_MEDIA_TYPE_TIME_LAPSE, 4);
        jsonMediaTypeMap.put(VALUE_MEDIA_TYPE_CONTINUOUS, 5);
        jsonMediaTypeMap.put(VALUE_MEDIA_TYPE_PHOTO_IN_VIDEO, 6);

        return jsonMediaTypeMap;
    }

    /**
     * Looks the raw JSON type code up in the shared map. Codes not in the map yield 0, which no
     * mapped code uses, so callers can tell unknown codes apart.
     */
    public static int parseMediaTypeFromJsonValue(String jsonValue)
    {
        Integer mediaType = mMediaTypeMap.get(jsonValue);
        return mediaType != null ? mediaType : 0;
    }

    /**
     * Subclasses read the stream and drive the given builder, which is the same instance held in
     * mBuilder for this parse.
     */
    protected abstract MediaResponse<TCameraMedia> doParse(InputStream stream, BuilderBase<TCameraMedia> builder);

    public MediaResponse<TCameraMedia> parse(InputStream stream, ICameraMediaFactory<TCameraMedia> factory)
    {
        mBuilder = new Builder<>(factory);
        return doParse(stream, mBuilder);
    }

    /**
     * Holds the fields of one media-list entry. Numeric fields start at -1 (flags false, strings
     * null) to mean "not reported", and build() turns them into one or more media objects through
     * createMedia.
     */
    protected static abstract class BuilderBase<UCameraMedia>
    {
        /**
         * For groupId 12 and number 34, the single pattern gives "G0120034.JPG", and the front and
         * back patterns give "GF120034.JPG" and "GB120034.JPG". Values wider than the field width
         * print in full, making the name longer.
         */
        private static final String GROUP_FORMAT_POINT_OF_VIEW_SINGLE = "G%03d%04d.JPG";
        private static final String GROUP_FORMAT_POINT_OF_VIEW_FRONT = "GF%02d%04d.JPG";
        private static final String GROUP_FORMAT_POINT_OF_VIEW_BACK = "GB%02d%04d.JPG";

        protected abstract UCameraMedia createMedia(GpCameraMedia properties);

        private int mType;
        private int mGroupId;
        private long mFileSize;
        private long mFileSizeLowRes;

        private int mFirstGroupNumber;
        private int mLastGroupNumber;
        private boolean mLrvExists;
        private long mModifiedDate;
        private long mCreatedDate;
        private SparseIntArray mMissingGroupNumbers;

        private String mFilename;
        private String mDirectory;

        private final GpFilenameParser mGpFilenameParser;

        public BuilderBase<UCameraMedia> setType(int type)
        {
            this.mType = type;
            return this;
        }

        public BuilderBase<UCameraMedia> setGroupId(int groupId)
        {
            this.mGroupId = groupId;
            return this;
        }

        public BuilderBase<UCameraMedia> setFileSize(long fileSize)
        {
            this.mFileSize = fileSize;
            return this;
        }

        /**
         * Unlike the other setters, this one returns nothing, so it cannot be chained.
         */
        public void setFileSizeLowRes(long fileSizeLowRes)
        {
            this.mFileSizeLowRes = fileSizeLowRes;
        }

        public BuilderBase<UCameraMedia> setFirstGroupNumber(int firstGroupNumber)
        {
            this.mFirstGroupNumber = firstGroupNumber;
            return this;
        }

        public BuilderBase<UCameraMedia> setLastGroupNumber(int lastGroupNumber)
        {
            this.mLastGroupNumber = lastGroupNumber;
            return this;
        }

        public BuilderBase<UCameraMedia> setLrvExists(boolean lrvExists)
        {
            this.mLrvExists = lrvExists;
            return this;
        }

        public BuilderBase<UCameraMedia> setModified(long modifiedDate)
        {
            this.mModifiedDate = modifiedDate;
            return this;
        }

        public BuilderBase<UCameraMedia> setCreated(long createdDate)
        {
            this.mCreatedDate = createdDate;
            return this;
        }

        /**
         * build() only tests whether a key is present (default -1), so the stored 1 is just a
         * marker and adding the same number twice leaves one entry.
         */
        public BuilderBase<UCameraMedia> addMissingGroupNumber(int missingGroupNumber)
        {
            this.mMissingGroupNumbers.put(missingGroupNumber, 1);
            return this;
        }

        public BuilderBase<UCameraMedia> setFilename(String filename)
        {
            this.mFilename = filename;
            return this;
        }

        public BuilderBase<UCameraMedia> setDirectory(String directory)
        {
            this.mDirectory = directory;
            return this;
        }


        /**
         * Every numeric field starts at -1 so build and buildThumbnail can tell unreported values.
         * mType is set here, but reset() leaves it alone.
         */
        protected BuilderBase()
        {
            mType = -1;
            mGroupId = -1;
            mFileSize = -1;
            mFileSizeLowRes = -1;
            mFirstGroupNumber = -1;
            mLastGroupNumber = -1;
            mLrvExists = false;
            mModifiedDate = -1;
            mCreatedDate = -1;
            mMissingGroupNumbers = new SparseIntArray();

            mFilename = null;
            mDirectory = null;

            mGpFilenameParser = new GpFilenameParser();
        }

        /**
         * Parses the directory and filename first, so both should be set before build. A single
         * entry yields a list of one. A group yields one object per number from first to last
         * inclusive, skipping numbers marked missing, each renamed through buildGroupFilename and
         * parsed again. For example, first 1, last 5 and missing {3} give four objects, for 1, 2,
         * 4 and 5. If last is below first, the list is empty.
         */
        public ArrayList<UCameraMedia> build()
        {
            ArrayList<UCameraMedia> medias = new ArrayList<>();
            GpFilename gpFilename = mGpFilenameParser.parse(mDirectory, mFilename);

            if (!isGroup()) //not a group
            {
                GpCameraMedia properties = buildThumbnail(gpFilename);
                medias.add(createMedia(properties));
            }
            else
            {
                // Every member reuses the point of view parsed from the reported filename, and it
                // picks the naming pattern.
                final PointOfView pointOfView = gpFilename.getPointOfView();

                // Default low res size multiplied by the number of items in the group
                final long groupLowResSize = ((long) (mLastGroupNumber - mFirstGroupNumber) + 1) * SIZE_LOW_RES;

                // The int difference is widened to long before the multiply above, so large ranges
                // cannot overflow int.
                for (int groupNumber = mFirstGroupNumber; groupNumber <= mLastGroupNumber; groupNumber++)
                {
                    if (mMissingGroupNumbers.get(groupNumber, -1) == -1) //not missing, so process
                    {
                        String groupFilename = buildGroupFilename(pointOfView, mGroupId, groupNumber);
                        GpFilename gpGroupFilename = mGpFilenameParser.parse(mDirectory, groupFilename);
                        GpCameraMedia properties = this.buildThumbnail(gpGroupFilename);
                        // Replaces buildThumbnail's per-file low-res size with the group total.
                        // With first 1 and last 10, every member gets 10 × 216000 = 2160000, the
                        // whole group's size rather than its own share.
                        properties.setLowResFileSize(groupLowResSize);
                        // Only group members get the group id set here.
                        properties.setGroupId(mGroupId);

                        medias.add(createMedia(properties));
                    }
                }
            }
            return medias;
        }

        /**
         * Both 0 and the unset -1 count as not grouped.
         */
        private boolean isGroup()
        {
            return mGroupId > 0;
        }

        /**
         * FRONT and BACK have their own patterns, and any other point of view uses the single
         * pattern.
         */
        private String buildGroupFilename(PointOfView pointOfView, int groupId, int groupNumber)
        {
            String groupFilename;
            switch (pointOfView)
            {
                case FRONT:
                    groupFilename = String.format(Locale.US, GROUP_FORMAT_POINT_OF_VIEW_FRONT, groupId, groupNumber);
                    break;
                case BACK:
                    groupFilename = String.format(Locale.US, GROUP_FORMAT_POINT_OF_VIEW_BACK, groupId, groupNumber);
                    break;
                default:
                    groupFilename = String.format(Locale.US, GROUP_FORMAT_POINT_OF_VIEW_SINGLE, groupId, groupNumber);
                    break;
            }
            return groupFilename;
        }

        /**
         * Builds one file's properties from the parsed name plus the builder's current sizes,
         * dates and LRV flag. For groups it runs once per member with the same builder state.
         */
        private GpCameraMedia buildThumbnail(GpFilename gpFilename)
        {
            GpCameraMedia mediaProperties = new GpCameraMedia();

            String filename = gpFilename.getFileName();
            String directory = gpFilename.getDirectoryName();
            MediaQuality quality = gpFilename.getQuality();

            if (GPTextUtil.endsWithIgnoreCase(filename, VIDEO_SUFFIX))
            {
                mediaProperties.setIsVideo(true);
            }
            // Camera path is "/dir/file", e.g. "/100DIR/A.JPG", built from the parser's directory
            // and file names.
            mediaProperties.setFilePathOnCamera("/" + directory + "/" + filename);
            mediaProperties.setType(mType);
            mediaProperties.setFolderId(gpFilename.getFolderId());
            mediaProperties.setFileId(gpFilename.getFileId());
            mediaProperties.setChapterNumber(gpFilename.getChapterNumber());
            mediaProperties.setHighResFileSize(mFileSize);
            mediaProperties.setQuality(quality);
            mediaProperties.setFileType(gpFilename.getFileType());
            mediaProperties.setPointOfView(gpFilename.getPointOfView());
            // Starts from the default size. A reported low-res size above 0 replaces it below, so
            // 0 and the unset -1 both keep the default.
            mediaProperties.setLowResFileSize(SIZE_LOW_RES);

            // Use the real low res size if we have it
            if(mFileSizeLowRes > 0) 
            {
                mediaProperties.setLowResFileSize(mFileSizeLowRes);
            }

            // Dates arrive in seconds and are stored in milliseconds: 1000 becomes 1000000, and an
            // unreported -1 becomes -1000.
            mediaProperties.setModifiedDate(mModifiedDate * 1000);
            mediaProperties.setCreatedDate(mCreatedDate * 1000);

            // Video paths drop the leading slash and URI-decode the filename, unlike the camera
            // path above. The low-res path asks the parser for the LRV-type name of the same file
            // at the same quality, and is empty when no LRV exists.
            if (mediaProperties.isVideo())
            {
                mediaProperties.setHasLrv(mLrvExists);
                mediaProperties.setHighResVideoPath(directory + "/" + Uri.decode(filename));
                mediaProperties.setLowResVideoPath(
                        mLrvExists ? directory + "/" + mGpFilenameParser.parse(directory, Uri.decode(filename), quality, FileType.LRV).getFileName() : "");
            }

            return mediaProperties;
        }

        /**
         * Clears every per-entry field so the same builder can describe the next entry. mType is
         * not cleared, so it keeps its last value until setType is called again.
         */
        public void reset()
        {
            mGroupId = -1;
            mFileSize = -1;
            mFileSizeLowRes = -1;
            mFirstGroupNumber = -1;
            mLastGroupNumber = -1;
            mModifiedDate = -1;
            mCreatedDate = -1;
            mLrvExists = false;
            mMissingGroupNumbers.clear();

            mFilename = null;
            mDirectory = null;
        }


    }



    /**
     * Concrete builder that hands object creation to the factory passed to parse.
     */
    protected static class Builder<UCameraMedia> extends BuilderBase<UCameraMedia>
    {
        private final ICameraMediaFactory<UCameraMedia> mFactory;

        protected Builder(ICameraMediaFactory<UCameraMedia> factory)
        {
            super();
            this.mFactory = factory;
        }

        @Override
        protected UCameraMedia createMedia(GpCameraMedia properties)
        {
            return mFactory.createCameraMedia(properties);
        }
    }

}
