package com.telteren.myk.audio.writer;

import com.telteren.myk.audio.record.PcmChunk;
import com.telteren.myk.audio.wav.WavWriter;

import java.io.IOException;
import java.util.Queue;

import timber.log.Timber;

/**
 * Drains the recorder's chunk queue into a {@link WavWriter} on its own thread. After stop it
 * writes what is still queued, closes the file and reports the path, or null when writing failed.
 */
public class AudioWriter {

    private final WavWriter writer;
    private final Queue<PcmChunk> queue;
    private volatile WriterCallback callback;
    private volatile boolean stopRequested;

    public AudioWriter(WavWriter writer, Queue<PcmChunk> queue) {
        this.writer = writer;
        this.queue = queue;
    }

    public void setCallback(WriterCallback callback) {
        this.callback = callback;
    }

    public void startWriting() {
        stopRequested = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "AudioWriter").start();
    }

    public void stop() {
        stopRequested = true;
    }

    private void writeLoop() {
        String result = writer.getPath();
        try {
            while (true) {
                PcmChunk chunk = queue.poll();
                if (chunk != null) {
                    writer.write(chunk.toBytes());
                } else if (stopRequested) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException e) {
            Timber.i(e, "AudioWriter => write failed");
            result = null;
        } catch (InterruptedException e) {
            Timber.i("AudioWriter => interrupted");
            result = null;
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Timber.i(e, "AudioWriter => close failed");
                result = null;
            }
        }
        WriterCallback c = callback;
        if (c != null) {
            c.onFinished(result);
        }
    }

    /**
     * Reports the written file.
     */
    public interface WriterCallback {
        /**
         * @param path the finished WAV file, or null when it could not be written
         */
        void onFinished(String path);
    }
}
