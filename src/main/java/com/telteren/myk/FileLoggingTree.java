/*
 * Timber tree that writes each log message to a log file from MediaStorage and does all file work
 * on one single-thread executor. That executor runs tasks in submission order, so the rotation
 * queued by the constructor finishes before any message is appended, and messages land in the
 * order they were logged. Only the message text is written; priority, tag and throwable are not
 * passed on.
 */
package com.telteren.myk;

import android.content.Context;

import com.telteren.myk.storage.MediaStorage;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class FileLoggingTree extends Timber.Tree {
    private final MediaStorage fileStore;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final File logFile;

    public FileLoggingTree(Context context) {
        fileStore = new MediaStorage(context);

        logFile = fileStore.getLogFile();

        rotateLogFile();
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fileStore.appendLog(logFile, message);
            }
        });
    }

    private void rotateLogFile() {
        // 5242880 bytes is 5 × 1024 × 1024, so only files over 5 MiB are rotated, and only when a
        // tree is constructed.
        if (logFile == null || logFile.length() <= 5242880L) {
            //either file is not exist or file size
            //is not exceed limit and it does not need to be rotated
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                fileStore.rotateLog(logFile);
            }
        });
    }
}
