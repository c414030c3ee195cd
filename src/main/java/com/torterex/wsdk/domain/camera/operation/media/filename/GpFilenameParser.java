package com.torterex.wsdk.domain.camera.operation.media.filename;

import android.util.Log;

import com.torterex.common.GPNumberUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser class for parsing GoPro filenames into the folder ID, the file ID, etc.
 *
 * This class is thread-safe and unmodifiable class.  It is thus safe to share instances of this class among threads.
 */
public class GpFilenameParser {
    public static final String TAG = GpFilenameParser.class.getSimpleName();
    /**
     * Also the minimum name length before the point of view, quality and folder ID are read from
     * fixed character positions.
     */
    private static final int FILE_ID_SUFFIX_LENGTH = 4;
    /**
     * Prefix for point of view for front-facing lens.
     */
    public static final String LENS_POSITION_FRONT = "FR";
    /**
     * Prefix for point of view for back-facing lens.
     */
    public static final String LENS_POSITION_BACK = "BK";
    /**
     * Prefix for point of view for front-facing lens.
     */
    public static final char LENS_POSITION_GROUP_FRONT = 'F';
    /**
     * Prefix for point of view for back-facing lens.
     */
    public static final char LENS_POSITION_GROUP_BACK = 'B';

    /**
     * Two letters, a two-digit chapter, a four-digit file ID, then mp4, mrv or lrv. (?i) makes
     * only the extension case-insensitive. E.g. GH020123.MP4 matches with chapter 2.
     */
    private static final String REGEX_CHAPTERED_VIDEO = "^([a-zA-Z]{2})(\\d{2})(\\d{4})\\.(?i)(mp4|mrv|lrv)$";
    private final Pattern mChapteredVideoRegex = Pattern.compile(REGEX_CHAPTERED_VIDEO);

    /**
     * Parse the filenames of a pair of directory and file returned from the camera and build a GpFilename object for the file.
     *
     * @param directoryName a directory name returned from the camera
     * @param fileName      a filename returned from the camera
     * @return a GpFilename object resolved from the given directory and filename
     */
    public GpFilename parse(String directoryName, String fileName) {
        // Point of view and file type are resolved first because getQuality depends on both.
        final PointOfView pov = getPointOfView(fileName);
        final FileType fileType = FileType.fromExtension(getFileExtension(fileName));
        return new GpFilename.Builder(fileName)
                .setDirectoryName(directoryName)
                .setFileId(getFileId(fileName))
                .setFolderId(getFolderId(directoryName))
                .setChapterNumber(getChapterNumber(fileName))
                .setFileType(fileType)
                .setPointOfView(pov)
                .setQuality(getQuality(fileName, pov, fileType))
                .build();
    }

    /**
     * Parse the directory and fileName returned form camera, and then build a GpFilename object for the file of the given quality and of the given file
     * type.
     * <p>
     * If the source filename is single with a known quality, then the filename is changed to target quality, and the file type is changed to target type.
     * <p>
     * Otherwise only the file type is changed to target type.
     *
     * @param directoryName input raw directory name
     * @param fileName      input raw filename
     * @param targetQuality specific primary rendition to extract
     * @param targetType    specific primary file type to extract
     * @return a new GpFilename object with the target type
     */
    public GpFilename parse(String directoryName, String fileName, MediaQuality targetQuality, FileType targetType) {
        GpFilename parsedFile = parse(directoryName, fileName);
        String targetFileName;
        // E.g. GH010123.MP4 with LOW and LRV gives GL010123.lrv. A name with unknown quality or a
        // non-single point of view keeps its letters, and only its extension changes.
        if (parsedFile.getQuality() == MediaQuality.UNKNOWN || parsedFile.getPointOfView() != PointOfView.SINGLE) {
            // Stitched contents or no quality specified, keep the name and only change the extension.
            targetFileName = getNameWithTargetQuality(parsedFile.getFileName(), targetType);
        } else {
            // single contents, extract low or high rendition
            targetFileName = getNameWithTargetQuality(parsedFile.getFileName(), targetQuality, targetType);
        }

        // Quality is set to targetQuality even when the name kept its letters, so it can differ
        // from what the name encodes.
        return new GpFilename.Builder(targetFileName)
                .setDirectoryName(parsedFile.getDirectoryName())
                .setFileId(parsedFile.getFileId())
                .setFolderId(parsedFile.getFolderId())
                .setChapterNumber(parsedFile.getChapterNumber())
                .setFileType(targetType)
                .setPointOfView(parsedFile.getPointOfView())
                .setQuality(targetQuality)
                .build();
    }

    /**
     * Get filename with the extension of the specified fileType, without changing its quality specifier.
     *
     * @param fileName input filename
     * @param fileType specific file type to extract
     * @return the filename with the target extension
     */
    private String getNameWithTargetQuality(String fileName, FileType fileType) {
        return getNameWithTargetQuality(fileName, MediaQuality.UNKNOWN, fileType);
    }

    /**
     * Get filename that contains the requested quality by inserting the quality value in the returned filename.
     * <p>
     * If quality is UNKNOWN, the name is kept and only the extension is changed.
     * <p>
     * If the specified fileType doesn't match fileName's extension, the returned file will have specified fileType.
     *
     * @param fileName input filename
     * @param mediaQuality target media quality to obtain from the input filename
     * @param fileType specific file type to extract
     * @return the filename after inserting quality specifier
     */
    private String getNameWithTargetQuality(String fileName, MediaQuality mediaQuality, FileType fileType) {
        // A dot at index 0 is not taken as an extension separator, so the whole name is kept.
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            fileName = fileName.substring(0, index);
        }

        final String targetExtension = fileType.getFileExtension();
        int insertedChar = 0;
        switch(mediaQuality) {
            case LOW:
                insertedChar = 'L';
                break;
            case MEDIUM:
                insertedChar = 'M';
                break;
            case HIGH:
                insertedChar = 'H';
                break;
            case EXTREME:
                insertedChar = 'X';
                break;
            case UNKNOWN:
                // intentionally blank
            default:
                // no-op, no insertedChar to insert, so return the name
                break;
        }

        if (insertedChar == 0) {
            return fileName + "." + targetExtension;
        }
        else {
            StringBuilder builder = new StringBuilder(fileName);
            // Replaces the second character, which needs a name of at least two characters.
            // Shorter names throw IndexOutOfBoundsException.
            builder.setCharAt(1, (char) insertedChar);
            return builder + "." + targetExtension;
        }
    }

    /**
     * Get folder ID given the folder name.
     *
     * @param folderName name of the folder
     * @return Folder ID given the folder name. The value is -1 if folder ID cannot be gotten correctly by this class's internal logic.
     */
    private int getFolderId(String folderName) {
        // Needs at least four characters, then parses the first three, e.g. 100GOPRO gives 100.
        // Null, short or non-numeric names give -1.
        if (folderName != null && folderName.length() != 0 && folderName.length() >= FILE_ID_SUFFIX_LENGTH) {
            // the first three characters of the folder name hold the folder ID
            return GPNumberUtil.tryParseInt(folderName.substring(0, 3), -1);
        } else {
            return -1;
        }
    }

    private String getFileExtension(String filename) {
        int index = filename.lastIndexOf(".");
        // Names with no dot, or only a leading dot, have no extension, which fromExtension maps to
        // UNKNOWN.
        return index > 0 ? filename.substring(index + 1) : "";
    }

    private int getChapterNumber(String fileName) {
        Matcher matcher = mChapteredVideoRegex.matcher(fileName);
        if (matcher.matches()) {
            // Group 2 is the two-digit chapter, e.g. 02 gives 2. Names not matching the pattern
            // give 0, meaning not chaptered.
            return Integer.parseInt(matcher.group(2));
        }
        else {
            return 0;
        }
    }

    private PointOfView getPointOfView(String filename) {
        if (filename != null &&
            filename.length() != 0 &&
            filename.length() >= FILE_ID_SUFFIX_LENGTH) {
            // The case-sensitive markers at positions 2 and 3 are checked before the group letter
            // at position 1. E.g. GPFR0001.JPG and GF010123.MP4 are both FRONT.
            String positionString = filename.substring(2,4);
            if (positionString.equals(LENS_POSITION_FRONT)) {
                return PointOfView.FRONT;
            }
            else if (positionString.equals(LENS_POSITION_BACK)) {
                return PointOfView.BACK;
            }
            else {
                char groupPosition = filename.charAt(1);
                if (groupPosition == LENS_POSITION_GROUP_FRONT) {
                    return PointOfView.FRONT;
                }
                else if (groupPosition == LENS_POSITION_GROUP_BACK) {
                    return PointOfView.BACK;
                }
                else {
                    return PointOfView.SINGLE;
                }
            }
        } else {
            return  PointOfView.SINGLE;
        }
    }

    private int getFileId(String filename) {
        int index = filename.lastIndexOf(".");
        if (index > 0) {
            filename = filename.substring(0, index);
        }

        // Names shorter than four characters without the extension give -1 and log a warning.
        if (filename.length() < FILE_ID_SUFFIX_LENGTH) {
            Log.w(TAG, "invalid filename: " + filename);
            return -1;
        }

        // The last four characters before the extension are the ID, e.g. GH020123.MP4 gives 123.
        // Non-numeric endings give -1.
        return GPNumberUtil.tryParseInt(filename.substring(filename.length() - FILE_ID_SUFFIX_LENGTH), -1);
    }

    private MediaQuality getQuality(String filename, PointOfView pointOfView, FileType fileType) {
        if (filename != null && filename.length() != 0 && filename.length() >= FILE_ID_SUFFIX_LENGTH) {
            // The second character, in either case, holds the quality letter, e.g. GL010123.lrv is
            // LOW.
            final char quality = filename.toLowerCase(Locale.US).charAt(1);
            if (quality == 'l') {
                return MediaQuality.LOW;
            }
            else if (quality == 'm') {
                return MediaQuality.MEDIUM;
            }
            else if (quality == 'h') {
                return MediaQuality.HIGH;
            }
            else if (quality == 'x') {
                return MediaQuality.EXTREME;
            }
            else if (pointOfView != PointOfView.SINGLE) {
                if (fileType == FileType.LRV || fileType == FileType.THM) {
                    return MediaQuality.LOW;
                }
                else {
                    // must be a video or photo
                    return MediaQuality.MEDIUM;
                }
            }
            else {
                if (fileType == FileType.LRV || fileType == FileType.THM) {
                    return MediaQuality.LOW;
                }
                else {
                    // cannot determine quality for video mp4 or photo jpg with pointOfView is single
                    return MediaQuality.UNKNOWN;
                }
            }
        } else {
            return MediaQuality.UNKNOWN;
        }
    }
}
