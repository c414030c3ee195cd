/*
 * Carries a single int position, which nothing in the class changes after construction.
 */
package com.telteren.myk.event;

public class PositionEvent {

    private int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
