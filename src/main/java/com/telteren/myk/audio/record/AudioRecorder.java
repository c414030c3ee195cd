package com.telteren.myk.audio.record;

import android.media.AudioRecord;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Reads PCM from an {@link AudioRecord} on its own thread and hands each block to the listener.
 * The constructor takes the AudioFormat encoding (2 = 16-bit PCM); initialize takes the audio
 * source, sample rate and AudioFormat channel mask (16 = mono). pause ends the capture without
 * reporting onStopped; requestStop always ends with onStopped.
 */
public class AudioRecorder {

    private final int audioFormat;
    private AudioRecord audioRecord;
    private int bufferSize;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile RecorderListener listener;

    public AudioRecorder(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * Throws IllegalStateException when the platform cannot open the microphone with these
     * parameters.
     */
    public void initialize(int audioSource, int sampleRate, int channelConfig) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBufferSize <= 0) {
            throw new IllegalStateException("Unsupported recording parameters, rate " + sampleRate);
        }
        // Twice the minimum, so one block can be handed on while the next is being filled.
        bufferSize = minBufferSize * 2;
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            release();
            throw new IllegalStateException("AudioRecord could not be initialized");
        }
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        if (running || audioRecord == null) {
            return;
        }
        running = true;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioRecorder");
        thread.start();
    }

    /**
     * Stops capturing and releases the microphone; onStopped is not reported.
     */
    public synchronized void pause() {
        paused = true;
        running = false;
    }

    /**
     * Asks the capture to end; onStopped follows once the last block has been handed on.
     */
    public void requestStop() {
        boolean wasRunning;
        synchronized (this) {
            wasRunning = running;
            running = false;
        }
        if (!wasRunning) {
            // Paused or never started: no capture thread reports the stop, so it is done here.
            joinThread();
            release();
            notifyStopped();
        }
    }

    /**
     * Ends the capture and waits until the microphone is released.
     */
    public void stop() {
        requestStop();
        joinThread();
    }

    private void record() {
        AudioRecord record = audioRecord;
        try {
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Timber.i("AudioRecorder => recording could not be started");
                running = false;
            } else {
                RecorderListener l = listener;
                if (l != null) {
                    l.onStarted();
                }
            }
            byte[] buffer = new byte[bufferSize];
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0 && running) {
                    RecorderListener l = listener;
                    if (l != null) {
                        l.onData(new PcmChunk(Arrays.copyOf(buffer, read)));
                    }
                } else if (read < 0) {
                    Timber.i("AudioRecorder => read error %s", read);
                    running = false;
                }
            }
        } catch (IllegalStateException e) {
            Timber.i(e, "AudioRecorder => recording failed");
            running = false;
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                Timber.i("AudioRecorder => already stopped");
            }
            release();
            if (!paused) {
                notifyStopped();
            }
        }
    }

    private void joinThread() {
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void notifyStopped() {
        RecorderListener l = listener;
        if (l != null) {
            l.onStopped();
        }
    }

    /**
     * Capture events; called on the recorder's thread.
     */
    public interface RecorderListener {
        void onData(PcmChunk chunk);

        void onStarted();

        void onStopped();
    }
}
