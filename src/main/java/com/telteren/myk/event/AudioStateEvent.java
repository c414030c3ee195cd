/*
 * Holds an audio state and an audio source as raw ints, plus an optional file path, all fixed at
 * construction.
 */
package com.telteren.myk.event;

public class AudioStateEvent {

    private final int state;
    private final int audioSource;
    private final String filePath;

    /**
     * This form leaves filePath null, so getFilePath callers must handle null.
     */
    public AudioStateEvent(int state, int audioSource) {
        this(state, audioSource, null);
    }

    /**
     * This is the only constructor that sets a path, and the two-argument form delegates here.
     */
    public AudioStateEvent(int state, int audioSource, String filePath) {
        this.state = state;
        this.audioSource = audioSource;
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public String getFilePath() {
        return filePath;
    }
}
