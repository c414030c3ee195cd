package com.telteren.myk.event;

public class AudioStateEvent {

    private final int width;
    private final int height;
    private final String label;

    /**
     * This form leaves label null, so getLabel callers must handle null.
     */
    public AudioStateEvent(int width, int height) {
        this(width, height, null);
    }

    public AudioStateEvent(int width, int height, String label) {
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }
}
