package com.telteren.myk.event;

/**
 * Posted after local media files were deleted; the type is the media type passed to the delete.
 */
public class MediaFileRemovedEvent {

    private final int type;

    public MediaFileRemovedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
