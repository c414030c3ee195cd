package com.torterex.media.player;

import android.util.Log;

import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.Buffer;
import java.util.concurrent.Callable;

/**
 * Pipeline stage 1: starts the downloader, then fills empty segments of the pool and queues each
 * one that got data as filled (flipped, so its data lies between position and limit), until
 * interrupted. Stops the downloader on the way out.
 */
class DownloaderTask implements Callable<Void> {

    private static final String TAG = DownloaderTask.class.getSimpleName();

    private final IDownloader mDownloader;
    private final ByteBufferPool mBufferPool;

    DownloaderTask(IDownloader downloader, ByteBufferPool bufferPool) {
        mDownloader = downloader;
        mBufferPool = bufferPool;
    }

    @Override
    public Void call() {
        Log.d(TAG, "start");
        mDownloader.start();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final Segment segment = mBufferPool.takeEmpty();
                try {
                    mDownloader.fill(segment);
                } catch (IOException e) {
                    // The source is gone (e.g. its socket could not be opened): end this stage.
                    Log.w(TAG, "fill", e);
                    mBufferPool.putEmpty(segment);
                    break;
                }
                if (segment.size() > 0) {
                    ((Buffer) segment.buffer()).flip();
                    mBufferPool.putFilled(segment);
                } else {
                    mBufferPool.putEmpty(segment);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            mDownloader.stop();
            Log.d(TAG, "end");
        }
        return null;
    }
}
