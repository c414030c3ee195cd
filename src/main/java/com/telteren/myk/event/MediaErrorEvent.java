/*
 * Carries one error message string, set once at construction.
 */
package com.telteren.myk.event;

public class MediaErrorEvent {

    private final String text;

    public MediaErrorEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
