/*
 * Manages the app's media files in a public DCIM/Myk folder and in app-specific external storage.
 * It saves downloaded videos and photos through a temp file followed by a move, moves recorded
 * audio and mixes into their folders, and lists folders as LocalMediaFile entries with size, date
 * and duration. It also reports folder sizes and free space and keeps a log file. Most directory
 * getters return null when external storage isn't mounted, and their callers turn that into a null
 * file, an empty list or a zero size. appendLog and rotateLog share one lock, so within an
 * instance a rotation never interleaves with a log write.
 */
package com.telteren.myk.storage;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.LocalMediaFileType;
import com.telteren.myk.util.MediaInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.threeten.bp.ZoneOffset;

import timber.log.Timber;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaStorage {

    /**
     * Guards the log file so that appends and rotation run one at a time.
     */
    final private Object lock = new Object();
    final private Context appContext;

    public MediaStorage(Context context) {
        // Cache, external-files and string lookups all go through the App.getInstance()
        // application object.
        appContext = App.getInstance();
    }

    /**
     * The stream is fully copied to .tmp/<fileName> and then moved to
     * download/videos/myk_<fileName>, so the videos folder receives only complete files.
     * copyInputStreamToFile creates missing parent folders and closes the input stream. If the
     * target already exists, moveFile throws and the copy stays in .tmp. The method returns null
     * when storage isn't mounted.
     */
    public File saveVideoFile(InputStream inputStream, String fileName) throws IOException {
        File outDir = createVideoFile(fileName);
        File tmp = getTempFile(fileName, false);
        if (outDir != null && tmp != null) {
            Timber.i("saveVideoFile() => saving video into temp file %s", tmp.getAbsolutePath());
            FileUtils.copyInputStreamToFile(inputStream, tmp);
            Timber.i("saveVideoFile() => moving video into videos %s", outDir.getAbsolutePath());
            FileUtils.moveFile(tmp, outDir);
            return outDir;
        } else {
            Timber.i("saveVideoFile() => unable to save video file");
            return null;
        }
    }

    /**
     * Follows the same temp-then-move steps as saveVideoFile, with download/photos/myk_<fileName>
     * as the target.
     */
    public File savePhotoFile(InputStream inputStream, String fileName) throws IOException {
        File outFile = createPhotoFile(fileName);
        File temp = getTempFile(fileName, false);
        if (outFile != null && temp != null) {
            Timber.i("savePhotoFile() => saving photo into temp file %s", temp.getAbsolutePath());
            FileUtils.copyInputStreamToFile(inputStream, temp);
            Timber.i("saveVideoFile() => moving photo into photos %s", outFile.getAbsolutePath());
            FileUtils.moveFile(temp, outFile);
            return outFile;
        } else {
            Timber.i("savePhotoFile() => unable to save photo file");
            return null;
        }
    }

    public File createAudioFile() throws IOException {
        // Creates an empty .wav file named after the current millisecond in .tmp, creating the
        // folder if needed. It returns null if the folder cannot be made.
        return getTempFile("myk_" + System.currentTimeMillis() + ".wav", true);
    }

    /**
     * Moves the file at src to a new myk_<millis>.wav name in the app-specific audios folder. It
     * returns that new file, or null when src is null or storage isn't mounted.
     */
    public File moveToAudios(String src) throws IOException {
        File temp = createTempAudioFile();
        if (src != null && temp != null) {
            File srcFile = new File(src);
            Timber.i("moveToAudios() => moving temp audio file to audios %s", srcFile.getAbsolutePath());
            FileUtils.moveFile(srcFile, temp);
            return temp;
        } else {
            Timber.i("moveToAudios() => unable to move audio file");
            return null;
        }
    }

    public File moveToMixes(File src) throws IOException {
        // The mix target is DCIM/Myk/mix/<millis>.mp4; createMixFile makes the folder, so the move
        // has somewhere to land.
        File temp = createMixFile();
        if (temp != null && src != null) {
            Timber.i("moveToMixes() => moving temp video file to mixes %s", src.getAbsolutePath());
            FileUtils.moveFile(src, temp);
            return temp;
        } else {
            Timber.i("moveToMixes() => unable to move mix file");
            return null;
        }
    }

    public File createMixTempFile() {
        File tmpFile = null;
        try {
            // With forceCreate false this only builds the path .tmp/<millis>.mp4 and creates
            // neither the file nor the folder.
            tmpFile = getTempFile(System.currentTimeMillis() + ".mp4", false);
        } catch (IOException e) {
            Timber.i("getMediaMixTempFile() => Can't create a temp file for mix");
        }
        return tmpFile;
    }

    private List<LocalMediaFile> listFilesOfType(String dirPath, LocalMediaFileType type) {
        // The default is an immutable empty list, returned when the folder path is null because
        // storage isn't mounted, or when the folder doesn't exist; callers must not add to it.
        List<LocalMediaFile> res = Collections.emptyList();
        if (dirPath != null) {
            File root = new File(dirPath);
            if (root.exists()) {
                List<File> files = Arrays.asList(root.listFiles());
                res = new ArrayList<>(files.size());
                for (File file : files) {
                    // Subfolders are skipped because toLocalMediaFile returns null for anything
                    // that isn't a regular file.
                    LocalMediaFile localMediaFile = toLocalMediaFile(file);
                    if (localMediaFile != null) {
                        localMediaFile.setLocalMediaFileType(type);
                        res.add(localMediaFile);
                    }
                }
                // The sort uses LocalMediaFile's own natural ordering.
                Collections.sort(res);
            }
        }
        return res;
    }

    public List<LocalMediaFile> listDownloadedVideos() {
        return listFilesOfType(getDownloadVideosDirectory(), LocalMediaFileType.VIDEO);
    }

    public List<LocalMediaFile> listAudios() {
        return listFilesOfType(getAudiosDirectory(), LocalMediaFileType.AUDIO);
    }

    public List<LocalMediaFile> listMixes() {
        // Mixes live in the same DCIM/Myk/mix folder that moveToMixes writes to, and they are
        // typed as VIDEO like downloads.
        return listFilesOfType(getMixesDirectory(), LocalMediaFileType.VIDEO);
    }

    public String createTempDirectory(String root) {
        // The nanoTime suffix makes each call a fresh folder, e.g. root "frames" gives
        // .tmp/frames<nanos>.
        File tempFile = new File(getTempDirectory(), root + String.valueOf(System.nanoTime()));
        tempFile.mkdirs();
        return tempFile.getAbsolutePath();
    }

    public String createFramePattern(String root) {
        File tempFile = new File(getTempDirectory(), root + String.valueOf(System.nanoTime()));
        tempFile.mkdirs();
        // %04d is a printf-style frame index, so frame 7 becomes img-0007.png inside the new
        // folder.
        return tempFile.getAbsolutePath() + "/img-%04d.png";
    }

    public String createTempDirectoryPath(String root) {
        File tempFile = new File(getTempDirectory(), root + String.valueOf(System.nanoTime()));
        tempFile.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return tempFile.getAbsolutePath() + "/";
    }

    public File getTempFile(String fileName, boolean forceCreate) throws IOException {
        File tempFile = new File(getTempDirectory(), fileName);
        // With forceCreate true the folder and an empty file are created on disk; with false only
        // the path is returned.
        return forceCreate ? createFileInDirectory(tempFile.getParent(), tempFile.getName()) : tempFile;
    }

    public void cleanUpTempFolder() {
        Timber.i("cleanUpTempFolder() => Removing all files from temp folder");
        try {
            if (getTempDirectory().exists()) {
                // cleanDirectory empties .tmp but keeps the folder itself; any error is only
                // logged.
                FileUtils.cleanDirectory(getTempDirectory());
            }
        } catch (Throwable e) {
            Timber.i(e, "cleanUpTempFolder() => Clean-up failed, probably first time app install");
        }
    }

    public File getCacheFile(String fileName, boolean forceCreate) throws IOException {
        File cacheFile = new File(appContext.getCacheDir(), fileName);
        // Follows the same forceCreate rule as getTempFile, under the app cache folder.
        return forceCreate ? createFileInDirectory(cacheFile.getParent(), cacheFile.getName()) : cacheFile;
    }

    public boolean deleteFile(String path, int flag) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            // Only regular files are deleted; a null or empty path, a missing path or a folder
            // gives false.
            if (file.exists() && file.isFile()) {
                Timber.i("deleteFile() => path: %s", path);
                return file.delete();
            }
        }
        Timber.i("deleteFile() => unable to delete file: %s", path);
        return false;
    }

    public void deleteDirectory(String dirPath) {
        try {
            // Deletes the folder and everything in it; an IOException is printed and not reported
            // to the caller.
            FileUtils.deleteDirectory(new File(dirPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private File getPublicMediaDirectory() {
        // Downloads, mixes and temp files live here in shared DCIM storage, while logs and audios
        // go to app-specific external storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk");
    }

    private File getTempDirectory() {
        // The leading slash in the child name still resolves inside DCIM/Myk. This getter does not
        // check whether storage is mounted.
        return new File(getPublicMediaDirectory(), "/.tmp/");
    }

    private String getLogsDirectory() {
        String dir = null;
        if (isExternalStorageMounted()) {
            File mediaDir = appContext.getExternalFilesDir("Myk");
            if (mediaDir != null) {
                dir = mediaDir.getAbsolutePath() + "/logs/";
            }
        }
        return dir;
    }

    private String getMixDirectory() {
        String dir = null;
        if (isExternalStorageMounted()) {
            // Resolves to the same path as getMixesDirectory, so files written by moveToMixes are
            // the ones listed by listMixes.
            dir = getPublicMediaDirectory().getAbsolutePath() + "/mix/";
        }
        return dir;
    }

    private String getDownloadVideosDirectory() {
        String dir = null;
        if (isExternalStorageMounted()) {
            dir = getPublicMediaDirectory().getAbsolutePath() + "/download/videos/";
        }
        return dir;
    }

    private String getMixesDirectory() {
        String dir = null;
        if (isExternalStorageMounted()) {
            dir = getPublicMediaDirectory().getAbsolutePath() + "/mix/";
        }
        return dir;
    }

    private String getAudiosDirectory() {
        String dir = null;
        if (isExternalStorageMounted()) {
            File mediaDir = appContext.getExternalFilesDir("Myk");
            if (mediaDir != null) {
                dir = mediaDir.getAbsolutePath() + "/audios/";
            }
        }
        return dir;
    }

    private String getDownloadPhotosDirectory() {
        String dir = null;
        if (isExternalStorageMounted()) {
            dir = getPublicMediaDirectory().getAbsolutePath() + "/download/photos/";
        }
        return dir;
    }

    private File createVideoFile(String fileName) throws IOException {
        String dir = getDownloadVideosDirectory();
        if (dir != null) {
            // Only the path is built, e.g. fileName "clip.mp4" gives download/videos/myk_clip.mp4;
            // the folder is created later by the copy to the temp file.
            return new File(dir + "myk_" + fileName);
        }
        return null;
    }

    private File createPhotoFile(String fileName) throws IOException {
        String dir = getDownloadPhotosDirectory();
        if (dir != null) {
            return new File(dir + "myk_" + fileName);
        }
        return null;
    }

    private File createTempAudioFile() {
        String dir = getAudiosDirectory();
        if (dir != null) {
            // Names depend only on the current millisecond, so two calls in the same millisecond
            // produce the same path.
            String fileName = "myk_" + System.currentTimeMillis() + ".wav";
            return new File(dir, fileName);
        }
        return null;
    }

    private File createMixFile() {
        String dir = getMixDirectory();
        File result = null;
        if (dir != null) {
            File rootDir = new File(dir);
            // A folder that cannot be created yields null instead of a path inside a missing
            // folder.
            if (rootDir.exists() || rootDir.mkdirs()) {
                result = new File(dir, System.currentTimeMillis() + ".mp4");
            }
        }
        return result;
    }

    /**
     * Reports the videos folder size converted by MediaInfoUtils.bytesToMegabytes, or 0 when
     * storage isn't mounted.
     */
    public double getDownloadsSize() {
        String dir = getDownloadVideosDirectory();
        if (dir == null) {
            return 0d;
        }
        long size = getSizeOf(new File(dir));
        return MediaInfoUtils.bytesToMegabytes(size);
    }

    public double getAudiosSize() {
        String dir = getAudiosDirectory();
        if (dir == null) {
            return 0d;
        }
        long size = getSizeOf(new File(dir));
        return MediaInfoUtils.bytesToMegabytes(size);
    }

    /**
     * Sums file lengths recursively through subfolders; a plain file gives its own length and a
     * missing path gives 0.
     */
    private long getSizeOf(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                size += file.isFile() ? file.length() : getSizeOf(file);
            }
        } else if (dir.isFile()) {
            size += dir.length();
        }
        return size;
    }

    private File createFileInDirectory(String directoryPath, String fileName) {
        File res = null;
        if (!TextUtils.isEmpty(directoryPath) && !TextUtils.isEmpty(fileName)) {
            File directory = new File(directoryPath);
            // Returns null when either name is empty or the folder cannot be made. If
            // createNewFile fails, the failure is logged and the File is still returned, so it may
            // not exist on disk.
            if (directory.exists() || directory.mkdirs()) {
                res = new File(directory, fileName);
                try {
                    res.createNewFile();
                } catch (IOException e) {
                    Timber.i(e, "Cant create a file with name %s in directory %s", fileName, directoryPath);
                }
            }
        }
        return res;
    }

    /**
     * Returns null for anything that isn't a regular file. The duration is read first with the
     * platform retriever, then with FFmpeg, and finally set to a default string with 0 ms.
     */
    private LocalMediaFile toLocalMediaFile(File file) {
        LocalMediaFile softMediaFile = null;
        if (file.exists() && file.isFile()) {
            double sizeMb = MediaInfoUtils.bytesToMegabytes(file.length());
            String formatedDate = MediaInfoUtils.formatDate(file.lastModified(), ZoneOffset.systemDefault());
            String formatedTime = MediaInfoUtils.formatTime(file.lastModified(), ZoneOffset.systemDefault());
            softMediaFile = new LocalMediaFile();
            softMediaFile.setSize(sizeMb);
            softMediaFile.setCreatedDate(formatedDate);
            softMediaFile.setCreatedTime(formatedTime);
            softMediaFile.setFilePath(file.getAbsolutePath());
            softMediaFile.setTimeStampInMillis(file.lastModified());
            MediaMetadataRetriever softRetriever = new MediaMetadataRetriever();
            try {
                softRetriever.setDataSource(file.getAbsolutePath());
                // A missing duration key makes extractMetadata return null, and parseInt then
                // throws, which moves on to the FFmpeg attempt. The duration is shown in whole
                // seconds by integer division, e.g. 65432 ms becomes 65 s.
                int durationMs = Integer.parseInt(softRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                softMediaFile.setDuration(MediaInfoUtils.formatDurationSeconds(appContext, (durationMs / 1000)));
                softMediaFile.setDurationInMillis(durationMs);
            } catch (Exception e) {
                // fall back to FFmpeg when the platform retriever cannot read the duration
                FFmpegMediaMetadataRetriever hardRetriever = new FFmpegMediaMetadataRetriever();
                try {
                    hardRetriever.setDataSource(file.getAbsolutePath());
                    int durationMs = Integer.parseInt(hardRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
                    softMediaFile.setDuration(MediaInfoUtils.formatDurationSeconds(appContext, (durationMs / 1000)));
                    softMediaFile.setDurationInMillis(durationMs);
                } catch (Exception ex) {
                    softMediaFile.setDuration(appContext.getString(R.string.media_duration_as_string_default_value));
                    softMediaFile.setDurationInMillis(0);
                } finally {
                    hardRetriever.release();
                }
            } finally {
                try {
                    // The release is in finally, so the platform retriever is freed whether or not
                    // the FFmpeg path ran.
                    softRetriever.release();
                } catch (IOException e) {
                    Timber.w(e, "MediaStorage => the retriever could not be released");
                }
            }
        }
        return softMediaFile;
    }

    public File getLogFile() {
        String file = getLogsDirectory();
        File res = null;
        if (file != null) {
            // Creates application.log on first use. The method returns null when storage isn't
            // mounted or the app's external files folder is unavailable.
            res = new File(file + "application.log");
            if (!res.exists()) {
                try {
                    res.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public void appendLog(File file, String log) {
        synchronized (lock) {
            try {
                // Each entry is one line of timestamp, ": " and the message, appended in the
                // default charset; a null file means nothing is written.
                final String text = MediaInfoUtils.formatDateTime(System.currentTimeMillis()) + ": " + log + System.lineSeparator();
                if (file != null) {
                    FileUtils.writeStringToFile(file, text, Charset.defaultCharset(), true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // keeps roughly the newer half of the log file
    public void rotateLog(File logFile) {
        synchronized (lock) {
            try {
                Timber.i("Starting log rotation");
                long fileSize = logFile.length();
                File backupFile = new File(logFile.getAbsolutePath() + ".tmp");
                try (BufferedReader reader = new BufferedReader(new FileReader(logFile));
                     PrintWriter writer = new PrintWriter(new FileWriter(backupFile))) {
                    long readSize = 0;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        readSize += line.getBytes(Charset.defaultCharset()).length;
                        if (readSize < fileSize / 2) {
                            continue;
                        }
                        writer.println(line);
                        writer.flush();
                    }
                    writer.close();
                    reader.close();
                }
                // The original is replaced only if both the delete and the rename succeed. If the
                // delete succeeds but the rename fails, the log survives only as the .tmp file,
                // and the failure is logged.
                if (logFile.delete() && backupFile.renameTo(logFile)) {
                    Timber.i("Log rotation successful completed");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Timber.i("Log rotation failed");
        }
    }

    public long getAvailableStorageBytes() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes give
            // 4,096,000. The result is -1 when external storage isn't mounted.
            return availableBlocks * blockSize;
        } else {
            return -1L;
        }
    }
}
